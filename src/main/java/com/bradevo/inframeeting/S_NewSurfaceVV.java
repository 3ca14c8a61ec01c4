/*
 * Turns a VideoView into a surface that reports its SurfaceHolder lifecycle and touches to one
 * replaceable listener. The constructor registers the view as its own holder callback. Each
 * create, change or destroy callback hands a message through S_Define.postMessage to mHandler,
 * which calls the listener when it handles the message. Format and size are kept in fields between
 * the callback and the handler. Destruction also clears the owner panel's valid-surface flag at
 * once.
 */
package com.bradevo.inframeeting;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.VideoView;

public class S_NewSurfaceVV extends VideoView implements SurfaceHolder.Callback
{
    S_BasePanel fOwner;
    private SurfaceHolder fSurfaceHolder;
    private int fFormat;
    private int fWidth;
    private int fHeight;

    /**
     * Read only when a message is handled or a touch arrives, so setting it to null mutes all
     * later events, including ones already queued.
     */
    public OnSurfaceEventListener onSurfaceEventListener = null;

    /**
     * Queued surface messages still reach mHandler after this, but find no listener and are
     * dropped.
     */
    public void clear()
    {
        onSurfaceEventListener = null;
    }

    public S_NewSurfaceVV(S_BasePanel xBasePanel)
    {
        super(xBasePanel.getContext());
        fOwner = xBasePanel;
        fSurfaceHolder = getHolder();
        fSurfaceHolder.addCallback(this);
    }

    public SurfaceHolder getSurfaceHolder()
    {
        return fSurfaceHolder;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        S_Define.postMessage(mHandler, 100, holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Set synchronously, before the posted message, so the owner stops using the surface even
        // if the listener runs later.
        fOwner.fisValidSurface = false;
        S_Define.postMessage(mHandler, 101, holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // The handler reads these fields when it runs, so if two changes are queued, both reports
        // carry the latest format and size.
        fFormat = format;
        fWidth = width;
        fHeight = height;
        S_Define.postMessage(mHandler, 102, holder);
    }

    /**
     * Built with the callback-only constructor, so it is bound to the Looper of the thread that
     * creates the view. Codes 100, 101 and 102 match those posted by the three holder callbacks.
     */
    public Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 100) {
                if (onSurfaceEventListener != null) {
                    onSurfaceEventListener.onCreated(msg.obj);
                }
            } else if (msg.what == 101) {
                if (onSurfaceEventListener != null) {
                    onSurfaceEventListener.onDestroyed(msg.obj);
                }
            } else if (msg.what == 102) {
                if (onSurfaceEventListener != null) {
                    onSurfaceEventListener.onChanged(msg.obj, fFormat, fWidth, fHeight);
                }
            }
            // Returning true marks every message as handled, including codes it does not
            // recognise.
            return true;
        }
    });

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent)
    {
        // The VideoView's own touch handling is never run; without a listener the result is false
        // and the touch is not consumed.
        boolean bResult = false;
        if (onSurfaceEventListener != null)
        {
            bResult = onSurfaceEventListener.onTouchEvent(this, motionEvent);
        }

        return bResult;
    }
}
