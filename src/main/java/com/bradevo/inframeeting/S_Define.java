package com.bradevo.inframeeting;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obvivio.ObviVioSdk;

import org.jboss.netty.buffer.ChannelBuffer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

/**
 * Globals of the app and the helpers every screen shares: message plumbing, toasts and dialogs,
 * flavour flags, image conversion, the member map of the current room, the meeting controls
 * (mic, speaker, face, quality) and the invite links.
 */
public class S_Define {

	//==============================================================================================
	// Nested types
	//==============================================================================================
	public enum MeetingMode { NONE, CAMERA, VIEW, IMAGE, VIDEO, USBCAM, DRONECAM_DJI }

	/**
	 * Header of one screen frame (FORMATS.md §2). xType "*" full frame, "@" face frame, "?" a
	 * region (xLeft, xTop, xW, xH) of a still image of xWidth x xHeight. xWhoID keys gWhoIdNameList.
	 */
	public static class BitMapInfo {
		public String xType = "";
		public int xWhoID = -1;
		public int xWidth = 0, xHeight = 0;
		public int xLeft = 0, xTop = 0;
		public int xW = 0, xH = 0;

		public BitMapInfo(String xType) {
			this.xType = xType;
		}
	}

	public interface OnDialogResult {
		public void onDialogResult(boolean xResult);
	}

	//==============================================================================================
	// Constants and sizes
	//==============================================================================================
	public static final int PHONE_IMG_BUFFER_COUNT = 10;	// ring of received frames (S_ThreadView)
	public static final int PHONE_IMG_BUFFER_MAXGAP = 5;	// backlog above which old frames are skipped

	public static int CUR_FRAME_WIDTH = 640;
	public static int CUR_FRAME_HEIGHT = 480;
	public static int ICON_BAR_WIDTH = 100;
	public static int gLayoutPercent = 100;
	public static int gAndroidVersion = Build.VERSION.SDK_INT;

	private static final String INVITE_URL = "http://invite.meeting-link.example/join";
	private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

	private static final String[] IMAGE_EXT = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
	private static final String[] VIDEO_EXT = {"mp4", "3gp", "avi", "mov", "mkv", "wmv", "flv", "m4v", "webm", "mpg", "mpeg", "ts"};
	private static final String[] AUDIO_EXT = {"mp3", "m4a", "aac", "wav", "amr", "ogg", "wma", "flac", "3ga"};
	private static final String[] DOCUMENT_EXT = {"txt", "pdf", "doc", "docx", "hwp", "ppt", "pptx", "xls", "xlsx", "rtf", "csv"};

	//==============================================================================================
	// Activities, handlers, panels
	//==============================================================================================
	public static Activity gMainActivity = null;
	public static Activity gPanelActivity = null;
	public static Activity gTopActivity = null;

	public static Handler gMainHandler = null;
	public static Handler gPanelHandler = null;
	public static Handler gServiceHandler = null;
	public static Handler gLauncherHandler = null;
	public static Handler gZZGHandler = null;
	public static Handler gTab1SMSHandler = null;
	public static Handler gTab2SMSHandler = null;
	public static Handler gTab3SMSHandler = null;
	public static Handler gTabSMSHostHandler = null;

	public static S_ManagerTwoPanel gMasterPanel = null;
	public static S_ManagerTablePanel gOtherFacePanel = null;
	public static S_BasePanel gMyFacePanel = null;
	public static S_ManagerGridPanel gGridPanel = null;

	public static ObviVioSdk sdk = null;
	public static uCameraResolution gCameraUtil = null;
	public static uTrafficControl gTrafficControl = new uTrafficControl();
	public static uDJISDKManager gDJISDKManager = null;

	//==============================================================================================
	// Room state
	//==============================================================================================
	public static String gCurRoomId = "";
	public static String gCurRoomPassword = "";
	public static String gCurRoomUniqId = "";
	public static String gOwnerNickName = "";
	public static String gCtrlNickName = "";
	public static String gSSNickNameList = "";
	public static String gAutoControlTargetNickName = "";
	public static String gAutoControlTargetNickNameList = "";
	public static String gPresentationNick = "";
	public static String gPanelActivityStartType = "";
	public static String gRecFileName = "";
	public static String gRoomMode = "";
	public static String gRoomTel = "";
	public static String gRoomTelPwd = "";
	public static String gRoomVoiceCode = "";
	public static String gRoomPhoneNumber = "";
	public static String gRoomCountryNumber = "";
	public static String gRoomLat = "";
	public static String gRoomLon = "";
	public static String gRoomAddr = "";
	public static String gMyTel = "";
	public static String g_strMultiTel = "0";
	public static String gPSTNList = "";
	public static String gPSTNTel = "";
	public static String gStartRoomName = "";
	public static String gStartRoomPass = "";
	public static String gInviteTool = "";
	public static String g_strChangeNickName = "";
	public static String gFaceResolution = "";
	public static String gIsSmallScreenPos = "";
	public static MeetingMode gMeetingModeToReturn = null;

	/** whoId -> nick + x01 + idText of every member of the room (FORMATS.md §3). */
	public static Hashtable<Integer, String> gWhoIdNameList = new Hashtable<Integer, String>();
	/** Last full picture of each member, by nick. */
	public static Hashtable<String, Bitmap> gBackgroundLastImage = new Hashtable<String, Bitmap>();
	public static Vector<String> gInitScreenReceivedList = new Vector<String>();
	public static Vector<String> gSourceFileList = new Vector<String>();
	public static ChannelBuffer gInitScreen = null;

	//==============================================================================================
	// Settings and device state
	//==============================================================================================
	public static String gConnectOption = "DOMAIN";
	public static String gQualityString = "STANDARD";
	public static String gSizeString = "STANDARD";
	public static String gResolutionLevel_Current = "STANDARD";
	public static String gImageSourceFileName = "";
	public static String gInternalImageDir = "";
	public static String gInternalThumbDir = "";
	public static String gInternationalNumber = "";
	public static String gMyPhoneNumber = "";
	public static String gPhoneCountryCode = "";
	public static String gPhoneCountryNumber = "";
	public static String glastAddress = "";
	public static double glastLatitude = 0;
	public static double glastLongitude = 0;

	public static String gTagList = "";
	public static String gZZGFilterMember = "";
	public static String gZZGFilterTag = "";
	public static String gZZGFilterTitle = "";
	public static String gZZGNotify = "";
	public static String gZZGSelect = "";
	public static Bitmap gSelectThumbnail = null;
	public static Vector<String> gPublicDomain = new Vector<String>();
	public static long gPublicMaxFileSize = 100L * 1024 * 1024;
	public static long gMaxRecordSize = 0;			// 0: no limit
	public static int gMaxRecordDuration = 0;		// ms, 0: no limit

