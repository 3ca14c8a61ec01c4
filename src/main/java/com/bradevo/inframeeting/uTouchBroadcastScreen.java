/*
 * Tracks a movable, zoomable rectangle laid over a broadcast frame, driven by raw touch events
 * passed to TouchProcess. A first finger that lands on the box (with 30 px of slack) starts DRAG
 * mode, which moves the box with the finger and reports a scroll direction through OnScroll once
 * the finger has travelled more than 200 px from where it went down. A second finger switches to
 * ZOOM mode, which grows or shrinks the box around its centre in steps, each triggered by more
 * than 20 px of change in finger spacing. Callers read the result through getRect, getXY and
 * getZoom, and init restores the full-frame box.
 */
package com.bradevo.inframeeting;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.FloatMath;
import android.view.MotionEvent;

import com.bradevo.inframeeting.intf.OnNotify;

// 브로드캐스트 화면 터치 부분
public class uTouchBroadcastScreen
{
    /**
     * Distance from the box's top-left corner to the touch point at ACTION_DOWN, held fixed for
     * the whole drag so the box keeps the same grip point under the finger.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Box origin and size in frame pixels, kept as floats so fractional zoom steps accumulate;
     * getRect and getXY truncate them.
     */
    private float fLeftPos;
    private float fTopPos;
    private float fWidth;
    private float fHeight;
    private uTouchLongClickCheck fLongClickCheck = null;

    public OnNotify OnScroll = null;

    public OnTouchLong      OnTouchLong         = null;
    public OnTouchShort     OnTouchShort        = null;
    public OnPinchZoom      OnPinchZoom         = null;

    // zoom mode 체크..
    private boolean bZoomIn = true;
    private boolean bMicOn = false;
    
    // 드래그 시작점
    private int posX = 0;
    private int posY = 0;
    /**
     * posX1/posY1 are the reference for choosing a scroll direction and only move after the finger
     * travels more than 20 px from them; posX2/posY2 hold the previous move position.
     */
    private int posX1 = 0, posX2 = 0;
    private int posY1 = 0, posY2 = 0;

    /**
     * Where the finger went down; the 200 px scroll threshold is measured from here and does not
     * change during the drag.
     */
    private int     posDownX1 = 0;
    private int     posDownY1 = 0;

    // 시작점과 끝나는 지점의 공간을 두고 줌 배율을 지정
    private float   oldDist = 1f, newDist = 1f;
    /**
     * Last two-finger spacing measured, returned again by spacing when only one pointer is down.
     */
    private float   oldSpacing = 1f;

    /** 터치 없음 */
    private static final int    NONE    = 0;

    /** 한손가락 드래그 */
    private static final int    DRAG    = 1;

    /** 두손가락 확대/축소 */
    private static final int    ZOOM    = 2;
    private int mode = NONE;

    /**
     * Constructor size, kept so init can rebuild the full-frame box.
     */
    private float frameWidth;
    private float frameHeight;

    public uTouchBroadcastScreen(int width, int height)
    {
        frameWidth = width;
        frameHeight = height;
        // setSize takes height first, so the box starts as width by height at (0,0), covering the
        // whole frame.
        setSize(height, width);
        setXY(0,0);

        fLongClickCheck     = new uTouchLongClickCheck();
        // The long and short click callbacks read fWidth, fHeight, posX and posY when they fire,
        // so they report the box and touch at that moment.
        fLongClickCheck     .OnLongClick = new OnNotify()               { @Override public void onNotify(String xMsg) { if( OnTouchLong  != null ) { OnTouchLong    .onNotify((int)fWidth, (int)fHeight, posX, posY); } } };
        fLongClickCheck     .OnShortClick = new OnNotify()              { @Override public void onNotify(String xMsg) { if( OnTouchShort != null ) { OnTouchShort    .onNotify((int)fWidth, (int)fHeight, posX, posY); } } };
    }

    public boolean isZoomMode() {
        return mode == ZOOM;
    }

    public void free()
    {
        fLongClickCheck		= null;
        OnPinchZoom         = null;
    }

