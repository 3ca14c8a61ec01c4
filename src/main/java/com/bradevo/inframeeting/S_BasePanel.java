package com.bradevo.inframeeting;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradevo.inframeeting.intf.OnNotify;
import com.bradevo.widget.UVCCameraTextureView;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

import static com.bradevo.inframeeting.S_Define.*;
import static briberix.ebs.mjutil.S_MjUtil.*;

public class S_BasePanel extends FrameLayout {
    private String fSurfaceType = "SV"; // SurfaceView
    private uUsbcam_UVC fUsbcam_UVC = null;

    private TextView fOverlayText = null;
	private TextView fNickNameText = null;
	private ImageView fWinMaxMinButton = null;
    private ImageView fScrollModeBtn = null;
    private ImageView fOriginSizeBtn = null;
    private ImageView fCloseBtn = null;
	private TextView fFaceMessage = null; // for only show in screen

    private SurfaceHolder fSurfaceHolder = null;

	private String fOrgType = "NORMAL"; // real media type
    private String fType = "NORMAL"; // render media type
    private boolean fisFaceSending = false;

    private String fThreadStatus = "NOTHREAD";
    private String fResolutionLevel = "STANDARD";

    private String fDataType = ""; // type of view data: "?" : bitmap

	public Handler fSurfaceHandler = null;

	private Context fContext;
	private ViewGroup fParent;
	private String fNickName = "";
    private String fDevice = "AND";

	private RelativeLayout panelWithCaption = null;

	private S_NewConnectionManager fComm = null;

	private uAnimation fAnimation = null;
	private Bitmap fAnimationBitmap = null;
	private RelativeLayout fCaptionBar = null;

	private boolean fIsFitScreen = false;
	private boolean fIsCaptionBar = true;
	private boolean fisSecondPanel = false;
	private boolean fisChangedContent = false;
	private boolean fisOnAir = false;

    public boolean fisValidSurface = false;
	private int fScreenMargin = 0;

	private int fScreenWidth = 1;
	private int fScreenHeight = 1;
	private int fSurfaceWidth = 1;
	private int fSurfaceHeight = 1;

	private int fImageIndex = 0;
	private int fBackColor = Color.BLACK;

	private uTouchLongClickCheck fLongClickCheck = null;
	
    private OnSurfaceEventListener mSurfaceEventListener = null;

	public OnNotify OnLongClick = null;
	public OnNotify OnShortClick = null;
	public OnNotifyObject OnDblClick = null;
	public OnNotifyObject OnDragging = null;
	public OnNotifyObject OnDraggingStart = null;
	public OnNotify OnSurfaceCreated = null;
	public OnNotifyObject OnSurfaceSizeChanged = null;
	public OnNotifyObject OnSwapButtonClick = null;

	// MeetingMode
	private S_NewSurfaceSV fSurfaceSV;
	private S_NewSurfaceVV fSurfaceVV;
	private S_NewSurfaceTV fSurfaceTV;
    private S_UsbCamSurface fSurfaceUSBCam;

	private MeetingMode fMeetingMode;

	public S_ThreadImage fThreadImage;
	private S_ThreadView fThreadView;
	private S_ThreadCamera fThreadCamera;
	private S_ThreadVideo fThreadVideo;
	private S_ThreadVideoNew fThreadVideoNew;
    private S_ThreadUsbCam fThreadUsbCam;
    private S_ThreadDroneDJI fThreadDroneDJI;

    public FrameLayout fWrapperControl = null;

    private Handler mUVCHandler = null;
    
