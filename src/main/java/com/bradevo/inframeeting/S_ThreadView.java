/*
 * A render thread that feeds remote screen images from a synchronized ring buffer into a
 * persistent backing bitmap and paints that bitmap onto a SurfaceHolder. Producers call putData.
 * The run loop takes each queued frame with getData, decodes it, and paints it either whole or as
 * a tile placed at the header offsets (type "?"). It then calls finishDraw to free the slot and
 * skip backlog. Drawing scales the crop window mCurrentSourceDrawRect (null means the whole image)
 * into the centered mCurrentDrawRect, and adds a cursor and a yellow backlog bar. Touch callbacks
 * map surface points back to image pixels and send them through sendSCServer, while zoom and
 * scroll reshape the crop window. stopThread ends the loop by setting bExit.
 */
package com.bradevo.inframeeting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.bradevo.inframeeting.intf.OnNotify;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

import org.jboss.netty.buffer.ChannelBuffer;

public class S_ThreadView extends Thread {

	private uCodecDecodeManager fDecodeMan;
	private uTouchViewerScreen fTU = null;
	private S_NewConnectionManager fConnMan = null;
	private S_BasePanel fOwner = null;
	/**
	 * Set by surfaceChanged so the next isBossSizeChanged call redoes the layout and fires
	 * OnImageSizeChanged even when the image size did not change.
	 */
	private boolean fisSurfaceChanged = false;

	/**
	 * Size of the backing image in pixels; starting at 1 keeps the divisions in drawBitmapAndMouse
	 * and the touch mapping finite before the first frame.
	 */
	private int mBossWidth = 1;
	private int mBossHeight = 1;
	private int mApplyDrawWidth = 1;
	private int mApplyDrawHeight = 1;
	private Rect mCurrentDrawRect = new Rect(0, 0, 0, 0);
	/**
	 * Crop window into the backing bitmap; null draws the entire bitmap, and isOriginScale reports
	 * exactly that case.
	 */
	private Rect mCurrentSourceDrawRect = null;

	private Bitmap mCurrentBitmap = null;
	/**
	 * Handoff slot filled by setCurrentBitmap and consumed at the top of the run loop, which
	 * replaces mCurrentBitmap with it.
	 */
	private Bitmap mCurrentBitmapReady = null;
	private Paint mCurrentPaint = new Paint();
	/**
	 * Length in pixels of the yellow backlog bar, set in run from the ring gap.
	 */
	private int mDelayedPos = 0;

	/**
	 * Index of the last slot taken by getData and of the last slot filled by putData; -1 means
	 * nothing yet, so incIndex yields slot 0 first.
	 */
	private int fGetIndex = -1;
	private int fPutIndex = -1;
	private String fType = "";
	private int fMagnifyWidth = -1;
	private int fMagnifyHeight = -1;
	public OnNotify OnImageSizeChanged = null;
	public OnNotify OnScreenMoved = null;

	/**
	 * Parallel ring arrays: a non-null mBuffer slot is queued and not yet drawn, and mHeader at
	 * the same index describes it.
	 */
	byte mBuffer[][] = new byte[S_Define.PHONE_IMG_BUFFER_COUNT][];
	S_Define.BitMapInfo[] mHeader = new S_Define.BitMapInfo[S_Define.PHONE_IMG_BUFFER_COUNT];

	private SurfaceHolder mHolder;
	/**
	 * Volatile so the run loop sees the flag set by stopThread from another thread.
	 */
	volatile boolean bExit;

	private int mSurfaceWidth;
	private int mSurfaceHeight;

	public S_ThreadView(S_BasePanel owner, SurfaceHolder holder, String xType, int width, int height) {
		fOwner = owner;
		mHolder = holder;
		fType = xType;
		bExit = false;
		mSurfaceWidth = width;
		mSurfaceHeight = height;
		mCurrentPaint.setStyle(Paint.Style.STROKE);              
		mCurrentPaint.setStrokeWidth(5);                         
		mCurrentPaint.setAntiAlias(true);
		clearBuffer();
		fTU = new uTouchViewerScreen(fType, width, height);
		assignTUEvent();
	}

	public void assignCOMM(S_NewConnectionManager xComm) {
		fConnMan = xComm;
	}

