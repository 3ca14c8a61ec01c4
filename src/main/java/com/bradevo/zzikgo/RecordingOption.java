/*
 * Holds process-wide camera settings in static fields: a video-or-picture mode, the video
 * resolution, frame rate and quality, and a picture size, stored per camera in the default
 * SharedPreferences. The set methods reduce input to a fixed set of values and update the fields
 * derived from it, so the getters, getBitRate included, reflect the last call. loadVideoPreference
 * and loadPhotoPreference read stored values and pass them through those same setters. The save
 * methods run the setters first and then store the resulting values, so loading and saving both
 * change the live settings.
 */
package com.bradevo.zzikgo;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.preference.PreferenceManager;

import briberix.ebs.mjutil.S_MjUtil;

public class RecordingOption {

	/**
	 * Empty until one of the two setters runs, so isTakeVideo and isTakePicture both return false
	 * before then.
	 */
	private static String mTakeCameraMode = "";
	
	public static void setTakeVideo() { mTakeCameraMode  = "take_video"; }
	public static void setTakePicture() { mTakeCameraMode  = "take_picture"; }

	public static boolean isTakeVideo() { return "take_video".equals(mTakeCameraMode); }
	public static boolean isTakePicture() { return "take_picture".equals(mTakeCameraMode); }
	
	public static final String KEY_QUALITY = "record_quality";
	public static final String KEY_QUALITY_FRONT = "record_quality_front";
	public static final String KEY_FRAME_RATE = "record_frame_rate";
	public static final String KEY_FRAME_RATE_FRONT = "record_frame_rate_front";
	public static final String KEY_RESOLUTION = "record_resolution";
	public static final String KEY_RESOLUTION_FRONT = "record_resolution_front";
	public static final String KEY_PICTURE_SIZE = "picture_size";
	public static final String KEY_PICTURE_SIZE_FRONT = "picture_size_front";

	public static final String ResolutionFHD = "FHD";
	public static final String ResolutionHD = "HD";
	public static final String ResolutionSD = "SD";

	public static final String ResolutionSizeFHD = "1920x1080";
	public static final String ResolutionSizeHD = "1280x720";
	public static final String ResolutionSizeSD = "640x480";

	public static final String QualityLow = "LOW";
	public static final String QualityStd = "STD";
	public static final String QualityHigh = "HIGH";
	
	public static final int FrameRateLow = 20;
	public static final int FrameRateStd = 24;
	public static final int FrameRateHigh = 30;
	
	public final static String getDefaultResolution() { return ResolutionSD;  }
	
	
	/**
	 * These start at 24 fps and SD, which is also what setFrameRate and setResolution choose for
	 * unrecognised input.
	 */
	private static int mFrameRate = FrameRateStd;
	
	
	private static int mFrameWidth = 640;
	private static int mFrameHeight = 480;

	/**
	 * -1 means no picture size is set yet; setPictureSize also passes -1 as the default for each
	 * dimension.
	 */
	private static int mPictureWidth = -1;
	private static int mPictureHeight = -1;

	private static String mQuality = QualityStd;
	/**
	 * Input to getBitRate that setQuality keeps paired with mQuality (LOW 200, STD 140, HIGH 80);
	 * a larger value here gives a lower bit rate.
	 */
	private static int mCompressRate = 140;
	
	private static String mResolution = ResolutionSD;
	private static String mPictureSize = "";

	public RecordingOption() {
	}

	public static void setResolution(String xResolution) {
		xResolution.toUpperCase();
		
		// Matching ignores case, and any unrecognised value, such as "4K", falls to SD at 640x480;
		// the label and the frame size are always set together.
		if ( ResolutionFHD.equalsIgnoreCase(xResolution) ) {
			// 1920 * 1080
			mResolution = ResolutionFHD;
			mFrameWidth = 1920;
			mFrameHeight = 1080;
		} else if( ResolutionHD.equalsIgnoreCase(xResolution) ) {
			// 1280 * 720
			mResolution = ResolutionHD;
			mFrameWidth = 1280;
			mFrameHeight = 720;
		} else {
			// 640 * 480
			mResolution = ResolutionSD;
			mFrameWidth = 640;
			mFrameHeight = 480;
		}		
	}
	

	public static void setPictureSize(String xPictureSize) {
		// Lower-casing means "1280X720" and "1280x720" are stored alike; width and height come
		// from S_MjUtil.leftOf and rightOf around "x".
		mPictureSize = xPictureSize.toLowerCase();
		
		mPictureWidth = S_MjUtil.str2intDef( S_MjUtil.leftOf(mPictureSize, "x" ), -1 );
		mPictureHeight = S_MjUtil.str2intDef( S_MjUtil.rightOf(mPictureSize, "x" ), -1 );
		
	}


	public static String getResolution() {
		return mResolution;
	}

	public static String getResolutionSize() {
		// Gives the same "WxH" form as the ResolutionSize constants; for HD it returns "1280x720".
		return String.format("%dx%d", mFrameWidth, mFrameHeight);
	}
	
	public static void setFrameRate(int xFrameRate) {
		// Only 20, 24 and 30 are kept; any other value, such as 25 or 0, becomes 24.
		if(xFrameRate == FrameRateLow || xFrameRate == FrameRateStd || xFrameRate == FrameRateHigh) {
			mFrameRate = xFrameRate;
		} else {
			mFrameRate = FrameRateStd;
		}
	}

