/*
 * SurfaceView for a S_BasePanel that passes its surface lifecycle on to onSurfaceEventListener.
 * The holder callbacks post messages 100, 101 and 102 to mHandler, and handleMessage then calls
 * onCreated, onDestroyed or onChanged. Key and touch events go to their listeners directly. Since
 * the listener is checked only when a message is handled, clear() nulling it also stops any
 * messages still waiting from reaching it.
 */
package com.bradevo.inframeeting;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class S_NewSurfaceSV extends SurfaceView implements SurfaceHolder.Callback {
	S_BasePanel fOwner;
	
	private SurfaceHolder fSurfaceHolder;
	
	public OnKeyDownEventListener onKeyDownEventListener = null;
	public OnSurfaceEventListener onSurfaceEventListener = null;
	
	/**
	 * Stored by surfaceChanged and read when message 102 is handled, so onChanged gets the values
	 * current at that moment.
	 */
	private int fFormat;
	private int fWidth;
	private int fHeight;
	
	/**
	 * A Handler built with only a callback uses the Looper of the thread that creates the view.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 100) { // create
				if (onSurfaceEventListener != null)
					onSurfaceEventListener.onCreated(msg.obj);
			} else if (msg.what == 101) { // destroy
				if (onSurfaceEventListener != null)
					onSurfaceEventListener.onDestroyed(msg.obj);
			} else if (msg.what == 102) { // changed
				if (onSurfaceEventListener != null)
					onSurfaceEventListener.onChanged(msg.obj, fFormat, fWidth, fHeight);
			}
			return true;
		}
	});
		

	public S_NewSurfaceSV(S_BasePanel xBasePanel) {
		super(xBasePanel.getContext());

		fOwner = xBasePanel;
		
		fSurfaceHolder = getHolder();
		fSurfaceHolder.addCallback(this);
	}

	/**
	 * Paints the surface fully transparent with CLEAR, posting only if lockCanvas gave a canvas;
	 * the try/finally unlocks whenever a canvas was taken.
	 */
	public void clear() {
		Canvas canvas = null;
		try {
	        canvas = fSurfaceHolder.lockCanvas();
	        if (canvas != null)
	        	canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		} finally {
	       if (canvas != null) {
	    	   // 캔버스에 대한 업데이트 사항을 화면에 반영한다
	    	   fSurfaceHolder.unlockCanvasAndPost(canvas);
	       }
		}
		
		onSurfaceEventListener = null;
	}
	
	public SurfaceHolder getSurfaceHolder() {
		return fSurfaceHolder;
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		S_Define.postMessage(mHandler, 100, holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The owner's flag drops at once, before the posted destroy message is handled.
		fOwner.fisValidSurface = false;
		S_Define.postMessage(mHandler, 101, holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		fFormat = format;
		fWidth  = width;
		fHeight = height;
		
		S_Define.postMessage(mHandler, 102, holder);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result of super.onKeyDown is ignored; the return value comes from the listener, or
		// is false when there is none.
		super.onKeyDown(keyCode, event);
		boolean bResult = false;
		
		if (onKeyDownEventListener != null)
			bResult = onKeyDownEventListener.onKeyDown(keyCode, event);
		
		return bResult;
	}  

	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		if (onSurfaceEventListener != null) {
			// Without a listener, touches are not consumed.
			return onSurfaceEventListener.onTouchEvent(this, event);
		} else 
			return false;
    }  
}