	public S_NewConnectionManager getCOMM() {return fConnMan;}


	public boolean onTouchEvent(MotionEvent event) {
		if (fTU == null) return false;
		fTU.TouchProcess(event);
		return true;
	}

	/**
	 * Maps a surface x back to an image x. Example: draw rect left 100 and width 400, no crop
	 * window, image width 800: xPos 300 gives offset 200, then 200*800/400 = 400. With a crop
	 * window, its left and width are used instead.
	 */
	private int bossPosX(int xPos) {
		int nStartLeft = 0;
		int nBossWidth = mBossWidth;
		if (mCurrentSourceDrawRect != null) {
			nStartLeft = mCurrentSourceDrawRect.left;
			nBossWidth = mCurrentSourceDrawRect.width();
		}

		int nOffsetX = xPos - mCurrentDrawRect.left;
		int xWidth = mCurrentDrawRect.width();
		int nPosX = Math.round((float) nOffsetX * nBossWidth / xWidth);
		return nStartLeft + nPosX;
	}

	/**
	 * Same mapping as bossPosX for the vertical axis, using the draw rect top and height and the
	 * crop window top and height.
	 */
	private int bossPosY(int yPos) {
		int nStartTop = 0;
		int nBossHeight = mBossHeight;
		if (mCurrentSourceDrawRect != null) {
			nStartTop = mCurrentSourceDrawRect.top;
			nBossHeight = mCurrentSourceDrawRect.height();
		}

		int nOffsetY = yPos - mCurrentDrawRect.top;
		int xHeight = mCurrentDrawRect.height();
		int nPosY = Math.round((float) nOffsetY * nBossHeight / xHeight);
		return nStartTop + nPosY;
	}

	/**
	 * Move, down, up and long-press callbacks all ignore input while zoomed, when this device is
	 * not the controller, or in scroll mode; otherwise they send mapped image coordinates.
	 */
	private void assignTUEvent() {
		fTU.OnTouchMove = new OnTouchMove() {
		    // Last point sent, so moves that map to the same image pixel are not sent again.
		    int fPreX = -1;
		    int fPreY = -1;
			@Override
			public void onNotify(int xWidth, int xHeight, int xPos, int yPos) {
				if (fTU.isZoom()) return;
				if (!S_Define.IamController()) return;
				if (S_Define.gContollerScrollMode) return;

				int nPosX = bossPosX(xPos);
				int nPosY = bossPosY(yPos);

				if (fPreX != nPosX || fPreY != nPosY) {
					fPreX = nPosX; fPreY = nPosY;
					DomainList.domainList().domainConn().sendSCServer("CME" + S_Constant.y01 + nPosX + "," + nPosY + ",0,0,move");
				}

			}
		};

		fTU.OnTouchDown = new OnTouchDown() {

			@Override
			public void onNotify(int xWidth, int xHeight, int xPos, int yPos) {
				if (fTU.isZoom()) return;
				if (!S_Define.IamController()) return;
				if (S_Define.gContollerScrollMode) return;

				int nPosX = bossPosX(xPos);
				int nPosY = bossPosY(yPos);
				DomainList.domainList().domainConn().sendSCServer("CME" + S_Constant.y01 + nPosX + "," + nPosY + ",0,0,down");
			}
		};

		fTU.OnTouchUp = new OnTouchUp() {

			@Override
			public void onNotify(int xWidth, int xHeight, int xPos, int yPos) {
				if (fTU.isZoom()) return;
				if (!S_Define.IamController()) return;
				if (S_Define.gContollerScrollMode) return;

				int nPosX = bossPosX(xPos);
				int nPosY = bossPosY(yPos);
				DomainList.domainList().domainConn().sendSCServer("CME" + S_Constant.y01 + nPosX + "," + nPosY + ",0,0,up");
			}
		};

		fTU.OnTouchLong = new OnTouchLong() {

			@Override
			public void onNotify(int xWidth, int xHeight, int xPos, int yPos) {
				if (fTU.isZoom()) return;
				if (!S_Define.IamController()) return;
				if (S_Define.gContollerScrollMode) return;

				S_Define.doVIBRATOR(100);
				int nPosX = bossPosX(xPos);
				int nPosY = bossPosY(yPos);
				// A long press sends a down and an up at once with the fourth field 1, where plain
				// down and up send 0.
				DomainList.domainList().domainConn().sendSCServer("CME" + S_Constant.y01 + nPosX + "," + nPosY + ",0,1,down");
				DomainList.domainList().domainConn().sendSCServer("CME" + S_Constant.y01 + nPosX + "," + nPosY + ",0,1,up");
			}
		};

		fTU.OnTouchShort = new OnTouchShort() {

			@Override
			public void onNotify(int xWidth, int xHeight, int xPos, int yPos) {
				if (fTU.isZoom()) return;
			}
		};

		fTU.OnTouchZoom = new OnTouchZoom() {

			@Override
			public void onNotify(boolean xIsZoomIn, Rect xRect) {
				// The zoom gesture's rectangle size becomes the magnified box size.
				magnifyBox(xRect.width(), xRect.height());
			}
		};

		fTU.OnTouchScroll = new OnTouchScroll() {

			@Override
			public void onNotify(int xNewPosX, int xNewPosY, int xOldPosX, int xOldPosY) {
				if (!S_Define.gContollerScrollMode) return;

				if (mCurrentSourceDrawRect == null) mCurrentSourceDrawRect = new Rect(0, 0, mBossWidth, mBossHeight);
				// Converts finger travel from surface pixels into image pixels. Example: image
				// width 1600, surface 800, old x 110, new x 100 gives (110-100)*1600/800 = 20.
				// Integer division turns small moves into 0 when the image is smaller than the
				// surface.
				int nDeltaX = (xOldPosX - xNewPosX) * mBossWidth / mSurfaceWidth;
				int nDeltaY = (xOldPosY - xNewPosY) * mBossHeight / mSurfaceHeight;
				mCurrentSourceDrawRect = S_MjUtil.shiftRect(mCurrentSourceDrawRect, nDeltaX, nDeltaY);

				if (OnScreenMoved != null) OnScreenMoved.onNotify("Scroll");
			}
		};
	}

