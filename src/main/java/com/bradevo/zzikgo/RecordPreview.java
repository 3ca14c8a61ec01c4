/*
 * Shows a camera preview on a SurfaceView, records it to a file with MediaRecorder, and takes JPEG
 * snapshots. Opening goes through a chain: the public openCamera(delay) posts LM_CAMERA_OPEN to
 * mHandler, the handler starts OpenCameraTask, the private openCamera() configures and starts the
 * preview in the background, and onPostExecute sizes the view, schedules focus or retries.
 * Recording goes from startRecord through MediaPrepareTask and prepareVideoRecorder, which unlocks
 * the camera for the recorder; stopRecord relocks it, closes it and reopens it. The camera object
 * and camera ID are static, so all instances share them. Progress is reported through
 * OnRecordingListener.
 */
package com.bradevo.zzikgo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.bradevo.inframeeting.S_Define;
import com.bradevo.inframeeting.uTouchBroadcastScreen;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import briberix.ebs.mjutil.S_MjUtil;

public class RecordPreview implements SurfaceHolder.Callback, Camera.PreviewCallback,Camera.ErrorCallback {
	private static String TAG="RecordPreview";
	/**
	 * Camera ID for the next open; toggleCamera flips it, and rotateBitmap and
	 * setCameraDisplayOrientation read it. Because it is static, the choice outlives this
	 * instance.
	 */
	private static int DefaultCameraID=Camera.CameraInfo.CAMERA_FACING_BACK;
	/**
	 * Static, so every instance shares one open camera; closeCamera releases it and sets it back
	 * to null.
	 */
	private static Camera mCamera=null;
	
	private Activity mOwner;
	private SurfaceView mView;
	private MediaRecorder mMediaRecorder;
	/**
	 * startRecord acts only in Stop; MediaPrepareTask moves Stop to Prepared to Recording, any
	 * Error falls back to Stop, and stopRecord sets Stop.
	 */
	private RecordingState mRecordingState = RecordingState.Stop;
	private SurfaceHolder mSurfaceHolder;
	private OnRecordingListener mOnRecordingListener;
	private Camera.Parameters mCameraParams;
	private uTouchBroadcastScreen mTouchScreen;
	private String mFileName;
	private boolean mIsOpenCamera=false,mIsDoAutoFocus=false;
	private boolean mAutoFocus = false;
	/**
	 * Degrees the captured image must be turned to look upright, set by
	 * setCameraDisplayOrientation; used to rotate JPEGs, as the recorder orientation hint and to
	 * swap the view's layout.
	 */
	private int mRotateDegree=0;
	/**
	 * Preview size chosen in openCamera; it also sets the recorded video size, the touch handler's
	 * size and the frame buffer size.
	 */
	private Camera.Size mOptimalSize=null;
	private String mCameraOpenErrorCause="";
	private int mFrameBufferSize=0;
	private int mZoomValue=0;
	private float mZoomStart=0.0f;
	private List<Size> mPreviewSize=null,mPictureSize=null,mVideoSize=null;

	/**
	 * Counts consecutive open attempts; success resets it to 0 and retries stop once it reaches
	 * 10.
	 */
	private int mTryOpenCamera=0;	
	private int mMaxDuration=0;
	private long mMaxFileSize=0;
	private boolean mIsMaxDuration=false,mIsMaxFileSize=false;

