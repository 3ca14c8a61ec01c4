/*
 * Turns touch events into callbacks for a viewer area: one-finger move and scroll, a two-finger
 * pinch that grows or shrinks a rectangle around its centre, and long or short clicks through
 * uTouchLongClickCheck. Each event first goes to the long-click checker, and then TouchProcess
 * reads pointer 0 into posX/posY and branches on the action and the current mode.
 * bisTwoFingerTouching suppresses clicks while a second finger is down, and bLongClickedBefore
 * suppresses move, scroll and up callbacks after a long click. changeSize or init resets the
 * rectangle to the frame size at the origin.
 */
package com.bradevo.inframeeting;

import android.graphics.Rect;
import android.util.FloatMath;
import android.view.MotionEvent;

import com.bradevo.inframeeting.intf.OnNotify;

public class uTouchViewerScreen {
	private uTouchLongClickCheck fLongClickCheck = null;
	private String fType;
	public int fHeight;
	public int fWidth;

	private int posDownX = 0;
	private int posDownY = 0;
	public int posX;
	public int posY;
	private float offsetX;
	private float offsetY;

	/**
	 * Finger spread at the last applied zoom step; each move is compared with this value and not
	 * with the previous event, so small changes add up until one passes 20 px.
	 */
	private float oldDist = 1f;
	private float newDist = 1f;

	private boolean bZoomIn = true;

	/**
	 * DOWN sets DRAG, a second pointer sets ZOOM, and lifting a pointer sets NONE, which stops the
	 * remaining finger from dragging until the next down.
	 */
	private int mode;

	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;

	private int fTopPos;
	private int fLeftPos;

	/**
	 * posX1/posY1 form the drag anchor: first the down point, then the position of the last
	 * reported scroll.
	 */
	private int posX1 = 0;
	private int posX2 = 0;
	private int posY1 = 0;
	private int posY2 = 0;
	
	/**
	 * Size given to changeSize; init restores the rectangle to it.
	 */
	private int frameHeight;	
	private int frameWidth;
	
	private boolean bMicOn = false;
	

 
	public OnTouchMove OnTouchMove = null;
	public OnTouchDown OnTouchDown = null;
	public OnTouchUp OnTouchUp = null;
	public OnTouchLong OnTouchLong = null;
	public OnTouchShort OnTouchShort = null;
	public OnTouchZoom OnTouchZoom = null;
	public OnTouchScroll OnTouchScroll = null;
	
	/**
	 * True from a second pointer down until UP or CANCEL, even after that pointer lifts; while it
	 * is set, long and short clicks are not reported.
	 */
	private boolean bisTwoFingerTouching = false;
	private boolean bLongClickedBefore = false;

	public uTouchViewerScreen(String xType, int xWidth, int xHeight) {
		fType = xType;
		changeSize(xWidth, xHeight);

		
		fLongClickCheck = new uTouchLongClickCheck();
		// This runs later from the main-looper handler and reports posX/posY of whichever event
		// was processed last.
		fLongClickCheck.OnLongClick = new OnNotify() {
			@Override
			public void onNotify(String xMsg) {
				if (!bisTwoFingerTouching) {					
					if (OnTouchLong != null) OnTouchLong.onNotify(fWidth, fHeight, posX, posY);
					bLongClickedBefore = true;
				}
			}
		};

		fLongClickCheck.OnShortClick = new OnNotify() {
			@Override
			public void onNotify(String xMsg) {
				if (!bisTwoFingerTouching) { 
					if (OnTouchShort != null) OnTouchShort.onNotify(fWidth, fHeight , posX, posY );
					bLongClickedBefore = false;
				}
			}
		};

	}

	public void free() {
		fLongClickCheck = null;
	}

	public void changeSize(int xWidth, int xHeight) {
		frameWidth = xWidth;
		frameHeight = xHeight;
		
		// setSize takes the height first.
		setSize(xHeight, xWidth);

		setXY (0, 0);
	}