	/**
	 * Returns to the unzoomed, unscrolled view and resets the gesture state in fTU.
	 */
	public void reOrigin() {
		mCurrentSourceDrawRect = null;
		fMagnifyWidth = -1;
		fMagnifyHeight = -1;
		if (fTU != null) fTU.init();
		if (OnScreenMoved != null) OnScreenMoved.onNotify("Origin");
	}

	public boolean isOriginScale() {
		return (mCurrentSourceDrawRect == null);
	}

	/**
	 * The first call seeds the box with the surface size, and each call grows it by 10% with int
	 * truncation. Example: surface 1000x600 becomes 1100x660, then 1210x726.
	 */
	public void magnify() {
		if (mCurrentSourceDrawRect == null) mCurrentSourceDrawRect = new Rect(0, 0, mBossWidth, mBossHeight);

		if (fMagnifyWidth == -1) {
			fMagnifyWidth = mSurfaceWidth;
			fMagnifyHeight = mSurfaceHeight;
		}

		fMagnifyWidth *= 1.1;
		fMagnifyHeight *= 1.1;
		magnifyBox(fMagnifyWidth, fMagnifyHeight);
	}

	/**
	 * Shrinks or grows the crop window around its center. Example: image 2000 wide, surface 1000,
	 * xWidth 1100: nWidth = 2000*1000/1100 = 1818. A window 0..2000 then gets left 0-(1818-2000)/2
	 * = 91 and right 91+1818 = 1909.
	 */
	private void magnifyBox(int xWidth, int xHeight) {
		if (mCurrentSourceDrawRect == null) mCurrentSourceDrawRect = new Rect(0, 0, mBossWidth, mBossHeight);

		int nWidth = mBossWidth * mSurfaceWidth / xWidth;
		int nHeight = mBossHeight * mSurfaceHeight / xHeight;

		mCurrentSourceDrawRect.left = mCurrentSourceDrawRect.left - (nWidth - mCurrentSourceDrawRect.width()) / 2;
		mCurrentSourceDrawRect.top = mCurrentSourceDrawRect.top - (nHeight - mCurrentSourceDrawRect.height()) / 2;
		// Right and bottom are set after left and top so they use the already shifted origin.
		mCurrentSourceDrawRect.right = mCurrentSourceDrawRect.left + nWidth;
		mCurrentSourceDrawRect.bottom = mCurrentSourceDrawRect.top + nHeight;
		if (OnScreenMoved != null) OnScreenMoved.onNotify("Scaled");
	}