	public S_BasePanel(ViewGroup xParent) {
		super(xParent.getContext());
		
		// param
		fContext = xParent.getContext();
		fParent = xParent;
        fWrapperControl = new FrameLayout(fContext);
        LayoutParams oParamF = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(fWrapperControl, oParamF);

		fWrapperControl.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        return fOnSurfaceEventListener.onTouchEvent(this, event);
		    }
		});

        fUsbcam_UVC = uUsbcam_UVC.defaultInstance(gMainActivity);
	}
	
	public void clear(){
        fisValidSurface = false;
		fComm = null;
		setThreadStatus("NOTHREAD");
		fLongClickCheck = null;
        stopListener();
        mSurfaceEventListener = null;
		OnLongClick = null;
		OnShortClick = null;
		OnDblClick = null;
		OnDragging = null;
		OnDraggingStart = null;
		OnSurfaceCreated = null;
		OnSwapButtonClick = null;
		OnSurfaceSizeChanged = null;
		 
		if(fAnimation != null) fAnimation.clear();
		fAnimation = null;

		if(fSurfaceSV != null) {
			fSurfaceSV.clear();
			fSurfaceSV.setVisibility(INVISIBLE);
		}
		fSurfaceSV = null;

		if(fSurfaceVV != null) {
			fSurfaceVV.clear();
			fSurfaceVV.setVisibility(INVISIBLE);
		}
		fSurfaceVV = null;

		if(fSurfaceTV != null) {
			fSurfaceTV.clear();
			fSurfaceTV.setVisibility(INVISIBLE);
		}
		fSurfaceTV = null;

        if(fSurfaceUSBCam != null) {
            fUsbcam_UVC.finalView();
            fSurfaceUSBCam.clear();
            if (fSurfaceUSBCam.mView != null) fSurfaceUSBCam.mView = null;
        }
        fSurfaceUSBCam = null;

        stopListener();

		displayMemory();
	}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        assert getLayoutParams() != null;
        if(fScreenWidth > 0 && fScreenHeight > 0) {
            getLayoutParams().width = fScreenWidth + fScreenMargin * 2;
            getLayoutParams().height = fScreenHeight + fScreenMargin * 2;
        }
    }

	public void initPanel(String xNickName, MeetingMode xMeetingMode, String xType, String xStatus) {
		initPanel(xNickName, xMeetingMode, xType, xStatus, fScreenWidth + fScreenMargin * 2, fScreenHeight + fScreenMargin * 2, fBackColor);
    }
	
	public void initPanel(String xNickName, MeetingMode xMeetingMode, String xType, String xStatus, int xWidth, int xHeight, int xBackColor){
		fNickName = xNickName;

		fMeetingMode = xMeetingMode;

		fisFaceSending = false;
		fOrgType = xType;

        if( lastChar(xType,2).equals(".@") ) {
        	fisFaceSending = true;
		    xType = deleteLastChar(xType, 2);
        }
		fType = xType;

		fThreadStatus = xStatus;
		fScreenWidth = xWidth - fScreenMargin * 2;
		fScreenHeight = xHeight - fScreenMargin * 2;
		fBackColor = xBackColor;

		fResolutionLevel = gResolutionLevel_Current;

		if ( ebsIn("ICON", fType ) ) {
			fIsFitScreen = true; 
			fIsCaptionBar = false; 
		}

		// add view
		View view = addViewControl();
		if (view instanceof S_NewSurfaceSV) {
            fSurfaceSV = (S_NewSurfaceSV) view;
            fSurfaceSV.onSurfaceEventListener = fOnSurfaceEventListener;
        } else if (view instanceof S_NewSurfaceVV) {
            fSurfaceVV = (S_NewSurfaceVV) view;
            fSurfaceVV.onSurfaceEventListener = fOnSurfaceEventListener;
        }else if (view instanceof S_NewSurfaceTV) {
            fSurfaceTV = (S_NewSurfaceTV) view;
            fSurfaceTV.onSurfaceEventListener = fOnSurfaceEventListener;
        } else if (DomainList.domainList().useUsbCam() && view instanceof UVCCameraTextureView){
			fSurfaceUSBCam = new S_UsbCamSurface((UVCCameraTextureView) view);
			fSurfaceUSBCam.onSurfaceEventListener = fOnSurfaceEventListener;
        }

		// set backgroundcolor;
		setBackgroundColor(fBackColor);
		
		// add longclick
		fLongClickCheck = new uTouchLongClickCheck();
		fLongClickCheck.OnLongClick = new OnNotify() {
			@Override
			public void onNotify(String xMsg) {
				if(OnLongClick != null) OnLongClick.onNotify(getNickNameReal());
			}

		};
		
		fLongClickCheck.OnShortClick = new OnNotify() {
			@Override
			public void onNotify(String xMsg) {
				if(OnShortClick != null) OnShortClick.onNotify(getNickNameReal());
				if(fMeetingMode == S_Define.MeetingMode.VIDEO ) hideMediaContoller();
			}

		}; 
		
		// add panel to parent
		if(fParent.getChildCount() == 0) {
            ViewGroup oVG = (ViewGroup) getParent();
            if(oVG != null) oVG.removeView(this);
            fParent.addView(this);
        }

		S_Define.displayMemory();
	}

	private View addViewControl(){
	    View oSurface = null;
		LayoutInflater inf = LayoutInflater.from(getContext());
		if (fType.equals("NORMAL"))
			panelWithCaption = (RelativeLayout) inf.inflate(R.layout.panel_withcaption, null);
		else
			panelWithCaption = (RelativeLayout) inf.inflate(R.layout.panel_withcaption_name, null);

        fSurfaceType = checkSurfaceType(fMeetingMode);

		fCaptionBar = (RelativeLayout) panelWithCaption.findViewById(R.id.c_captionbar);
		fCaptionBar.getLayoutParams().height = getCaptionBarHeightNormal();

		int nWidth = fScreenWidth;
		int nHeight = fScreenHeight;
		if(nHeight < fCaptionBar.getLayoutParams().height + 2) nHeight = fCaptionBar.getLayoutParams().height + 2;

		LayoutParams oParamF = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		fWrapperControl.addView(panelWithCaption, oParamF);

		// TitleImage Click Event
		ImageView oTitleImg = (ImageView) panelWithCaption.findViewById(R.id.c_titleImg);
		if(oTitleImg != null)  {
			oTitleImg.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					int act = event.getAction();
					switch (act & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
							postMessage(gPanelHandler, 424, S_BasePanel.this);
							break;
					}

					return true;
				}
			});
		}

		// Caption event
		TextView oCaption = (TextView)panelWithCaption.findViewById(R.id.c_caption);
		if(oCaption != null) {
			displayCaption(""); 
			oCaption.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int act = event.getAction();
				switch (act & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						postMessage(gPanelHandler, 424, S_BasePanel.this);
						break;
				}

				return true;
			}
			});
		}

		// create surface
		oSurface = createSurfaceView(fParent, fMeetingMode);
		if (oSurface != null) {
			RelativeLayout.LayoutParams oSufaceParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		    if(!fIsCaptionBar) {
		    	oSufaceParam.addRule(RelativeLayout.ALIGN_TOP, R.id.c_captionbar);
		    } else {
		        oSufaceParam.addRule(RelativeLayout.ALIGN_TOP, R.id.c_captionbar);
		        oSufaceParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		        oSufaceParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		        oSufaceParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		    }
			panelWithCaption.addView(oSurface, oSufaceParam);
			
			// bring to front caption bar
			fCaptionBar.bringToFront();

            if(!ebsIn("ICON", fType) && fIsCaptionBar) {
                setPanelButton();
                FrameLayout oOverlayFrame = (FrameLayout) panelWithCaption.findViewById(R.id.c_overlayFrame);
                fOverlayText = (TextView) panelWithCaption.findViewById(R.id.c_overlayText);
                oOverlayFrame.bringToFront();
            }else {
                fNickNameText = new TextView(fContext);
                fNickNameText.setTag("NICKNAME");
                fNickNameText.setText(getNickNameReal()); 
                fNickNameText.setTextColor(Color.YELLOW);

				RelativeLayout.LayoutParams oTextParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                oTextParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);

				panelWithCaption.addView(fNickNameText, oTextParam);

                fNickNameText.setGravity(Gravity.CENTER_HORIZONTAL);

				panelWithCaption.bringChildToFront(fCaptionBar);
				panelWithCaption.requestLayout();
            }

			if(getNickNameReal().equals(DomainList.domainList().nickName()))
				fFaceMessage = (TextView)panelWithCaption.findViewById(R.id.c_message);
			else
				fFaceMessage = null;

			showFaceMessage();
		}
		return oSurface;
	}
	
	public void setFaceMessage(String msg) {
		if(fFaceMessage != null) {
			fFaceMessage.setText(msg);
		}
	}

	public void showFaceMessage() {
		if(fFaceMessage != null && gGridPanel != null && !gVoiceJoinRoom){
			fFaceMessage.bringToFront(); 
			fFaceMessage.setVisibility(View.VISIBLE);
		}
	}

	public void hideFaceMessage() {
		if(fFaceMessage != null) {
			fFaceMessage.setVisibility(View.GONE);
		}
	}

	private void setPanelButton(){
		fOriginSizeBtn = (ImageView)panelWithCaption.findViewById(R.id.c_origin); 
		fScrollModeBtn = (ImageView)panelWithCaption.findViewById(R.id.c_scrollmode); 
        fCloseBtn = (ImageView)panelWithCaption.findViewById(R.id.c_closeImg);
		setButtonPosition();
		setButtonVisible();
		if(fScrollModeBtn != null && fScrollModeBtn.getVisibility() == View.VISIBLE) {
			gContollerScrollMode = false;
            if(fMeetingMode == MeetingMode.IMAGE || fMeetingMode == MeetingMode.VIDEO) fScrollModeBtn.setImageResource(R.drawable.ic_action_exchange_64_green);
            else fScrollModeBtn.setImageResource(R.drawable.ic_action_scrollmode_64_green);

			fScrollModeBtn.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	if(fMeetingMode == MeetingMode.VIDEO) toggleMediaController();
                    else setScrollButton(!gContollerScrollMode);
		        }
		    });
		}

		if(fOriginSizeBtn != null && fOriginSizeBtn.getVisibility() == View.VISIBLE) {
            if( (fMeetingMode == MeetingMode.VIDEO ) && gAndroidVersion >= 14)
                fOriginSizeBtn.setImageResource(R.drawable.ic_action_undo_64_green);
            else
                fOriginSizeBtn.setImageResource(R.drawable.ic_action_undo_64_gray);

			fOriginSizeBtn.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            if(fThreadView != null) fThreadView.reOrigin();
					else if(fThreadImage != null) fThreadImage.reOrigin();
					else if(fThreadVideo != null) {

					} else if(fThreadVideoNew != null) {
						fThreadVideoNew.rotate();
					} else if(fThreadDroneDJI != null) {
                        fThreadDroneDJI.rotate();
                    }
		        }
		    });
		}

        if(fCloseBtn != null && fCloseBtn.getVisibility() == View.VISIBLE) {
            fCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doStopPanelAndNotify();
                }
            });
        }
	}
	
	public void setButtonPosition() {
        if(fOriginSizeBtn != null) fOriginSizeBtn.setY(getCaptionBarHeightNormal() + dp2pixel(20));
        if(fScrollModeBtn != null) fScrollModeBtn.setY(getCaptionBarHeightNormal() + dp2pixel(20));

        if(fCloseBtn != null) {
            if (isLandscape(gTopActivity)) {
                fCloseBtn.setX(dp2pixel(20));
                fCloseBtn.setY(fScreenHeight - fCloseBtn.getHeight() - dp2pixel(20));
            } else {
                fCloseBtn.setX(fScreenWidth - fCloseBtn.getWidth() - 20);
                fCloseBtn.setY(getCaptionBarHeightNormal() + dp2pixel(20));
            }
        }

        if(fOriginSizeBtn != null) fOriginSizeBtn.bringToFront();
        if(fScrollModeBtn != null) fScrollModeBtn.bringToFront();
        if(fCloseBtn != null) fCloseBtn.bringToFront();
	}

	private void hideMediaContoller(){
		MediaController oMediaController = null;
        if(fThreadVideo != null && fThreadVideo.fMediaController != null) {
            oMediaController = fThreadVideo.fMediaController;
        } else if(fThreadVideoNew != null && fThreadVideoNew.fMediaController != null) {
			oMediaController = fThreadVideoNew.fMediaController;
		}

		if (oMediaController != null) {
		    if( oMediaController.isShowing() ) oMediaController.hide();
        }
	}

    private void toggleMediaController(){
        MediaController oMediaController = null;
        if(fThreadVideo != null && fThreadVideo.fMediaController != null) {
            oMediaController = fThreadVideo.fMediaController;
        } else if(fThreadVideoNew != null && fThreadVideoNew.fMediaController != null) {
            oMediaController = fThreadVideoNew.fMediaController;
        }

        if (oMediaController != null && !ebsIn("ICON", fType) && fIsCaptionBar)
        {
            if( oMediaController.isShowing() ) oMediaController.hide();
            else oMediaController.show(5000); //ms
        }
    }

    public void setScrollButton(boolean xEnable){
		gContollerScrollMode = xEnable;
		if (fScrollModeBtn != null) {
			if( gContollerScrollMode ) {
				if( fThreadImage != null) {
                    fScrollModeBtn.setImageResource(R.drawable.ic_action_exchange_64_yellow);
                    if(fThreadImage.getSourceFileCount() > 1 )
                        showMessageLong(resString(R.string.touch_and_drag_select_other_image));
                    else
                        showMessageLong(resString(R.string.no_other_image));
                 }
                 else {
                    fScrollModeBtn.setImageResource(R.drawable.ic_action_scrollmode_64_yellow);
                 }
			}
			else {
                if( fThreadImage != null) {
                    fScrollModeBtn.setImageResource(R.drawable.ic_action_exchange_64_green);
                } else {
                    fScrollModeBtn.setImageResource(R.drawable.ic_action_scrollmode_64_green);
                }
			}
		} 
	}

	public void changeParent(ViewGroup xNewParent) {
		fParent = xNewParent; 
	}
	
	// adjust surface's position relative to caption
	private boolean adjustPanelLayout(int surfaceWidth, int surfaceHeight) {
		if(surfaceControl() == null) return false;

		RelativeLayout.LayoutParams surfaceParam = (RelativeLayout.LayoutParams)surfaceControl().getLayoutParams();

		int[] rules = surfaceParam.getRules();

		if(fIsCaptionBar && !isLandscape(gTopActivity) ) {
			if(rules[RelativeLayout.ALIGN_TOP] != 0 ) {
				rules[RelativeLayout.BELOW] = rules[RelativeLayout.ALIGN_TOP];
				rules[RelativeLayout.ALIGN_TOP] = 0;
				return true;
			}
		} else {
			if(rules[RelativeLayout.BELOW] != 0 ) {
				rules[RelativeLayout.ALIGN_TOP] = rules[RelativeLayout.BELOW];
				rules[RelativeLayout.BELOW] = 0;
				return true;
			}
		}

		return false;
	}

	public void stopListener() {
        if(fSurfaceSV != null) {
            mSurfaceEventListener = fSurfaceSV.onSurfaceEventListener;
            fSurfaceSV.onSurfaceEventListener = null;
        }
        else if(fSurfaceVV != null) {
            mSurfaceEventListener = fSurfaceVV.onSurfaceEventListener;
            fSurfaceVV.onSurfaceEventListener = null;
        }
        else if(fSurfaceTV != null) {
            mSurfaceEventListener = fSurfaceTV.onSurfaceEventListener;
            fSurfaceTV.onSurfaceEventListener = null;
        }
        else if(fSurfaceUSBCam != null) {
            mSurfaceEventListener = fSurfaceUSBCam.onSurfaceEventListener;
            fSurfaceUSBCam.onSurfaceEventListener = null;
        }
    }

	public String getNickName() {
		return fNickName;
	}

	public String getNickNameReal() {
		return (fNickName.equals("LEFTPANEL\u0006")) ? DomainList.domainList().nickName() : fNickName;
	}

	/* surface view control code */
	private String checkSurfaceType(MeetingMode xMeetingMode){
		String strSurfaceType = "";
		switch(xMeetingMode) {
			case NONE:
				strSurfaceType = "";
				break;
			case CAMERA: {
				strSurfaceType = "VV";
				break;
			}
			case VIDEO: {
				strSurfaceType = (gAndroidVersion >= 14) ? "TV" : "VV";
				break;
			}
			case IMAGE: {
				strSurfaceType = "SV";
				break;
			}
			case VIEW:
				strSurfaceType = "SV";
				break;
			case DRONECAM_DJI:
				strSurfaceType = "TV";
				break;
            case USBCAM: {
                strSurfaceType = (DomainList.domainList().useUsbCam() )? "UV" : "";
                break;
            }
		}

		return strSurfaceType;
	}

	private View createSurfaceView(ViewGroup xLayout, MeetingMode xMeetingMode) {
		View view = null;
		switch(xMeetingMode) {
			case CAMERA: {
				view = new S_NewSurfaceVV(this);
				view.setTag("VIDEO");
				break;
			}
			case VIDEO: {
				if (gAndroidVersion >= 14) {
					view = new S_NewSurfaceTV(this);
				}else {
					view = new S_NewSurfaceVV(this);
				}
				view.setTag("VIDEO");
				break;
			}
			case IMAGE: {
				view = new S_NewSurfaceSV(this);
				view.setTag("SURFACE");
				break;
			}
			case VIEW: {
				view = new S_NewSurfaceSV(this);
				view.setTag("SURFACE");
				break;
			}
			case DRONECAM_DJI:
				view = new S_NewSurfaceTV(this);
                view.setTag("DRONECAM_DJI");
                break;
            case USBCAM: {
                if( DomainList.domainList().useUsbCam() && fUsbcam_UVC.isConnected()) {
                    if (fUsbcam_UVC.isInitialized()) fUsbcam_UVC.finalView();
                    view = new UVCCameraTextureView(xLayout.getContext());
                    view.setTag("USBCAM");
                    if(fUsbcam_UVC.initialView((Activity) xLayout.getContext(), (UVCCameraTextureView) view)) {
                        fUsbcam_UVC.openCamera(new OnNotify() {
                            @Override
                            public void onNotify(String xMsg) {
                                fUsbcam_UVC.setOnCameraOpen(null);

                                gTopActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        fUsbcam_UVC.startPreview();
                                    }
                                });
                            }
                        });
                    }
                }
                break;
            }
		}

		return view;
	}


	public void restartPreview_usbCam() {
        fUsbcam_UVC.closeCamera(null);
	    fUsbcam_UVC.openCamera(new OnNotify() {
            @Override
            public void onNotify(String xMsg) {
                fUsbcam_UVC.setOnCameraOpen(null);

                gTopActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fUsbcam_UVC.startPreview();
                    }
                });
            }
        });
    }

	public void displayText(String xMsg) {
		if(fOverlayText == null) return;
		fOverlayText.setText(xMsg);
		fOverlayText.bringToFront();
	}
    
	public boolean setThreadStatus(String xStatus) {
		boolean ret = false;

        if((!(fSurfaceType.equals("SV") || fSurfaceType.equals("VV") || fSurfaceType.equals("XV"))
                || fSurfaceHolder != null)
                && ( !fSurfaceType.equals("UV") || fSurfaceUSBCam != null ) ) {
            if (xStatus.equals("NOTHREAD")) {
                fThreadStatus = xStatus;
                stopThreadCamera();
                stopThreadImage();
                stopThreadVideo();
                stopThreadView();
                stopThreadUsbCam();
                stopThreadDroneDJI();
                fDataType = "";
                fComm = null;
            } else {
                fThreadStatus = xStatus;
                fisChangedContent = false;

                ret = true;
                if (fMeetingMode == MeetingMode.IMAGE) {
                    ret = startThreadImage(fSurfaceHolder, fMeetingMode);
                } else if (fMeetingMode == MeetingMode.VIEW) {
                    ret = startThreadView(fSurfaceHolder, fMeetingMode);
                } else if (fMeetingMode == MeetingMode.CAMERA) {
                    ret = startThreadCamera(fSurfaceHolder, fMeetingMode);
                } else if (fMeetingMode == MeetingMode.VIDEO) {
                    ret = startThreadVideo(null, fMeetingMode);
                } else if (DomainList.domainList().useUsbCam() && fMeetingMode == MeetingMode.USBCAM) {
                    ret = startThreadUsbCam(fSurfaceUSBCam.mView, fMeetingMode);
                } else if (fMeetingMode == MeetingMode.DRONECAM_DJI) {
                    ret = startThreadDroneDJI(null, fMeetingMode);
                }

                displayCaption(getResolutionCaption());
            }
        }

		return ret;
	}

	public void stopThreadCamera() {
		// if exist, free ThreadCamera
		if (fThreadCamera != null) {
			fThreadCamera.stopThread(); 
			fThreadCamera = null;

			displayMemory();
		}
	}

	public void stopThreadImage() {
		// if exist, free ThreadImage
		if (fThreadImage != null) {
			fThreadImage.stopThread(); 
			fThreadImage = null;

			displayMemory();
		}
	}

	public void stopThreadVideo() {
		// if exist, free ThreadVideo
		if (fThreadVideo != null) {
			fThreadVideo.stopThread();
			fThreadVideo = null;
        }
        if (fThreadVideoNew != null) {
            fThreadVideoNew.stopThread();
            fThreadVideoNew = null;
        }

        displayMemory();
	}

    public void stopThreadDroneDJI() {
        // if exist, free ThreadDroneDJI
        if (fThreadDroneDJI != null) {
            fThreadDroneDJI.stopThread();
            fThreadDroneDJI = null;
        }

        displayMemory();
    }

	public void stopThreadView() {
		if (fThreadView != null) {
		    saveBackgroundImage();

		    fThreadView.stopThread();
			fThreadView = null;
			displayMemory();
		}
	}

    public void stopThreadUsbCam() {
        if (fThreadUsbCam != null) {
            fThreadUsbCam.stopThread();
            fThreadUsbCam = null;
            displayMemory();
        }
    }

	private boolean startThreadImage(SurfaceHolder xHolder, MeetingMode xMeetingMode) {
		if (fThreadImage != null) {
			stopThreadImage();
		}

		fThreadImage = new S_ThreadImage(this, xHolder);
		fThreadImage.OnScreenMoved = mOnScreenMoved;
		fThreadImage.OnImageSizeChanged = new OnNotify() {

			@Override
			public void onNotify(String xMsg) {
				if(fThreadImage != null) setScreenMaxAuto();
			}
			
		};

		fThreadImage.startThread(gSourceFileList, fSurfaceWidth, fSurfaceHeight, fImageIndex, fResolutionLevel);

		displayMemory();

		return true;
	}
    
	private boolean startThreadView(SurfaceHolder xHolder, MeetingMode xMeetingMode) {
		if (fThreadView != null) {
			displayMemory();
			stopThreadView();
		}

		fThreadView = new S_ThreadView(this, fSurfaceHolder, fType, fSurfaceWidth, fSurfaceHeight);
		fThreadView.OnImageSizeChanged = new OnNotify() {
			@Override
			public void onNotify(String xMsg) {
				if(fThreadView != null) setScreenMaxAuto();
			}
			
		};
		fThreadView.OnScreenMoved = mOnScreenMoved;

		fThreadView.reOrigin(); 
		fThreadView.start(); 

		Bitmap oBitmap = getBackgroundLastImage(getNickNameReal());
		fThreadView.setCurrentBitmap(oBitmap, fScreenWidth, fScreenHeight - getCaptionBarHeight_visible());
		freeBitmap(oBitmap);

		displayMemory();

		return true;
	}

	private boolean startThreadCamera(SurfaceHolder xHolder, MeetingMode xMeetingMode) {
	    boolean ret = false;
		if (fThreadCamera != null) {
			stopThreadCamera();
		}

		ret = startThreadCamera_internal(xHolder, xMeetingMode);

		return ret;
	}

	private boolean startThreadCamera_internal(SurfaceHolder xHolder, MeetingMode xMeetingMode) {
		fThreadCamera = new S_ThreadCamera(this);
		fThreadCamera.setDaemon(true);
		fThreadCamera.OnImageSizeChanged = new OnNotify() {
			@Override
			public void onNotify(String xMsg) {
				if(fThreadCamera != null) setScreenMaxAuto();
			}
		};

		fThreadCamera.OnTouchLong = new OnTouchLong() {
			@Override
			public void onNotify(int xWidth, int xHeight, int xPos, int yPos) {
				if(OnLongClick != null) OnLongClick.onNotify(getNickNameReal());
			}
		};

		fThreadCamera.OnScreenCaptureOK = new OnNotify() {
			@Override
			public void onNotify(String xMsg) {
				if(gPanelHandler != null) postMessage(gPanelHandler, 137, xMsg);
			}
		};

		fThreadCamera.start();

		xHolder.setKeepScreenOn(true);

		boolean bResult = fThreadCamera.startThread(xHolder, fResolutionLevel, getCameraHeader());

		if(bResult == false) stopThreadCamera();

		displayMemory();

		return bResult;
	}

	private boolean startThreadVideo(SurfaceHolder xHolder, MeetingMode xMeetingMode) {
        if (fSurfaceType == "VV") {
            if (fThreadVideo != null) {
                stopThreadVideo();
            }

            fThreadVideo = new S_ThreadVideo(this, gSourceFileList);
            fThreadVideo.OnImageSizeChanged = new OnNotify() {

                @Override
                public void onNotify(String xMsg) {
                    if (fThreadVideo != null) setScreenMaxAuto();
                }
            };

            fThreadVideo.startVideo(fSurfaceVV, fResolutionLevel);
        }else if (fSurfaceType == "TV") {
            if (fThreadVideoNew != null) {
                stopThreadVideo();
            }

            fThreadVideoNew = new S_ThreadVideoNew(this, gSourceFileList);
            fThreadVideoNew.OnImageSizeChanged = new OnNotify() {

                @Override
                public void onNotify(String xMsg) {
                    if (fThreadVideoNew != null) setScreenMaxAuto();
                }
            };

            fThreadVideoNew.startVideo(fSurfaceTV, fResolutionLevel);
        }else if (fSurfaceType == "XV") {

        }
		
		displayMemory();

		return true;
	}

    private boolean startThreadDroneDJI(SurfaceHolder xHolder, MeetingMode xMeetingMode) {
        if (fThreadDroneDJI != null) {
            stopThreadDroneDJI();
        }

        fThreadDroneDJI = new S_ThreadDroneDJI(this);
        fThreadDroneDJI.OnImageSizeChanged = new OnNotify() {

            @Override
            public void onNotify(String xMsg) {
                if (fThreadDroneDJI != null) setScreenMaxAuto();
            }
        };

        fThreadDroneDJI.startBroadcast(fSurfaceTV, fResolutionLevel);

        displayMemory();

        return true;
    }

    // USBCam
    private boolean startThreadUsbCam(UVCCameraTextureView view, MeetingMode xMeetingMode) {
        boolean ret = false;
	    if( DomainList.domainList().useUsbCam() && fUsbcam_UVC != null && view != null && fSurfaceUSBCam != null && fSurfaceUSBCam.mView != null ) {
            if (fThreadUsbCam != null) {
                stopThreadUsbCam();
            }

            fThreadUsbCam = new S_ThreadUsbCam(this);
            fThreadUsbCam.setDaemon(true);
            fThreadUsbCam.OnImageSizeChanged = new OnNotify() {
                @Override
                public void onNotify(String xMsg) {
                    if (fThreadUsbCam != null) setScreenMaxAuto();
                }
            };

            fThreadUsbCam.OnTouchLong = new OnTouchLong() {
                @Override
                public void onNotify(int xWidth, int xHeight, int xPos, int yPos) {
                    if (OnLongClick != null) OnLongClick.onNotify(getNickNameReal());
                }
            };

            fThreadUsbCam.OnScreenCaptureOK = new OnNotify() {
                @Override
                public void onNotify(String xMsg) {
                    if (gPanelHandler != null) postMessage(gPanelHandler, 137, xMsg);
                }
            };

            fThreadUsbCam.start();

            ret = fThreadUsbCam.startThread( fResolutionLevel, getCameraHeader() );
            if (ret == false) {
                stopThreadUsbCam();
            }

            displayMemory();
        }

		return ret;
	}
	
	public String getDevice() {
		return fDevice;
	}

	private String getCameraHeader() {
		String xHeader;
		
		if(fisFaceSending) xHeader = "@";
		else xHeader = "*";
		
		return xHeader;
		
	}

    public int getCurrentCameraID() {
        return ( fThreadCamera != null) ? fThreadCamera.getCurrentCameraID() : ((DomainList.domainList().useUsbCam() && fThreadUsbCam != null) ? 2 : -1);
    }

    // set caption and resolution description on captionbar
    public void displayCaption(String xMsg){
        if(panelWithCaption == null) return;

        TextView oCaption = (TextView)panelWithCaption.findViewById(R.id.c_caption);
        if(oCaption != null) {
            if(xMsg.isEmpty()) oCaption.setText( getNickNameReal());
            else oCaption.setText( getNickNameReal() + "(" + xMsg + ")" );
        }
    }

    public String getResolutionCaption() {
        int camID = -1;

        if(fThreadCamera != null) camID = fThreadCamera.getCurrentCameraID();
        else if(fThreadImage != null) camID = 0;
        else if(fThreadVideo != null) camID = 0;
        else if(fThreadVideoNew != null) camID = 0;
        else if(DomainList.domainList().useUsbCam() && fThreadUsbCam != null) camID = 2;
        else if(fThreadDroneDJI != null) camID = 0;

        return (camID >= 0) ? gCameraUtil.getResolution(camID) : "";
    }

	public void resetResolution(String xResolutionLevel) {
 		if(!xResolutionLevel.isEmpty()) fResolutionLevel = xResolutionLevel;

		int camID = -1;

		if(fThreadCamera != null) camID = fThreadCamera.openCameraWithResolution(xResolutionLevel, getCameraHeader());
		else if(fThreadImage != null) camID = fThreadImage.resetResolution(xResolutionLevel);
		else if(fThreadVideo != null) camID = fThreadVideo.resetResolution(xResolutionLevel);
        else if(fThreadVideoNew != null) camID = fThreadVideoNew.resetResolution(xResolutionLevel);
        else if(DomainList.domainList().useUsbCam() && fThreadUsbCam != null) camID = fThreadUsbCam.openCameraWithResolution( xResolutionLevel, getCameraHeader() );
        else if(fThreadDroneDJI != null) camID = fThreadDroneDJI.resetResolution(xResolutionLevel);

        if(camID >= 0) displayCaption( gCameraUtil.getResolution(camID) );
	}

	public void resetCameraFlash(boolean xOnOff) {
		if (fThreadCamera != null) fThreadCamera.resetFlash(xOnOff);
	}

	public void rotateImage(){
		if (fThreadImage != null) {
			fThreadImage.doRotate();
		}
	}

	public void resetWhiteboard() {
		if (fThreadImage != null) {
			setButtonVisible();
			fThreadImage.doResetImage();
		}
	}

	public void videoSound(){
        if (fThreadVideo != null) {
			fThreadVideo.doVideoSoundChange();
		} else if (fThreadVideoNew != null) {
            fThreadVideoNew.doVideoSoundChange();
        }
	}

	public void setWindowButton(boolean xVisible) {
		if(fWinMaxMinButton != null) {
			if(xVisible) fWinMaxMinButton.setVisibility(View.VISIBLE);
			else fWinMaxMinButton.setVisibility(View.INVISIBLE);
		}
	}

	OnNotify mOnScreenMoved = new OnNotify() {
		boolean is64green = true;

		@Override
		public void onNotify(String xMsg) {
			if(fOriginSizeBtn != null) {
				gTopActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (xMsg.equals("Origin")) {
							fOriginSizeBtn.setImageResource(R.drawable.ic_action_undo_64_gray);
							is64green = true;
						} else {
							fOriginSizeBtn.setImageResource(R.drawable.ic_action_undo_64_yellow);
							is64green = false;
						}
					}
				});
			}
		}
	};

	public void setOnAir(boolean xIsOnAir) {
	    if(panelWithCaption == null) return;

		// set frameImage
        if(!xIsOnAir) {
			if(fAnimation != null) {
                fAnimation.clear();
                fAnimation = null;
            }
            fisOnAir = false;
		}
        else { 
            if(fAnimation != null) {
                fAnimation.OnDrawingNeeded = onSmallAnimationDraw;
                fAnimation.OnAnimationEnd = onSmallAnimationEnd;
                if(!fisOnAir) fAnimation.reStart();
                fisOnAir = true;
				hideFaceMessage();
			} else {
                fisOnAir = true;
				hideFaceMessage();
				ImageView oOnAir = (ImageView)panelWithCaption.findViewById(R.id.c_onair);
				if(oOnAir != null) {
					fAnimation = new uAnimation();
					fAnimation.OnDrawingNeeded = onSmallAnimationDraw;
					fAnimation.OnAnimationEnd = onSmallAnimationEnd;
					fAnimation.start( 700, -1);
				}
			}
		}
	}
	
	private OnNotifyObject onSmallAnimationDraw = new OnNotifyObject() {
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		@Override
		public void onNotify(Object xObj) {
			ImageView oOnAir = (ImageView)panelWithCaption.findViewById(R.id.c_onair);
			if(oOnAir != null) {
				oOnAir.bringToFront();
				Integer nFlag = (Integer) xObj;
				if(nFlag % 2 == 0) oOnAir.setImageResource(Color.TRANSPARENT);
				else oOnAir.setImageResource(R.drawable.ic_iseeusee_onair_red_48);
			}
		}
	};

	private OnNotifyObject onSmallAnimationEnd = new OnNotifyObject() {
		@Override
		public void onNotify(Object xObj) {
			ImageView oOnAir = (ImageView)panelWithCaption.findViewById(R.id.c_onair);
			if(oOnAir != null) {
				oOnAir.setImageResource(Color.TRANSPARENT);
				if(fAnimation != null) fAnimation.clear();
				fAnimation = null;
			}
		}
	};

    public void setBackgroudAnimationOnSurface(int xId) {
        fDataType = "";
        if(fAnimation != null) {
            if(!fAnimation.isOnAnimation()){
                fAnimation.OnDrawingNeeded = onLargeAnimationDraw;
                fAnimation.OnAnimationEnd = onLargeAnimationEnd;
                fAnimation.reStart();
            }
        }
        else {
            SurfaceHolder mHolder = null;
            if(fSurfaceSV != null) mHolder = fSurfaceSV.getHolder();
            else if(fSurfaceVV != null) mHolder = fSurfaceVV.getHolder();
            else return;

            fAnimationBitmap = BitmapFactory.decodeResource(gTopActivity.getResources(), xId);
            if (fAnimationBitmap != null){
                fAnimation = new uAnimation();
                fAnimation.OnDrawingNeeded = onLargeAnimationDraw;
                fAnimation.OnAnimationEnd = onLargeAnimationEnd;
                fAnimation.start( 700, -1);
            }
        }
    }

    private OnNotifyObject onLargeAnimationDraw = new OnNotifyObject() {
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        @Override
        public void onNotify(Object xObj) {
            SurfaceHolder mHolder = null;
            if(fSurfaceSV != null) mHolder = fSurfaceSV.getHolder();
            else if(fSurfaceVV != null) mHolder = fSurfaceVV.getHolder();
            else return;

            Integer nFlag = (Integer) xObj;
            if(nFlag % 2 == 0) mPaint.setAlpha(0);
            else mPaint.setAlpha(255);

            draw(mHolder, fAnimationBitmap, mPaint);
        }
    };

    private OnNotifyObject onLargeAnimationEnd = new OnNotifyObject() {
        @Override
        public void onNotify(Object xObj) {
            if(fAnimationBitmap != null) fAnimationBitmap.recycle();
            fAnimationBitmap = null;
            if(fAnimation != null) fAnimation.clear();
            fAnimation = null;
        }
    };

	public boolean drawBackgroudLastImageOnSurface() {
		Bitmap xBitmap = getBackgroundLastImage(getNickNameReal());

        if(xBitmap != null) {
            try {
                if(fIsFitScreen == true) {
                    if (fSurfaceSV == null) return false;

                    final SurfaceHolder xHolder = fSurfaceSV.getHolder();
                    synchronized (xHolder) {
                        try {
                            final Canvas oCanvas = xHolder.lockCanvas();
                            if (oCanvas == null) return false;
                            try {
                                    oCanvas.drawBitmap(xBitmap, null, new Rect(0, 0, fScreenWidth, fScreenHeight), null);
                            } catch (Exception ignore) {

                            } finally {
                                xHolder.unlockCanvasAndPost(oCanvas);
                                fDataType = "?";
                            }
                        } catch (Exception ignore) {

                        }
                    }
                }
                if(fThreadView != null) fThreadView.setCurrentBitmap(xBitmap, fScreenWidth, fScreenHeight - getCaptionBarHeight_visible());
                return true;
            } finally {
                freeBitmap(xBitmap);
            }
        }

        return false;
	}

	public void drawBackgroudImageOnSurface(int xId) {
		SurfaceHolder mHolder = null;
		if(fSurfaceSV != null) mHolder = fSurfaceSV.getHolder();
        else if(fSurfaceVV != null) mHolder = fSurfaceVV.getHolder();
		else return;

        Bitmap xBitmap = BitmapFactory.decodeResource(gTopActivity.getResources(), xId);
        if (xBitmap != null){
			try {
				draw(mHolder, xBitmap, null);
				if(!fisOnAir) showFaceMessage();
			}finally {
				xBitmap.recycle();
			}
        }
    }

	private void draw(SurfaceHolder mHolder, Bitmap xBitmap, Paint mPaint) {
		synchronized(mHolder){
			try {
				final Canvas mCanvas = mHolder.lockCanvas();
				if (mCanvas != null) {

					try {
						mCanvas.drawColor(Color.BLACK);
						Rect oRect = new Rect(0, 0, fScreenWidth / 2, fScreenWidth / 2);
						oRect = setRectCenter(oRect, fScreenWidth, fScreenHeight);
						mCanvas.drawBitmap(xBitmap, null, oRect, mPaint);
					} catch (Exception ignore) {

					} finally {
						mHolder.unlockCanvasAndPost(mCanvas);
					}
				}
            } catch (Exception ignore) {
            	showMessage(resString(R.string.canvas_invalid) + trimNull(ignore.getMessage()));
            } 
        }   
	}
	
	public void screenOnOff() {
		if (fThreadView != null) {
			if( gScreenOn ) {
                if(DomainList.domainList().domainConn() != null)DomainList.domainList().domainConn().sendSCServer("INITSCREEN" + S_Constant.y01 + "*" + DomainList.domainList().domain() + "\u0006" +  gCurRoomId + S_Constant.x01 + gCurRoomPassword + S_Constant.x01 + getNickNameReal());
            }
            else {
                gInitScreenReceivedList.remove(getNickNameReal());
                fThreadView.drawImageOnScreen(R.drawable.screenoff);
			}
		}

		if (fThreadCamera != null) {
			if( gScreenOn ) startCameraDevice();
			else stopCameraDevice();
		}

		if (DomainList.domainList().useUsbCam() && fThreadUsbCam != null) {
			if( gScreenOn ) startUsbCameraDevice();
			else stopUsbCameraDevice();
		}
	}

	public boolean isNeedTCP(){
        return S_Define.isNeedTCP(fMeetingMode);
	}
	
    public boolean isTCPSending() {
        if(fMeetingMode == S_Define.MeetingMode.VIEW || fComm == null) return false;

        return fComm.isTCPActive();
    }

	public boolean isIConMode() {
		return fType.equals("ICON");
	}

	public boolean isOnline() {
		return (fComm != null);
	}

	public boolean isSecondPanel() {
		return fisSecondPanel;
	}

	public void fullScreenToggle() {
	}

    public void doStopPanelAndNotify(){
        if(!fNickName.isEmpty()) postMessage(gPanelHandler, 530, fSurfaceType + "\u0006" + fNickName);
    }

	/* camera control */
	public void startCameraDevice(){
		if (fThreadCamera != null) {
			gOnOpeningCamera = true;
			fThreadCamera.openCamera(fSurfaceHolder, getCameraHeader());
			displayMemory();
		}
	}

	public void stopCameraDevice(){
		if (fThreadCamera != null) {
			fThreadCamera.closeCamera();
			displayMemory();
		}
	}

    public void startUsbCameraDevice(){
		if (DomainList.domainList().useUsbCam() && fThreadUsbCam != null) {
			gOnOpeningCamera = true;
			fThreadUsbCam.openCamera("*");
			displayMemory();
		}
	}

	public void stopUsbCameraDevice(){
		if (DomainList.domainList().useUsbCam() && fThreadUsbCam != null) {
			fThreadUsbCam.closeCamera();
			displayMemory();
		}
	}

	public void changeOrientation(int xOrientation) {
		if (fThreadCamera != null) {	
			fThreadCamera.setCameraDisplayOrientation();
		}
	}
	
	public void saveCurrent(){
        if (fThreadVideo != null) {
			fThreadVideo.saveCurrent();
		} else if (fThreadVideoNew != null) {
            fThreadVideoNew.saveCurrent();
        }
	}

	public void saveBackgroundImage() {
	    if( !fisChangedContent || !fDataType.equals("?") || fThreadView == null ) return;        // if no change, not save

        if( gInitScreen != null ){
            BitMapInfo oInfo = new BitMapInfo("");
            byte[] oBArray = parseImageData(gInitScreen, oInfo);
            setBackgroundLastImage(getNickNameReal(), oBArray);
        }
        else {
            Bitmap oBitmap = fThreadView.getCurrentBitmap();
            if( oBitmap != null) {
                setBackgroundLastImage(getNickNameReal(), oBitmap);
            }
        }
    }

	public boolean receiveSSData(String xNickName, byte[] xBuffer, BitMapInfo xBitmapInfo) {
		boolean bResult = true;
		fDataType = xBitmapInfo.xType;
        if(fThreadView != null) {
            fThreadView.putData(xBuffer, xBitmapInfo);
            if(fDataType.equals("?") ) fisChangedContent = true;
        }
        else bResult = false;

		return bResult;
	}

	public void receiveSCData(String xBuffer) {
	    if(fThreadView != null) {
        }
    }

    public void receiveSCMouseData() {
        if(fThreadView != null) {
            fThreadView.drawBitmapAndMouse(gMouseX, gMouseY);
        }
    }

	public void assignCOMM(S_NewConnectionManager xComm) {
		fComm = xComm;

		if (fThreadCamera != null) {
			fThreadCamera.assignCOMM(xComm);
		} else if (fThreadVideo != null) {
			fThreadVideo.assignCOMM(xComm);
        } else if (fThreadVideoNew != null) {
            fThreadVideoNew.assignCOMM(xComm);
        } else if (fThreadImage != null) {
			fThreadImage.assignCOMM(xComm);			
		} else if (fThreadView != null) {
			fThreadView.assignCOMM(xComm);
        } else if (DomainList.domainList().useUsbCam() && fThreadUsbCam != null) {
			fThreadUsbCam.assignCOMM(xComm);
		} else if (fThreadDroneDJI != null) {
            fThreadDroneDJI.assignCOMM(xComm);
        } else return;

	    if( isNeedTCP() && DomainList.domainList().domainConn().isTCPConnected() ) { // server connection Check
            if(!DomainList.domainList().domainConn().isTCPActive()) {
                if(fisFaceSending) DomainList.domainList().domainConn().activateTCP(true, 5.0f);
                else DomainList.domainList().domainConn().activateTCP(true, gBroadcast_FPS_Data );
            }else {
                if(fisFaceSending) DomainList.domainList().domainConn().setTCPFPS( gBroadcast_FPS_FACE );
                else DomainList.domainList().domainConn().setTCPFPS(gBroadcast_FPS_Data );
            }
        }

	}

	public void setVisible(boolean xVisible) {
		if (xVisible) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.INVISIBLE);
		}
	}

	public boolean getFitScreen() {
		return fIsFitScreen;
	}
	public boolean getIsCaptionBar() {
		return fIsCaptionBar;
	}


	public MeetingMode getMeetiingMode() {
		return fMeetingMode;
	}	
	
	public String getType() {
		return fOrgType;
	}

	public String getDataType() {
		return fDataType;
	}

	public String getThreadStatus() {
		return fThreadStatus;
	}

	public boolean getOnAir() {
		return fisOnAir;
	}

	public int getCaptionBarHeight(){
		return fCaptionBar.getLayoutParams().height;
	}

	private int getCaptionBarHeightNormal() {
        return Math.max((int)(getTitleBarHeight(gTopActivity) * 0.8), dp2pixel(30));
	}

    private int getCaptionBarHeight_visible() {
            View oSurface = surfaceControl();
            if(oSurface == null) return 0;
            RelativeLayout.LayoutParams surfaceParam = (RelativeLayout.LayoutParams)((RelativeLayout.LayoutParams)oSurface.getLayoutParams());
            int[] rules = surfaceParam.getRules();
            int nCaptionBarHeight = 0;
            if( rules[RelativeLayout.BELOW] != 0 ) {
                nCaptionBarHeight = fCaptionBar.getHeight();
                if(nCaptionBarHeight <= 0) nCaptionBarHeight =  fCaptionBar.getLayoutParams().height;
            }
            return nCaptionBarHeight;
	}

    private Point getPanelWithCaptionSize() {
        int xWidth = panelWithCaption.getWidth();
        int xHeight = panelWithCaption.getHeight();
        if(xWidth <= 0) {
            xWidth = panelWithCaption.getLayoutParams().width;
            xHeight = panelWithCaption.getLayoutParams().height;
        }

        return new Point(xWidth, xHeight);
    }

    public ViewGroup getParentControl() {
		return fParent;
	}
	
	public View surfaceControl() {
        if(fSurfaceSV != null) return fSurfaceSV;
			else if(fSurfaceVV != null) return fSurfaceVV;
			else if(fSurfaceTV != null) return fSurfaceTV;
            else if(fSurfaceUSBCam != null) return fSurfaceUSBCam.mView;
            return null;
	}
	
	public String getSurfaceType(){
		return fSurfaceType;
	}
	
	public int getImageFileCount() {
		int ret = 0;
		if(fMeetingMode == MeetingMode.IMAGE && fThreadImage != null) {
			ret = fThreadImage.getSourceFileCount();
		}
		return ret;
	}


	public void setFitScreen(boolean xIsFitScreen) {
        setScreenMax(xIsFitScreen, fScreenWidth + fScreenMargin * 2, fScreenHeight + fScreenMargin * 2);
	}

	public void setCaptionBar(boolean xIsCaption) {
		fIsCaptionBar = xIsCaption;
		if(fIsCaptionBar) fCaptionBar.getLayoutParams().height = getCaptionBarHeightNormal();
		else fCaptionBar.getLayoutParams().height = 0;
		setFitScreen(fIsFitScreen);
	}

	public void setSize(int xWidth, int xHeight) {
		fScreenWidth = xWidth - fScreenMargin * 2;
		fScreenHeight = xHeight - fScreenMargin * 2;
        if(xWidth > 0) getLayoutParams().width = xWidth;
        if(xHeight > 0) getLayoutParams().height = xHeight;
	}

	public void setController(boolean xIsController) {
		ImageView oContoller = (ImageView)panelWithCaption.findViewById(R.id.c_control);
		if(oContoller != null) {
			oContoller.setImageResource(R.drawable.ic_member_controler_48_green);
			if(xIsController) oContoller.setVisibility(View.VISIBLE);
			else oContoller.setVisibility(View.INVISIBLE);
		}
	}

	public void setHeadset(String xHeadset) { // "HEADSET" or "FREESET"
		ImageView oHeadset = (ImageView)panelWithCaption.findViewById(R.id.c_headset);
		if(oHeadset != null) {
            if(xHeadset.equals("HEADSET")) {
                oHeadset.setImageResource(R.drawable.ic_member_headset_48_green);
                oHeadset.setVisibility(View.VISIBLE);
            }
            else if(xHeadset.equals("FREESET")) {
                oHeadset.setImageResource(R.drawable.ic_action_freeset_48);
                oHeadset.setVisibility(View.VISIBLE);
			} else {
                oHeadset.setImageResource(R.drawable.ic_member_headset_48_green);
                oHeadset.setVisibility(View.INVISIBLE);
            }
		}
	}

    public void setDevice(String xDevice) {
        ImageView oDevice = (ImageView)panelWithCaption.findViewById(R.id.c_device);
        if(oDevice != null) {
        	int nDevId = -1;

            fDevice = xDevice;

        	if(ebsIn(".", xDevice)) xDevice = leftOf(xDevice, ".");

        	if (xDevice.equals("WEB"))
        		nDevId = R.drawable.ic_dev_web;
        	else if (xDevice.equals("WIN"))
        		nDevId = R.drawable.ic_dev_agent;
        	else if (xDevice.equals("AND"))
        		nDevId = R.drawable.ic_dev_android;
        	else if (xDevice.equals("IOS"))
                nDevId = -1;

        	if( nDevId != -1  ) {
            	oDevice.setImageResource(nDevId);
                oDevice.setVisibility(View.VISIBLE);
            } else {
            	oDevice.setImageResource(R.drawable.ic_dev_agent);
                oDevice.setVisibility(View.INVISIBLE);
            }
        }
    }

	public void setOwner(boolean xIsOwner) {
        if(xIsOwner) fNickNameText.setTextColor(Color.YELLOW);
        else fNickNameText.setTextColor(Color.WHITE);
        fNickNameText.invalidate();
	}

	public void setSecondPanel(boolean xIsSecond) {
		fisSecondPanel = xIsSecond;
		if(xIsSecond) {
			fIsCaptionBar = false;
			fCaptionBar.getLayoutParams().height = 0;
			fScreenMargin = 15;
			fWrapperControl.setBackgroundColor(Color.WHITE);
		} else {
			fIsCaptionBar = true;
			fCaptionBar.getLayoutParams().height = getCaptionBarHeightNormal();
			fScreenMargin = 0;
			fWrapperControl.setBackgroundColor(Color.BLACK);
		}
        LayoutParams oParam = (LayoutParams)fWrapperControl.getLayoutParams();
        oParam.setMargins(fScreenMargin, fScreenMargin, fScreenMargin, fScreenMargin);

		setButtonVisible();
		setFitScreen(fIsFitScreen);
	}

	private void setButtonVisible() {
		if(fWinMaxMinButton != null) fWinMaxMinButton.setVisibility(View.INVISIBLE);
		if(fScrollModeBtn != null) fScrollModeBtn.setVisibility(View.INVISIBLE);
		if(fOriginSizeBtn != null) fOriginSizeBtn.setVisibility(View.INVISIBLE);
        if(fCloseBtn != null) fCloseBtn.setVisibility(View.INVISIBLE);

		if(!fisSecondPanel) {
			if(!(gImageWhiteBoardMode && fMeetingMode == MeetingMode.IMAGE)) { //Exclude whiteboard mode
				if (fSurfaceType.equals("SV") && (fMeetingMode == MeetingMode.VIEW || fMeetingMode == MeetingMode.IMAGE)) {
					if(fScrollModeBtn != null ) fScrollModeBtn.setVisibility(View.VISIBLE);
					if(fOriginSizeBtn != null ) fOriginSizeBtn.setVisibility(View.VISIBLE);
				}

				if (fMeetingMode == MeetingMode.VIDEO ) {
					if(fScrollModeBtn != null ) fScrollModeBtn.setVisibility(View.VISIBLE);
					if(fOriginSizeBtn != null ) fOriginSizeBtn.setVisibility(View.VISIBLE);
				}

                if(fCloseBtn != null) fCloseBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setScreenMaxAuto() {
		setContentSize();
	}

	public void setScreenMax(int xScreenWidth, int xScreenHeight) {
		setScreenMax(fIsFitScreen, xScreenWidth, xScreenHeight);
	}

	public void setScreenMax(boolean xIsFitScreen, int xScreenWidth, int xScreenHeight) {
		if(xIsFitScreen != fIsFitScreen) {
			fIsFitScreen = xIsFitScreen;
			if(fThreadView != null) fThreadView.bossSizeChanged();
		}
		
		fIsFitScreen = xIsFitScreen;
		
		if(xScreenWidth != -1) fScreenWidth = xScreenWidth - fScreenMargin * 2;
		if(xScreenHeight != -1) fScreenHeight = xScreenHeight - fScreenMargin * 2;
		
		setContentSize(); 
	}

	private void setContentSize() {
	    if (surfaceControl() != null) {
			RelativeLayout.LayoutParams oParam = (RelativeLayout.LayoutParams) surfaceControl().getLayoutParams();

			int contentW = fScreenWidth;
			int contentH = fScreenHeight;

            if( fMeetingMode == MeetingMode.CAMERA){
				if ( fThreadCamera != null) {
					contentW = fThreadCamera.getImageSize().x;
					contentH = fThreadCamera.getImageSize().y;
				}
			}else if(fMeetingMode==MeetingMode.IMAGE){
				if ( fThreadImage != null) {
					contentW = fThreadImage.getImageSize().x;
					contentH = fThreadImage.getImageSize().y;
				}
			}else if( fMeetingMode==MeetingMode.VIDEO){
				if ( fThreadVideo != null) {
					contentW = fThreadVideo.getImageSize().x;
					contentH = fThreadVideo.getImageSize().y;
				}else if ( fThreadVideoNew != null) {
                    contentW = fThreadVideoNew.getImageSize().x;
                    contentH = fThreadVideoNew.getImageSize().y;
                }
			}else if(fMeetingMode==MeetingMode.VIEW){
				if ( fThreadView != null) {
					contentW = fThreadView.getImageSize().x;
					contentH = fThreadView.getImageSize().y;
				}
			}else if(DomainList.domainList().useUsbCam() && fMeetingMode==MeetingMode.USBCAM){
                if ( fThreadUsbCam != null) {
                    contentW = fThreadUsbCam.getImageSize().x;
                    contentH = fThreadUsbCam.getImageSize().y;
                }
            }else if(fMeetingMode==MeetingMode.DRONECAM_DJI){
                if ( fThreadDroneDJI != null) {
                    contentW = fThreadDroneDJI.getImageSize().x;
                    contentH = fThreadDroneDJI.getImageSize().y;
                }
            }

			if( contentH == 0 || contentW == 0 || contentH == 1 || contentW == 1) return; //not ready size
	
			if( fScreenHeight == -1 && fScreenWidth != -1) fScreenHeight =  fScreenWidth * contentH / contentW;
			if( fScreenWidth == -1 && fScreenHeight != -1) fScreenWidth = fScreenHeight * contentW / contentH;

            if(fIsFitScreen) { // fit for full panel
                oParam.setMargins(0, 0, 0, 0);
				oParam.width = fScreenWidth;
				oParam.height = fScreenHeight;
			} else {
                if(!fisSecondPanel) {
                    Point oPoint = getPanelWithCaptionSize();
                    adjustPanelLayout(oPoint.x, oPoint.y);
                }

				int nCaptionBarHeight = 0;
				if(fIsCaptionBar) nCaptionBarHeight = getCaptionBarHeight_visible();
                Point oBox = getNormalBox(contentW, contentH, fScreenWidth, fScreenHeight - nCaptionBarHeight);

				if ( oBox.x != fScreenWidth ) {
				    int nLeftMargin = 0;
					if(fMeetingMode != MeetingMode.IMAGE  && fMeetingMode != MeetingMode.VIEW ){
						nLeftMargin = (fScreenWidth - oBox.x) / 2;
					}

				    if(isLandscape(gTopActivity)) {
                        oParam.leftMargin = nLeftMargin;
                        oParam.topMargin = 0;
                        oParam.rightMargin = nLeftMargin;
                        oParam.bottomMargin = 0;
                    } else {
                        oParam.leftMargin = nLeftMargin;
                        oParam.topMargin = 0;
                        oParam.rightMargin = nLeftMargin;
                        oParam.bottomMargin = 0;
                    }

				} else {
					int nTopMargin = 0;
					int nBottomMargin = 0;
					if(fMeetingMode != MeetingMode.IMAGE && fMeetingMode != MeetingMode.VIEW) {
                        nTopMargin = (fScreenHeight - nCaptionBarHeight - oBox.y) / 2;
                        nBottomMargin = nTopMargin;
                    }

                    if(isLandscape(gTopActivity)) {
                        oParam.leftMargin = 0;
                        oParam.topMargin = nTopMargin;
                        oParam.rightMargin = 0;
                        oParam.bottomMargin = nBottomMargin;
                    }else {    
                        oParam.leftMargin = 0;
                        oParam.topMargin = nTopMargin;
                        oParam.rightMargin = 0;
                        oParam.bottomMargin = nBottomMargin;
                    }
                }

				if(!ebsIn("ICON", fType) && fMeetingMode != MeetingMode.VIDEO) { //not move DOWN
                    oParam.bottomMargin += oParam.topMargin;
                    oParam.topMargin = 0;
                }
            }

            gTopActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (panelWithCaption != null) panelWithCaption.requestLayout();  // needed for the surface to be laid out properly
                    if(gPanelHandler != null) gPanelHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (OnSurfaceSizeChanged != null)
                                OnSurfaceSizeChanged.onNotify(panelWithCaption.getLayoutParams());
                            setButtonPosition();
                        }
                    });
                }
            });
		}
	}

    private OnSurfaceEventListener fOnSurfaceEventListener = new OnSurfaceEventListener() {

        @Override
        public void onCreated(Object sender) {
            if(fSurfaceType.equals("SV") && fSurfaceSV == null) return;
            if(fSurfaceType.equals("VV") && fSurfaceVV == null) return;
            if(fSurfaceType.equals("TV") && fSurfaceTV == null) return;
            if(fSurfaceType.equals("XV") && fSurfaceSV == null) return;
            if(fSurfaceType.equals("UV") && fSurfaceUSBCam == null) return;

            if (sender instanceof SurfaceHolder ) {
                fSurfaceHolder = (SurfaceHolder) sender;
                fSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }

            else if(sender instanceof UVCCameraTextureView){ // the preview asked for when the camera opened found no texture yet
                fUsbcam_UVC.startPreview();
			}
            else if(sender instanceof android.os.Handler) { // Handler
                mUVCHandler = (Handler) sender;
            }
            else if(sender == null) {
                return;
            }

            fisValidSurface = true;
            // mHandler resets the threads and notifies OnSurfaceCreated
            postMessage(mHandler, 405, "");
        }

        @Override
        public void onChanged(Object sender, int format, int width, int height) {
            fSurfaceWidth = width;
            fSurfaceHeight = height;

            if(fSurfaceType.equals("SV") && fSurfaceSV == null) return;
            if(fSurfaceType.equals("VV") && fSurfaceVV == null) return;
            if(fSurfaceType.equals("TV") && fSurfaceTV == null) return;
            if(fSurfaceType.equals("XV") && fSurfaceSV == null) return;
            if(fSurfaceType.equals("UV") && fSurfaceUSBCam == null) return;

            if(sender instanceof SurfaceHolder) {
                SurfaceHolder holder = (SurfaceHolder) sender;
                if (fMeetingMode == MeetingMode.IMAGE) {
                    if (fThreadImage != null) fThreadImage.surfaceChanged(holder, format, width, height);
                } else if (fMeetingMode == MeetingMode.VIEW) {
                    if (fThreadView != null) fThreadView.surfaceChanged(holder, format, width, height);
                } else if (fMeetingMode == MeetingMode.CAMERA) {
                    if (fThreadCamera != null)
                        fThreadCamera.surfaceChanged(holder, format, width, height);
                }
            }
            else if(sender instanceof SurfaceTexture) {
                if (fMeetingMode == MeetingMode.VIDEO) {
                } else if (fMeetingMode == MeetingMode.DRONECAM_DJI) {
                    if( fThreadDroneDJI != null) fThreadDroneDJI.surfaceChanged((SurfaceTexture) sender, format, width, height);
                }
            }
            else if(sender instanceof UVCCameraTextureView){
                if(DomainList.domainList().useUsbCam() && fMeetingMode == MeetingMode.USBCAM)
                    if( fThreadUsbCam != null ) fThreadUsbCam.surfaceChanged((UVCCameraTextureView) sender, format, width, height);
            }
        }

        @Override
        public void onDestroyed(Object sender) {
            if(fSurfaceType.equals("SV") && fSurfaceSV == null) return;
            if(fSurfaceType.equals("VV") && fSurfaceVV == null) return;
            if(fSurfaceType.equals("TV") && fSurfaceTV == null) return;
            if(fSurfaceType.equals("XV") && fSurfaceSV == null) return;
            if(fSurfaceType.equals("UV") && fSurfaceUSBCam == null) return;

            if(fMeetingMode == MeetingMode.IMAGE) stopThreadImage();
            else if(fMeetingMode == MeetingMode.VIEW) stopThreadView();
            else if(fMeetingMode == MeetingMode.CAMERA) stopThreadCamera();
            else if(fMeetingMode == MeetingMode.VIDEO) stopThreadVideo();
            else if(DomainList.domainList().useUsbCam() && fMeetingMode == MeetingMode.USBCAM) stopThreadUsbCam();
            else if(fMeetingMode == MeetingMode.DRONECAM_DJI ) stopThreadDroneDJI();
        }

        @Override
        public boolean onTouchEvent(Object sender, MotionEvent event) {
            boolean bResult = false;

            if(!ebsIn("ICON", fType)) {
                if(fSurfaceType.equals("SV") && fSurfaceSV != null && fSurfaceSV.getParent() != null) fSurfaceSV.getParent().requestDisallowInterceptTouchEvent(true);
                if(fSurfaceType.equals("VV") && fSurfaceVV != null && fSurfaceVV.getParent() != null) fSurfaceVV.getParent().requestDisallowInterceptTouchEvent(true);
                if(fSurfaceType.equals("TV") && fSurfaceTV != null && fSurfaceTV.getParent() != null) fSurfaceTV.getParent().requestDisallowInterceptTouchEvent(true);
                if(fSurfaceType.equals("XV") && fSurfaceSV != null && fSurfaceSV.getParent() != null) fSurfaceSV.getParent().requestDisallowInterceptTouchEvent(true);
                if(fSurfaceType.equals("UV") && fSurfaceUSBCam != null && fSurfaceUSBCam.mView.getParent() != null) fSurfaceUSBCam.mView.getParent().requestDisallowInterceptTouchEvent(true);
            }

            if (fMeetingMode == MeetingMode.VIEW) {
                if (fThreadView != null){
                    fThreadView.onTouchEvent(event);
                    if(fisSecondPanel){
                        mSecondPanelTouchListener.onTouch(null, event);
                        return true;
                    }
                    if (ebsIn("ICON", fType) && fLongClickCheck != null)
                        fLongClickCheck.onTouch_for_LongClickCheck(event);
                    return (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN;
                }
            }else if(fMeetingMode == MeetingMode.CAMERA) {
                if (fThreadCamera != null){
                    bResult = fThreadCamera.onTouchEvent(event);
                    if(fisSecondPanel){
						mSecondPanelTouchListener.onTouch(null, event);
						return true;
					}

                    if (!ebsIn("ICON", fType) && fIsCaptionBar == true) return bResult;
                    if (fLongClickCheck != null)
                        fLongClickCheck.onTouch_for_LongClickCheck(event);
                    return (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN;
                }
            }else if(fMeetingMode == MeetingMode.IMAGE) {
                if (fThreadImage != null){
					if(fisSecondPanel){
						mSecondPanelTouchListener.onTouch(null, event);
						return true;
					}

					if (!isIConMode()) bResult = fThreadImage.onTouchEvent(event);
                    if(!ebsIn("ICON", fType) && fIsCaptionBar == true) return bResult;
                    if (fLongClickCheck != null)
                        fLongClickCheck.onTouch_for_LongClickCheck(event);
                    return (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN;
                }
            }else if(fMeetingMode == MeetingMode.VIDEO) {
                if (fThreadVideo != null || fThreadVideoNew != null){
					if(fisSecondPanel){
						mSecondPanelTouchListener.onTouch(null, event);
						return true;
					}

                    if (fLongClickCheck != null)
                        fLongClickCheck.onTouch_for_LongClickCheck(event);
                    return (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN;
                }
            }else if (DomainList.domainList().useUsbCam() && fMeetingMode == MeetingMode.USBCAM) {
				if (fThreadUsbCam != null) {
					fThreadUsbCam.onTouchEvent(event);
					if(fisSecondPanel){
						mSecondPanelTouchListener.onTouch(null, event);
					}
                    return true;
				}
			}else if (fMeetingMode == MeetingMode.DRONECAM_DJI ) {
                if (fThreadDroneDJI != null) {
					if(fisSecondPanel){
						mSecondPanelTouchListener.onTouch(null, event);
						return true;
					}

                    if (fLongClickCheck != null)
                        fLongClickCheck.onTouch_for_LongClickCheck(event);
                    return (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN;
                }
            }

			if(bResult == false) {
                if (fLongClickCheck != null)
                    fLongClickCheck.onTouch_for_LongClickCheck(event);

                if (ebsIn("ICON", fType) && (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
                    bResult = true;
			}

			return bResult;
        }
    };

    // touch Event for a move topPanel
	private View.OnTouchListener mSecondPanelTouchListener = new View.OnTouchListener() {
		int fOrgPanelX, fOrgPanelY, fPosX, fPosY, fOrgX, fOrgY;
		int fDeltaX = 0;
		int fDeltaY = 0;

		boolean fIsDragging = false;
        long fPreDownTime = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(S_BasePanel.this == null) return false;

			final int act = event.getAction();

            switch (act & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
					fOrgPanelX = getLeft();
					fOrgPanelY = getTop();
					fOrgX = (int) event.getRawX();
					fOrgY = (int) event.getRawY();

                    if(event.getEventTime() - fPreDownTime < 500 ){
                        if(OnDblClick != null) OnDblClick.onNotify(S_BasePanel.this);
                        return true;
                    }

					fPreDownTime = event.getDownTime();
					fIsDragging = true;

                    if(OnDraggingStart != null) OnDraggingStart.onNotify(new Point(fOrgX, fOrgY));
					break;
				}

                case MotionEvent.ACTION_POINTER_DOWN: {
					break;
				}

                case MotionEvent.ACTION_UP: {
					fIsDragging = false;
		            setX(fOrgPanelX);
		            setY(fOrgPanelY);
					break;
				}

                case MotionEvent.ACTION_MOVE: {
					fPosX = (int) event.getRawX();
					fPosY = (int) event.getRawY();

					if (fIsDragging) {
						fDeltaX = fOrgX - fPosX;
						fDeltaY = fOrgY - fPosY;

                        if(OnDragging != null) OnDragging.onNotify(new Point(fDeltaX, fDeltaY));
					}
					break;
				}
}
			return true;
		}
	};

	private Handler mHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			if (msg.what == 405) {

                if(OnSurfaceCreated != null) {
                    setThreadStatus("NOTHREAD");
                    OnSurfaceCreated.onNotify("");
				}
            }

			return true;
        }
    });
}
