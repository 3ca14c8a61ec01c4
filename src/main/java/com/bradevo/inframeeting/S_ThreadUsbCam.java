/*
 * Streams frames from a USB UVC camera to the connection manager as JPEG. The camera's frame
 * callback copies one raw frame into mSendBuffer, but only after the run loop has set doNextFrame
 * and at least mFrameTime ms have passed since the last copy. The run loop wakes about every 30
 * ms, encodes and sends that buffer when TCP can take more, and then raises doNextFrame again.
 * openCamera installs the callback and the touch handler, so it must run before frames arrive;
 * stopThread removes them and ends the loop. Frame size, counters and flags live in S_Define
 * globals shared with the rest of the app.
 */
package com.bradevo.inframeeting;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.MotionEvent;

import com.bradevo.inframeeting.intf.OnNotify;
import com.bradevo.usb.IFrameCallback;
import com.bradevo.widget.UVCCameraTextureView;

import java.nio.ByteBuffer;

import briberix.ebs.mjutil.S_Constant;

public class S_ThreadUsbCam extends Thread {
	private S_BasePanel      fOwner = null;
	private S_NewConnectionManager mConnMan = null;
	public OnNotify  OnImageSizeChanged = null;
	public OnTouchLong OnTouchLong = null;
	public OnNotify OnScreenCaptureOK = null;

	private int mImageWidth = 1;
	private int mImageHeight = 1;
	private int mFormat = 1;
	private String mHeader = "*";
	private float  mMaxFPS = 0;
	private uTouchBroadcastScreen  mTouchScreen = null;
	private String mResolution = "";
	private long mFrameTime = 100;
	private long mLastCaptureTime = 0;
	private byte[] mSendBuffer = null;
	private uUsbcam_UVC fUsbcam_UVC = null;
	private boolean doNextFrame = false;

	/**
	 * Copies a frame only when the loop has asked for one and the interval has passed: with
	 * mFrameTime 33, a frame arriving 20 ms after the last copy is skipped. A frame the loop could
	 * not send yet is replaced by the newer one. Every tenth callback (count 0, 10, 20…) posts
	 * message 315 with mMaxFPS to the panel handler.
	 */
	private IFrameCallback mFrameCallback = new IFrameCallback() {
		@Override
		public void onFrame(ByteBuffer frame) {
			if (frame == null || (frame.limit() == 0)) return;
			long nTime = System.currentTimeMillis();
			if (doNextFrame && (nTime - mLastCaptureTime) >= mFrameTime) {
				doNextFrame = false;
				mSendBuffer = new byte[frame.limit()];
				frame.get(mSendBuffer, 0, frame.limit());
				mLastCaptureTime = System.currentTimeMillis();
			}
			if ((S_Define.gBroadcast_CameraPreviewCount % 10) == 0) {
				S_Define.postMessage(S_Define.gPanelHandler, 315, mMaxFPS);
			}
			S_Define.gBroadcast_CameraPreviewCount += 1;
		}
	};
	private static final int WM_CAPTURE_BITMAP = -999;

	public S_ThreadUsbCam(S_BasePanel owner) {
		fOwner = owner;
		fUsbcam_UVC = uUsbcam_UVC.defaultInstance(S_Define.gMainActivity);
	}

	public void assignCOMM(S_NewConnectionManager xComm) {
		mConnMan = xComm;
	}

	/**
	 * Always reports true; the camera is reopened only when the resolution differs from the stored
	 * one.
	 */
	public boolean startThread(String xResolution, String xHeader) {
		openCameraWithResolution(xResolution, xHeader);
		return true;
	}

	/**
	 * The listeners and the connection are cleared first, so later loop passes skip sending.
	 * Interrupting while holding this monitor waits for any sendCameraData call in progress,
	 * because both send methods synchronize on this object.
	 */
	public void stopThread() {
		OnTouchLong = null;
		OnImageSizeChanged = null;
		OnScreenCaptureOK = null;
		assignCOMM(null);
		closeCamera();
		synchronized (this) {
			interrupt();
		}
	}