	/**
	 * The connection manager is cleared first, so putData and drawBitmapAndMouse return early
	 * while the bitmaps and decoder are released.
	 */
	public void stopThread() {
		assignCOMM(null);
		bExit = true;
		if (fTU != null) fTU.free();
	    fTU = null;
		if (mCurrentBitmap != null) {
			mCurrentBitmap.recycle();
			mCurrentBitmap = null;
		}
		if (mCurrentBitmapReady != null) {
			mCurrentBitmapReady.recycle();
			mCurrentBitmapReady = null;
		}
	    if (fDecodeMan != null) {
	        fDecodeMan.stopDecode();
	        fDecodeMan.destroyCodec();
	        fDecodeMan.setSurface(null);
	        fDecodeMan = null;
	    }
	}

	private void clearBuffer() {
		for(int i=0;i<S_Define.PHONE_IMG_BUFFER_COUNT;i++) mBuffer[i] = null;
	}

	/**
	 * Clears an inclusive slot range and wraps when xEnd is before xStart. Example with 10 slots,
	 * start 8 and end 1: slots 8, 9, 0 and 1.
	 */
	private void clearBuffer(int xStart, int xEnd) {
		int i;
		if (xEnd >= xStart) {
			for(i=xStart;i<=xEnd;i++) mBuffer[i] = null;
		}else {
			for(i=xStart;i<S_Define.PHONE_IMG_BUFFER_COUNT;i++) mBuffer[i] = null;
			for(i=0;i<=xEnd;i++) mBuffer[i] = null;
		}
	}

	private int incIndex(int xIndex) {
		int nIndex = xIndex + 1;
		if (nIndex == S_Define.PHONE_IMG_BUFFER_COUNT) nIndex = 0;
		return nIndex;
	}

	private int decIndex(int xIndex) {
		int nIndex = xIndex - 1;
		if (nIndex < 0) nIndex = S_Define.PHONE_IMG_BUFFER_COUNT - 1;
		return nIndex;
	}

	/**
	 * Parses the header into oInfo and queues the image; returns true even when the inner put
	 * drops the queue.
	 */
	public boolean putData(ChannelBuffer xBuffer) {
		if (fConnMan == null) return false;
		
	    S_Define.BitMapInfo oInfo = new S_Define.BitMapInfo("");
		byte[] oBArray = S_Define.parseImageData(xBuffer, oInfo);
		putData(oBArray, oInfo);
		return true;
	}

	public synchronized boolean putData(byte[] xData, S_Define.BitMapInfo xBitmapInfo) {
		if (fConnMan == null) return false;
		int ndx = incIndex(fPutIndex);
		// ring buffer full: drop everything queued and start over
		if (mBuffer[ndx] != null) {
			// Both indices go back to -1, so the next getData scans from slot 0; the incoming
			// frame is discarded too.
			clearBuffer();
			fPutIndex = -1;
			fGetIndex = -1;
			return false;
		}

        mHeader[ndx] = xBitmapInfo;
		mBuffer[ndx] = xData;
		// A null image leaves fPutIndex unchanged, so the slot is never published, though its
		// header is overwritten.
		if (mBuffer[ndx] != null) fPutIndex = ndx;
		return true;
	}

	/**
	 * Walks forward from the slot after fGetIndex. It returns the first filled slot and leaves
	 * fGetIndex on it, and the slot stays filled until finishDraw. Cleared slots are passed over.
	 * Example: get 2, put 5, slots 3 and 4 empty: get moves to 3, then 4, then returns slot 5. It
	 * returns null at fPutIndex or when both indices are equal.
	 */
	private synchronized byte[] getData() {
		byte[] oData;
		int nNext = incIndex(fGetIndex);
		while(true) {
			oData = mBuffer[nNext];
			if (oData != null) {
				fGetIndex = nNext;
				return oData;
			}
			if (nNext == fPutIndex) {
				fGetIndex = fPutIndex;
				return null;
			}

			if (fGetIndex == fPutIndex) return null;

			fGetIndex = nNext;
			nNext = incIndex(fGetIndex);
		}
	}

