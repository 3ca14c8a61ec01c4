package com.bradevo.inframeeting;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.bradevo.inframeeting.intf.OnNotify;

import java.util.List;

import briberix.ebs.mjutil.S_Constant;

/**
 * Broadcasts the phone camera. Preview frames (NV21) arrive through mPreviewCallback, and this
 * thread's run loop sends the latest copied frame as JPEG through mConnMan, like S_ThreadUsbCam.
 */
@SuppressWarnings("deprecation")
public class S_ThreadCamera extends Thread {
	private S_BasePanel      fOwner = null;
	private S_NewConnectionManager mConnMan = null;
	public OnNotify  OnImageSizeChanged = null;
	public OnTouchLong OnTouchLong = null;
	public OnNotify OnScreenCaptureOK = null;

	private Camera mCamera = null;
	private int mCameraID = uCameraResolution.CAMERA_BACK;
	private SurfaceHolder mHolder = null;
	private int mImageWidth = 1;
	private int mImageHeight = 1;
	private String mHeader = "*";
	private float  mMaxFPS = 0;
	private uTouchBroadcastScreen  mTouchScreen = null;
	private long mFrameTime = 100;
	private long mLastCaptureTime = 0;
	private volatile byte[] mSendBuffer = null;
	private int mSendWidth = 0;
	private int mSendHeight = 0;
	private volatile boolean doNextFrame = false;