    // 터치 이벤트 처리
    public boolean TouchProcess(MotionEvent event)
    {
        int act = event.getAction();

        // Pointer 0 is sampled for every action, so posX/posY follow the first finger even during
        // a pinch.
        posX = (int)event.getX(0);
        posY = (int)event.getY(0);

        switch(act & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                // A touch that misses the box leaves mode and every position untouched.
                if(InObject(event.getX(), event.getY())) {
                    posX1 = posX;
                    posY1 = posY;
                    posDownX1 = posX1;
                    posDownY1 = posY1;

                    offsetX = (float)posX1 - fLeftPos;
                    offsetY = (float)posY1 - fTopPos;

                    // This equals posX1 up to rounding, which seeds the previous position used by
                    // the first MOVE.
                    posX2 = Math.round(fLeftPos + offsetX);
                    posY2 = Math.round(fTopPos + offsetY);

                    mode = DRAG;
                }
            break;
		
            case MotionEvent.ACTION_UP:        // 한손가락
                mode = NONE;
                break;

            // Lifting any finger ends the gesture; the finger still down does not resume dragging
            // until a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:    // 두손가락 이상
                mode = NONE;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:  // 두손가락 이상
                mode = ZOOM;

                // Both distances start equal, so the first zoom step needs the spacing to change
                // by more than 20 px.
                newDist = spacing(event);
                oldDist = spacing(event);

                break;

            case MotionEvent.ACTION_MOVE:
                if( mode == DRAG )
                {
                    // The box is placed from the previous move position, so it trails the finger
                    // by one event; a grip offset of (40,10) and a previous point of (240,110) put
                    // the origin at (200,100).
                    fLeftPos = posX2 - offsetX;
                    fTopPos = posY2 - offsetY;

                    posX2 = posX;
                    posY2 = posY;

                    // Horizontal travel wins over vertical. The direction compares against posX1
                    // rather than the down point, so it reflects recent motion. The callback fires
                    // on every move while the finger stays beyond 200 px.
                    if(Math.abs(posX2-posDownX1) > 200) {
                        if(OnScroll != null) {
                            String cMsg = "LEFT";

                            if( posX2 > posX1 )
                                cMsg = "RIGHT";

                            OnScroll.onNotify(cMsg);
                        }
                    }
                    else if(Math.abs(posY2-posDownY1) > 200) {
                        if(OnScroll != null) {
                            String cMsg = "TOP";

                            if( posY2 > posY1 )
                                cMsg = "BOTTOM";

                            OnScroll.onNotify(cMsg);
                        }
                    }

                    // The 20 px hysteresis keeps jitter from flipping the reported direction.
                    if((( Math.abs(posX2- posX1) > 20) || (Math.abs(posY2- posY1) > 20)))
                    {
                        posX1 = posX2;
                        posY1 = posY2;
                    }
                }
                else if( mode == ZOOM )     // 확대/축소 박스의 크기 조절
                {
                    newDist = spacing(event);// 두 손가락 사이의 공간 길이를 구함
                    if (newDist > oldDist)
                    {
                        if( ((newDist - oldDist) > 20))
                        {
                            bZoomIn = true;

                            // Scale is the spacing change divided by the box diagonal. For a
                            // 300x400 box the diagonal is 500, and 50 px of growth gives a scale
                            // of 0.1: the box becomes 330x440 and shifts 15 left and 20 up, so its
                            // centre stays fixed.
                            float scale = FloatMath.sqrt((newDist - oldDist) * (newDist - oldDist) / (fHeight * fHeight + fWidth * fWidth));

                            float nY     = fTopPos - (fHeight * scale / 2);
                            float nX     = fLeftPos - (fWidth * scale / 2);
                            float nHeight = fHeight * (1 + scale);
                            float nWidth = fWidth * (1 + scale);

                            // 비율이 너무 옆으로 길어지는 경우 처리..2
                            if( !((Math.abs(nWidth - nX) / frameWidth * 0.5f) > 2) )
                            {
                                // Reached only when |nWidth - nX| / frameWidth * 0.5 is at most 2;
                                // oldDist still advances and onZoomIn still fires when the resize
                                // is skipped.
                                fHeight = nHeight;
                                fWidth = nWidth;

                                fTopPos = nY;
                                fLeftPos = nX;
                            }

                            // Each step is measured from the spacing at the last accepted step.
                            oldDist = newDist;

                            if(OnPinchZoom != null)
                                OnPinchZoom.onZoomIn();
                        }
                    }
                    else if( (oldDist - newDist) > 20)
                    {
                        bZoomIn = false;

                        // The scale is negated so the same formulas move the origin inward; a
                        // scale of 0.1 on a 330x440 box moves the origin 16.5 right and 22 down
                        // and leaves 297x396.
                        float scale = FloatMath.sqrt((newDist - oldDist) * (newDist - oldDist) / (fHeight * fHeight + fWidth * fWidth));

                        scale = 0 - scale;

                        fTopPos -= fHeight * scale / 2;
                        fLeftPos -= fWidth * scale / 2;

                        fHeight *= (1 + scale);
                        fWidth  *= (1 + scale);

                        // A spacing drop larger than the diagonal gives a scale above 1 and a
                        // negative size, which is clamped to 1.
                        if( fHeight < 0 ) {
                            fHeight = 1;
                        }
                        if( fWidth < 0 ) {
                            fWidth = 1;
                        }

                        oldDist = newDist;

                        if(OnPinchZoom != null)
                            OnPinchZoom.onZoomOut();
                    }
                }
            break;
        }

        return true;
    }