	private synchronized void finishDraw() {
		if (fGetIndex < 0 || fGetIndex >= mBuffer.length) return;
		// Frees the drawn slot so putData can reuse it, then trims the backlog.
		mBuffer[fGetIndex] = null;
		removeDelayedImage();
	}

	// skips queued frames when the backlog grows beyond the allowed gap
	private void removeDelayedImage() {
		// Tile frames are never skipped, because each paints only its own region of the backing
		// bitmap and dropping one would leave that region stale.
		if (mHeader[fGetIndex].xType.equals("?")) return;
		// Gap is the number of slots from get to put, modulo the ring size. Example with 10 slots,
		// get 8 and put 3: -5+10 = 5. Past the limit, slots get through put-1 are cleared, so the
		// next getData returns the newest frame at fPutIndex.
		int nGap = fPutIndex - fGetIndex;
		if (nGap < 0) nGap = nGap + S_Define.PHONE_IMG_BUFFER_COUNT;
		if (nGap > S_Define.PHONE_IMG_BUFFER_MAXGAP) {
			int nEnd = decIndex(fPutIndex);
			clearBuffer(fGetIndex, nEnd);
			fGetIndex = nEnd;
		}
	}

	/**
	 * Records the new surface size, recomputes the layout, and marks the change for the next tile
	 * header.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		mHolder = holder;
		mSurfaceWidth = width;
		mSurfaceHeight = height;

		bossSizeChanged();
        
	    fisSurfaceChanged = true;
		drawBitmapAndMouse(S_Define.gMouseX, S_Define.gMouseY);
		if (fTU != null) fTU.changeSize(width, height);
	    S_Define.displayMemory();
	}

	/**
	 * Fit-screen mode stretches the image to the whole surface; otherwise getNormalBox picks the
	 * size. reDrawInRect then centers it and repaints.
	 */
	public void bossSizeChanged() {
		if (fOwner.getFitScreen()) {
			mApplyDrawWidth = mSurfaceWidth;
			mApplyDrawHeight = mSurfaceHeight;
		}else {
			Point oBox = S_Define.getNormalBox(mBossWidth, mBossHeight, mSurfaceWidth, mSurfaceHeight);
			mApplyDrawWidth = oBox.x;
			mApplyDrawHeight = oBox.y;
		}
		reDrawInRect(mApplyDrawWidth, mApplyDrawHeight);
	}

	public Point getImageSize() {
		return new Point(mBossWidth, mBossHeight);
	}

	/**
	 * Each check copies both dimensions from the header. Layout is redone on a size change or a
	 * pending surface change, but only a real size change returns true, which is what makes
	 * callers reallocate the backing bitmap.
	 */
	private boolean isBossSizeChanged(S_Define.BitMapInfo xInfo) {
		boolean bChanged = false;
		if (xInfo.xWidth != mBossWidth) {
			mBossWidth = xInfo.xWidth;
			mBossHeight = xInfo.xHeight;
			bChanged = true;
		}

		if (xInfo.xHeight != mBossHeight) {
			mBossWidth = xInfo.xWidth;
			mBossHeight = xInfo.xHeight;
			bChanged = true;
		}

		if (bChanged || fisSurfaceChanged) {
		    fisSurfaceChanged = false;
			bossSizeChanged();
			if (OnImageSizeChanged != null) OnImageSizeChanged.onNotify("");
		}

		return bChanged;
	}

	/**
	 * Returns 1 unless the image exceeds the requested size. Otherwise the ratio of the shorter
	 * side is used. Example: 1920x1080 against 960x540 gives round(1080/540) = 2.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, S_Define.BitMapInfo xInfo, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		int height = options.outHeight;
		int width = options.outWidth;
		if (height > reqHeight || width > reqWidth) {
			if (width > height) inSampleSize = Math.round((float)height / (float)reqHeight);
			else                inSampleSize = Math.round((float)width / (float)reqWidth);
		}
		return inSampleSize;
	}

	/**
	 * Paints black and stretches a drawable resource over the applied draw size from the top-left;
	 * the finally block posts the canvas whenever it was locked.
	 */
	public void drawImageOnScreen(int xDrawableID) {
		Canvas canvas = mHolder.lockCanvas();
		if (canvas != null) {
			try {
				canvas.drawColor(Color.BLACK);
				Rect oRect = new Rect(0, 0, mApplyDrawWidth, mApplyDrawHeight);
				S_Define.drawResourceIDStretch(S_Define.gTopActivity, canvas, oRect, xDrawableID);
			}finally {
				mHolder.unlockCanvasAndPost( canvas );
			}
		}
	}

