/*
 * Hosts the meeting screen: it builds the viewer area, icon bar and splitter, resizes them for
 * each orientation, and turns a long one-finger swipe across the viewer into a switch between the
 * split viewer and the grid viewer. Most actions are posted as numeric message codes to
 * S_Define.gPanelHandler, which onStart points at this activity's S_ActivityPanel_Handler, or
 * handed to the static fActFunc created in onCreate. State is shared through S_Define statics that
 * onCreate and onStart set and onDestroy clears. Screen size is measured once, on the first window
 * focus, and initLayout_Orientation reuses or derives it on every rotation.
 */
package com.bradevo.inframeeting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbDevice;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Set;

import briberix.ebs.mjutil.FileUtils;

/**
 * onStart only claims the S_Define globals while gPanelActivity is null and onDestroy releases
 * them, so a second instance started before the first is destroyed does not take over the panel
 * handler.
 */
public class S_ActivityPanel extends Activity {

	// 화면 변수
	public int fScreenWidth = 1;								// 실제사용 가로넓이
	/**
	 * Width and height both start at 1 and hold real sizes only after the first focused
	 * onWindowFocusChanged; initLayout_Orientation rewrites them on each rotation and doAnimation
	 * uses them as the swipe travel distance.
	 */
	public int fScreenHeight = 1;								// 실제사용 세로길이
	/**
	 * Holds the Configuration orientation constant measured on first focus and stays 0 before it;
	 * initLayout_Orientation uses it to tell which cached size pair was really measured.
	 */
	private int fOrgOrientation = 0;							// 처음폰경사 1: 세로, 2: 가로
	// 폰 기울어지는 시점에 화면 내부적 값 변경 방지
	public int fScreenWidth_Portrait = 1;						// Portraint모드 가로길이
	/**
	 * Only the pair matching fOrgOrientation is ever filled; the other pair keeps its initial 1,
	 * and initLayout_Orientation derives that orientation from getMyAppArea instead of reading it.
	 */
	public int fScreenHeight_Portrait = 1;						// Portraint모드 세로(실제사용)길이
	public int fScreenWidth_Landscape = 1;						// Landscape모드 가로넓이
	public int fScreenHeight_Landscape = 1;						// Landscape모드 세로길이

	// 생성객체
	public static ImageView fBtnMicOnOff = null;
	public static ImageView fBtnSpeakerOnOff = null;
	/**
	 * Registered in onResume and unregistered in onDestroy.
	 */
	private EarphoneIntentReceiver fEarphoneReceiver;			// earphone on off intent receiver
	private boolean isRestarted = false;
	/**
	 * Guards the one-time measurement in onWindowFocusChanged; it is reset to false only in
	 * onStart when this activity claims S_Define.gPanelActivity.
	 */
	private boolean fActivityStarted = false;

	// Layout 객체
	public View fBaseForm = null;								// 메인View
	public LinearLayout fBaseViewerLayout = null;				// 메인View(좌우SplitView용)
	public TableLayout fGridViewerLayout = null;				// 그리드View
	public FrameLayout fMasterFragment= null;
	public View fIConFragment = null;
	/**
	 * Recreated on every setIConPanel_Layout call, which removes the previous instance from
	 * fBaseForm, so a reference kept from before a rotation points at a detached view.
	 */
	public ProgressBar fSplitter2 = null;						// 중간분리선 ICON/Viewer
	/**
	 * Created by ICONFragment.onCreateView, where the REC text starts invisible.
	 */
	public static TextView fRecStartText = null;
	public static TextView fTextMaxLabel = null;

	/**
	 * Static so the nested ICONFragment can assign them; fFacePanel is replaced by a new scroll
	 * container whenever that fragment's configuration changes.
	 */
	public static FrameLayout fMyFacePanel = null;
	public static FrameLayout fFacePanel = null;
	public TextView fRoomMessage = null;
	/**
	 * Inflated in onPostCreate from the panel and titlebar option menu layouts; no parent is given
	 * here.
	 */
	public ScrollView fPanelMenu = null;
	public LinearLayout fCaptionMenu = null;
	public static ImageView fBtnExitRoom = null;

	// 화면 option menu & action bar
	public MenuItem fMenuLight = null;
	private MenuItem fMenuSource = null;
	public MenuItem fMenuCapture = null;
	public MenuItem fMenuSendScreen = null;
	/**
	 * Last mode passed to setActionMenu; onOptionsItemSelected uses it to decide what the shared
	 * Light and Capture items do, and onConfigurationChanged leaves the requested orientation
	 * alone while it is DRONECAM_DJI.
	 */
	private S_Define.MeetingMode fActionMenuMode = S_Define.MeetingMode.NONE;
	
	/**
	 * Non-null while the remote keyboard is shown; showKeyboard toggles between showing and
	 * dropping it.
	 */
	private uKeyboard fKeyboard = null;
	
	// object 변수
	public static S_ActivityPanel_Func fActFunc;
	/**
	 * Owns the handler that onStart publishes as S_Define.gPanelHandler.
	 */
	private S_ActivityPanel_Handler mPanelHandler = null;
	
	// 개별 변수
	private int fBaseFormXPos = 0;											// MainPanel 위치변화 좌표 x
	/**
	 * Offset in pixels of the current swipe from its ACTION_DOWN point, cleared at each
	 * ACTION_DOWN; ACTION_UP compares it with the 300 pixel switch threshold.
	 */
	private int fBaseFormYPos = 0;
	/**
	 * Not attached to any view; dispatchTouchEvent feeds it every event after normal dispatch.
	 */
	private View.OnTouchListener fMainformTouchListner = null;
	
	// PSTN
	private S_BR_CallReceiver mCallReceiver = null;

	// Home 원복
	public String fSave_Resolution_Current = "STANDARD";
	/**
	 * Resolution, sending size and quality to restore on the way home; initGlobalvar resets them
	 * to STANDARD together with the matching S_Define values.
	 */
	public String fSave_SendingSize =	"STANDARD";
	public String fSave_SendingQuality = "STANDARD";

	//////////////////////////////////////// USB CAM 연동 시작 ////////////////////////////////////////////////
	public uUsbcam_UVC fUsbcam_UVC = null;
	/**
	 * Receives USB video camera events and is registered in onCreate only when the domain enables
	 * USB cameras. Both handled codes end in a 403 message carrying USBCAM, but -1009 sends it
	 * only when the first or second panel of gMasterPanel is already in USBCAM mode, while -1002
	 * sends it unconditionally; other codes are ignored.
	 */
	private uUsbcam_UVC.OnUVCConnectListener mOnCameraListener = new uUsbcam_UVC.OnUVCConnectListener() {
		@Override
		public void onDeviceConnect(int message, UsbDevice device) {
			switch (message) {
				case -1009:		// UVC Camera가 열렸을 때
					// The single | evaluates both operands, and the second operand checks for a
					// missing second panel itself, so either panel being in USBCAM mode qualifies.
					if (S_Define.gMasterPanel != null && S_Define.gMasterPanel.getFirstPanel() != null
							&& ((S_Define.gMasterPanel.getFirstPanel().getMeetiingMode() == S_Define.MeetingMode.USBCAM)
								| (S_Define.gMasterPanel.getSecondPanel() != null
							&& S_Define.gMasterPanel.getSecondPanel().getMeetiingMode() == S_Define.MeetingMode.USBCAM))) {
						// This is the same message the source popup's USB row posts when the
						// camera is already connected.
						S_Define.postMessage(S_Define.gPanelHandler, 403, "USBCAM");
					}
					break;
				case -1002:
					S_Define.postMessage(S_Define.gPanelHandler, 403, "USBCAM");
					break;
			}
		}
	};
	//////////////////////////////////////// USB CAM 연동 종료 ////////////////////////////////////////////////
		
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// fActFunc and the handler are created first because the touch listener and later steps
		// call fActFunc; the window flags and the action bar feature are requested before
		// setContentView, which Android requires for requestWindowFeature.
		super.onCreate(savedInstanceState);
		fActFunc = new S_ActivityPanel_Func(this);

		mPanelHandler = new S_ActivityPanel_Handler(this);
		
		// Title 설정
		if (S_Define.isMyMento() || S_Define.isCNT()) {
			setTitle(R.string.mymento_title_activity_panel);
		} else if (S_Define.isViewSpot()) {
			setTitle(R.string.viewspot_title_activity_panel);
		}