	private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (data == null || data.length == 0) return;
			long nTime = System.currentTimeMillis();
			// At most one frame is taken per mFrameTime ms, and only after run() has set
			// doNextFrame again. The camera hands a new array for each frame.
			if (doNextFrame && (nTime - mLastCaptureTime) >= mFrameTime) {
				doNextFrame = false;
				mSendWidth = mImageWidth;
				mSendHeight = mImageHeight;
				mSendBuffer = data;
				mLastCaptureTime = nTime;
			}
			if ((S_Define.gBroadcast_CameraPreviewCount % 10) == 0) {
				S_Define.postMessage(S_Define.gPanelHandler, 315, mMaxFPS);
			}
			S_Define.gBroadcast_CameraPreviewCount += 1;
		}
	};

	public S_ThreadCamera(S_BasePanel owner) {
		fOwner = owner;
	}

	public void assignCOMM(S_NewConnectionManager xComm) {
		mConnMan = xComm;
	}

	/**
	 * False when the camera could not be opened while the screen is on.
	 */
	public boolean startThread(SurfaceHolder xHolder, String xResolution, String xHeader) {
		mHolder = xHolder;
		openCameraWithResolution(xResolution, xHeader);
		return !S_Define.gScreenOn || mCamera != null;
	}

	/**
	 * Callbacks and the connection are cleared before the camera closes, so teardown sends no
	 * notifications or frames. The interrupt ends run().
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

	public int getCurrentCameraID() {
		return mCameraID;
	}

	private void setHeader(String xHeader) {
		mHeader = xHeader;
		mMaxFPS = xHeader.equals("@") ? S_Define.gBroadcast_FPS_FACE : S_Define.gBroadcast_FPS_Data;
		if (mMaxFPS > 0) {
			mFrameTime = Math.round(1000f/mMaxFPS);
		} else {
			mFrameTime = 100;
		}
	}

	/**
	 * Picks the preview size of the level for the chosen camera and reopens it. The face stream
	 * always uses "LOW". Returns the camera id.
	 */
	public int openCameraWithResolution(String xResolutionString, String xHeader) {
		String cLevel = xHeader.equals("@") ? "LOW" : xResolutionString;
		S_Define.gCameraUtil.setResolution(selectCameraID(), cLevel);
		openCamera(mHolder, xHeader);
		return mCameraID;
	}

	private int selectCameraID() {
		mCameraID = (S_Define.gCameraBack || Camera.getNumberOfCameras() < 2) ? uCameraResolution.CAMERA_BACK : uCameraResolution.CAMERA_FRONT;
		return mCameraID;
	}

	public void openCamera(SurfaceHolder xHolder, String xHeader) {
		closeCamera();
		if (xHolder != null) mHolder = xHolder;
		setHeader(xHeader);
		S_Define.gBroadcast_CameraPreviewCount = 0;
		S_Define.gBroadcast_sendoutCount = 0;
		S_Define.gBroadcast_FPS_StartTime = System.currentTimeMillis();
		mLastCaptureTime = 0;

		selectCameraID();
		S_Define.setCameraFrameSize(mCameraID);
		if (S_Define.gScreenOn) {
			try {
				mCamera = Camera.open(mCameraID);
				Camera.Parameters oParams = mCamera.getParameters();
				if (S_Define.CUR_FRAME_WIDTH > 0 && S_Define.CUR_FRAME_HEIGHT > 0) {
					oParams.setPreviewSize(S_Define.CUR_FRAME_WIDTH, S_Define.CUR_FRAME_HEIGHT);
				}
				oParams.setPreviewFormat(ImageFormat.NV21);
				mCamera.setParameters(oParams);
				Camera.Size oSize = mCamera.getParameters().getPreviewSize();
				setSaveSize(oSize.width, oSize.height);
				setCameraDisplayOrientation();
				if (mHolder != null) mCamera.setPreviewDisplay(mHolder);
				mCamera.setPreviewCallback(mPreviewCallback);
				mCamera.startPreview();
				resetFlash(S_Define.gCameraFlashOn);
				S_Define.showMessage(S_Define.resString(R.string.open_camera));
			} catch (Exception e) {
				// no camera, no permission or a size the camera refuses
				closeCamera();
				S_Define.showMessage(e.toString());
			}
			if (mTouchScreen != null) mTouchScreen.free();
			mTouchScreen = new uTouchBroadcastScreen(mImageWidth, mImageHeight);
			// The forwarder reads the OnTouchLong field when it fires, so clearing the field in
			// stopThread silences it.
			mTouchScreen.OnTouchLong = new OnTouchLong() {
				@Override
				public void onNotify(int xWidth, int xHeight, int xPos, int yPos) {
					if (OnTouchLong != null) OnTouchLong.onNotify(xWidth, xHeight, xPos, yPos);
				}
			};
		}
		S_Define.gOnOpeningCamera = false;
	}

	public void closeCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		mSendBuffer = null;
		if (mTouchScreen != null) mTouchScreen.free();
		mTouchScreen = null;
	}

	/**
	 * Torch on the back camera; a camera without a torch mode ignores it.
	 */
	public void resetFlash(boolean xOnOff) {
		S_Define.gCameraFlashOn = xOnOff;
		if (mCamera == null) return;
		Camera.Parameters oParams = mCamera.getParameters();
		List<String> oModes = oParams.getSupportedFlashModes();
		String cMode = xOnOff ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
		if (oModes != null && oModes.contains(cMode)) {
			oParams.setFlashMode(cMode);
			mCamera.setParameters(oParams);
		}
	}

	/**
	 * Turns the preview with the screen, mirrored for the front camera.
	 */
	public void setCameraDisplayOrientation() {
		if (mCamera == null) return;
		Camera.CameraInfo oInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(mCameraID, oInfo);
		WindowManager oWM = (WindowManager) fOwner.getContext().getSystemService(Context.WINDOW_SERVICE);
		int nDegrees = 0;
		switch (oWM.getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90: nDegrees = 90; break;
			case Surface.ROTATION_180: nDegrees = 180; break;
			case Surface.ROTATION_270: nDegrees = 270; break;
		}
		int nResult;
		if (oInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			nResult = (360 - (oInfo.orientation + nDegrees) % 360) % 360;
		} else {
			nResult = (oInfo.orientation - nDegrees + 360) % 360;
		}
		mCamera.setDisplayOrientation(nResult);
	}

	public Point getImageSize() {
		return new Point(mImageWidth, mImageHeight);
	}

	private void setSaveSize(int xWidth, int xHeight) {
		mImageWidth = xWidth;
		mImageHeight = xHeight;
		if (OnImageSizeChanged != null) OnImageSizeChanged.onNotify("");
	}

	/**
	 * A new surface restarts the preview on it.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		mHolder = holder;
		if (mCamera == null || holder.getSurface() == null) return;
		try {
			mCamera.stopPreview();
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(mPreviewCallback);
			mCamera.startPreview();
		} catch (Exception e) {
			S_Define.showMessage(e.toString());
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (mTouchScreen == null) return false;
		mTouchScreen.TouchProcess(event);
		return true;
	}

	private void saveJPEG(byte[] jpegBytes) {
		S_Define.playSoundResource(S_Define.getActiveActivity(), R.raw.camera_click, -1);
		String cPath = S_Define.gMainActivity.getFilesDir().getAbsolutePath();
		String cFilename = "Camera_" + String.format(S_Constant.YMD_HHNNSS, System.currentTimeMillis()) + ".jpg";
		S_Define.addImageToGallery(S_Define.gMainActivity, cPath + "/" + cFilename, "capture", "meeting contents", jpegBytes);
		S_Define.showMessage(S_Define.resString(R.string.saved) + cFilename);
		if (OnScreenCaptureOK != null) OnScreenCaptureOK.onNotify(cPath + "/" + cFilename);
	}

	private synchronized void sendCameraData(byte[] buffer, int xWidth, int xHeight) {
		int nQuality = S_Define.gBroadcast_Quality_Data;
		// A quality of 100 is capped at 80, as for the USB camera.
		if (nQuality == 100) nQuality = 80;
		byte[] oJpegData = S_Define.Yuv2Jpeg(buffer, ImageFormat.NV21, xWidth, xHeight, nQuality);
		if (oJpegData == null) return;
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
				byte[] oBuffer = mSendBuffer;
				if (oBuffer != null && mConnMan != null && !doNextFrame
						&& mConnMan.isTCPActive() && mConnMan.isTCPCanAcceptMore()) {
					sendCameraData(oBuffer, mSendWidth, mSendHeight);
					mSendBuffer = null;
				}
			} finally {
				try {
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