	public boolean TouchProcess(MotionEvent event) {
		int act;

		// This runs before posX/posY are refreshed, so a short click fired during an up reports
		// the coordinates of the preceding event.
		if (fLongClickCheck != null) fLongClickCheck.onTouch_for_LongClickCheck(event);

		act = event.getAction();
		posX = (int) event.getX(0);
		posY = (int) event.getY(0);
		
		switch (act & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			bLongClickedBefore = false;
			bisTwoFingerTouching = false;
			if (OnTouchDown != null)
				OnTouchDown.onNotify(fWidth, fHeight, posX, posY);

			posX1 = posX;
			posY1 = posY;
			
			offsetX = posX - fLeftPos;
			offsetY = posY - fTopPos;
			posDownX = posX;
			posDownY = posY;
			mode = DRAG;
			break;

		case MotionEvent.ACTION_UP:

			int xValue = posX;
			int yValue = posY;

			// After a two-finger gesture the up reports the drag anchor rather than where the last
			// finger lifted.
			if (bisTwoFingerTouching) {
				xValue = posX1;
				yValue = posY1;
				bisTwoFingerTouching = false;
			}
			
			if (!bLongClickedBefore) {
				if (OnTouchUp != null)
					OnTouchUp.onNotify(fWidth, fHeight, xValue, yValue);	
			}
			
			bLongClickedBefore = false;

			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				if (!bLongClickedBefore) {
					if (OnTouchMove != null)
						OnTouchMove.onNotify(fWidth, fHeight, posX, posY);
				}
	
				// Example: with the anchor at (100,100), a move to (115,130) has dy 30 > 20, so it
				// reports scroll(115,130,100,100) and the anchor becomes (115,130).
				if (Math.abs(posX - posX1) > 20 || Math.abs(posY - posY1) > 20) {
					if (!bLongClickedBefore) {
						if (OnTouchScroll != null)
							OnTouchScroll.onNotify(posX, posY, posX1, posY1);
					}
	
					posX1 = posX;
					posY1 = posY;
				}
	
			} else if (mode == ZOOM) {
				newDist = spacing(event);
				if (newDist - oldDist > 20) { 
					bZoomIn = true;
					
					// The change in spread is taken relative to the rectangle diagonal: at 300x400
					// (diagonal 500), a spread grown by 50 gives zfactor 0.1, so the size becomes
					// 330x440 and left/top shift by -15/-20, which keeps the centre.
					float zfactor = FloatMath.sqrt((newDist - oldDist) * (newDist - oldDist) / (fHeight * fHeight + fWidth * fWidth));
					
					float nY = fTopPos - (fHeight * zfactor) / 2;
					float nX = fLeftPos - (fWidth * zfactor) / 2;
					float nHeight = fHeight * (1 + zfactor);
					float nWidth = fWidth * (1 + zfactor);
				
					
					// The enlargement is applied only while |nWidth - nX| / frameWidth * 0.5 stays
					// at or below 2; in the other case the rectangle is unchanged but oldDist
					// still advances.
					if (Math.abs(nWidth - nX) / frameWidth * 0.5 > 2) {
						
					} else {
						fHeight = Math.round(nHeight);
						fWidth = Math.round(nWidth);
						fTopPos = Math.round(nY);
						fLeftPos = Math.round(nX);
	
					}
					
					oldDist = newDist;
	
					
				} else if (oldDist - newDist > 20) {
					bZoomIn = false;
						
					// Same ratio, made negative: at 300x400, a spread that shrank by 50 gives
					// -0.1, so left/top move by +15/+20 and the size becomes 270x360.
					float zfactor = FloatMath.sqrt((newDist - oldDist)*(newDist - oldDist)/(fHeight*fHeight+fWidth*fWidth));
					zfactor  = 0-zfactor ;
				
					fTopPos = fTopPos - Math.round((fHeight * zfactor) / 2);
					fLeftPos = fLeftPos - Math.round((fWidth * zfactor) / 2);
		
					fHeight = Math.round(fHeight * (1 + zfactor));
					fWidth = Math.round(fWidth * (1 + zfactor));
						
					// Sizes below 1, including ones that round to zero, are clamped to 1.
					if (fHeight < 1) { fHeight = 1;}
					if (fWidth < 1) { fWidth = 1; }
					
						
					oldDist = newDist;
	
				}
	
				// This fires on every move in zoom mode, even when neither threshold was passed;
				// bZoomIn then keeps the direction of the last applied step.
				if (OnTouchZoom != null) {
					OnTouchZoom.onNotify(bZoomIn, new Rect(fLeftPos, fTopPos,
							fLeftPos + fWidth, fTopPos + fHeight));
				}
	
			}

			break;
		case MotionEvent.ACTION_CANCEL:
			bisTwoFingerTouching = false;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			mode = ZOOM;
			bisTwoFingerTouching = true;
			newDist = spacing(event);

			// Both distances start at the spread when the second finger lands, so the first zoom
			// move is measured from there.
			oldDist = spacing(event);
			break;

		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break; 
		}
		return true;
	}

	/**
	 * Returns 1 when fewer than two pointers are down, which also keeps the initial value of both
	 * distances.
	 */
	private float spacing(MotionEvent event) {
		float x, y;
		float oldSpacing = 1f;

		if ((event.getPointerCount()) > 1) {

			x = event.getX(0) - event.getX(1);
			y = event.getY(0) - event.getY(1);
			oldSpacing = FloatMath.sqrt(x * x + y * y);
		}
		return oldSpacing;
	}


	/**
	 * Reports the two-finger flag, not mode, so it stays true after a pointer lifts until the
	 * gesture ends.
	 */
	public boolean isZoom() { 
		return bisTwoFingerTouching;
	}
	
	/**
	 * Hit test with a 30 px margin on every side of the current rectangle; points exactly on the
	 * margin edge fall outside.
	 */
	public boolean InObject(float eventX, float eventY) {
		return eventX < fLeftPos + fWidth + 30 && eventX > fLeftPos - 30
				&& eventY < fTopPos + fHeight + 30 && eventY > fTopPos - 30;
	}


	public void setSize(int Height, int Width) {
		fHeight = Height;
		fWidth = Width;

	}

	
	public void setXY(int X, int Y) {
		fLeftPos = X;
		fTopPos = Y;
		
	}
		
	
	public void init() {
		setSize(frameHeight, frameWidth);
		setXY (0, 0);

		posX1 = 0;
		posX2 = 0;
		posY1 = 0;
		posY2 = 0;
		offsetX = 0;
		offsetY = 0;

		oldDist = 1f;
		newDist = 1f;
		mode = NONE;
		bZoomIn = true;
			
	}

}
