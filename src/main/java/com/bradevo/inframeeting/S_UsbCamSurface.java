package com.bradevo.inframeeting;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.bradevo.widget.UVCCameraTextureView;

/**
 * Passes the surface events and touches of the USB camera view to the panel, as S_NewSurfaceTV
 * does for its own TextureView. The sender of every event is the view.
 */
public class S_UsbCamSurface implements TextureView.SurfaceTextureListener {
	public UVCCameraTextureView mView;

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

	public S_UsbCamSurface(UVCCameraTextureView xView) {
		mView = xView;
		mView.setSurfaceTextureListener(this);
		mView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onSurfaceEventListener != null && onSurfaceEventListener.onTouchEvent(v, event);
			}
		});
	}

	public void clear() {
		// Without a listener, queued surface messages and touches are ignored.
		onSurfaceEventListener = null;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		fWidth  = width;
		fHeight = height;
		S_Define.postMessage(mHandler, 100, mView);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		S_Define.postMessage(mHandler, 101, mView);
		// The view releases its SurfaceTexture; the camera's Surface on it is released by uUsbcam_UVC.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
		// The sizes are read from these fields when message 102 is handled.
		fWidth  = width;
		fHeight = height;
		S_Define.postMessage(mHandler, 102, mView);
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
	}
}