    public Rect getRect() {
        Rect rect = new Rect();
        rect.set((int)fLeftPos, (int)fTopPos, (int)(fLeftPos + fWidth), (int)(fTopPos + fHeight));
        return rect;
    }

    public String getZoom() {
        String cMsg = "";


        // Returns "" outside zoom mode, and "+" until the first shrink step, since bZoomIn starts
        // true.
        if( mode == ZOOM )
        {
            cMsg = "-";

            if(bZoomIn)
            {
                cMsg = "+";
            }
        }
        return  cMsg;
    }

    /** 두 손가락 사이의 간격을 구한다. */
    private float spacing(MotionEvent event)
    {
        float x, y;
        // With one pointer the previous spacing is returned, so distance comparisons see no
        // change.
        if (event.getPointerCount() > 1) {
            x = event.getX(0) - event.getX(1);
            y = event.getY(0) - event.getY(1);

            oldSpacing = FloatMath.sqrt( x * x + y * y );

            return oldSpacing;
        }

        return oldSpacing;
    }

    public boolean InObject(float eventX, float eventY)
    {
        // Strict comparisons with a 30 px margin on every side of the box.
        if( (eventX < fLeftPos + fWidth + 30) && (eventX > fLeftPos - 30) )
        {
            if( (eventY < fTopPos + fHeight + 30) && (eventY > fTopPos - 30) )
            {
                return true;
            }
        }

        return false;
    }

    public void setSize(float Height, float Width)
    {
        fHeight = Height;
        fWidth = Width;
    }

    public void setXY(float X, float Y) {
        fLeftPos = X;
        fTopPos = Y;
    }
    
    public void stopDrag()
    {    	
    	mode = NONE;
    }

    public Point getXY() { return new Point((int)fLeftPos, (int)fTopPos); }

    /**
     * posDownX1/posDownY1 and posX/posY are not reset here; the next ACTION_DOWN on the box
     * overwrites them.
     */
    public void init() {
        setSize(frameHeight, frameWidth);
        setXY(0, 0);

        posX1 = 0; posX2 = 0; posY1 = 0; posY2 = 0;

        offsetX = 0; offsetY = 0;

        oldDist = 1f; newDist = 1f;
        oldSpacing = 1f;

        mode = NONE;
        bZoomIn = true;
    }

    public interface OnPinchZoom
    {
        void onZoomIn();
        void onZoomOut();
    }
}