	public static int getFrameRate() {
		return mFrameRate;
	}

	public static int getFrameWidth() {
		return mFrameWidth;
	}

	public static int getFrameHeight() {
		return mFrameHeight;
	}

	public static String getQuality() { return mQuality; }

	public static String getPictureSize() { return mPictureSize; }
	
	public static int getPictureWidth() { return mPictureWidth; }
	public static int getPictureHeight() { return mPictureHeight; }
	
	public static void setQuality(String quality) {
		// Case-insensitive; a null or unknown quality falls back to STD.
		if ( QualityLow.equalsIgnoreCase(quality) ) {
			mQuality = QualityLow ;
			mCompressRate = 200;
		} else if ( QualityHigh.equalsIgnoreCase(quality) ) {
			mQuality = QualityHigh ;
			mCompressRate = 80;
		} else  {
			mQuality = QualityStd ;
			mCompressRate = 140;
		}
	}

	public static int getBitRate() {
		// For STD this is 140*1024/24 = 5973 after integer division; LOW gives 8533 and HIGH 3413.
		int kBit = mCompressRate * 1024 / 24; 
		// The division runs before the *1000, so the result is always a multiple of 1000. For SD
		// at 24 fps and STD: 640*480*24 = 7372800, divided by 5973 gives 1234, so 1234000. FHD at
		// 30 fps reaches 62208000 before dividing, which fits in an int.
		int tBit = mFrameWidth * mFrameHeight * mFrameRate / kBit  * 1000;
		return  tBit;
	}
	
	public static void loadVideoPreference(Context xContext, int idxCam) {
		 SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(xContext);
		 
		String tResolution;
		int tFrameRate;
		String tQuality;
		 
		 // The front camera uses the *_FRONT keys; any other index, the back camera included, uses
		 // the plain keys. Missing entries default to SD, 24 and STD.
		 if ( idxCam == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
        	tResolution = sp.getString(KEY_RESOLUTION_FRONT, ResolutionSD);
        	tFrameRate = sp.getInt(KEY_FRAME_RATE_FRONT, FrameRateStd);
        	tQuality = sp.getString(KEY_QUALITY_FRONT, QualityStd);
        } else {
        	tResolution = sp.getString(KEY_RESOLUTION, ResolutionSD);
        	tFrameRate = sp.getInt(KEY_FRAME_RATE, FrameRateStd);
        	tQuality = sp.getString(KEY_QUALITY, QualityStd);
        }
		
		// Passing through the setters reduces stored values to the allowed set and updates the
		// frame size and compress rate.
		setResolution(tResolution);
		setFrameRate(tFrameRate);
		setQuality(tQuality);        
		
	}

	
	
	public static void loadPhotoPreference(Context xContext, int idxCam) {
		 SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(xContext);
		 
		String tPictureSize;
		 
		 if ( idxCam == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
			 tPictureSize = sp.getString(KEY_PICTURE_SIZE_FRONT, "");
			 setPictureSize(tPictureSize);
        } else {
        	tPictureSize = sp.getString(KEY_PICTURE_SIZE, "");
        	setPictureSize(tPictureSize);
        }		
		
	}

	
	/**
	 * Each put follows its setter, so the value stored is the one after normalising; a frame rate
	 * of 25 is saved as 24. The live settings change too.
	 */
	public static void saveVideoPreference(Context xContext, int idxCam, String xResolution, int xFrameRate, String xQuality) {
		 SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(xContext);
		 SharedPreferences.Editor editor = sp.edit();
		 
		 try {
		     setResolution(xResolution);
		     if ( idxCam == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
				 editor.putString(KEY_RESOLUTION_FRONT, getResolution() );
				 
				 setFrameRate(xFrameRate);
				 editor.putInt(KEY_FRAME_RATE_FRONT, getFrameRate() );
				 
				 setQuality(xQuality);
				 editor.putString( KEY_QUALITY_FRONT, getQuality() );
				 
	       } else {
				 editor.putString(KEY_RESOLUTION, getResolution() );
				 
				 setFrameRate(xFrameRate);
				 editor.putInt(KEY_FRAME_RATE, getFrameRate() );
				 
				 setQuality(xQuality);
				 editor.putString( KEY_QUALITY, getQuality() );
	       }
		     
		 } finally {
			 // Because the commit sits in finally, values already put are written even if a later
			 // step throws; commit writes synchronously.
			 editor.commit();
		 }
	}

	public static void savePicturePreference(Context xContext, int idxCam, String xPictureSize) {
		 SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(xContext);
		 SharedPreferences.Editor editor = sp.edit();
		 
		 try {
			 
		     // The key receives the lower-cased form that setPictureSize keeps, not the raw
		     // argument.
		     setPictureSize(xPictureSize);
		     
		     if ( idxCam == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
				 editor.putString(KEY_PICTURE_SIZE_FRONT, getPictureSize() );
	       } else {
				 editor.putString(KEY_PICTURE_SIZE, getPictureSize() );
	       }
		     
		 } finally {
			 editor.commit();
		 }
	}
	

}