	//==============================================================================================
	// Flags
	//==============================================================================================
	public static boolean gAppClose = false;
	public static boolean gIsKillSelf = false;
	public static boolean gIsUserChange = false;
	public static boolean gIsFirstCall = false;
	public static boolean gUploadOnlyWifi = false;
	public static boolean gSendAppDownUrl = false;
	public static boolean gOnRoomEntering = false;
	public static boolean gOnStopping = false;
	public static boolean gOnOpeningCamera = false;
	public static boolean gVoiceJoinRoom = false;
	public static boolean gVoiceAssigne = false;
	public static boolean gIsVoIP = true;
	public static boolean gPresentationMode = false;
	public static boolean gAdviceMode = false;
	public static boolean gFaceOn = false;
	public static boolean gFacePermit = true;
	public static boolean gMicOn = false;
	public static boolean gMicPermit = true;
	public static boolean gListenOn = true;
	public static boolean gSpeakerOn = true;
	public static boolean gEarphoneOn = false;
	public static boolean gScreenOn = true;
	public static boolean gRecOn = false;
	public static boolean gCameraBack = true;
	public static boolean gCameraFlashOn = false;
	public static boolean gIsCaptureRequired = false;
	public static boolean gSourceIsCamera = true;
	public static boolean gVideoRepeat = false;
	public static boolean gVideoSoundOn = true;
	public static boolean gImageWhiteBoardMode = false;
	public static boolean gContollerScrollMode = false;
	public static boolean gGridPanelIsInit = false;
	public static boolean gGridPanelIsMyFaceFirst = false;
	public static boolean gIsICON_BAR_RIGHT = false;
	public static boolean gServerOption_QualityControl = false;

	//==============================================================================================
	// Media and traffic
	//==============================================================================================
	public static float gBroadcast_FPS_Data = 10.0f;
	public static float gBroadcast_FPS_FACE = 5.0f;
	public static int gBroadcast_Quality_Data = 70;
	public static int gBroadcast_CameraPreviewCount = 0;
	public static long gBroadcast_sendoutCount = 0;
	public static long gBroadcast_FPS_StartTime = 0;
	public static int gServerOption_QualityCheckTimer = 5000;	// ms (SS "SVR_OPTION QCTIME")
	public static int gNetForceQuality = 0;						// 0 auto, 1..5 forced level
	public static int gDownloadBPS = 0;
	public static int gDownloadQualityLevel = 0;
	public static int gDownloadForceQualityLevel = 0;
	public static int gCurrentVideoPostion = 0;
	public static int gCurrentVideoRotate = 0;
	public static int gMouseX = 0;		// 0: no remote pointer (S_ThreadView draws none)
	public static int gMouseY = 0;

	//==============================================================================================
	// Private state
	//==============================================================================================
	private static Context fAppContext = null;
	private static String fAppVersion = BuildConfig.VERSION_NAME;
	private static boolean fIamOwner = false;
	private static boolean fIamFreeSetUser = false;
	private static int fMaxBPS = 0;
	private static Vector<String> fHeadsetUsers = new Vector<String>();
	private static Vector<String> fFreeSetUsers = new Vector<String>();
	private static Handler fUIHandler = null;


	//##############################################################################################
	//## app and flavour
	//##############################################################################################
	public static void Reset() {
		gAppClose = false;
		gIsKillSelf = false;
		// a meeting still open keeps its room state
		if (gPanelActivity == null) {
			gCurRoomId = "";
			gCurRoomPassword = "";
			gCurRoomUniqId = "";
			gOwnerNickName = "";
			gCtrlNickName = "";
			gSSNickNameList = "";
			gAutoControlTargetNickName = "";
			gAutoControlTargetNickNameList = "";
			gPresentationNick = "";
			gRecFileName = "";
			gStartRoomName = "";
			gStartRoomPass = "";
			gPresentationMode = false;
			gAdviceMode = false;
			gVoiceJoinRoom = false;
			gVoiceAssigne = false;
			gMeetingModeToReturn = null;
			fIamOwner = false;
			fIamFreeSetUser = false;
			gWhoIdNameList.clear();
			gBackgroundLastImage.clear();
			gInitScreenReceivedList.clear();
			fHeadsetUsers.clear();
			fFreeSetUsers.clear();
		}
	}

	public static void setAppVersion(Context xContext) {
		if (xContext == null) return;
		fAppContext = xContext.getApplicationContext();
		try {
			PackageInfo oInfo = xContext.getPackageManager().getPackageInfo(xContext.getPackageName(), 0);
			if (!S_MjUtil.isEmpty(oInfo.versionName)) fAppVersion = oInfo.versionName;
		} catch (Exception e) {
			fAppVersion = BuildConfig.VERSION_NAME;
		}
	}

	public static String appVersion() {
		return fAppVersion;
	}

	public static String appName() {
		Context oContext = getContext();
		return (oContext != null) ? oContext.getString(R.string.app_name) : BuildConfig.FLAVOR;
	}

	public static String getPackageName() {
		Context oContext = getContext();
		return (oContext != null) ? oContext.getPackageName() : BuildConfig.APPLICATION_ID;
	}

	public static boolean isIseeUsee() { return BuildConfig.FLAVOR.equals("iseeusee"); }
	public static boolean isConDocu() { return BuildConfig.FLAVOR.equals("condocu"); }
	public static boolean isMyMento() { return BuildConfig.FLAVOR.equals("mymento"); }
	public static boolean isCNT() { return BuildConfig.FLAVOR.equals("cnt"); }
	public static boolean isViewSpot() { return BuildConfig.FLAVOR.equals("viewspot"); }
	public static boolean isQMento() { return BuildConfig.FLAVOR.equals("qmento"); }
	public static boolean isOnRecVideo() { return BuildConfig.FLAVOR.equals("onrecvideo"); }
	public static boolean isCBoard() { return BuildConfig.FLAVOR.equals("cboard"); }
	public static boolean isCoHub() { return BuildConfig.FLAVOR.equals("cohub"); }

	/** Board builds: host connection, the upload service and the folder pages. */
	public static boolean isBoard() {
		return isCBoard() || isCoHub();
	}

	public static boolean isHostConnect() {
		return "HOST".equalsIgnoreCase(gConnectOption);
	}

	public static boolean isDomainConnect() {
		return "DOMAIN".equalsIgnoreCase(gConnectOption);
	}


	//##############################################################################################
	//## message plumbing, toasts, dialogs
	//##############################################################################################
	public static void postMessage(Handler xHandler, int xWhat, Object xObj) {
		if (xHandler == null) return;
		xHandler.sendMessage(xHandler.obtainMessage(xWhat, xObj));
	}

	public static void postMessage(Handler xHandler, int xWhat, Object xObj, long xDelayMs) {
		if (xHandler == null) return;
		xHandler.sendMessageDelayed(xHandler.obtainMessage(xWhat, xObj), xDelayMs);
	}