	/**
	 * Derives the copy interval from the global FPS: 30 fps gives round(1000/30) = 33 ms and 25
	 * fps gives 40 ms. Zero or a negative value falls back to 100 ms.
	 */
	public void setHeader(String xHeader) {
		mHeader = xHeader;
		mMaxFPS = S_Define.gBroadcast_FPS_Data;
		if (mMaxFPS > 0) {
			mFrameTime = Math.round(1000f/mMaxFPS);
		} else {
			mFrameTime = 100;
		}
	}

	/**
	 * Resets the global preview and send counters and the FPS start time. Clearing
	 * mLastCaptureTime lets the next requested frame be copied at once. The callback and a fresh
	 * touch handler are installed only when gScreenOn is set; gOnOpeningCamera is cleared either
	 * way.
	 */
	public boolean openCamera(String xHeader) {
		setHeader(xHeader);
		S_Define.gBroadcast_CameraPreviewCount = 0;
		S_Define.gBroadcast_sendoutCount = 0;
		S_Define.gBroadcast_FPS_StartTime = System.currentTimeMillis();
		mLastCaptureTime = 0;

		S_Define.setCameraFrameSize(2);
		setSaveSize(S_Define.CUR_FRAME_WIDTH, S_Define.CUR_FRAME_HEIGHT);
		if (S_Define.gScreenOn) {
			fUsbcam_UVC.setFrameCallback(mFrameCallback);
			S_Define.showMessage(S_Define.resString(R.string.open_camera));
			if (mTouchScreen != null) mTouchScreen.free();
			mTouchScreen = new uTouchBroadcastScreen(S_Define.CUR_FRAME_WIDTH, S_Define.CUR_FRAME_HEIGHT);
			// Reads the public OnTouchLong field at event time, so a listener set or cleared later
			// still applies.
			mTouchScreen.OnTouchLong = new OnTouchLong() {
				@Override
				public void onNotify(int xWidth, int xHeight, int xPos, int yPos) {
					if (OnTouchLong != null) OnTouchLong.onNotify(xWidth, xHeight, xPos, yPos);
				}
			};
		}
		S_Define.gOnOpeningCamera = false;
		return true;
	}

	/**
	 * mHeader here is the header from the previous open, because openCamera only sets the new one
	 * afterwards. With "@" the stored resolution is forced to LOW, so a request for LOW does
	 * nothing and any other request reopens. A repeated request for the same resolution does not
	 * even update the header.
	 */
	public int openCameraWithResolution(String xResolutionString, String xHeader) {
		if (mHeader.equals("@")) {
			mResolution = "LOW";
		}
		if (!mResolution.equals(xResolutionString)) {
			mResolution = xResolutionString;
			S_Define.gCameraUtil.setResolution(2, mResolution);
			openCamera(xHeader);
		}
		return 2;
	}

	public void closeCamera() {
		fUsbcam_UVC.setFrameCallback(null);
		if (mTouchScreen != null) mTouchScreen.free();
		mTouchScreen = null;
	}

	public Point getImageSize() {
		return new Point(mImageWidth, mImageHeight);
	}

	/**
	 * Runs inside openCamera, so OnImageSizeChanged must be set before opening to receive this
	 * notice.
	 */
	private void setSaveSize(int xWidth, int xHeight) {
		mImageWidth = xWidth;
		mImageHeight = xHeight;
		if (OnImageSizeChanged != null) OnImageSizeChanged.onNotify("");
	}

	public void surfaceChanged(UVCCameraTextureView view, int format, int width, int height) {
	}