	/**
	 * Centers the draw size on the surface. Example: surface width 1080 and width 800 give left
	 * 140 and right 940; a full-size axis starts at 0.
	 */
	private void reDrawInRect(int xWidth, int xHeight) {
		if (xWidth == mSurfaceWidth) {
			mCurrentDrawRect.left = 0;
			mCurrentDrawRect.right = xWidth;
		}else {
			mCurrentDrawRect.left = (mSurfaceWidth - xWidth) / 2;
			mCurrentDrawRect.right = mCurrentDrawRect.left + xWidth;
		}

		if (xHeight == mSurfaceHeight) {
			mCurrentDrawRect.top = 0;
			mCurrentDrawRect.bottom = xHeight;
		}else {
			mCurrentDrawRect.top = (mSurfaceHeight - xHeight) / 2;
			mCurrentDrawRect.bottom = mCurrentDrawRect.top + xHeight;
		}
		drawBitmapAndMouse(S_Define.gMouseX, S_Define.gMouseY);
	}

	/**
	 * The cursor position is scaled by the applied draw size over the image size. Example: image
	 * 1600 wide, drawn 800 wide, x 400 gives 200, offset by the draw rect left.
	 */
	public void drawBitmapAndMouse(int x, int y) {
        if (fConnMan == null) return;
        int posX = (int) (x * (float) mApplyDrawWidth / mBossWidth);
        int posY = (int) (y * (float) mApplyDrawHeight / mBossHeight);

		if (mHolder == null) return;
		// The lock on mHolder is also held by run while it recycles or replaces mCurrentBitmap, so
		// the bitmap cannot be recycled during drawBitmap.
		synchronized (mHolder) {
			try {
				if (!fOwner.fisValidSurface) return;

				Canvas canvas = mHolder.lockCanvas();
				if (canvas != null) {
					try{
						if (mCurrentBitmap != null) {
							canvas.drawColor(Color.BLACK);
							canvas.drawBitmap(mCurrentBitmap, mCurrentSourceDrawRect, mCurrentDrawRect, null);							
						}
						// The cursor is skipped when either scaled coordinate is 0.
						if (posX != 0 && posY != 0) S_Define.drawResourceID(S_Define.gTopActivity, canvas, mCurrentDrawRect.left + posX, mCurrentDrawRect.top + posY, R.drawable.cursor_16_d);
						mCurrentPaint.setColor(Color.BLACK);
						// A black line across the full width, 5 pixels above the bottom, is
						// overdrawn in yellow up to mDelayedPos to show the queue backlog.
						canvas.drawLine(0, (float) (mSurfaceHeight - 5),(float) (mSurfaceWidth), (float) (mSurfaceHeight - 5), mCurrentPaint);
						mCurrentPaint.setColor(Color.YELLOW);
						canvas.drawLine(0, (float) (mSurfaceHeight - 5),(float) (mDelayedPos), (float) (mSurfaceHeight - 5), mCurrentPaint);
					} catch (Exception e) {
					}finally {
						mHolder.unlockCanvasAndPost( canvas );
					}
				}
			} catch (Exception e) {
			}
		}
	}	