	private static Context getContext() {
		if (fAppContext != null) return fAppContext;
		if (gMainActivity != null) return gMainActivity.getApplicationContext();
		if (gTopActivity != null) return gTopActivity.getApplicationContext();
		if (gPanelActivity != null) return gPanelActivity.getApplicationContext();
		return null;
	}

	// Runs xRun on the main looper: at once on the main thread, posted from any other thread.
	private static void runOnUI(Runnable xRun) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			xRun.run();
		} else {
			if (fUIHandler == null) fUIHandler = new Handler(Looper.getMainLooper());
			fUIHandler.post(xRun);
		}
	}

	public static Activity getActiveActivity() {
		return (gTopActivity != null) ? gTopActivity : gMainActivity;
	}

	public static String resString(int xResId) {
		Context oContext = getContext();
		return (oContext != null) ? oContext.getString(xResId) : "";
	}

	public static void showMessage(String xMsg) {
		showMessage(null, xMsg, Toast.LENGTH_SHORT);
	}

	public static void showMessage(Context xContext, String xMsg) {
		showMessage(xContext, xMsg, Toast.LENGTH_SHORT);
	}

	public static void showMessageLong(String xMsg) {
		showMessage(null, xMsg, Toast.LENGTH_LONG);
	}

	private static void showMessage(Context xContext, final String xMsg, final int xDuration) {
		final Context oContext = (xContext != null) ? xContext.getApplicationContext() : getContext();
		if (oContext == null || xMsg == null) return;
		runOnUI(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(oContext, xMsg, xDuration).show();
			}
		});
	}

	public static void showMessageDialog(final String xTitle, final String xMsg) {
		final Activity oAct = getActiveActivity();
		if (oAct == null || oAct.isFinishing()) {
			showMessageLong(xMsg);
			return;
		}
		runOnUI(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(oAct)
					.setTitle(xTitle)
					.setMessage(xMsg)
					.setPositiveButton(R.string.default_ok, null)
					.show();
			}
		});
	}

	/** One-button error dialog; xResult is true for the button, false when it is cancelled. */
	public static void showErrorAction(final String xTitle, final String xMsg, final String xButton, final OnDialogResult xResult) {
		final Activity oAct = getActiveActivity();
		if (oAct == null || oAct.isFinishing()) {
			showMessageLong(xMsg);
			if (xResult != null) xResult.onDialogResult(false);
			return;
		}
		runOnUI(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(oAct)
					.setTitle(xTitle)
					.setMessage(xMsg)
					.setPositiveButton(xButton, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (xResult != null) xResult.onDialogResult(true);
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (xResult != null) xResult.onDialogResult(false);
						}
					})
					.show();
			}
		});
	}

	public static CharSequence setTextStyleItalic(String xText) {
		SpannableString oText = new SpannableString(xText == null ? "" : xText);
		oText.setSpan(new StyleSpan(Typeface.ITALIC), 0, oText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return oText;
	}

	public static void doVIBRATOR(int xMs) {
		Context oContext = getContext();
		if (oContext == null) return;
		Vibrator oVibrator = (Vibrator) oContext.getSystemService(Context.VIBRATOR_SERVICE);
		if (oVibrator != null) oVibrator.vibrate(xMs);
	}

	/** Plays a raw sound xCount times (-1, 0 and 1 play it once). */
	public static void playSoundResource(Context xContext, int xRawId, final int xCount) {
		Context oContext = (xContext != null) ? xContext : getContext();
		if (oContext == null) return;
		try {
			final MediaPlayer oPlayer = MediaPlayer.create(oContext, xRawId);
			if (oPlayer == null) return;
			oPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				int nPlayed = 1;
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (nPlayed < xCount) {
						nPlayed++;
						mp.start();
					} else mp.release();
				}
			});
			oPlayer.start();
		} catch (Exception e) { }
	}

	public static void displayMemory() {
		runOnUI(new Runnable() {
			@Override
			public void run() {
				if (isSplitterShown()) {
					long nMaxMB = Runtime.getRuntime().maxMemory() / (1024 * 1024);
					S_ActivityPanel.fActFunc.displayMemoryLevel((int) availMB(), (int) nMaxMB);
				}
			}
		});
	}

	// the splitter bar of the meeting screen shows memory and speed
	private static boolean isSplitterShown() {
		return S_ActivityPanel.fActFunc != null && S_ActivityPanel.fTextMaxLabel != null
				&& gPanelActivity instanceof S_ActivityPanel && ((S_ActivityPanel) gPanelActivity).fSplitter2 != null;
	}

	/** Java heap still free for bitmaps, in MB. */
	public static long availMB() {
		Runtime oRuntime = Runtime.getRuntime();
		return (oRuntime.maxMemory() - (oRuntime.totalMemory() - oRuntime.freeMemory())) / (1024 * 1024);
	}


	//##############################################################################################
	//## screen and view helpers
	//##############################################################################################
	public static int dp2pixel(int xDp) {
		Context oContext = getContext();
		Resources oRes = (oContext != null) ? oContext.getResources() : Resources.getSystem();
		return Math.round(xDp * oRes.getDisplayMetrics().density);
	}

	public static boolean isLandscape(Context xContext) {
		if (xContext == null) return false;
		return xContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isUserAutoRotation(Context xContext) {
		if (xContext == null) return false;
		return Settings.System.getInt(xContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
	}

	/** The current orientation of xAct as a value for setRequestedOrientation. */
	public static int getDeviceOrientation(Activity xAct) {
		int nRotation = xAct.getWindowManager().getDefaultDisplay().getRotation();
		if (isLandscape(xAct)) {
			return (nRotation == Surface.ROTATION_270) ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		return (nRotation == Surface.ROTATION_180) ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	public static Rect getMyAppArea(Activity xAct) {
		Rect oRect = new Rect();
		xAct.getWindow().getDecorView().getWindowVisibleDisplayFrame(oRect);
		return oRect;
	}

	public static int getNotiBarHeight(Activity xAct) {
		return getSystemDimen(xAct, "status_bar_height");
	}

	public static int getNavigationBarHeight(Activity xAct) {
		return getSystemDimen(xAct, "navigation_bar_height");
	}

	private static int getSystemDimen(Activity xAct, String xName) {
		if (xAct == null) return 0;
		int nId = xAct.getResources().getIdentifier(xName, "dimen", "android");
		return (nId > 0) ? xAct.getResources().getDimensionPixelSize(nId) : 0;
	}

	/** Height of the action bar of xAct, 0 when it has none or hides it. */
	public static int getTitleBarHeight(Activity xAct) {
		if (xAct == null) return 0;
		ActionBar oBar = xAct.getActionBar();
		if (oBar == null || !oBar.isShowing()) return 0;
		int nHeight = oBar.getHeight();
		if (nHeight <= 0) {
			TypedValue oValue = new TypedValue();
			if (xAct.getTheme().resolveAttribute(android.R.attr.actionBarSize, oValue, true))
				nHeight = TypedValue.complexToDimensionPixelSize(oValue.data, xAct.getResources().getDisplayMetrics());
		}
		return nHeight;
	}

	/** True when the window point (x, y) lies on the visible view xView. */
	public static boolean isHit(View xView, int x, int y) {
		if (xView == null || xView.getVisibility() != View.VISIBLE) return false;
		int[] aPos = new int[2];
		xView.getLocationInWindow(aPos);
		return x >= aPos[0] && x < aPos[0] + xView.getWidth() && y >= aPos[1] && y < aPos[1] + xView.getHeight();
	}

	public static boolean isChildExist(ViewGroup xParent, View xChild) {
		return xParent != null && xChild != null && xParent.indexOfChild(xChild) >= 0;
	}

	/** Largest square side that lays out xCount squares on a xLong x xShort area. */
	public static int getBestSideLength(int xLong, int xShort, int xCount) {
		if (xCount <= 0) return Math.min(xLong, xShort);
		int nBest = 0;
		for (int nCols = 1; nCols <= xCount; nCols++) {
			int nRows = (xCount + nCols - 1) / nCols;
			nBest = Math.max(nBest, Math.min(xLong / nCols, xShort / nRows));
			nBest = Math.max(nBest, Math.min(xShort / nCols, xLong / nRows));
		}
		return nBest;
	}

	/** Size of content xContentW x xContentH scaled to fit a xBoxW x xBoxH box, aspect kept. */
	public static Point getNormalBox(int xContentW, int xContentH, int xBoxW, int xBoxH) {
		if (xContentW <= 0 || xContentH <= 0) return new Point(xBoxW, xBoxH);
		float fScale = Math.min((float) xBoxW / xContentW, (float) xBoxH / xContentH);
		return new Point(Math.round(xContentW * fScale), Math.round(xContentH * fScale));
	}

	/** The fitted content (see getNormalBox) centred on the screen. */
	public static Rect calcRect(int xScreenW, int xScreenH, int xContentW, int xContentH) {
		Point oBox = getNormalBox(xContentW, xContentH, xScreenW, xScreenH);
		int nLeft = (xScreenW - oBox.x) / 2;
		int nTop = (xScreenH - oBox.y) / 2;
		return new Rect(nLeft, nTop, nLeft + oBox.x, nTop + oBox.y);
	}

	public static void drawResourceID(Context xContext, Canvas xCanvas, int x, int y, int xDrawableId) {
		if (xContext == null || xCanvas == null) return;
		Drawable oDrawable = xContext.getResources().getDrawable(xDrawableId);
		oDrawable.setBounds(x, y, x + oDrawable.getIntrinsicWidth(), y + oDrawable.getIntrinsicHeight());
		oDrawable.draw(xCanvas);
	}

	public static void drawResourceIDStretch(Context xContext, Canvas xCanvas, Rect xRect, int xDrawableId) {
		if (xContext == null || xCanvas == null) return;
		Drawable oDrawable = xContext.getResources().getDrawable(xDrawableId);
		oDrawable.setBounds(xRect);
		oDrawable.draw(xCanvas);
	}


	//##############################################################################################
	//## images
	//##############################################################################################
	public static byte[] Yuv2Jpeg(byte[] xData, int xImageFormat, int xWidth, int xHeight, int xQuality) {
		if (xData == null) return null;
		try {
			YuvImage oImage = new YuvImage(xData, xImageFormat, xWidth, xHeight, null);
			ByteArrayOutputStream oOut = new ByteArrayOutputStream();
			if (!oImage.compressToJpeg(new Rect(0, 0, xWidth, xHeight), xQuality, oOut)) return null;
			return oOut.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] bitmap2JPEG(Bitmap xBitmap, int xQuality) {
		if (xBitmap == null || xBitmap.isRecycled()) return null;
		ByteArrayOutputStream oOut = new ByteArrayOutputStream();
		if (!xBitmap.compress(Bitmap.CompressFormat.JPEG, xQuality, oOut)) return null;
		return oOut.toByteArray();
	}

	public static Bitmap JPEG2Bitmap(byte[] xJpeg) {
		if (xJpeg == null || xJpeg.length == 0) return null;
		return BitmapFactory.decodeByteArray(xJpeg, 0, xJpeg.length);
	}

	public static byte[] resizeJpeg(byte[] xJpeg, int xWidth, int xHeight, int xQuality) {
		Bitmap oBitmap = JPEG2Bitmap(xJpeg);
		if (oBitmap == null || xWidth <= 0 || xHeight <= 0) return xJpeg;
		Bitmap oScaled = Bitmap.createScaledBitmap(oBitmap, xWidth, xHeight, true);
		byte[] oResult = bitmap2JPEG(oScaled, xQuality);
		if (oScaled != oBitmap) oScaled.recycle();
		oBitmap.recycle();
		return oResult;
	}

	/** A copy of at most xMaxPixels pixels, aspect kept; xBitmap itself when it is small enough. */
	public static Bitmap downsizeBitmap(Bitmap xBitmap, long xMaxPixels) {
		if (xBitmap == null || xMaxPixels <= 0) return xBitmap;
		long nPixels = (long) xBitmap.getWidth() * xBitmap.getHeight();
		if (nPixels <= xMaxPixels) return xBitmap;
		double fScale = Math.sqrt((double) xMaxPixels / nPixels);
		int nWidth = Math.max(1, (int) (xBitmap.getWidth() * fScale));
		int nHeight = Math.max(1, (int) (xBitmap.getHeight() * fScale));
		return Bitmap.createScaledBitmap(xBitmap, nWidth, nHeight, true);
	}

	/** xBitmap turned by xDegrees; the source is recycled when a new bitmap is made. */
	public static Bitmap rotateBitmap(Bitmap xBitmap, int xDegrees) {
		if (xBitmap == null || xDegrees % 360 == 0) return xBitmap;
		Matrix oMatrix = new Matrix();
		oMatrix.postRotate(xDegrees);
		Bitmap oRotated = Bitmap.createBitmap(xBitmap, 0, 0, xBitmap.getWidth(), xBitmap.getHeight(), oMatrix, true);
		if (oRotated != xBitmap) xBitmap.recycle();
		return oRotated;
	}

	public static Bitmap copyBitmap(Bitmap xBitmap) {
		if (xBitmap == null || xBitmap.isRecycled()) return null;
		Bitmap.Config oConfig = (xBitmap.getConfig() != null) ? xBitmap.getConfig() : Bitmap.Config.ARGB_8888;
		return xBitmap.copy(oConfig, true);
	}

	public static boolean bitmapSame(Bitmap xFirst, Bitmap xSecond) {
		if (xFirst == null || xSecond == null || xFirst.isRecycled() || xSecond.isRecycled()) return false;
		return xFirst.sameAs(xSecond);
	}

	public static void freeBitmap(Bitmap xBitmap) {
		if (xBitmap != null && !xBitmap.isRecycled()) xBitmap.recycle();
	}

	/** Writes the JPEG to xPath and registers it in the gallery. */
	public static void addImageToGallery(Context xContext, String xPath, String xTitle, String xDescription, byte[] xJpeg) {
		if (xJpeg == null) return;
		try {
			S_MjUtil.saveToFile(xPath, xJpeg);
			ContentResolver oResolver = xContext.getContentResolver();
			MediaStore.Images.Media.insertImage(oResolver, xPath, xTitle, xDescription);
		} catch (Exception e) { }
	}

	public static Bitmap getBackgroundLastImage(String xNickName) {
		// callers recycle what they get, so they get a copy
		return copyBitmap(gBackgroundLastImage.get(xNickName));
	}

	public static void setBackgroundLastImage(String xNickName, byte[] xJpeg) {
		setBackgroundLastImage(xNickName, JPEG2Bitmap(xJpeg));
	}

	/** Keeps xBitmap (it is not copied) as the last picture of xNickName. */
	public static void setBackgroundLastImage(String xNickName, Bitmap xBitmap) {
		if (xNickName == null || xBitmap == null) return;
		gBackgroundLastImage.put(xNickName, xBitmap);
	}

	/**
	 * Splits a screen frame (FORMATS.md §2) into its header, written to xInfo, and the JPEG bytes it
	 * returns (empty for an end-of-stream frame). The reader index of xFrame is left as it was.
	 */
	public static byte[] parseImageData(ChannelBuffer xFrame, BitMapInfo xInfo) {
		if (xFrame == null || xFrame.readableBytes() <= 0) return new byte[0];
		byte[] aData = new byte[xFrame.readableBytes()];
		xFrame.getBytes(xFrame.readerIndex(), aData);

		int nImage = aData.length;
		if (aData[0] == '*' || aData[0] == '@') {
			// literals, so that callers comparing with == see the same strings
			xInfo.xType = (aData[0] == '*') ? "*" : "@";
			int nEnd = indexOf(aData, S_Constant.X01, 1);
			if (nEnd > 0) {
				xInfo.xWhoID = S_MjUtil.str2intDef(new String(aData, 1, nEnd - 1), -1);
				nImage = nEnd + 1;
			}
		} else if (aData[0] == '?') {
			xInfo.xType = "?";
			// "?H" + len + "," + "no,whoId,w,h,wx,wy,ww,wh" + "?B"
			int nComma = indexOf(aData, (byte) ',', 2);
			if (aData.length > 2 && aData[1] == 'H' && nComma > 2) {
				int nLen = S_MjUtil.str2intDef(new String(aData, 2, nComma - 2), -1);
				int nTrailEnd = nComma + 1 + nLen;
				if (nLen > 0 && nTrailEnd + 2 <= aData.length && aData[nTrailEnd] == '?' && aData[nTrailEnd + 1] == 'B') {
					String[] aList = S_MjUtil.getListFromText(new String(aData, nComma + 1, nLen), ",");
					if (aList.length >= 8) {
						xInfo.xWhoID = S_MjUtil.str2intDef(aList[1], -1);
						xInfo.xWidth = S_MjUtil.str2intDef(aList[2], 0);
						xInfo.xHeight = S_MjUtil.str2intDef(aList[3], 0);
						xInfo.xLeft = S_MjUtil.str2intDef(aList[4], 0);
						xInfo.xTop = S_MjUtil.str2intDef(aList[5], 0);
						xInfo.xW = S_MjUtil.str2intDef(aList[6], 0);
						xInfo.xH = S_MjUtil.str2intDef(aList[7], 0);
					}
					nImage = nTrailEnd + 2;
				}
			}
		}
		byte[] aImage = new byte[aData.length - nImage];
		System.arraycopy(aData, nImage, aImage, 0, aImage.length);
		return aImage;
	}

	private static int indexOf(byte[] xData, byte xValue, int xFrom) {
		for (int i = xFrom; i < xData.length; i++) {
			if (xData[i] == xValue) return i;
		}
		return -1;
	}


	//##############################################################################################
	//## files and links
	//##############################################################################################
	public static long filesize(String xPath) {
		if (S_MjUtil.isEmpty(xPath)) return 0;
		return new File(xPath).length();
	}

	/** Base name of xPath without folder and extension. */
	public static String getFileName(String xPath) {
		String cName = S_MjUtil.extractFileName(xPath == null ? "" : xPath);
		return S_MjUtil.ebsIn(".", cName) ? S_MjUtil.leftOfR(cName, ".") : cName;
	}

	/** Extension of xPath without the dot. */
	public static String getFileExt(String xPath) {
		return S_MjUtil.extractFileExt(xPath == null ? "" : xPath);
	}

	private static boolean isExtIn(String xExt, String[] xList) {
		String cExt = (xExt == null) ? "" : xExt.toLowerCase(Locale.US);
		if (cExt.startsWith(".")) cExt = cExt.substring(1);
		for (String cItem : xList) {
			if (cItem.equals(cExt)) return true;
		}
		return false;
	}

	public static boolean isImageFile(String xPath) {
		return isExtIn(getFileExt(xPath), IMAGE_EXT);
	}

	public static boolean isVideoFile(String xPath) {
		return isExtIn(getFileExt(xPath), VIDEO_EXT);
	}

	/** Icon of a file type; xExt with or without the leading dot. */
	public static int getFileIconResId(String xExt) {
		if (isExtIn(xExt, IMAGE_EXT)) return R.drawable.ic_picture_white_48;
		if (isExtIn(xExt, VIDEO_EXT)) return R.drawable.ic_play_white_48;
		if (isExtIn(xExt, AUDIO_EXT)) return R.drawable.ic_audio_play_white_48;
		if (isExtIn(xExt, DOCUMENT_EXT)) return R.drawable.ic_text_white_48;
		return R.drawable.ic_app_file;
	}

	/** Stream to the file xName in the folder xDir of the external storage (made if missing). */
	public static FileOutputStream getFileOutputStreamOnAndroid(String xDir, String xName) throws IOException {
		File oDir = new File(Environment.getExternalStorageDirectory() + "/" + xDir);
		if (!oDir.exists()) oDir.mkdirs();
		return new FileOutputStream(new File(oDir, xName));
	}

	/** Percent-encodes what a URL may not hold (spaces, non-ASCII); escapes already there stay. */
	public static String encodeUrl(String xUrl) {
		if (xUrl == null) return "";
		return Uri.encode(xUrl, ":/?#[]@!$&'()*+,;=%");
	}

	public static boolean isWifiConnected() {
		Context oContext = getContext();
		if (oContext == null) return false;
		ConnectivityManager oManager = (ConnectivityManager) oContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo oInfo = (oManager != null) ? oManager.getActiveNetworkInfo() : null;
		return oInfo != null && oInfo.isConnected() && oInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** Date text in S_MjUtil's "yyyy-MM-dd HH:mm:ss". */
	public static String ms2date(long xMs) {
		return S_MjUtil.date2str(new Date(xMs));
	}

	/** Duration text "HH:mm:ss". */
	public static String ms2dur(long xMs) {
		long nSec = Math.max(0, xMs) / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", nSec / 3600, (nSec / 60) % 60, nSec % 60);
	}

	public static String getDownloadUrlforInstall() {
		return STORE_URL + getPackageName();
	}

	/**
	 * Invite link: INVITE_URL?urgent=..&room=DOMAIN.room&pass=..&boss=nick, values URL-encoded.
	 * The query is what a VIEW intent hands to S_ActivityMain (room, pass).
	 */
	private static String getInviteLink(String xUrgent, String xNickName, String xDomain, String xRoom, String xPass) {
		return INVITE_URL + "?urgent=" + encodeParam(xUrgent)
				+ "&room=" + encodeParam(xDomain + "." + xRoom)
				+ "&pass=" + encodeParam(xPass)
				+ "&boss=" + encodeParam(xNickName);
	}

	public static String getInviteUrlforSMS(String xUrgent, String xNickName, String xDomain, String xRoom, String xPass) {
		return "[" + appName() + "] " + getInviteLink(xUrgent, xNickName, xDomain, xRoom, xPass);
	}

	public static String getInviteUrlforKAKAO(String xUrgent, String xNickName, String xDomain, String xRoom, String xPass) {
		return getInviteLink(xUrgent, xNickName, xDomain, xRoom, xPass);
	}

	/** "DOMAIN.room" of an invite. */
	public static String getRoomNameFromInviteUrl(String xInvite) {
		return getInviteParam(xInvite, "room");
	}

	public static String getRoomPassFromInviteUrl(String xInvite) {
		return getInviteParam(xInvite, "pass");
	}

	public static String getRoomBossFromInviteUrl(String xInvite) {
		return getInviteParam(xInvite, "boss");
	}

	private static String getInviteParam(String xInvite, String xKey) {
		if (S_MjUtil.isEmpty(xInvite)) return "";
		// the query of the link, or the text itself when it is a bare query
		String cQuery = S_MjUtil.ebsIn("?", xInvite) ? S_MjUtil.rightOf(xInvite, "?") : xInvite;
		cQuery = cQuery.trim().split("\\s")[0];
		for (String cParam : S_MjUtil.getListFromText(cQuery, "&")) {
			if (S_MjUtil.leftOf(cParam, "=").equals(xKey)) {
				try {
					return URLDecoder.decode(S_MjUtil.rightOf(cParam, "="), "UTF-8");
				} catch (Exception e) {
					return S_MjUtil.rightOf(cParam, "=");
				}
			}
		}
		return "";
	}

	private static String encodeParam(String xValue) {
		try {
			return URLEncoder.encode(xValue == null ? "" : xValue, "UTF-8").replace("+", "%20");
		} catch (Exception e) {
			return "";
		}
	}


	//##############################################################################################
	//## members of the room
	//##############################################################################################
	private static String myNickName() {
		return (DomainList.domainList().domainConn() == null) ? "" : DomainList.domainList().nickName();
	}

	/** The nick without its join mark: "#" (member) or "!" (voice only). */
	public static String getOriginNick(String xNickName) {
		if (xNickName == null) return "";
		if (xNickName.endsWith("#") || xNickName.endsWith("!")) return S_MjUtil.deleteLastChar(xNickName);
		return xNickName;
	}

	public static void setIamOwner(boolean xIamOwner) {
		fIamOwner = xIamOwner;
		if (gMyFacePanel != null) gMyFacePanel.setOwner(xIamOwner);
	}

	public static boolean IamOwner() {
		return fIamOwner;
	}

	public static boolean IamController() {
		return !gCtrlNickName.isEmpty() && gCtrlNickName.equals(myNickName());
	}

	/** In presentation mode only the owner and the presenter already on air may broadcast; nobody in advice mode. */
	public static boolean isEnableBroadcasting() {
		if (gAdviceMode) return false;
		if (!gPresentationMode) return true;
		return IamOwner() || S_MjUtil.existText(gSSNickNameList, myNickName(), "\u0006", false);
	}

	public static boolean isNeedTCP(MeetingMode xMeetingMode) {
		return xMeetingMode == MeetingMode.CAMERA || xMeetingMode == MeetingMode.VIDEO || xMeetingMode == MeetingMode.IMAGE
				|| xMeetingMode == MeetingMode.USBCAM || xMeetingMode == MeetingMode.DRONECAM_DJI;
	}

	/** Next broadcasting member whose first screen has not arrived yet, "" when none. */
	public static String getNickName_mustGetInitScreen() {
		String cMyNick = myNickName();
		for (String cNick : S_MjUtil.getListFromText(gSSNickNameList, "\u0006")) {
			cNick = S_MjUtil.trim(cNick);
			if (!cNick.isEmpty() && !cNick.equals(cMyNick) && !gInitScreenReceivedList.contains(cNick)) return cNick;
		}
		return "";
	}

	/** Fills the member map from a 1206 reply (records x01, fields nick w01 idText w01 whoId). */
	public static void setWhoIdNameList(String xBody) {
		gWhoIdNameList.clear();
		if (!S_MjUtil.isEmpty(xBody)) {
			for (String cRecord : S_MjUtil.getListFromText(xBody, S_Constant.x01)) {
				String[] aField = S_MjUtil.getListFromText(cRecord, S_Constant.w01);
				if (aField.length < 3 || aField[0].isEmpty()) continue;
				int nWhoId = S_MjUtil.str2intDef(aField[2], -1);
				if (nWhoId != -1) gWhoIdNameList.put(nWhoId, aField[0] + S_Constant.x01 + aField[1]);
			}
		}
		reloadWhoIdNameList();
	}

	/** Adds the member of a 1202 join notice. */
	public static void addWhodIdNameList(int xWhoId, String xNickName, String xIdText) {
		removeFromMap(xNickName);
		gWhoIdNameList.put(xWhoId, xNickName + S_Constant.x01 + xIdText);
		addMemberPanel(xNickName);
	}

	/** Drops a member who left the room, with its icons and panels. */
	public static void removeWhoIdNameList(String xNickName) {
		removeFromMap(xNickName);
		fHeadsetUsers.remove(xNickName);
		fFreeSetUsers.remove(xNickName);
		gBackgroundLastImage.remove(xNickName);
		gInitScreenReceivedList.remove(xNickName);
		if (gPanelActivity != null && S_ActivityPanel.fActFunc != null)
			S_ActivityPanel.fActFunc.removePanelsOfMember(xNickName, true);
	}

	/** Shows an icon for every member of the map that has none (a new icon bar starts empty). */
	public static void reloadWhoIdNameList() {
		for (String cValue : new Vector<String>(gWhoIdNameList.values())) {
			addMemberPanel(S_MjUtil.leftOf(cValue, S_Constant.x01));
		}
	}

	private static void removeFromMap(String xNickName) {
		Iterator<Map.Entry<Integer, String>> it = gWhoIdNameList.entrySet().iterator();
		while (it.hasNext()) {
			if (S_MjUtil.leftOf(it.next().getValue(), S_Constant.x01).equals(xNickName)) it.remove();
		}
	}

	private static void addMemberPanel(String xNickName) {
		if (gOtherFacePanel == null || S_MjUtil.isEmpty(xNickName) || xNickName.equals(myNickName())) return;
		// the recorder is a member without an icon
		if (S_MjUtil.copy(xNickName, 1, 9).equals("@RECORDER")) return;
		if (gOtherFacePanel.getPanel(xNickName) != null) return;
		if (gOtherFacePanel.addPanel(xNickName, MeetingMode.VIEW) != null) setMemberMarks(xNickName);
	}

	// owner, controller and headset marks of a new icon
	private static void setMemberMarks(String xNickName) {
		S_BasePanel oPanel = gOtherFacePanel.getPanel(xNickName);
		if (oPanel == null) return;
		oPanel.setOwner(xNickName.equals(gOwnerNickName));
		oPanel.setController(xNickName.equals(gCtrlNickName));
		showHeadset(xNickName);
	}

	public static void setOwnerImage(String xNickName) {
		if (gOtherFacePanel != null) {
			if (S_MjUtil.isEmpty(xNickName)) gOtherFacePanel.setOwner("", false);
			else gOtherFacePanel.setOwner(xNickName, true);
		}
		if (gMyFacePanel != null) gMyFacePanel.setOwner(myNickName().equals(xNickName));
	}

	public static void setContollerImage(String xNickName) {
		if (gOtherFacePanel != null) {
			if (S_MjUtil.isEmpty(xNickName)) gOtherFacePanel.setController("", false);
			else gOtherFacePanel.setController(xNickName, true);
		}
		if (gMyFacePanel != null) gMyFacePanel.setController(myNickName().equals(xNickName));
	}

	public static void setMyDeviceICon() {
		if (gMyFacePanel != null) gMyFacePanel.setDevice("AND");
	}

	/** 1210 EARPHONE_ON/OFF of a member. */
	public static void changeHeadsetStatus(String xNickName, boolean xOn) {
		fHeadsetUsers.remove(xNickName);
		if (xOn) fHeadsetUsers.add(xNickName);
		showHeadset(xNickName);
	}

	/** 1210 MIC_SPEAKER_FREEUSER(_OUT): a member talks over mic and loudspeaker. */
	public static void changeFreeSetUser(String xNickName, boolean xOn) {
		fFreeSetUsers.remove(xNickName);
		if (xOn) fFreeSetUsers.add(xNickName);
		showHeadset(xNickName);
	}

	private static void showHeadset(String xNickName) {
		String cSet = fHeadsetUsers.contains(xNickName) ? "HEADSET" : (fFreeSetUsers.contains(xNickName) ? "FREESET" : "");
		if (xNickName.equals(myNickName())) {
			if (gMyFacePanel != null) gMyFacePanel.setHeadset(cSet);
		} else if (gOtherFacePanel != null) {
			gOtherFacePanel.setHeadset(xNickName, cSet);
		}
	}

	/** 1210 FACEOFF: the member stopped sending its face; its icon starts afresh. */
	public static void setFaceOff(String xNickName) {
		if (gOtherFacePanel == null || xNickName.equals(myNickName())) return;
		if (gOtherFacePanel.getDataType(xNickName).equals("@")) {
			if (gOtherFacePanel.replacePanel(xNickName, MeetingMode.VIEW) != null) setMemberMarks(xNickName);
		}
	}


	//##############################################################################################
	//## meeting controls
	//##############################################################################################
	/** Turns my face on or off; the face panel is rebuilt on the panel's looper. */
	public static void setFaceOnOff(boolean xOn) {
		gFaceOn = xOn;
		if (gPanelHandler == null) return;
		// posted: a caller may be in the middle of removing my data panel
		gPanelHandler.post(new Runnable() {
			@Override
			public void run() {
				applyFace();
			}
		});
	}

	private static void applyFace() {
		S_ActivityPanel_Func oFunc = S_ActivityPanel.fActFunc;
		if (oFunc == null || gMyFacePanel == null || gVoiceJoinRoom) return;
		boolean bFaceNow = gMyFacePanel.getMeetiingMode() == MeetingMode.CAMERA;
		if (gFaceOn) {
			// while my data panel holds the camera the face comes back when that panel stops
			if (!bFaceNow && (gMasterPanel == null || !gMasterPanel.isExistNickName(myNickName())))
				oFunc.setupMyFacePanel("FACE");
		} else if (bFaceNow) {
			oFunc.setupMyFacePanel("NOFACE");
			if (DomainList.domainList().domainConn() != null)
				DomainList.domainList().domainConn().sendMsgServer("1210", gCurRoomId + S_Constant.x01 + "FACEOFF=" + myNickName());
		}
	}

	/** 1210 MIC from the owner: without permission my mic goes off. */
	public static void setMicPermit(boolean xPermit) {
		gMicPermit = xPermit;
		if (!xPermit && !IamOwner() && gMicOn) {
			gMicOn = false;
			applyMicSpeaker();
		}
	}

	public static void setMic_fromClick() {
		// the owner may have turned every mic off
		if (!gMicOn && !gMicPermit && !IamOwner()) return;
		gMicOn = !gMicOn;
		applyMicSpeaker();
	}

	public static void setSpeaker_fromClick() {
		gSpeakerOn = !gSpeakerOn;
		applyMicSpeaker();
	}

	public static void setSpeakerEnabled(boolean xEnabled) {
		AudioManager oAudio = getAudioManager();
		if (oAudio != null) oAudio.setSpeakerphoneOn(xEnabled);
	}

	public static void setEarphoneEnabled(boolean xEnabled) {
		gEarphoneOn = xEnabled;
		if (gPanelActivity != null && S_ActivityPanel.fActFunc != null) {
			// routes the sound and tells the room (EARPHONE_ON/OFF)
			S_ActivityPanel.fActFunc.changedEarphoneStatus();
		} else {
			setSpeakerEnabled(gSpeakerOn && !gEarphoneOn);
		}
		updateFreeSetUser();
	}

	/** Audio routing when the voice starts. */
	public static void initMicSpeaker() {
		AudioManager oAudio = getAudioManager();
		if (oAudio != null) oAudio.setMode(AudioManager.MODE_IN_COMMUNICATION);
		applyMicSpeaker();
	}

	private static void applyMicSpeaker() {
		AudioManager oAudio = getAudioManager();
		if (oAudio != null) oAudio.setMicrophoneMute(!gMicOn);
		setSpeakerEnabled(gSpeakerOn && !gEarphoneOn);
		if (gPanelActivity != null && S_ActivityPanel.fActFunc != null) {
			if (S_ActivityPanel.fBtnMicOnOff != null) S_ActivityPanel.fActFunc.setMicButton();
			if (S_ActivityPanel.fBtnSpeakerOnOff != null) S_ActivityPanel.fActFunc.setSpeakerButton();
		}
		updateFreeSetUser();
	}

	// mic and loudspeaker both on without an earphone: the room shows me as a free-set user
	private static void updateFreeSetUser() {
		boolean bFree = gMicOn && gSpeakerOn && !gEarphoneOn;
		if (bFree == fIamFreeSetUser || gPanelActivity == null || S_ActivityPanel.fActFunc == null) return;
		fIamFreeSetUser = bFree;
		S_ActivityPanel.fActFunc.broadcast_Iam_MIC_SPEAKER_FreeUser(bFree);
	}

	private static AudioManager getAudioManager() {
		Context oContext = getContext();
		return (oContext != null) ? (AudioManager) oContext.getSystemService(Context.AUDIO_SERVICE) : null;
	}

	/** Sets CUR_FRAME_WIDTH/HEIGHT from the resolution chosen for camera xCameraIndex ("W x H"). */
	public static void setCameraFrameSize(int xCameraIndex) {
		if (gCameraUtil == null) return;
		String cSize = gCameraUtil.getResolution(xCameraIndex);
		int nWidth = S_MjUtil.str2intDef(S_MjUtil.trim(S_MjUtil.leftOf(cSize, "x")), 0);
		int nHeight = S_MjUtil.str2intDef(S_MjUtil.trim(S_MjUtil.rightOf(cSize, "x")), 0);
		if (nWidth > 0 && nHeight > 0) {
			CUR_FRAME_WIDTH = nWidth;
			CUR_FRAME_HEIGHT = nHeight;
		}
	}

	/** "LOW" / "STANDARD" / "HIGH": JPEG quality and frame rate of my data stream, lowered for a slow link. */
	public static void setSendingQuality_Data(String xLevel) {
		gQualityString = xLevel;
		int nQuality = xLevel.equals("LOW") ? 40 : (xLevel.equals("HIGH") ? 100 : 70);
		float fFPS = xLevel.equals("LOW") ? 5.0f : (xLevel.equals("HIGH") ? 15.0f : 10.0f);
		String cMyNick = myNickName();
		gBroadcast_Quality_Data = gTrafficControl.getQuality(cMyNick, nQuality);
		gBroadcast_FPS_Data = gTrafficControl.getFPS(cMyNick, fFPS);

		S_NewConnectionManager oConn = DomainList.domainList().domainConn();
		if (oConn != null && oConn.isTCPActive() && !oConn.isTCPFaceSending()) oConn.setTCPFPS(gBroadcast_FPS_Data);
	}

	/** Frame rate of my face stream, lowered for a slow link. */
	public static void setSendingQuality_Face() {
		gBroadcast_FPS_FACE = gTrafficControl.getFPS(myNickName(), 5.0f);

		S_NewConnectionManager oConn = DomainList.domainList().domainConn();
		if (oConn != null && oConn.isTCPActive() && oConn.isTCPFaceSending()) oConn.setTCPFPS(gBroadcast_FPS_FACE);
	}

	/** Network quality chosen in the panel menu (0 automatic); a sending panel applies it at once. */
	public static void setNetForceQuality(int xLevel, MeetingMode xMeetingMode) {
		gNetForceQuality = xLevel;
		if (isNeedTCP(xMeetingMode)) setSendingQuality_Data(gQualityString);
		else if (gFaceOn) setSendingQuality_Face();
		postMessage(gPanelHandler, 315, "");
	}

	/** SS "UPBPS" arrived for me or for the member on the main panel. */
	public static void displayUpSpeed() {
		String cNick = myNickName();
		if (gMasterPanel != null && gMasterPanel.getFirstPanel() != null
				&& gMasterPanel.getFirstPanel().getMeetiingMode() == MeetingMode.VIEW)
			cNick = gMasterPanel.getFirstPanel().getNickNameReal();
		displayBps(gTrafficControl.getAverageBPS(cNick));
	}

	/** SS "DNBPS_": my download speed and the quality level the server applies to it. */
	public static void displayDownSpeed(int xAverageKbps, int xQualityLevel, int xForceQualityLevel) {
		gDownloadBPS = xAverageKbps;
		gDownloadQualityLevel = xQualityLevel;
		gDownloadForceQualityLevel = xForceQualityLevel;
		displayBps(xAverageKbps);
	}

	private static void displayBps(int xKbps) {
		fMaxBPS = Math.max(fMaxBPS, xKbps);
		if (isSplitterShown()) S_ActivityPanel.fActFunc.displayBps(xKbps, fMaxBPS);
		postMessage(gPanelHandler, 315, "");
	}

	/** Overlay text of a panel I view: download speed and quality level. */
	public static String getDownloadBPSString(String xNickName, MeetingMode xMeetingMode) {
		String cForce = (gDownloadForceQualityLevel != 0) ? "/F" + gDownloadForceQualityLevel : "";
		return String.format(Locale.US, "%s %dkbps L%d%s", xNickName, gDownloadBPS, gDownloadQualityLevel, cForce);
	}

	/** Overlay text of a panel I send: upload speed, frame rate and JPEG quality. */
	public static String getUploadBPSString(String xNickName, MeetingMode xMeetingMode) {
		int nKbps = gTrafficControl.getAverageBPS(xNickName);
		if (xMeetingMode == MeetingMode.IMAGE) return String.format(Locale.US, "%dkbps Q%d", nKbps, gBroadcast_Quality_Data);
		long nElapsed = System.currentTimeMillis() - gBroadcast_FPS_StartTime;
		float fFPS = (nElapsed > 0) ? gBroadcast_sendoutCount * 1000f / nElapsed : 0;
		return String.format(Locale.US, "%dkbps %.1f/%.1ffps Q%d", nKbps, fFPS, gBroadcast_FPS_Data, gBroadcast_Quality_Data);
	}
}