		initGlobalvar();	// 후에 수동초기화가 필요한 Global 변수를 초기화한다.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 실행 중 화면 꺼짐 방지
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR);

		// With user auto-rotation on, all four sensor orientations are allowed; otherwise nothing
		// is requested here and onConfigurationChanged requests the device orientation later.
		if (S_Define.isUserAutoRotation(this) == true) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		}

		// -- 1. Load the layout
		setContentView(R.layout.basic_form);

		if (S_Define.gAndroidVersion >= 14) {
			this.getActionBar().setHomeButtonEnabled(true);
		}
		
		// -- 2. Find Touchable container views
		fBaseForm = findViewById(R.id.c_baseform);
		// left and rightviewer layout area
		fBaseViewerLayout = (LinearLayout)findViewById(R.id.c_baseviewer);
		// This first choice follows gMainActivity; initLayout_Orientation sets the orientation
		// again from gTopActivity once the window has focus.
		if(S_Define.isLandscape(S_Define.gMainActivity) == true) {
			fBaseViewerLayout.setOrientation(LinearLayout.HORIZONTAL);
		}else {
			fBaseViewerLayout.setOrientation(LinearLayout.VERTICAL);
		}
		fGridViewerLayout = (TableLayout)findViewById(R.id.c_gridviewer);
		fGridViewerLayout.setVisibility(View.INVISIBLE);	// GONE은 invalidation 을 하지 않아 draw 되지 않는다.
		// The helper is always obtained because onResume, onPause and showPopup call it
		// unconditionally; only the connect listener depends on the domain setting.
		fUsbcam_UVC = uUsbcam_UVC.defaultInstance(S_Define.gMainActivity);
		if  (DomainList.domainList().useUsbCam() == true){
			fUsbcam_UVC.setOnUsbCameraListener(mOnCameraListener);
		}
		S_Define.gLayoutPercent = 100;
		
		// -- 3. Add Subview to main container

		// add panelfragment.
		fMasterFragment = (FrameLayout)findViewById(R.id.c_masterFragment);

		// Panel message
		fRoomMessage = (TextView)findViewById(R.id.c_room_message);

		// Panel Icon bar
		setIConPanel_Layout(S_Define.isLandscape(this));

		// -- fBaseForm의 동적크기 가져오는 방법
		ViewTreeObserver vto = fBaseForm.getViewTreeObserver();
		// The listener removes itself on the first global layout and does nothing else, so it runs
		// once; real sizes are taken in onWindowFocusChanged. API 16 renamed the removal method,
		// hence the version check.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
        		if(Build.VERSION.SDK_INT < 16) {
        		   fBaseForm.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        		} else {
        		   fBaseForm.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        		}
             }
        });   
		
		// -- 4. Touch Listner Define
		fMainformTouchListner  = new OnTouchListener() {
			// Per-gesture state: the view being dragged, the ACTION_DOWN coordinates, and whether
			// this gesture may switch modes.
			ViewGroup fMovingObject;
			int fPosX = 0;
			int fPosY = 0;
			boolean bEnable = false;
			
			@Override
			public boolean onTouch(View view, MotionEvent motionevent) {
				
				// The grid layout is dragged while a grid panel exists and the split viewer
				// otherwise, so the same gesture both opens and closes grid mode.
				if (S_Define.gGridPanel != null) {
					fMovingObject = fGridViewerLayout;
				} else {
					fMovingObject = fBaseViewerLayout;
				}
				// Touches over the speaker button are left to that button's own listener, which
				// already ran during super.dispatchTouchEvent.
				if(S_Define.isHit(fBtnSpeakerOnOff, (int)motionevent.getX(), (int)motionevent.getY())== true) {
					return true;
				}

				boolean retVal=true;
			    int act = motionevent.getAction();
			    switch(act & MotionEvent.ACTION_MASK)
			    {
			    case MotionEvent.ACTION_DOWN:
			    	
			    	// A swipe is allowed only when fActFunc reports no scroll, image or video mode
			    	// and the press did not land on the second panel; bIsHitMenuPanel is always
			    	// false here.
			    	boolean bIsHitSecondPanel	= fActFunc.isHitSecondPanel((int)motionevent.getX(), (int)motionevent.getY());
			    	boolean bIsHitMenuPanel		= false;

					bEnable = (fActFunc.isSVScrollMode() == false) && (bIsHitSecondPanel == false) && (bIsHitMenuPanel == false)
							&& (fActFunc.isSVImageMode() == false) && (fActFunc.isSVVideoMode() == false);
					// Offsets are cleared so a press without movement ends with 0 and snaps back
					// on release.
					fBaseFormXPos = 0;
					fBaseFormYPos = 0;
					fPosX = (int)motionevent.getX();
					fPosY = (int)motionevent.getY();
			    	break;
			    case MotionEvent.ACTION_UP:
			    	if (bEnable == true) {
				        if (motionevent.getPointerCount() == 1) {
							if(S_Define.gVoiceJoinRoom ==true) {
								return true;
							}
				        	// Either axis beyond 300 pixels commits the switch: a 450 pixel
				        	// leftward drag in landscape leaves fBaseFormXPos at -450, vibrates
				        	// and starts the animation, while a 200 pixel drag puts the view back
				        	// at 0,0.
				        	if (Math.abs(fBaseFormXPos) > 300 || Math.abs(fBaseFormYPos) > 300) {
			        			S_Define.doVIBRATOR(200);
					        	// Only the axis matching the orientation is animated, the X offset
					        	// in landscape and the Y offset in portrait.
					        	if(S_Define.isLandscape(S_Define.gTopActivity) == true) {
						        	doAnimation(fMovingObject, fBaseFormXPos);
						        	retVal = false;
					        	}else {
				        			doAnimation(fMovingObject,fBaseFormYPos);
					        		retVal = false;
					        	}
			        		}else {
								fMovingObject.setX(0);
								fMovingObject.setY(0);
			        		}
				        }else {
							fMovingObject.setX(0);
							fMovingObject.setY(0);
				        }
			    	}
			    	// The value never reaches Android, because dispatchTouchEvent ignores what
			    	// this listener returns.
			    	retVal = false;
			    	break;
			    case MotionEvent.ACTION_MOVE:
			    	// Movement is not applied while this device is the controller, so the offset
			    	// stays 0 and release only snaps back.
			    	if (bEnable == true && S_Define.IamController() == false) {
				        if (motionevent.getPointerCount() == 1) {
							if(S_Define.gVoiceJoinRoom ==true) {
								return true;
							}
							// R... L... 의 Animation을 직접구현한다. (애니메이션의 onNotify에 의한 중간화면 전환 위해)
					    	if(S_Define.isLandscape(S_Define.gTopActivity) == true) {
					    		// Movement is followed only in the allowed direction: toward
					    		// smaller X without a grid and toward larger X with one. Down at
					    		// x=900 and now at x=600 without a grid gives -300; a later move
					    		// to x=950 is ignored and the offset stays -300.
					    		boolean bOkDirection = false;
					    		bOkDirection = ((S_Define.gGridPanel == null)&(motionevent.getX() < fPosX))
					    				     | ((S_Define.gGridPanel != null)&(motionevent.getX() > fPosX));
						    	if(bOkDirection == true) {
						    		fBaseFormXPos = (int)motionevent.getX() - fPosX;
									fMovingObject.setX(fBaseFormXPos);
						    	}
					    	}else {
					    		// Portrait applies the same rule on Y: upward without a grid,
					    		// downward with one.
					    		boolean bOkDirection = false;
					    		bOkDirection = ((S_Define.gGridPanel == null)&(motionevent.getY() < fPosY))
					    				     | ((S_Define.gGridPanel != null)&(motionevent.getY() > fPosY));
						    	if(bOkDirection == true) {
						    		fBaseFormYPos = (int)motionevent.getY() - fPosY;
									fMovingObject.setY(fBaseFormYPos);
						    	}
					    	}
				        }else {
				        	// A second finger cancels the gesture, since bEnable stays false until
				        	// the next ACTION_DOWN.
				        	bEnable = false;
				        	fBaseFormXPos = 0;
				        	fBaseFormYPos = 0;
				        }
			    	}
			    	retVal = false;
			    	break;
			    }
			    return retVal;
			}};
		fEarphoneReceiver = new EarphoneIntentReceiver();
			
		changeRoomMessage();

		// PSTN 사용 시 번호 목록을 요청한다.
		if (DomainList.domainList().usePSTN() == true){
			fActFunc.requestPSTNList();
		}
	}

	/**
	 * Finishes a committed swipe by carrying the view further in the drag direction, then resets
	 * it and toggles grid mode. The step is a twentieth of the travel, the full fScreenWidth in
	 * landscape or the height still to cover in portrait. Portrait with fScreenHeight 1800 and a
	 * drag of -400 gives nWidth 1400 and nDelta -70, and twenty such steps end at -1800. The step
	 * sign follows the drag sign.
	 */
	private void doAnimation(final ViewGroup xViewGroup, final int xBaseFormPos) {
		final uAnimation fuAnim = new uAnimation();

		// Read before the animation so the end callback acts on the mode the swipe started in.
		boolean bStopGridPanel = (S_Define.gGridPanel != null) ? true : false;
		int xCount = 20;
		int nDelta;
		if (xBaseFormPos > 0){
			int nWidth = S_Define.isLandscape(S_Define.gTopActivity) ? fScreenWidth : (fScreenHeight - Math.abs(xBaseFormPos));
			nDelta = nWidth/xCount;
		} else {
			int nWidth = S_Define.isLandscape(S_Define.gTopActivity) ? fScreenWidth : (fScreenHeight - Math.abs(xBaseFormPos));
			nDelta = -(nWidth)/xCount;
		}
		// Copied into a final local so the anonymous callbacks can capture it.
		final int i = nDelta;
    	
		fuAnim.OnDrawingNeeded = new OnNotifyObject() {
			Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// Running position, starting where the finger was released and advanced by i on each
			// drawing callback.
			int nBaseFormPos = xBaseFormPos;
			
			@Override
			public void onNotify(Object xObj) {
				Integer nPos = (Integer)xObj;
				nBaseFormPos = nBaseFormPos + i;
		    	if(S_Define.isLandscape(S_Define.gTopActivity) == true) {
		        	xViewGroup.setX(nBaseFormPos);
		    	}else {
		        	xViewGroup.setY(nBaseFormPos);
		    	}
			}
		};
		
		final boolean z = bStopGridPanel;
		fuAnim.OnAnimationEnd = new OnNotifyObject() {
			

			@Override
			public void onNotify(Object xObj) {
				if (fuAnim != null) {
					fuAnim.clear();
				}
				// The view is put back to 0,0 before the mode change, so the next layout starts
				// unshifted.
				xViewGroup.setX(0);
				xViewGroup.setY(0);
				xViewGroup.invalidate();
				
				// The mode switch and hint refresh are posted to the panel handler instead of
				// running inside the animation callback.
				S_Define.gPanelHandler.post(new Runnable() {
					@Override
					public void run(){

						if (z)  {
			        		fActFunc.stopGridPanel();
			        	} else {
			        		fActFunc.setGridPanel();
			        	}
			    		changeRoomMessage();	// 모드가 변화될때마다 메시지를 보여준다
					}
				});
				
			}};
			
		// The same xCount that sized nDelta is passed to start, so step count and step size agree.
		fuAnim.start(10, xCount);
		
	}	
	
	/**
	 * Super runs first so child views and their listeners get the event as usual, then the swipe
	 * listener sees every event with a null view. Returning false reports the event as unconsumed
	 * regardless of what the children did.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent e){
		super.dispatchTouchEvent(e);	// 원본이 먼저 받도록 한다.
		fMainformTouchListner.onTouch(null, e);
		return false;
	}

	/**
	 * Resets the S_Define meeting flags before the layout is built, so this panel does not inherit
	 * microphone, camera, recording, video or quality state from a previous panel; the call also
	 * defaults to VoIP with no PSTN number.
	 */
	private void initGlobalvar () {
		// initialize values.
		S_Define.gInitScreen = null;
		S_Define.gCameraBack = true;
		S_Define.gFaceOn = false;
		S_Define.gFacePermit = true;
		S_Define.gMicPermit = true;
		S_Define.gMicOn = false;
		S_Define.gListenOn = true;
		S_Define.gSpeakerOn = true;
		S_Define.gScreenOn = true;
		S_Define.gCameraFlashOn = false;
		S_Define.gRecOn = false; 
		S_Define.gVideoRepeat = false;
		S_Define.gImageWhiteBoardMode = false;
		S_Define.gOnStopping = false;
		S_Define.gSourceIsCamera = true;

		// 화면전환에 의해서 변수가 초기화된다. 
		S_Define.gResolutionLevel_Current = "STANDARD";
		S_Define.gSizeString = "STANDARD";
		S_Define.gQualityString = "STANDARD";

		// Home Rest : Home으로 되돌아가면서 다시 정리하여 원래 값으로 복원한다.
		fSave_Resolution_Current = "STANDARD";
		fSave_SendingSize =	"STANDARD";
		fSave_SendingQuality = "STANDARD";

		S_Define.gNetForceQuality = 0;		// NET QUALITY LEVEL
		S_Define.gDownloadBPS = 0;			// 다운로드 BPS 측정
		S_Define.gDownloadQualityLevel = 0;	// 다운로드 품질 Level
		S_Define.gDownloadForceQualityLevel = 0;	// 다운로드 강제 품질 Level
		// The list of received initial screens is emptied in place.
		S_Define.gInitScreenReceivedList.clear();

		S_Define.gIsVoIP = true;
		S_Define.gPSTNTel = "";
	}
	
	/**
	 * Docks the icon bar on the right as a column ICON_BAR_WIDTH wide when landscape or
	 * gIsICON_BAR_RIGHT, otherwise along the bottom as a row ICON_BAR_WIDTH high. It then replaces
	 * the splitter beside the bar and sizes and wires the speaker and exit buttons. It runs from
	 * onCreate and from every initLayout_Orientation, so these listeners are set again each time.
	 */
	private void setIConPanel_Layout(boolean xisLandscape) {

		if (fIConFragment == null) {
			fIConFragment = findViewById(R.id.c_iconFragment);
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)fIConFragment.getLayoutParams();
		if((S_Define.gIsICON_BAR_RIGHT == true) || xisLandscape == true)	{
			// -1 is RelativeLayout.TRUE; the WRAP_CONTENT width below is immediately replaced by
			// the fixed bar width.
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			params.width = S_Define.ICON_BAR_WIDTH;
		}else {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
			params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			params.height = S_Define.ICON_BAR_WIDTH;
			params.setMargins(0, 0, 0, 2);
		}

		// ICON/VIEWER 가로/세로 분리용 ProgressBar 생성
		if(fSplitter2 != null) {
			((RelativeLayout)fBaseForm).removeView(fSplitter2);
			// The old splitter is removed from fBaseForm first, so repeated calls never stack
			// splitters.
			fSplitter2 = null;
		}
		if((S_Define.gIsICON_BAR_RIGHT == true) || xisLandscape == true)	{
			// LEFT/RIGHT 분리 ProgressBar 생성
			fSplitter2 = new uVerticalProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
			// The vertical splitter is 10 dp wide left of the icons and the horizontal one 10 dp
			// high above them; initLayout_Orientation subtracts this same size from the viewer.
			params = new RelativeLayout.LayoutParams(S_Define.dp2pixel(10), RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.LEFT_OF, R.id.c_iconFragment);
		}else {
			// TOP/BOTTOM 분리 ProgressBar 생성
			fSplitter2 = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, S_Define.dp2pixel(10));
			params.addRule(RelativeLayout.ABOVE, R.id.c_iconFragment);
		}
		fSplitter2.setProgressDrawable(getResources().getDrawable(R.drawable.iseeusee_progressbar_color));
		fSplitter2.setIndeterminate(false);
		fSplitter2.setMinimumWidth(S_Define.dp2pixel(1));
		fSplitter2.setVisibility(View.VISIBLE);
		fSplitter2.setBackgroundColor(Color.GRAY);
		((RelativeLayout)fBaseForm).addView(fSplitter2, params);
		fSplitter2.setProgress(0);
		fSplitter2.setMax(100);

		fBtnSpeakerOnOff = (ImageView)fBaseForm.findViewById(R.id.c_speakerimg);
		ViewGroup.LayoutParams oBtnParam = fBtnSpeakerOnOff.getLayoutParams();
		// Two thirds of the bar width with integer division, e.g. a 120 pixel bar gives an 80 by
		// 80 button.
		oBtnParam.width = S_Define.ICON_BAR_WIDTH * 2 / 3;
		oBtnParam.height = S_Define.ICON_BAR_WIDTH * 2 / 3;
		fBtnSpeakerOnOff.setLayoutParams(oBtnParam);
		// A press toggles the speaker at once and the button follows the finger while held. A hold
		// longer than 500 ms toggles again on release, so an 800 ms drag ends with the speaker
		// state unchanged while a 200 ms tap changes it.
		fBtnSpeakerOnOff.setOnTouchListener(new OnTouchListener() {
			int fOrgX, fOrgY;
			boolean fIsDragging = false;
			public boolean onTouch(View v, MotionEvent event) {
				boolean retVal = true;
			    int act = event.getAction();
			    switch(act & MotionEvent.ACTION_MASK)
			    {
			        case MotionEvent.ACTION_DOWN :
			        {
			            fOrgX = (int)event.getRawX();
			            fOrgY = (int)event.getRawY();
			            fIsDragging = true;

						S_Define.setSpeaker_fromClick();
			            break;
			        }
			        case MotionEvent.ACTION_MOVE :
			        {
			        	int nPosX = (int)event.getRawX();
			        	int nPosY = (int)event.getRawY();
			            if (fIsDragging) {
				            fBtnSpeakerOnOff.setX(nPosX - fBtnSpeakerOnOff.getWidth() / 2);
				            // Raw coordinates are screen based, so the title bar height is removed
				            // to place the button in view coordinates, centred under the finger.
				            fBtnSpeakerOnOff.setY(nPosY - S_Define.getTitleBarHeight(S_Define.gTopActivity)	// TitleBar좌표 제외
			            						  - fBtnSpeakerOnOff.getHeight() / 2);
			        	}
			            break;
			        }
			        case MotionEvent.ACTION_UP :
			        {
			        	fIsDragging = false;
			            if ((event.getEventTime() - event.getDownTime()) > 500L)
			            {
			                // 500ms 이상 누른 경우 다시 전환한다.
			            	S_Define.setSpeaker_fromClick();
			            }
			            break;
			        }
			        // Other actions, such as a second pointer, are reported as not handled.
			        default:
			        	retVal = false;
			        	break;
			    }
			    return retVal;
			}});

		fBtnExitRoom = (ImageView)fBaseForm.findViewById(R.id.c_exit_room);
		ViewGroup.LayoutParams oBtnExit = fBtnExitRoom.getLayoutParams();
		oBtnExit.width = S_Define.ICON_BAR_WIDTH;
		oBtnExit.height = S_Define.ICON_BAR_WIDTH;
		fBtnExitRoom.setLayoutParams(oBtnExit);
		fBtnExitRoom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The exit button reuses the back-key path, so it shows the same confirmation
				// dialog as onKeyDown.
				KeyEvent e = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, e);
			}
		});
		// The exit button starts hidden; nothing in this class makes it visible.
		fBtnExitRoom.setVisibility(View.GONE);
		S_Define.displayMemory();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		isRestarted = false;

		// Both menu layouts use gPanelActivity as context, which onStart sets before onPostCreate
		// runs when no other panel holds it.
		fPanelMenu = (ScrollView) View.inflate(S_Define.gPanelActivity, R.layout.optionmenu_panel, null);
		fCaptionMenu = (LinearLayout) View.inflate(S_Define.gPanelActivity, R.layout.optionmenu_titlebar, null);
	}

	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Only the first focus after onStart measures; later focus changes, such as closing a
		// dialog, are ignored.
		if(this.fActivityStarted == false &&
				hasFocus == true) {
			// Height is the app area's bottom edge and width its right edge plus left inset, so a
			// rect of 0,72,1080,2200 in portrait gives 1080 by 2200.
			Rect rectgle= S_Define.getMyAppArea(this);
		  	if(S_Define.isLandscape(this) == true) {
		  		fScreenHeight = rectgle.bottom;
		  		fScreenWidth  = rectgle.right + rectgle.left;
		  		
		  		fScreenHeight_Landscape = fScreenHeight;
		  		fScreenWidth_Landscape = fScreenWidth;
		  		
		  		fOrgOrientation = Configuration.ORIENTATION_LANDSCAPE;
		  	}else {
		  		fScreenHeight = rectgle.bottom;
		  		fScreenWidth  = rectgle.right + rectgle.left;
		  		
		  		fScreenHeight_Portrait = fScreenHeight;
		  		fScreenWidth_Portrait = fScreenWidth;

		  		fOrgOrientation = Configuration.ORIENTATION_PORTRAIT;
		  	}
		  	// Layout is sized from the new measurement before 408 is posted to the panel handler.
		  	initLayout_Orientation();
			this.fActivityStarted = true;		
			S_Define.postMessage(S_Define.gPanelHandler, 408, "");
		}
	}

	/**
	 * Sets fScreenWidth and fScreenHeight for the current orientation, redocks the icon bar, gives
	 * the viewer the remaining space and passes the orientation to the master, own-face and
	 * other-face panels. The orientation measured first comes from its cache; the other one is
	 * derived from the current app area.
	 */
	private void initLayout_Orientation(){
		int nOrientation = Configuration.ORIENTATION_PORTRAIT;
 	  	if(S_Define.isLandscape(S_Define.gTopActivity) == true) {
 			nOrientation = Configuration.ORIENTATION_LANDSCAPE;
 	  		fBaseViewerLayout.setOrientation(LinearLayout.HORIZONTAL);
 	  		if (fOrgOrientation == Configuration.ORIENTATION_PORTRAIT) {
	  			// Started in portrait and now landscape: height is the portrait width less the
	  			// status and navigation bars, e.g. 1080 - 72 - 0 = 1008 if those return 72 and 0,
	  			// and width is the longer side of the app area.
	  			fScreenHeight = fScreenWidth_Portrait
	  								- S_Define.getNotiBarHeight(S_Define.gPanelActivity)
	  								- S_Define.getNavigationBarHeight(S_Define.gPanelActivity);
	  			fScreenWidth = Math.max(S_Define.getMyAppArea(this).height(), S_Define.getMyAppArea(this).width());
	  		}else {
	  			fScreenHeight = fScreenHeight_Landscape;
	  			fScreenWidth  = fScreenWidth_Landscape;
	  		}
	  		setIConPanel_Layout(true);
 			// Viewer width is what remains beside the icon bar and splitter, e.g. 1920 - 120 - 30
 			// = 1770 when dp2pixel(10) is 30.
 			fBaseViewerLayout.getLayoutParams().width =
 				fScreenWidth - S_Define.ICON_BAR_WIDTH - fSplitter2.getLayoutParams().width;
 	  	}else {
 	  		nOrientation = Configuration.ORIENTATION_PORTRAIT;
 	  		fBaseViewerLayout.setOrientation(LinearLayout.VERTICAL);
	  		if (fOrgOrientation == Configuration.ORIENTATION_PORTRAIT) {
	  			fScreenHeight = fScreenHeight_Portrait;
	  			fScreenWidth = fScreenWidth_Portrait;
	  		}else {
	  			// Started in landscape and now portrait: height is the larger of bottom+top and
	  			// right+left, and width the shorter side of the app area.
	  			Rect rectgle = S_Define.getMyAppArea(this);
	  			int nHeight = rectgle.bottom + rectgle.top;
	  			int nWidth = rectgle.right + rectgle.left;
	  			fScreenHeight = Math.max(nHeight, nWidth);
	  			fScreenWidth = Math.min(S_Define.getMyAppArea(this).height(), S_Define.getMyAppArea(this).width());
	  		}
 	  		setIConPanel_Layout(false);
 			// In portrait the title bar is removed as well, e.g. 2200 - 120 - 30 - 150 = 1900 with
 			// a 150 pixel title bar.
 			fBaseViewerLayout.getLayoutParams().height =
 				fScreenHeight - S_Define.ICON_BAR_WIDTH
 						      - fSplitter2.getLayoutParams().height
 						      - S_Define.getTitleBarHeight(S_Define.gPanelActivity);
 	  	}
 	  	changeRoomMessage();
		fActFunc.setSplitter();	// setIConPanel_Layout 이후에 호출한다.
 		fBaseViewerLayout.requestLayout();
 		
 		// Each panel is notified only if it exists, all with the same Configuration constant.
 		if(S_Define.gMasterPanel != null) {
 			S_Define.gMasterPanel.changeOrientation(nOrientation);
 		}

 		if(S_Define.gMyFacePanel != null) {
 			S_Define.gMyFacePanel.changeOrientation(nOrientation);
 		}
 		
 		if(S_Define.gOtherFacePanel != null) {
 			S_Define.gOtherFacePanel.changeOrientation(nOrientation);
 		}

	}
	
	/**
	 * The panels' background images are saved and the master and other-face panels hidden before
	 * the layout is recalculated, then 317 is posted to the panel handler.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// 패널의 배경 이미지를 저장하고 숨긴 뒤 레이아웃을 다시 잡는다.
		if(S_Define.gOtherFacePanel != null) {
			S_Define.gOtherFacePanel.saveBackgroundImage();
		}
		if(S_Define.gMasterPanel != null) {
			S_Define.gMasterPanel.saveBackgroundImage();
		}
		if(S_Define.gMasterPanel != null) {
			S_Define.gMasterPanel.setVisible(false);
		}
		if(S_Define.gOtherFacePanel != null) {
			S_Define.gOtherFacePanel.setVisible(false);
		}
    	initLayout_Orientation();
		S_Define.postMessage(S_Define.gPanelHandler, 317, "");
	    super.onConfigurationChanged(newConfig);
	    // While the DJI drone source is active the requested orientation is left as it is;
	    // otherwise it is requested again from the auto-rotation setting or the device
	    // orientation.
	    if (fActionMenuMode != S_Define.MeetingMode.DRONECAM_DJI) {
		 	if (S_Define.isUserAutoRotation(this) == true) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		 	} else {
		 		setRequestedOrientation(S_Define.getDeviceOrientation(this));
			}
	    }
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		isRestarted = true;
	}

	@Override
	protected void onResume() {	
		super.onResume();
		// The isLandscape(gTopActivity) checks throughout this class read the activity set here.
		S_Define.gTopActivity = this;
		isRestarted = false;
		S_Define.gOnStopping = false;
		fUsbcam_UVC.resume();
		
		// Register Earphone Receiver
		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
		filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		// Covers wired headset plug, Bluetooth link changes, SCO state updates and the
		// becoming-noisy broadcast; the receiver is unregistered in onDestroy, not in onPause.
		registerReceiver(this.fEarphoneReceiver, filter);
	}

	@Override
	protected void onPause() {
		// The USB camera is paused before super.onPause, mirroring onResume, which resumes it
		// after super.
		fUsbcam_UVC.pause();
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Only an activity that finds gPanelActivity empty claims the handler and clears the panel
		// references and the started flag, so after a destroy the first focus measures again.
		if(S_Define.gPanelActivity == null) {
			S_Define.gPanelHandler = mPanelHandler.mHandler;		// Handler 지정
			S_Define.gPanelActivity = this;
			this.fActivityStarted = false;
			S_Define.gMasterPanel = null;
			S_Define.gMyFacePanel = null;
			S_Define.gOtherFacePanel = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		
		// Launcher 핸들러가 있으면 Launcher로, 없으면 Main으로 알린다.
		if (S_Define.gLauncherHandler != null) {
			// The launcher handler takes precedence; the main handler gets 301 only when no
			// launcher handler exists and the main one does.
			S_Define.postMessage(S_Define.gLauncherHandler, 301, S_ActivityPanel.class);
		}
		else {
			if(S_Define.gMainHandler != null) {
				S_Define.postMessage(S_Define.gMainHandler, 301, S_ActivityPanel.class);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Tears down in order: USB camera utilities, the earphone receiver,
		// fActFunc.stopAndFinish, the call receiver if any, then a 302 notice before the globals
		// pointing at this activity are cleared.
		uUsbcam_UVC.destroyUVCUtils();

		// Unregister Earphone Receiver
		unregisterReceiver(this.fEarphoneReceiver);
		
		fActFunc.stopAndFinish();
		
		// PSTN Intent Unregistry
		if(mCallReceiver != null) {
			unregisterReceiver(mCallReceiver);
			mCallReceiver = null;
		}

		if(S_Define.gLauncherHandler != null) {
			S_Define.postMessage(S_Define.gLauncherHandler, 302, S_ActivityPanel.class);
		}
		else {
			if(S_Define.gMainHandler != null) {
				S_Define.postMessage(S_Define.gMainHandler, 302, S_ActivityPanel.class);
			}
		}
		// Clearing these lets the next panel activity claim them in onStart.
		S_Define.gPanelActivity = null;
		S_Define.gPanelHandler = null;
		
		S_Define.gMasterPanel = null;
		S_Define.gMyFacePanel = null;
		S_Define.gOtherFacePanel = null;
		fActFunc = null;

		S_Define.gVoiceAssigne = false;		//joinRoom 시점에서 설정될 변수.
		S_Define.gVoiceJoinRoom = false;		//joinRoom 시점에서 설정될 변수.
		// The nickname is set back to the value S_Define.getOriginNick returns for the current
		// one.
		DomainList.domainList().nickName( S_Define.getOriginNick(DomainList.domainList().nickName())) ;
		S_Define.gIsVoIP = true;

		fSplitter2 = null;
		
		S_Define.postMessage(S_Define.gMainHandler, 998, "");	// Title 메시지 Handler

		DomainList.domainList().domainConn().setOnAlive(null);
		
		super.onDestroy();
	}

	@Override    
	protected void onSaveInstanceState(Bundle outState) {    
	    super.onSaveInstanceState(outState);
	}

	@Override    
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// All four items are looked up before setActionMenu, which uses them; in voice-join mode
		// they are hidden here and setActionMenu returns without touching them.
		this.getMenuInflater().inflate(R.menu.actionbar_provider_menu, menu);

		// set Menu image
		fMenuLight = (MenuItem) menu.findItem(R.id.mLight);
		fMenuCapture = (MenuItem) menu.findItem(R.id.mCapture);
		fMenuSource = (MenuItem) menu.findItem(R.id.mSource);
		fMenuSendScreen = (MenuItem) menu.findItem(R.id.mSendScreen);
		if(S_Define.gVoiceJoinRoom ==true) {
			fMenuLight.setVisible(false);
			fMenuCapture.setVisible(false);
			fMenuSource.setVisible(false);
			fMenuSendScreen.setVisible(false);
		}
		this.setActionMenu(S_Define.MeetingMode.NONE);	// 모드를 None 으로 설정
		return true;    
	}    
  
	@Override  
	public boolean onPrepareOptionsMenu(Menu menu) {  
		super.onPrepareOptionsMenu(menu);  
		return true;  
	}  
  
	// mode에 따라서 action menu를 설정한다.
	public void setActionMenu(S_Define.MeetingMode xMeetingMode) {
		// Two action items are shared across modes: Light becomes Rotate for images and Repeat for
		// video, Capture becomes Keyboard, Capture, Draw or Sound. Icons show the current flag,
		// e.g. CAMERA with gCameraFlashOn picks the light-on icon. USBCAM only touches Capture and
		// only when the domain enables USB cameras; any other mode just resets Source. In
		// voice-join mode nothing changes, not even fActionMenuMode.
		if(S_Define.gVoiceJoinRoom ==true) {
			return;
		}
		fActionMenuMode = xMeetingMode;
		// Source Icon 변경
		fMenuSource.setIcon(R.drawable.ic_action_selectsource_48);
		fMenuSource.setTitle(" Source...");
		if (xMeetingMode == S_Define.MeetingMode.NONE) {	
			fMenuLight.setVisible(false);
			fMenuCapture.setVisible(false);
			fMenuSource.setVisible(true);
		}else if (xMeetingMode == S_Define.MeetingMode.VIEW) {	
			fMenuLight.setVisible(false);
			fMenuCapture.setIcon(R.drawable.ic_action_keyboard_64_red);
			fMenuCapture.setTitle(" Keyboard");
			// The keyboard item is shown only when this device is the controller.
			fMenuCapture.setVisible(S_Define.IamController());
			fMenuSource.setVisible(true);
		}else if (xMeetingMode == S_Define.MeetingMode.CAMERA) {	
			fMenuLight.setVisible(true);
			if(S_Define.gCameraFlashOn) {
				fMenuLight.setIcon(R.drawable.ic_action_light_on_48);
			}else {
				fMenuLight.setIcon(R.drawable.ic_action_light_48);
			}
			fMenuLight.setTitle(" Light");
			
			fMenuCapture.setVisible(true);
			fMenuCapture.setIcon(R.drawable.ic_action_capturescreen_48_red);
			fMenuCapture.setTitle(" Capture");
			
			fMenuSource.setVisible(true);
		}else if (xMeetingMode == S_Define.MeetingMode.IMAGE) {
			fMenuLight.setVisible(true);
			fMenuLight.setIcon(R.drawable.ic_action_rotate_48);
			fMenuLight.setTitle(" Rotate");

			fMenuCapture.setVisible(true);
			fMenuCapture.setTitle(" Draw");
			if (S_Define.gImageWhiteBoardMode) {
				fMenuCapture.setIcon(R.drawable.ic_action_pen_on_48);
			}else {
				fMenuCapture.setIcon(R.drawable.ic_action_pen_48);
			}
			
			fMenuSource.setVisible(true);
		}else if (xMeetingMode == S_Define.MeetingMode.VIDEO) {
			fMenuLight.setVisible(true);
			if(S_Define.gVideoRepeat) {
				fMenuLight.setIcon(R.drawable.ic_action_repeat_on_48);
			}else {
				fMenuLight.setIcon(R.drawable.ic_action_repeat_48);
			}
			fMenuLight.setTitle(" Repeat");

			fMenuCapture.setVisible(true);
			if(S_Define.gVideoSoundOn) {
				fMenuCapture.setIcon(R.drawable.ic_action_speaker_48_yellow);
			}else {
				fMenuCapture.setIcon(R.drawable.ic_action_speaker_48);
			}
			fMenuCapture.setTitle(" Sound");
			
			fMenuSource.setVisible(true);
		}else if (DomainList.domainList().useUsbCam() == true && xMeetingMode == S_Define.MeetingMode.USBCAM) {
			fMenuCapture.setVisible(true);
			fMenuCapture.setIcon(R.drawable.ic_action_capturescreen_48_red);
			fMenuCapture.setTitle(" Capture");
		}
	}
	
    // 메뉴버튼의 선택
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {  
		// Items route by id, and Light and Capture also by fActionMenuMode. 410 carries the
		// requested flash state, the negation of the current one, and 136 is posted for both phone
		// and USB camera capture.
		switch (item.getItemId()) {
			case android.R.id.home:
				S_Define.postMessage(S_Define.gPanelHandler, 425, "");
				break;
			case R.id.mSendScreen:
				S_Define.postMessage(S_Define.gPanelHandler, 409, "");
				break;
			case R.id.mLight:
				if (fActionMenuMode == S_Define.MeetingMode.CAMERA) {
					S_Define.postMessage(S_Define.gPanelHandler, 410, !S_Define.gCameraFlashOn);
				}else if (fActionMenuMode == S_Define.MeetingMode.IMAGE) {
					// For images the menu is refreshed before the master panel rotates.
					setActionMenu(fActionMenuMode);
					if(S_Define.gMasterPanel != null) {
						S_Define.gMasterPanel.rotateImage();
					}
				}else if (fActionMenuMode == S_Define.MeetingMode.VIDEO) {
					// The repeat flag is toggled here and setActionMenu redraws its icon.
					S_Define.gVideoRepeat = !S_Define.gVideoRepeat;
					setActionMenu(fActionMenuMode);
				}
				break;
			case R.id.mCapture:
				if (fActionMenuMode == S_Define.MeetingMode.IMAGE) {
					fActFunc.setWhiteboardBtn(!S_Define.gImageWhiteBoardMode);
				}else if (fActionMenuMode == S_Define.MeetingMode.VIDEO) {
					// Sound is toggled first so both the icon and gMasterPanel.videoSound see the
					// new flag.
					S_Define.gVideoSoundOn = !S_Define.gVideoSoundOn;					
					setActionMenu(fActionMenuMode);
					if(S_Define.gMasterPanel != null) {
						S_Define.gMasterPanel.videoSound();
					}
				}else if (fActionMenuMode == S_Define.MeetingMode.CAMERA) {
					S_Define.postMessage(S_Define.gPanelHandler, 136, "");
				}else if (DomainList.domainList().useUsbCam() == true && fActionMenuMode == S_Define.MeetingMode.USBCAM) {
					// UVC camera Capture async call	
					S_Define.postMessage(S_Define.gPanelHandler, 136, "");
				}else if (fActionMenuMode == S_Define.MeetingMode.VIEW) {
					showKeyboard();
				}
				break;
			case R.id.mSource:
				showPopup(this);
				break;
		}
		// Every item is reported as handled, including ids not listed.
		return true; 
   }

	/**
	 * Toggles an on-screen keyboard bound to the surface of the panel named by
	 * gAutoControlTargetNickName; an empty name or no such panel does nothing, and a second call
	 * hides and drops the keyboard.
	 */
	private void showKeyboard() {

		if(S_Define.gVoiceJoinRoom ==true) {
			return;
		}

		if (S_Define.gAutoControlTargetNickName.isEmpty() == true) {
			return;
		}
		
		S_BasePanel oCtrlPanel = S_Define.gMasterPanel.getPanel(S_Define.gAutoControlTargetNickName);
		if (oCtrlPanel != null) {
			if (fKeyboard != null) {
				fKeyboard.hide();
				fKeyboard = null;
			} else {
				fKeyboard = new uKeyboard(this, oCtrlPanel.surfaceControl());
				fKeyboard.show();
			}
		}
	}

	/**
	 * Opens the source chooser under the Source item. Each row checks
	 * S_Define.isEnableBroadcasting; when refused it shows a message and leaves the popup open,
	 * otherwise it posts a code and closes it: 154 for the cameras, 402 with VIDEO or IMAGE for
	 * files, 403 for USBCAM and 404 for the drone.
	 */
	private void showPopup(Activity context) {
		
		if(S_Define.gVoiceJoinRoom ==true) {
			return;
		}

		// 소스 선택 팝업
		View popupView = View.inflate(S_Define.gPanelActivity, R.layout.popup_selectsource, null);
		final PopupWindow c_Popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		View menuItemView = findViewById(R.id.mSource);
		// A background drawable together with focusable lets a touch outside or the back key close
		// the popup.
		c_Popup.setBackgroundDrawable(new BitmapDrawable());
		c_Popup.setFocusable(true);
		c_Popup.setAnimationStyle(-1);
		c_Popup.showAsDropDown(menuItemView, 0, 0);

		// Popup table row Back Camera 설정
		TableRow oBackCamera = (TableRow)popupView.findViewById(R.id.row_backcamera);
		oBackCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
            	// The back and front camera rows differ only in gCameraBack, which is set before
            	// 154 is posted so the handler sees the chosen camera.
            	if (S_Define.isEnableBroadcasting() == true) {
		            S_Define.gCameraBack = true;
		            S_Define.postMessage(S_Define.gPanelHandler, 154, "");
		            c_Popup.dismiss();
            	} else {
            		if(S_Define.gAdviceMode == true) {
            			S_Define.showMessage(getString(R.string.advice_mode_no_image_send_msg));
            		} else {
            			S_Define.showMessage(getString(R.string.presentation_mode_not_permit_broadcasting));
            		}
            	}
			}
		});
		// Popup table row Front Camera 설정
		TableRow oFrontCamera = (TableRow)popupView.findViewById(R.id.row_frontcamera);
		oFrontCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
            	if (S_Define.isEnableBroadcasting() == true) {
		            S_Define.gCameraBack = false;
		            S_Define.postMessage(S_Define.gPanelHandler, 154, "");
		            c_Popup.dismiss();
            	} else {
            		if(S_Define.gAdviceMode == true) {
            			S_Define.showMessage(getString(R.string.advice_mode_no_image_send_msg));
            		} else {
            			S_Define.showMessage(getString(R.string.presentation_mode_not_permit_broadcasting));
            		}
            	}
			}
		});

		// Popup table row Videofile 설정
		TableRow oVideoFile = (TableRow)popupView.findViewById(R.id.row_videofile);
		oVideoFile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
            	if (S_Define.isEnableBroadcasting() == true) {
            		// This row shows the presentation message even in advice mode, unlike the
            		// other rows.
            		S_Define.postMessage(S_Define.gPanelHandler, 402, "VIDEO");
		            c_Popup.dismiss();
            	} else {
            		S_Define.showMessage(getString(R.string.presentation_mode_not_permit_broadcasting));
            	}
			}
		});
		// Popup table row Imagefile 설정
		TableRow oImageFile = (TableRow)popupView.findViewById(R.id.row_imagefile);
		oImageFile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
            	if (S_Define.isEnableBroadcasting() == true) {
            		S_Define.postMessage(S_Define.gPanelHandler, 402, "IMAGE");
		            c_Popup.dismiss();
            	} else {
            		if(S_Define.gAdviceMode == true) {
            			S_Define.showMessage(getString(R.string.advice_mode_no_image_send_msg));
            		} else {
            			S_Define.showMessage(getString(R.string.presentation_mode_not_permit_broadcasting));
            		}
            	}
			}
		});

		// Popup table row USBCamera 설정
		TableRow oUsbCam = (TableRow)popupView.findViewById(R.id.row_usbcamera);
		ImageView oUsbImage = (ImageView)oUsbCam.findViewById(R.id.img_usbcamera);
		TextView oCaption = (TextView)oUsbCam.findViewById(R.id.text_usbcamera);
		oUsbCam.setVisibility(View.VISIBLE);
		// Enabling first follows the domain setting and is then overridden by whether a USB camera
		// is attached; the row stays visible either way, grayed when none is attached.
		oUsbCam.setEnabled(DomainList.domainList().useUsbCam());

		if(fUsbcam_UVC.isAttached() == true){
			oUsbCam.setEnabled(true);
			oUsbImage.setImageResource(R.drawable.ic_action_selectusbcamera_64_white);
			oCaption.setTextColor(Color.YELLOW);
		}else {
			oUsbCam.setEnabled(false);
			oUsbImage.setImageResource(R.drawable.ic_action_selectusbcamera_64_gray);
			oCaption.setTextColor(Color.GRAY);
		}
		oUsbCam.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DomainList.domainList().useUsbCam() == true) {
					if (S_Define.isEnableBroadcasting() == false){
						S_Define.showMessage(getString(R.string.presentation_mode_not_permit_broadcasting));
						return;
					}
					// A connected camera switches the source at once; one that is only attached
					// gets a permission request instead.
					if (fUsbcam_UVC.isConnected() == true) {
						S_Define.postMessage(S_Define.gPanelHandler, 403, "USBCAM");
					}else if (fUsbcam_UVC.isAttached() == true) {
						fUsbcam_UVC.requestPermission();
					}
				}else {
					S_Define.showMessage(getString(R.string.uvc_service_message));
				}
				c_Popup.dismiss();
			}
		});

		// Popup table row Drone Camera 설정
		TableRow oDroneCam = (TableRow)popupView.findViewById(R.id.row_dronecamera);
		// The drone row is always visible and enabled; the domain check happens on click, which
		// shows a service message when drones are not offered.
		oDroneCam.setVisibility(View.VISIBLE);
		oDroneCam.setEnabled(true);
		oDroneCam.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DomainList.domainList().useDroneCam() == true) {
					if (S_Define.isEnableBroadcasting() == true) {
						S_Define.postMessage(S_Define.gPanelHandler, 404, "DRONECAM_DJI");
					} else {
						if(S_Define.gAdviceMode == true) {
	            			S_Define.showMessage(getString(R.string.advice_mode_no_image_send_msg));
	            		} else {
							S_Define.showMessage(getString(R.string.presentation_mode_not_permit_broadcasting));
	            		}
						return;
					}
				} else {
					S_Define.showMessage(getString(R.string.dji_drone_service_message));
				}
				c_Popup.dismiss();
			}
		});
	}
	
	
	////////////////////// End Action menu 처리 //////////////////
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key and every key other than back are returned unhandled.
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		}
		
		switch(keyCode)
		{  		
			// Back never leaves directly: it asks for confirmation, the owner getting the
			// stop-conference text and others the exit text, both worded for the app variant. Only
			// OK posts 400 to the panel handler; Cancel just closes the dialog. Returning true
			// keeps the default back handling from finishing the activity.
			case KeyEvent.KEYCODE_BACK:
				String cMsg = "";
				if (S_Define.IamOwner() == true) {
					if (S_Define.isMyMento() == true || S_Define.isCNT()) {
						cMsg = getString(R.string.mymento_stop_conference_room_removed);
					} else if (S_Define.isViewSpot()) {
						cMsg = getString(R.string.viewspot_stop_conference_room_removed);
					} else {
						cMsg = getString(R.string.stop_conference_room_removed);
					}
				} else {
					if (S_Define.isMyMento() == true || S_Define.isCNT()) {
						cMsg = getString(R.string.mymento_exit_conference);
					} else if (S_Define.isViewSpot()) {
						cMsg = getString(R.string.viewspot_exit_conference);
					} else {
						cMsg = getString(R.string.exit_conference);
					}
				}
				
				String strTitle = S_Define.gMainActivity.getResources().getString(R.string.close_conference);
				if (S_Define.isMyMento() == true || S_Define.isCNT()) {
					strTitle = S_Define.gMainActivity.getResources().getString(R.string.mymento_close_conference);
				} else if (S_Define.isViewSpot()) {
					strTitle = S_Define.gMainActivity.getResources().getString(R.string.viewspot_close_conference);
				}
				
				new AlertDialog.Builder(this)
					.setTitle(strTitle)
			        .setMessage(cMsg)
			        .setPositiveButton(R.string.default_ok, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	S_Define.postMessage(S_Define.gPanelHandler, 400, "");
			            }	
			        })
			        .setNegativeButton(R.string.default_cancel, null)
			        .show();
				return true;
		}
		return false;
	}

	/**
	 * Any successful result, whatever the request code, is read as the files picked under
	 * TAG_IMAGE_URI and stored as paths in gSourceFileList, replacing the previous list. An empty
	 * array returns without posting anything.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// File Browsing.
		if (resultCode == Activity.RESULT_OK) {
			Parcelable[] parcelableUris = data.getParcelableArrayExtra("TAG_IMAGE_URI");
			Uri[] aFiles = new Uri[parcelableUris.length];
			System.arraycopy(parcelableUris, 0, aFiles, 0, parcelableUris.length);
			String cFilePath = "";
		   	S_Define.gSourceFileList.clear();
			// Each URI becomes a file path; cFilePath keeps the last one after the loop.
			for(Uri oUri : aFiles) {
				cFilePath = FileUtils.getPath(this, oUri);
			   	S_Define.gSourceFileList.add(cFilePath);
			}
			if (S_Define.gSourceFileList.size() == 0) {
				return;
			}
			// Only the last path is tested, so picking a photo and then a clip is treated as
			// video, which also resets playback position and rotation.
			if (S_Define.isVideoFile(cFilePath) == false) {
				S_Define.postMessage(S_Define.gPanelHandler, 130, S_Define.MeetingMode.IMAGE);
			}else {
			   	S_Define.gCurrentVideoPostion = 0;
			   	S_Define.gCurrentVideoRotate = 0;
				S_Define.postMessage(S_Define.gPanelHandler, 130, S_Define.MeetingMode.VIDEO);
			}
		}
		
	    super.onActivityResult(requestCode, resultCode, data);
	}

	// Message Panel Text
	public void changeRoomMessage () {
		
		// Shows a hint naming the swipe that changes mode, matching the directions the touch
		// listener accepts: without a grid, pull left in landscape or up in portrait; with a grid,
		// pull right or down. The hint is hidden while the master panel is visible or in
		// voice-join mode, and the own-face message shows only in grid mode. It ends by posting
		// 426.
		if ((S_Define.gMasterPanel != null && S_Define.gMasterPanel.isVisible() == true) ||
			 S_Define.gVoiceJoinRoom ==true)	{
			fRoomMessage.setVisibility(View.INVISIBLE);
		}else {
			fRoomMessage.setVisibility(View.VISIBLE);
		}

		// A null gGridPanel selects the open-grid hints.
		if(S_Define.gGridPanel == null){
	    	if(S_Define.isLandscape(this) == true) {
	    		fRoomMessage.setText(R.string.pull_left_grid_mode);
	    	}else {
	    		fRoomMessage.setText(R.string.pull_up_grid_mode);
	    	}
	    	
	    	if (S_Define.gMyFacePanel != null){
	    		S_Define.gMyFacePanel.hideFaceMessage();
	    	} 	    	
	    }else {
	    	if(S_Define.isLandscape(this) == true) {
	    		fRoomMessage.setText(R.string.pull_right_icon_mode);
	    	}else {
	    		fRoomMessage.setText(R.string.pull_down_icon_mode);
	    	}
	    	
	    	if (S_Define.gMyFacePanel != null){
	    		S_Define.gMyFacePanel.showFaceMessage();
	    	} 
	    }
		S_Define.postMessage(S_Define.gPanelHandler, 426, "");
	}
	
//---------------------- 이어폰/블루투스 기능 구현 시작  ----------------------

	class EarphoneIntentReceiver extends BroadcastReceiver {
		/**
		 * Turns audio route broadcasts into S_Define.setEarphoneEnabled calls. A headset state of
		 * 1 enables and 0 disables, anything else only shows a message. An SCO update enables only
		 * when a bonded device renders audio or is a headset, car audio or hands-free unit and the
		 * audio manager reports SCO available off call with A2DP on. A Bluetooth disconnect or
		 * disconnect request disables.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// -1 is the default for a missing state and falls into the message branch.
				int state = intent.getIntExtra("state", -1);
				if( state == 0 )
					S_Define.setEarphoneEnabled(false);
				else if ( state == 1 ) {
					S_Define.showMessage(getString(R.string.headset_ok));
					S_Define.setEarphoneEnabled(true);
				}
				else
					S_Define.showMessage(getString(R.string.no_idea_headset_state));
			}
			else if (intent.getAction().equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
				BluetoothAdapter oBAdapter = BluetoothAdapter.getDefaultAdapter();
				// Without an enabled adapter the SCO update changes nothing.
				if(oBAdapter==null || oBAdapter.isEnabled()==false)
					return;

				// 페어링된 기기 중 오디오 출력 장치가 있는지 확인한다.
				boolean hasConnectedDevice = false;
				Set<BluetoothDevice> oSet = oBAdapter.getBondedDevices();
				for (BluetoothDevice oDev : oSet) {
					// Devices not bonded or without a Bluetooth class are skipped; the first
					// matching device ends the scan.
					if (oDev.getBondState() != BluetoothDevice.BOND_BONDED) continue;
					BluetoothClass obClass = oDev.getBluetoothClass();
					if(obClass==null) {
						continue;
					}
					int deviceClass = obClass.getDeviceClass();
					// The RENDER service or any of three audio device classes counts as an audio
					// output.
					if (obClass.hasService(BluetoothClass.Service.RENDER)
							|| deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET
							|| deviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO
							|| deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE) {
						hasConnectedDevice =  true;
						break;
					}
				}
				

				// The audio manager is taken from the active activity, not this one.
				AudioManager mgr = (AudioManager) S_Define.getActiveActivity().getSystemService(Context.AUDIO_SERVICE);
				if (hasConnectedDevice) {
					// Both conditions must hold; otherwise the update changes nothing even with a
					// matching device.
					if(mgr.isBluetoothScoAvailableOffCall() && mgr.isBluetoothA2dpOn()) {
						S_Define.showMessage(getString(R.string.bluetooth_ok));
						S_Define.setEarphoneEnabled(true);
					}
				}
			}
			else if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)
					|| intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)) {
				// The device's string form is put into the disconnect message.
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				S_Define.showMessage(getString(R.string.disconnect_bluetooth, device.toString()));
				S_Define.setEarphoneEnabled(false);
			}
		}
	}  
	//---------------------- 이어폰/블루투스 기능 구현 끝  ----------------------


	// Icon bar fragment
	public static class ICONFragment extends Fragment {
		/**
		 * Builds the icon bar in code: a square frame with the microphone button, a size label and
		 * a hidden REC mark, then the own-face square, then a scroll container holding a
		 * TableLayout. The axis is vertical when the bar is on the right or the screen is
		 * landscape, matching setIConPanel_Layout. The views are published through the outer
		 * class's static fields.
		 */
		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
			LinearLayout faceLayout = new LinearLayout(getActivity());
			if((S_Define.gIsICON_BAR_RIGHT == true) || S_Define.isLandscape(S_Define.gTopActivity) == true) {
				faceLayout.setOrientation(LinearLayout.VERTICAL);
			}else {
				faceLayout.setOrientation(LinearLayout.HORIZONTAL);
			}
			faceLayout.setBackgroundColor(getResources().getColor(R.color.Wheat));
			LinearLayout.LayoutParams oLayoutParam = new LinearLayout.LayoutParams(
					                     LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			faceLayout.setLayoutParams(oLayoutParam);

			// to fill
			FrameLayout oImageFrame = new FrameLayout(faceLayout.getContext());
			oImageFrame.setBackgroundColor(Color.DKGRAY);
			FrameLayout.LayoutParams oImageFrameParam = new FrameLayout.LayoutParams(S_Define.ICON_BAR_WIDTH, S_Define.ICON_BAR_WIDTH);
			oImageFrameParam.setMargins(0,0,0,5);
			faceLayout.addView(oImageFrame, oImageFrameParam);
			
			// image
			fBtnMicOnOff = new ImageView(getActivity());
			fBtnMicOnOff.setBackgroundColor(Color.DKGRAY);
			fBtnMicOnOff.setImageResource(R.drawable.ic_action_micoff_256);
			// Same rule as the speaker button: a press toggles the microphone and a hold over 500
			// ms toggles back on release. Every event is consumed.
			fBtnMicOnOff.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {

				    int act = event.getAction();
				    switch(act & MotionEvent.ACTION_MASK)
				    {
				    case MotionEvent.ACTION_DOWN:
				    	S_Define.setMic_fromClick();
				    	break;
				    case MotionEvent.ACTION_UP:
				    	if ((event.getEventTime() - event.getDownTime()) > 500L)
				        {
				            // 500ms 이상 누른 경우 다시 전환한다.
				            S_Define.setMic_fromClick();
				        }
				    	break;
				    }
					
					return true;
				}

			});

			// add constant with FrameLayout
			FrameLayout.LayoutParams oParamBtn = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			// Top and bottom margin is a sixth of the bar width but at least 20 pixels, e.g. 96
			// gives 20 and 180 gives 30.
			int nGap = Math.max(20, S_Define.ICON_BAR_WIDTH / 6);
			oParamBtn.setMargins(0, nGap, 0, nGap);
			oImageFrame.addView(fBtnMicOnOff, oParamBtn);
		
			// Memory guide text
			fTextMaxLabel = new TextView(faceLayout.getContext());
			fTextMaxLabel.setText("<-" + "2 GB");
			fTextMaxLabel.setTextColor(getResources().getColor(R.color.Wheat));
			fTextMaxLabel.setTextSize(8);
			oImageFrame.addView(fTextMaxLabel);

			// REC sign Text
			fRecStartText = new TextView(faceLayout.getContext());
			fRecStartText.setText(S_Define.setTextStyleItalic("REC"));
			fRecStartText.setTextColor(getResources().getColor(R.color.Crimson));
			fRecStartText.setTextSize(10);
			FrameLayout.LayoutParams oParamRecText = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			// The left margin is ICON_BAR_WIDTH - 70, e.g. 50 for a 120 pixel bar, placing the
			// mark near the frame's right side.
			oParamRecText.setMargins(S_Define.ICON_BAR_WIDTH - 70, 1, 0, 0);
			oImageFrame.addView(fRecStartText, oParamRecText);
			fRecStartText.setVisibility(View.INVISIBLE);
			
			// own face fixed
			fMyFacePanel = new FrameLayout(faceLayout.getContext());
			fMyFacePanel.setTag("MYFACE");
			FrameLayout.LayoutParams oFrameLayoutParam = new FrameLayout.LayoutParams(S_Define.ICON_BAR_WIDTH, S_Define.ICON_BAR_WIDTH);
			faceLayout.addView(fMyFacePanel, oFrameLayoutParam);
			
			if((S_Define.gIsICON_BAR_RIGHT == true) || S_Define.isLandscape(S_Define.gTopActivity) == true) {
				// ScrollView scrolls vertically for a column bar and HorizontalScrollView
				// horizontally for a row bar; both extend FrameLayout, so either fits the static
				// fFacePanel.
				fFacePanel = new ScrollView(S_Define.gTopActivity);
			}else {
				fFacePanel = new HorizontalScrollView(S_Define.gTopActivity);
			}
			FrameLayout.LayoutParams oScrollLayoutParam = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			faceLayout.addView(fFacePanel, oScrollLayoutParam);

		   	TableLayout oTL = new TableLayout(getActivity());			// 나중에 사용 여지를 위해서....
		   	TableLayout.LayoutParams oTLP = new TableLayout.LayoutParams(
		              TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
		   	oTL.setBackgroundColor(getResources().getColor(R.color.Wheat));
		   	oTL.setLayoutParams(oTLP);
		   	fFacePanel.addView(oTL);
			
			return faceLayout;
	    }

		@Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	    }

		/**
		 * Flips the bar axis and swaps the scroll container for one of the new direction. The
		 * table is detached from the old container first because a scroll view accepts only one
		 * child, then reattached to the new one so its contents survive the swap.
		 */
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
		   super.onConfigurationChanged(newConfig);

		   LinearLayout faceLayout = (LinearLayout)this.getView();
		   if((S_Define.gIsICON_BAR_RIGHT == true) || S_Define.isLandscape(S_Define.gTopActivity) == true) {
			   faceLayout.setOrientation(LinearLayout.VERTICAL);
		   }else {
			   faceLayout.setOrientation(LinearLayout.HORIZONTAL);
		   }

		   // 나중에 사용 여지를 위해서....
		   TableLayout oTL = (TableLayout)fFacePanel.getChildAt(0);
		   fFacePanel.removeView(oTL);
		   
		   faceLayout.removeView(fFacePanel);
			if((S_Define.gIsICON_BAR_RIGHT == true) || S_Define.isLandscape(S_Define.gTopActivity) == true) {
				fFacePanel = new ScrollView(S_Define.gTopActivity);
			}else {
				fFacePanel = new HorizontalScrollView(S_Define.gTopActivity);
			}

			FrameLayout.LayoutParams oScrollLayoutParam = new FrameLayout.LayoutParams(
	                  FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			faceLayout.addView(fFacePanel, oScrollLayoutParam);
			fFacePanel.addView(oTL);
		}

		@Override
	    public void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	    }
	}	
	
	// Left or Top Menu fragments
	public static class MasterFragment extends Fragment {
		/**
		 * Returns an empty FrameLayout filling its container; nothing in this fragment adds
		 * children to it.
		 */
		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
			FrameLayout leftViewerLayout = new FrameLayout(getActivity());
			FrameLayout.LayoutParams oLayoutParam = new FrameLayout.LayoutParams(
					                     FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			leftViewerLayout.setLayoutParams(oLayoutParam);

			return leftViewerLayout;
	    }

		@Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	    }

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
		   super.onConfigurationChanged(newConfig);
		}

		@Override
	    public void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	    }
	}
}
