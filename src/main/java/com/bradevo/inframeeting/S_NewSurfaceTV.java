/*
 * TextureView version of the panel surface. It turns SurfaceTexture listener callbacks into
 * messages 100, 101 and 102 on mHandler, and forwards them to onSurfaceEventListener as onCreated,
 * onDestroyed and onChanged. Nothing in this class assigns fFormat, so onChanged receives its
 * default 0, while the width and height come from the latest size change.
 */
package com.bradevo.inframeeting;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.TextureView;

@SuppressLint("NewApi")
public class S_NewSurfaceTV extends TextureView implements TextureView.SurfaceTextureListener {
	S_BasePanel fOwner;
	
	public OnSurfaceEventListener onSurfaceEventListener = null;
	
	private int fFormat;
	private int fWidth;
	private int fHeight;
	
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
		

	public S_NewSurfaceTV(S_BasePanel xBasePanel) {
		super(xBasePanel.getContext());

		fOwner = xBasePanel;
		setSurfaceTextureListener(this);
	}

	/**
	 * Dropping the listener stops waiting messages and touches from reaching it.
	 */
	public void clear() {
		onSurfaceEventListener = null;
	}
	
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		S_Define.postMessage(mHandler, 100, surfaceTexture);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		// The owner is told at once that its surface is no longer valid, before the message is
		// handled.
		fOwner.fisValidSurface = false;
		S_Define.postMessage(mHandler, 101, surfaceTexture);

		// Returning false means the TextureView does not release the SurfaceTexture itself, so
		// SurfaceTexture.release must be called elsewhere.
		return false;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
		fWidth  = width;
		fHeight = height;
		
		S_Define.postMessage(mHandler, 102, surfaceTexture);
	}
	
	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// Without a listener, touches are not consumed.
		if (onSurfaceEventListener != null) {
			return onSurfaceEventListener.onTouchEvent(this, event);
		} else 
			return false;
    }  
}