	private int mScreenWidth=0,mScreenHeight=0;
	private boolean mRecordingComplete=false;
	/**
	 * Non-empty while a snapshot is pending; snapshot() refuses a new one until saveJpg clears it.
	 */
	private String mCaptureFileName = null;
	private boolean mIsCaptureNow = false;
	
	Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};

	Camera.PictureCallback mRawCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};
	
	/**
	 * Passes the JPEG bytes to mHandler so saving and restarting the preview run on the handler's
	 * thread rather than in the camera callback.
	 */
	Camera.PictureCallback mJpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			S_Define.postMessage(RecordPreview.this.mHandler, LM_CAMERA_SNAPSHOT, data);
			Log.d(TAG, "onPictureTaken - jpeg");
		}
	};
	
    /**
     * Reports a limit only if that limit was set above zero. Both flags stay set until
     * prepareVideoRecorder clears them, so a later report can carry both as true.
     */
    MediaRecorder.OnInfoListener mOnRecordInfoListener= new MediaRecorder.OnInfoListener() {
		@Override
		public void onInfo(MediaRecorder mr, int what, int extra)  {
			if (what==MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {				
				if (mMaxDuration>0) {
					mIsMaxDuration=true;
					if (mOnRecordingListener!=null)
						mOnRecordingListener.onRecordMaxReached(RecordPreview.this,mIsMaxDuration,mIsMaxFileSize);
				}
			}
			else if (what==MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {				
				if (mMaxFileSize>0) {
					mIsMaxFileSize=true;
					if (mOnRecordingListener!=null)
						mOnRecordingListener.onRecordMaxReached(RecordPreview.this,mIsMaxDuration,mIsMaxFileSize);
				}				
			}
		}
    };
    
	/**
	 * Registers for surface callbacks and measures the full display once; mScreenWidth and
	 * mScreenHeight feed the layout math in resetWindowPos.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public RecordPreview(Activity owner, SurfaceView view) {
		this.mOwner=owner;
		this.mView=view;
    	mSurfaceHolder=view.getHolder();		
		mSurfaceHolder.addCallback(this);
		Display display = mOwner.getWindowManager().getDefaultDisplay();
		Point size = new Point();		
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
	    	try {
	    		// getRealSize exists only from API 17, so on API 11 to 16 this throws
	    		// NoSuchMethodError and the DisplayMetrics size is used instead.
	    		display.getRealSize(size);
	    	} catch (NoSuchMethodError err) {
	    		DisplayMetrics disp = new DisplayMetrics();
	    		display.getMetrics(disp);
	    		size.set(disp.widthPixels, disp.heightPixels);
	    	}
	    } else {
    		DisplayMetrics disp = new DisplayMetrics();
    		display.getMetrics(disp);
    		size.set(disp.widthPixels, disp.heightPixels);
	    }		
		// Keep the screen size in landscape order (width >= height)
		if (size.x>size.y) {
			mScreenWidth=size.x;
			mScreenHeight=size.y;
		}
		else {
			// For a portrait 1080x1920 display, x=1080 is not greater than y=1920, so this branch
			// stores width 1920 and height 1080.
			mScreenWidth=size.y;
			mScreenHeight=size.x;			
		}
	}	
	
	@Override
	public void onError(int error, Camera camera) {
	}	
	
	public int getRotateDegree() {
		return mRotateDegree;
	}
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Hands the buffer back to the camera queue; openCamera adds only one buffer, so without
		// this, frame callbacks would stop after the first frame.
		camera.addCallbackBuffer(data);	
	}

	public boolean isRecording() {
		return mRecordingState==RecordingState.Recording;
	}
	public boolean isOpenCamera() {
		return mIsOpenCamera;
	}
	public boolean isRecordingComplete() {
		return mRecordingComplete;
	}

	/**
	 * While the camera is not ready, the event is consumed and dropped; with no touch handler it
	 * returns false so other views may take it.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if ((mCamera==null) || (mCameraParams==null) || (mOptimalSize==null))
			return true;
		if (mTouchScreen == null) {
			return false;
		}
		mTouchScreen.TouchProcess(event);
		return true;
	}

	/**
	 * Ignored unless stopped. A duration or size of 0 means no limit, since prepareVideoRecorder
	 * applies only positive values. The outcome arrives later through onRecordStarted.
	 */
	public void startRecord(String fileName,int xMaxDuration,long xMaxFileSize) {
		if (mRecordingState==RecordingState.Stop) {
			mFileName = fileName;
			mMaxDuration = xMaxDuration;
			mMaxFileSize = xMaxFileSize;
			new MediaPrepareTask().execute(); 	
		}
	}
	
	public void startRecord(String fileName) {
		if (mRecordingState==RecordingState.Stop) {
			mFileName = fileName;
			mMaxDuration = 0;
			mMaxFileSize = 0L;
			new MediaPrepareTask().execute(); 	
		}
	}
	
	/**
	 * Does nothing unless a recorder exists. MediaRecorder.stop throws a RuntimeException when no
	 * valid data was recorded; it is logged and cleanup carries on.
	 */
	public void stopRecord() {
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException err) {
				Log.d(TAG, "RuntimeException stopping MediaRecorder: " + err.getMessage());
			}
			releaseMediaRecorder();
			mCamera.lock();
			mRecordingState = RecordingState.Stop;
			mRecordingComplete=true;
			if (mOnRecordingListener != null)
				mOnRecordingListener.onRecordStop(this);
			// The listener hears onRecordStop first; the camera is then closed and reopened
			// through the handler, which restarts the preview with fresh parameters.
			closeCamera();
			openCamera(0);
		}
	}
	
	/**
	 * Acts only in picture mode with no capture pending; the JPEG then reaches mJpegCallback, then
	 * LM_CAMERA_SNAPSHOT, then saveJpg.
	 */
	public void snapshot(String fullFileName) {
		if (RecordingOption.isTakePicture())
			if (S_MjUtil.isEmpty(mCaptureFileName)) {
				mCaptureFileName = fullFileName;
				mCamera.takePicture(mShutterCallback, mRawCallback, mJpegCallback);
			}
	}
	
	private class SaveImageTask extends AsyncTask<byte[], Void, Void> {
		@Override
		protected Void doInBackground(byte[]... data) {
			MediaUtils.saveImage(mCaptureFileName, data[0]);
			mCaptureFileName="";
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mOnRecordingListener!=null) {
				mOnRecordingListener.onSnapshot(RecordPreview.this, mCaptureFileName);
			}
			mCaptureFileName = null;
		}
	}
	
	/**
	 * Rotates the JPEG unless mRotateDegree is 0. If rotation returns null, the capture is dropped
	 * without calling onSnapshot, but the name is still cleared so the next snapshot() can go
	 * ahead.
	 */
	private void saveJpg(byte[] buffer) {
		if (buffer!=null)
			if (!S_MjUtil.isEmpty(mCaptureFileName)) {
				byte[] oJpegData = null;
				if (mRotateDegree==0) {
					oJpegData = buffer;
				} else {
					oJpegData = rotateJpeg(buffer,mRotateDegree,100);
					if (oJpegData==null) {
						mCaptureFileName = null;
						return;
					}
				}
				MediaUtils.saveImage(mCaptureFileName, oJpegData);
				if (mOnRecordingListener!=null) {
					mOnRecordingListener.onSnapshot(RecordPreview.this, mCaptureFileName);
				}
				mCaptureFileName = null;
			}	
	}
	
	/**
	 * Decodes, rotates and re-encodes at the given quality; both bitmaps are recycled only after
	 * encoding, since the encoder reads the rotated one.
	 */
	private byte[] rotateJpeg(byte[] jpg,int xRotate,int xQuality) {
		Bitmap oBitmap = S_Define.JPEG2Bitmap(jpg);
		Bitmap oRotate = rotateBitmap(oBitmap,xRotate);
		byte[] retVal = S_Define.bitmap2JPEG(oRotate, xQuality);
		oBitmap.recycle();
		oRotate.recycle();
		return retVal;		
	}
	
	/**
	 * Applies the rotation and, for the front camera, a mirror; preScale flips the source before
	 * rotating. A 640x480 bitmap turned by 90 comes out 480x640, and filtering is on.
	 */
	public Bitmap rotateBitmap(Bitmap xBitmap,int xDegree) {
		int width = xBitmap.getWidth();
		int height = xBitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postRotate(xDegree);
		// Front camera images are mirrored
		if (DefaultCameraID==Camera.CameraInfo.CAMERA_FACING_FRONT)
			if (!S_Define.isLandscape(mOwner))
				matrix.preScale(1, -1);
			else
				matrix.preScale(-1, 1);
		Bitmap rotatedBitmap = Bitmap.createBitmap(xBitmap, 0, 0, width, height, matrix, true);
		return rotatedBitmap;		
	}
	
	private static final int LM_CAMERA_ZOOM = 10301;
	private static final int LM_CAMERA_SNAPSHOT = 10302;
	private static final int LM_CAMERA_OPEN = 10303;
	/**
	 * Runs on the looper of the thread that built this object. Zoom messages apply a level, open
	 * messages start OpenCameraTask, and snapshot messages save the JPEG and restart the preview,
	 * because takePicture leaves the preview stopped.
	 */
	private Handler mHandler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message xMsg) {
			switch (xMsg.what) {
			case LM_CAMERA_ZOOM:
				if ((mCamera!=null) && (mCameraParams!=null))
					try {
						mCameraParams.setZoom((int)xMsg.obj);
						mCamera.setParameters(mCameraParams);
					} catch (Exception oError) {
						oError.printStackTrace();
					}
				break;
			case LM_CAMERA_OPEN:
				new OpenCameraTask().execute();
				break;
			case LM_CAMERA_SNAPSHOT:
				if (mCamera != null) {
					saveJpg((byte[]) xMsg.obj);
					mCamera.startPreview();
				}
				break;
			}
			return false;
		}
	});
	
	/**
	 * Changes the static ID, so the next open and any other instance use the other camera; the
	 * reopen goes through the delayed open path.
	 */
	public void toggleCamera(int xDelay) {
		if (DefaultCameraID==Camera.CameraInfo.CAMERA_FACING_BACK)
			DefaultCameraID = Camera.CameraInfo.CAMERA_FACING_FRONT;
		else
			DefaultCameraID = Camera.CameraInfo.CAMERA_FACING_BACK;
		openCamera(xDelay);
	}	

	public void cancelOpenCamera() {
		mHandler.removeMessages(LM_CAMERA_OPEN);
	}

	/**
	 * Removes any pending open first, so quick repeated calls become a single open.
	 */
	public void openCamera(int xDelay) {
		mHandler.removeMessages(LM_CAMERA_OPEN);
		if (xDelay<=0)
			S_Define.postMessage(mHandler, LM_CAMERA_OPEN, "");
		else
			S_Define.postMessage(mHandler, LM_CAMERA_OPEN, "",xDelay);
	}
	
	/**
	 * doInBackground counts the attempt and opens the camera; onPostExecute runs on the UI thread.
	 * Trace: attempts 1 to 9 each fail and repost after 100 ms, and when the tenth fails
	 * onCameraOpened(false) is sent.
	 */
	class OpenCameraTask extends AsyncTask<Void, Void, Void> {		
		@Override
		protected Void doInBackground(Void... xVal) {
			if (mCamera != null)
				closeCamera();
			mTryOpenCamera++;
			openCamera();
			return null;
		}

		@Override
		protected void onPostExecute(Void xValue) {
			if (mCamera==null) {
				// Retry opening the camera up to 10 times
				if (mTryOpenCamera<10) {
					openCamera(100);
				} else {
					if (mOnRecordingListener!=null)
						mOnRecordingListener.onCameraOpened(RecordPreview.this,false);
				}
			} else if (mCamera!=null) {
				mTryOpenCamera=0;
				mIsOpenCamera=true;
				resetWindowPos();
				setCameraFocus();
				if (mOnRecordingListener!=null)
					mOnRecordingListener.onCameraOpened(RecordPreview.this,true);
			}
		}
	}

	/**
	 * Rebuilds the pinch handler for the current preview size. Each pinch step moves zoom one
	 * level within 0 to max and posts it; mCameraParams changes only when the handler runs, so
	 * steps posted before that all start from the same zoom.
	 */
	private void initScreenTouch() {
		finalScreenTouch();
		if (mOptimalSize != null) {
			mTouchScreen = new uTouchBroadcastScreen(mOptimalSize.width, mOptimalSize.height);
			mTouchScreen.OnPinchZoom = new uTouchBroadcastScreen.OnPinchZoom() {
				@Override
				public void onZoomIn() {
					if ((mCamera!=null) && (mCameraParams!=null)) {
						if (mCameraParams.isZoomSupported()) {
							int oCamera_Zoom_Max = mCameraParams.getMaxZoom();
							int oCamera_Zoom_Cur = mCameraParams.getZoom();			
							oCamera_Zoom_Cur+=1;
							oCamera_Zoom_Cur = Math.min(oCamera_Zoom_Max,oCamera_Zoom_Cur);
							S_Define.postMessage(mHandler, LM_CAMERA_ZOOM, oCamera_Zoom_Cur);
						}
					}
				}
				@Override
				public void onZoomOut() {
					if ((mCamera!=null) && (mCameraParams!=null))
						if (mCameraParams.isZoomSupported()) {
							int oCamera_Zoom_Max = mCameraParams.getMaxZoom();
							int oCamera_Zoom_Cur = mCameraParams.getZoom();			
							oCamera_Zoom_Cur-=1;
							oCamera_Zoom_Cur = Math.max(0,oCamera_Zoom_Cur);
							S_Define.postMessage(mHandler, LM_CAMERA_ZOOM, oCamera_Zoom_Cur);
						}
				}
			};
		}
	}

	private void finalScreenTouch() {
		if (mTouchScreen != null) {
			mTouchScreen.free();
			mTouchScreen = null;
		}
	}	
	/**
	 * Falls back to preview sizes when the camera lists no separate video sizes. A size is kept if
	 * its ratio is within 0.05 of some preview ratio: 1280x720 (1.778) matches a 1920x1080
	 * preview, while 640x480 (1.333) does not. Needs the size lists from prepareCamera or
	 * openCamera.
	 */
	public void getVideoSize(ArrayList<String> getSize) {
		getSize.clear();
		// Keep only video sizes whose aspect ratio matches a preview size
		Iterator<Size> itr = (mVideoSize != null ? mVideoSize : mPreviewSize).iterator();
		while(itr.hasNext()) {
			Size oSize=itr.next();
			double oRatio1 = (double)oSize.width/(double)oSize.height;
			
			Iterator<Size> itr2 = mPreviewSize.iterator();
			while(itr2.hasNext()) {
				Camera.Size oSize2=itr2.next();
				double oRatio2 = (double)oSize2.width/(double)oSize2.height;
				if (Math.abs(oRatio1-oRatio2)<0.05) {
					getSize.add(String.format("%dx%d",oSize.width,oSize.height));
					break;
				}
			}
		}
	}
	
	/**
	 * Same ratio filter as getVideoSize, applied to picture sizes; the output is "WxH" strings in
	 * the camera's order.
	 */
	public void getPictureSize(ArrayList<String> getSize) {
		getSize.clear();
		
		// Keep only picture sizes whose aspect ratio matches a preview size
		Iterator<Size> itr = mPictureSize.iterator();
		while(itr.hasNext()) {
			Size oPic=itr.next();
			double oRatio1 = (double)oPic.width/(double)oPic.height;
			
			Iterator<Size> itr2 = mPreviewSize.iterator();
			while(itr2.hasNext()) {
				Camera.Size oSize2=itr2.next();
				double oRatio2 = (double)oSize2.width/(double)oSize2.height;
				if (Math.abs(oRatio1-oRatio2)<0.05) {
					getSize.add(String.format("%dx%d",oPic.width,oPic.height));
					break;
				}
			}
		}
	}
	
	/**
	 * Only when no camera is open: briefly opens the camera to read its size lists and releases it
	 * in finally even if reading fails. Returns false if a camera is already open or the open
	 * throws.
	 */
	public boolean prepareCamera() {
		// 미리보기 사이즈 구하기
		if (mCamera == null) {
			Camera xUseCamera=null;
			try {
				xUseCamera = Camera.open(DefaultCameraID);				
			} catch (Exception e) {
				return false;
			}
			try {
				mPreviewSize = xUseCamera.getParameters().getSupportedPreviewSizes();
				mPictureSize = xUseCamera.getParameters().getSupportedPictureSizes();
				mVideoSize = xUseCamera.getParameters().getSupportedVideoSizes();
			} finally {
				xUseCamera.release();
			}
			if (mOnRecordingListener != null)
				mOnRecordingListener.onChangeCameraParam(DefaultCameraID);
			return true;
		};
		return false;
	}
	
	/**
	 * Runs on the OpenCameraTask worker. On failure it keeps the exception text in
	 * mCameraOpenErrorCause and leaves mCamera null. The preview size targets the picture size in
	 * picture mode, otherwise the frame size.
	 */
	private boolean openCamera() {
		mIsDoAutoFocus=false;
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		closeCamera();
		try {  
			mCamera = Camera.open(DefaultCameraID);
			mPreviewSize = mCamera.getParameters().getSupportedPreviewSizes();
			mPictureSize = mCamera.getParameters().getSupportedPictureSizes();
			mVideoSize = mCamera.getParameters().getSupportedVideoSizes();
		}
	    catch( Exception e ) {
	    	  mCameraOpenErrorCause = (e.getMessage() != null) ? e.getMessage() : e.toString();
	    	  mCamera = null;
	    	  return false;
	    }
		if (mOnRecordingListener != null)
			mOnRecordingListener.onChangeCameraParam(DefaultCameraID);
		mCameraParams= mCamera.getParameters();		
		if (RecordingOption.isTakePicture())
			mOptimalSize = CameraHelper.getOptimalPreviewSize(mPreviewSize,RecordingOption.getPictureWidth(),RecordingOption.getPictureHeight());
		else
			mOptimalSize = CameraHelper.getOptimalPreviewSize(mPreviewSize,RecordingOption.getFrameWidth(),RecordingOption.getFrameHeight());
		initScreenTouch();
		mCameraParams.setPreviewSize(mOptimalSize.width, mOptimalSize.height);
		/** Set the frame rate */
		List<int[]> listSupportedFPS = mCameraParams.getSupportedPreviewFpsRange();
		int listSize = listSupportedFPS.size();
		// Range values are fps times 1000, so the fallback asks for 24 to 30 fps; otherwise the
		// first listed range is used.
		if (listSize < 1) mCameraParams.setPreviewFpsRange(24000, 30000);
		else mCameraParams.setPreviewFpsRange(listSupportedFPS.get(0)[0], listSupportedFPS.get(0)[1]);
		/** Set the preview format */ 
		mCameraParams.setPreviewFormat(ImageFormat.NV21);
		int selectedImageFormat = ImageFormat.NV21;
		/** Now retrieve the info related to the selected image-format, such as 
		 * bits per pixel*/
		PixelFormat pxf = new PixelFormat();
		PixelFormat.getPixelFormatInfo(selectedImageFormat, pxf);
		if (RecordingOption.isTakePicture()) {
			mCameraParams.setPictureSize(RecordingOption.getPictureWidth(), RecordingOption.getPictureHeight());
			mCameraParams.setPictureFormat(ImageFormat.JPEG);
		}
		/** Size of one preview frame in bytes */
		mFrameBufferSize = mOptimalSize.width * mOptimalSize.height * pxf.bitsPerPixel / 8;
		// NV21 is 12 bits per pixel, so a 1280x720 preview needs 1280*720*12/8 = 1,382,400 bytes;
		// this single buffer cycles through onPreviewFrame.
		mCamera.addCallbackBuffer(new byte[mFrameBufferSize]);
		mCamera.setPreviewCallbackWithBuffer(RecordPreview.this);
	    mZoomStart=0.0f;
		// The start fraction times the max zoom: 0.0 gives level 0.
		mZoomValue = Math.round(mCameraParams.getMaxZoom() * mZoomStart);
		mCameraParams.setZoom(mZoomValue);
		try {
			// A rejected parameter set is ignored, so the preview still starts with the camera's
			// current settings.
			mCamera.setParameters(mCameraParams);
		} catch (Exception oError) {
		}
		try {
			mCamera.setPreviewDisplay(mSurfaceHolder);
		} catch (IOException e) {		
			mCamera.release();
			mCamera = null; return false;
		}		
		// Orientation is set before startPreview so the first frames are already turned and
		// mRotateDegree is current.
		setCameraDisplayOrientation();
		mCamera.startPreview();
		return true;		
	}

	/**
	 * Clears the buffer callback before release so no frame arrives after it. onCameraClose fires
	 * only if a camera was really open, but the touch handler is always freed.
	 */
	public void closeCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallbackWithBuffer(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			mIsOpenCamera=false;
			if (mOnRecordingListener != null)
				mOnRecordingListener.onCameraClose(RecordPreview.this);
		}
		finalScreenTouch();
	}

	/**
	 * MediaRecorder needs this order: camera, sources, output format, size and encoders, output
	 * file, then prepare. The camera is unlocked first so the recorder can use it. Returns false
	 * if a recorder exists or no camera is open.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private boolean prepareVideoRecorder() {
		boolean xRetVar=false;
		if (mMediaRecorder!=null) return false;
		if (mCamera==null) return false;

		setCameraDisplayOrientation();
		mCamera.unlock();

		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setCamera(mCamera);
		mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mMediaRecorder.setVideoSize(mOptimalSize.width, mOptimalSize.height);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mMediaRecorder.setVideoEncodingBitRate(RecordingOption.getBitRate());
		mMediaRecorder.setOutputFile(mFileName);
		
		// Cleared per recording so onRecordMaxReached reports only limits hit in this session.
		mIsMaxDuration=false;
		mIsMaxFileSize=false;
		if (mMaxDuration>0) {
			mMediaRecorder.setMaxDuration(mMaxDuration);
		}
		if (mMaxFileSize>0) {
			mMediaRecorder.setMaxFileSize(mMaxFileSize);					
		}
		mMediaRecorder.setOnInfoListener(mOnRecordInfoListener);
		// Stored in the file so players turn the video upright; the frames themselves are not
		// rotated.
		mMediaRecorder.setOrientationHint(mRotateDegree);
		try {
			mMediaRecorder.prepare();
			mRecordingState = RecordingState.Prepared;
		} catch (IllegalStateException e) {
			Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
			// releaseMediaRecorder also relocks the camera, so the preview can keep using it after
			// a failed prepare.
			releaseMediaRecorder();
			mRecordingState = RecordingState.Error;
			return false;
		} catch (IOException e) {
			Log.d(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
			releaseMediaRecorder();
			mRecordingState = RecordingState.Error;
			return false;
		}
		if (mRecordingState == RecordingState.Prepared) {
			xRetVar=true;
		}
		return xRetVar;
	}

	/**
	 * saveState records the state at entry, so onRecordStarted is sent only for attempts that
	 * began from Stop.
	 */
	class MediaPrepareTask extends AsyncTask<Void, Void, Boolean> {
		private RecordingState saveState;
		@Override
		protected Boolean doInBackground(Void... voids) {
			saveState=mRecordingState;
			if (mRecordingState == RecordingState.Stop) {
				if (prepareVideoRecorder()==true) {
					try {
						// A failed start sets Error and releases the recorder; the Error is then
						// turned back into Stop below.
						mMediaRecorder.start();
						mRecordingState = RecordingState.Recording;
					} catch (Exception err) {
						mRecordingState = RecordingState.Error;
						releaseMediaRecorder();
						Log.d(TAG, "IOException start MediaRecorder: " + (err.getCause() != null ? err.getCause().toString() : err.toString()));	
					}
				}
			}
			// After a failed attempt the state returns from Error to Stop, so a later
			// startRecord() can try again.
			boolean xStarted = (mRecordingState == RecordingState.Recording);
			if (mRecordingState == RecordingState.Error)
				mRecordingState = RecordingState.Stop;
			return xStarted;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if ((mOnRecordingListener != null) && (saveState == RecordingState.Stop)) {
				mOnRecordingListener.onRecordStarted(RecordPreview.this, result);
			}
			if (result == true) {
				// A new recording clears the complete flag that stopRecord sets, and refits the
				// view for the current rotation.
				mRecordingComplete=false;
				resetWindowPos();
			}
		}
	}
	
	/**
	 * reset before release returns the recorder to idle; the camera is relocked afterwards so the
	 * app regains it. It needs mCamera non-null whenever a recorder exists.
	 */
	private void releaseMediaRecorder() {
		if (mMediaRecorder != null) {
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
			mCamera.lock();
		}
	}

	private int getSensorDegree() {
		return 0;
	}

	/**
	 * facing 1 is CAMERA_FACING_FRONT. Back camera with sensor 90 and display rotation 0:
	 * (90-0+360)%360 = 90. Front camera with sensor 270 and rotation 90: (270+90)%360 = 0, then
	 * (360-0)%360 = 0. mRotateDegree uses the back-camera formula for either facing, so that front
	 * case gives 180.
	 */
	public void setCameraDisplayOrientation() {
		CameraInfo oInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(DefaultCameraID, oInfo);			
		Display oDisp=mOwner.getWindowManager().getDefaultDisplay();
		int xRotate=oDisp.getRotation();
		int degrees = 0;
		switch (xRotate) {
		case Surface.ROTATION_0 : degrees = 0; break;
		case Surface.ROTATION_90 : degrees = 90; break;
		case Surface.ROTATION_180: degrees = 180; break;
		case Surface.ROTATION_270: degrees = 270; break;
		}
    	int result;
    	if (oInfo.facing == 1){ //Front camera rotating
    		result = (oInfo.orientation + degrees) % 360;
    		result = (360 - result) % 360;		
    	} else { // real camera rotating
    		result = (oInfo.orientation - degrees + 360) % 360;
    	}		
    	if (mCamera!=null) mCamera.setDisplayOrientation(result);
    	mRotateDegree = (oInfo.orientation - degrees + 360) % 360;
	}
	
	/**
	 * For 90 or 270 the preview shows turned, so the fitted rect's width and height and its left
	 * and top margins are swapped before being applied to the SurfaceView.
	 */
	public void resetWindowPos() {
		if (mOptimalSize != null) {
			Rect oRect = S_Define.calcRect(mScreenWidth,mScreenHeight,mOptimalSize.width, mOptimalSize.height);
			FrameLayout.LayoutParams oParam;
			if ((mRotateDegree==0) || (mRotateDegree==180)) {
				oParam = new FrameLayout.LayoutParams(oRect.width(),oRect.height());					
				oParam.setMargins((int)oRect.left, (int)oRect.top, 0, 0);
				
			} else {
				oParam = new FrameLayout.LayoutParams(oRect.height(),oRect.width());					
				oParam.setMargins((int)oRect.top, (int)oRect.left, 0, 0);
			}
			mView.setLayoutParams(oParam);
		}
	}
	
	/**
	 * After one second on a Timer thread, if the current mode is auto or macro and the device has
	 * autofocus, it switches to continuous-video focus when supported. The timer cancels itself on
	 * its single run, and errors are ignored.
	 */
	public void setCameraFocus() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {				
			@Override
			public void run() {
				timer.cancel();
				if (mCamera!=null) {
					try {
						mIsDoAutoFocus=true;
						if (mCamera.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO) || 
							mCamera.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
							boolean hasAutoFocus = mOwner.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
							if (hasAutoFocus) {
								Camera.Parameters params = mCamera.getParameters();
								if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
									params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
									mCamera.setParameters(params);									
								}
							}
						}		
					} catch(Exception oError) {
					}
				}
			}
		}, 1000);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * Reattaches the surface and restarts the preview; a null camera or a surface error is
	 * swallowed by the catch.
	 */
	public void previewCamera() {
		try {
			mCamera.setPreviewDisplay(mSurfaceHolder);
			mCamera.startPreview();
		} catch(Exception e) {
		}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) { 
	}

	public static enum RecordingState {
		Prepared,
		Recording,
		Stop,
		Error,
	};

	/**
	 * onChangeCameraParam and onCameraClose can be called from the OpenCameraTask worker thread;
	 * onCameraOpened and onRecordStarted come from onPostExecute on the UI thread.
	 */
	public interface OnRecordingListener {
		void onChangeCameraParam(int xCameraIDD);
		void onRecordStarted(RecordPreview xRecorderPrv,boolean xStarted);
		void onRecordStop(RecordPreview xRecorderPrv);
		void onCameraOpened(RecordPreview xRecorderPrv,boolean xIsOpend);
		void onCameraClose(RecordPreview xRecorderPrv);
		void onSnapshot(RecordPreview xRecorderPrv, String xSnapshotFileName);
		void onRecordMaxReached(RecordPreview xRecorderPrv, boolean xIsMaxDuration, boolean xIsMaxFileSize);
	};
	
	public void setOnRecordingListener(OnRecordingListener listener) {
		mOnRecordingListener = listener;	
	}
}