	@Override
	public void run() {
		Bitmap oBitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 matches the backing bitmaps created below.
		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		byte[] xBuffer;
		float fScaleX;
		float fScaleY;
		Bitmap oSaved;
        Rect oSrcRect;
        Rect oTrgRect;
        Canvas oCurrentBitmapCanvas = null;

		while(!bExit) {
            xBuffer = getData();
			// The handoff bitmap becomes the backing bitmap under the mHolder lock and this
			// object's lock, the one setCurrentBitmap holds, and the image size and layout follow
			// from it.
			if (mCurrentBitmapReady != null) {
				synchronized (mHolder) {
					if (mCurrentBitmap != null) {
						mCurrentBitmap.recycle();
						mCurrentBitmap = null;
					}
					synchronized (this) {
						mCurrentBitmap = S_Define.copyBitmap(mCurrentBitmapReady);
						if (mCurrentBitmapReady != null) mCurrentBitmapReady.recycle();
						mCurrentBitmapReady = null;
					}
					oCurrentBitmapCanvas = new Canvas(mCurrentBitmap);
					mBossWidth = mCurrentBitmap.getWidth();
					mBossHeight = mCurrentBitmap.getHeight();
					bossSizeChanged();
				}
			}

			// With an empty queue, the loop repaints the cursor and polls again after 20 ms.
			if (xBuffer == null) {
                drawBitmapAndMouse(S_Define.gMouseX, S_Define.gMouseY);
				try {
					sleep(20L);
				} catch (Exception e) {}
				continue;
			}

			int nGap = fPutIndex - fGetIndex;
			if (nGap < 0) nGap = nGap + S_Define.PHONE_IMG_BUFFER_COUNT;
			// Example: 20 slots, gap 5, surface 1000 wide gives a 250-pixel bar.
			mDelayedPos = (int) ((float) mSurfaceWidth * nGap / S_Define.PHONE_IMG_BUFFER_COUNT);
			if (fGetIndex < 0 || fGetIndex >= mBuffer.length) {
				drawBitmapAndMouse(S_Define.gMouseX, S_Define.gMouseY);
				try {
					sleep(20L);
				} catch (Exception e) {}
				continue;
			}

            S_Define.BitMapInfo xInfo = mHeader[fGetIndex];

			oSaved = null;
			// For a tile, the header carries the full image size. When it changes, a new backing
			// bitmap is made and the old picture is drawn back at the origin, so earlier tiles
			// survive.
			if ("?".equals(xInfo.xType)) {
				if (isBossSizeChanged(xInfo)) {
					if (mCurrentBitmap != null) {
						oSaved = S_Define.copyBitmap(mCurrentBitmap);
						mCurrentBitmap.recycle();
						mCurrentBitmap = null;
					}
					mCurrentBitmap = Bitmap.createBitmap(mBossWidth, mBossHeight, Bitmap.Config.RGB_565);
					oCurrentBitmapCanvas = new Canvas(mCurrentBitmap);
					if (oSaved != null) {
						oCurrentBitmapCanvas.drawBitmap(oSaved, 0, 0, null);
						oSaved.recycle();
					}
				}
				if (mCurrentBitmap == null) {
					drawBitmapAndMouse(S_Define.gMouseX, S_Define.gMouseY);
					try {
						sleep(20L);
					} catch (Exception e) {}
					continue;
				}
			}

            	oBitmap = null;
            	try {
                			// Decode failures are swallowed; a null bitmap leads to the plain
                			// repaint branch below.
                			oBitmap = BitmapFactory.decodeByteArray(xBuffer, 0, xBuffer.length, options);
                		} catch (Exception e) { }
            	if (oBitmap != null) {
                	    if (!"?".equals(xInfo.xType)) {
                				// A whole frame takes its size from the decoded bitmap, with xW
                				// and xH equal to it, so it is drawn unscaled at xLeft and xTop.
                				xInfo.xWidth = oBitmap.getWidth();
                				xInfo.xHeight = oBitmap.getHeight();
                				xInfo.xW = xInfo.xWidth;
                				xInfo.xH = xInfo.xHeight;
                				if (isBossSizeChanged(xInfo)) {
                					synchronized (mHolder) {
                						synchronized (this) {
                							if (mCurrentBitmap != null) {
                								mCurrentBitmap.recycle();
                								mCurrentBitmap = null;
                							}
                							// createBitmap is only called with a positive size;
                							// otherwise the frame is dropped by the null check
                							// below.
                							if (mBossWidth > 0 && mBossHeight > 0) {
                								mCurrentBitmap = Bitmap.createBitmap(mBossWidth, mBossHeight, Bitmap.Config.RGB_565);
                								oCurrentBitmapCanvas = new Canvas(mCurrentBitmap);
                							}
                						}
                					}
                				}
                				if (mCurrentBitmap == null) {
                					drawBitmapAndMouse(S_Define.gMouseX, S_Define.gMouseY);
                					try {
                                				sleep(20L);
                                			} catch (Exception e) {}
                				    // The decoded frame is recycled before skipping, since nothing
                				    // else holds it.
                				    oBitmap.recycle();
                					continue;
                				}
                			}

                	    if (oCurrentBitmapCanvas == null && mCurrentBitmap != null) oCurrentBitmapCanvas = new Canvas(mCurrentBitmap);
    		            // When the decoded width matches xW, the image is copied 1:1; otherwise it
    		            // is stretched into the header's target rectangle.
    		            if (oBitmap.getWidth() == xInfo.xW) {
    	                     if (oCurrentBitmapCanvas != null) oCurrentBitmapCanvas.drawBitmap(oBitmap, xInfo.xLeft, xInfo.xTop, null);
    	                } else {
    	                    fScaleX = (float)oBitmap.getWidth() / xInfo.xW;
    	                    fScaleY = (float)oBitmap.getHeight() / xInfo.xH;
    	                    oTrgRect = new Rect(xInfo.xLeft, xInfo.xTop, xInfo.xW + xInfo.xLeft, xInfo.xH + xInfo.xTop);
    	                    oSrcRect = new Rect(0, 0, oBitmap.getWidth(), oBitmap.getHeight());
                        if (oCurrentBitmapCanvas != null) oCurrentBitmapCanvas.drawBitmap(oBitmap, oSrcRect, oTrgRect, null);
    	                }
    		            oBitmap.recycle();

    	                // Re-centering also repaints the surface with the updated backing bitmap.
    	                reDrawInRect(mApplyDrawWidth, mApplyDrawHeight);
            	} else {
            		drawBitmapAndMouse(S_Define.gMouseX, S_Define.gMouseY);
            	}
			// Runs after both successful and failed decodes, so a bad frame still frees its slot.
			finishDraw();
			try {
				sleep(20L);
			} catch (Exception e) {}
		}
	}