	/**
	 * Returns false before openCamera has created the touch handler and after closeCamera.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (mTouchScreen == null) return false;
		mTouchScreen.TouchProcess(event);
		return true;
	}

	/**
	 * The name is built from the current time with S_Constant.YMD_HHNNSS. The full path goes both
	 * to the gallery helper and to OnScreenCaptureOK.
	 */
	private void saveJPEG(byte[] jpegBytes) {
		S_Define.playSoundResource(S_Define.getActiveActivity(), R.raw.camera_click, -1);
		String cPath = S_Define.gMainActivity.getFilesDir().getAbsolutePath();
		String cFilename = "UsbCam_" + String.format(S_Constant.YMD_HHNNSS, System.currentTimeMillis()) + ".jpg";
		S_Define.addImageToGallery(S_Define.gMainActivity, cPath + "/" + cFilename, "capture", "meeting contents", jpegBytes);
		S_Define.showMessage(S_Define.resString(R.string.saved) + cFilename);
		if (OnScreenCaptureOK != null) OnScreenCaptureOK.onNotify(cPath + "/" + cFilename);
	}

	public synchronized void sendCameraData(Bitmap bmp) {
		int nQuality = S_Define.gBroadcast_Quality_Data;
		// Quality 100 is lowered to 80; any other value is used as is.
		if (nQuality == 100) nQuality = 80;
		Bitmap oNewBitmap;
		boolean isNew = false;
		// Scales to exactly mImageWidth by mImageHeight when either side is larger, for example
		// 1280x720 into 640x480. Only that scaled copy is recycled later, never the caller's
		// bitmap.
		if (bmp.getWidth() > mImageWidth || bmp.getHeight() > mImageHeight) {
			oNewBitmap = Bitmap.createScaledBitmap(bmp, mImageWidth, mImageHeight, true);
			isNew = true;
		} else {
			oNewBitmap = bmp;
		}
		byte[] oJpegData = S_Define.bitmap2JPEG(oNewBitmap, nQuality);
		// A one-shot global flag: it is cleared before saving, so each request writes only one
		// frame.
		if (S_Define.gIsCaptureRequired) {
			S_Define.gIsCaptureRequired = false;
			saveJPEG(oJpegData);
		}

		// The frame label joins the header, this device's mMyWhoId and S_Constant.x01.
		if (mConnMan != null) mConnMan.sendFrame(mHeader + DomainList.domainList().domainConn().mMyWhoId + S_Constant.x01, oJpegData);

		if (isNew) oNewBitmap.recycle();
	}

	public synchronized void sendCameraData(byte[] buffer) {
		int nQuality = S_Define.gBroadcast_Quality_Data;
		if (nQuality == 100) nQuality = 80;
		// The raw buffer is always encoded as 640x480 first.
		byte[] oJpegData = S_Define.Yuv2Jpeg(buffer, 20, 640, 480, nQuality);
		// A resize happens whenever the width or the height differs from 640x480.
		if (640 != S_Define.CUR_FRAME_WIDTH || 480 != S_Define.CUR_FRAME_HEIGHT) {
			oJpegData = S_Define.resizeJpeg(oJpegData, S_Define.CUR_FRAME_WIDTH, S_Define.CUR_FRAME_HEIGHT, nQuality);
		}
		if (S_Define.gIsCaptureRequired) {
			S_Define.gIsCaptureRequired = false;
			saveJPEG(oJpegData);
		}

		if (mConnMan != null) mConnMan.sendFrame(mHeader + DomainList.domainList().domainConn().mMyWhoId + S_Constant.x01, oJpegData);
	}

	@Override
	public void run() {
		while (!isInterrupted()) {
			try {
				// a pending frame is sent only while no new capture has been requested
				if (mSendBuffer == null) {
				} else if (mConnMan == null) {
				} else if (doNextFrame) {
				} else if (mConnMan.isTCPActive() && mConnMan.isTCPCanAcceptMore()) {
					// Clearing the buffer after sending keeps a frame from going out twice. When
					// TCP cannot accept more, the frame waits until the callback replaces it.
					sendCameraData(mSendBuffer);
					mSendBuffer = null;
				} else if (S_Define.gSourceIsCamera) {
					mConnMan.isTCPActive();
				}
			} finally {
				try {
					// Raised after every pass, sent or not, so the callback may copy the next
					// frame.
					doNextFrame = true;
					sleep(30);
				} catch (InterruptedException e) {
					// sleep clears the flag; restore it so the loop ends
					interrupt();
				}
			}
		}
	}
}