	/**
	 * Encodes the current image as JPEG at quality 100 under a timestamped name in the app files
	 * directory, adds it to the gallery, plays a click and shows the name. Returns false when
	 * there is no image.
	 */
	private boolean screenShut() {
		if (mCurrentBitmap == null) return false;

		String cPath = S_Define.gMainActivity.getFilesDir().getAbsolutePath();
		String cFilename = "IU_" + String.format(S_Constant.YMD_HHNNSS, System.currentTimeMillis()) + ".jpg";
		byte[] bytes = S_Define.bitmap2JPEG(mCurrentBitmap, 100);

        S_Define.playSoundResource(S_Define.gTopActivity, R.raw.camera_click, -1);
        S_Define.addImageToGallery(S_Define.gMainActivity, cPath + "/" + cFilename, "capture", "meeting contents", bytes);
        S_Define.showMessage(S_Define.resString(R.string.saved) + cFilename);
        return true;		
	}
	
	public synchronized Bitmap getCurrentBitmap() {
		// Returns S_Define.copyBitmap's result instead of the field, under the monitor that run
		// holds while it replaces the bitmap after a size change.
		return (mCurrentBitmap != null ? S_Define.copyBitmap(mCurrentBitmap) : null);
	}

	public synchronized void setCurrentBitmap(Bitmap xCurrentBitmap, int xScreenWidth, int xScreenHeight) {
		// The surface size is taken over only when an image is already shown. The bitmap goes to
		// the ready slot, replacing any pending one, for run to pick up.
		if (xCurrentBitmap == null) return;
		if (mCurrentBitmap != null) {
			mSurfaceWidth = xScreenWidth;
			mSurfaceHeight = xScreenHeight;
		}
		if (mCurrentBitmapReady != null) {
			synchronized (this) {
				S_Define.freeBitmap(mCurrentBitmapReady);
				mCurrentBitmapReady = S_Define.copyBitmap(xCurrentBitmap);
			}
		}else {
			mCurrentBitmapReady = S_Define.copyBitmap(xCurrentBitmap);
		}
	}
}
