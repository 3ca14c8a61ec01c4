package com.bradevo.inframeeting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bradevo.inframeeting.S_Define.MeetingMode;
import com.bradevo.inframeeting.intf.OnNotify;
import com.multiselect.ImagePickerActivity;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

public class S_ActivityPanel_Func
{

	//==============================================================================================
	private S_ActivityPanel fAct;
	private uAnimation fuAnim = null;
	private Animation fAnim = null;
	
	
	//***************************** ****************************************************************
	//	INITIALIZE
	//***************************** ****************************************************************
	public S_ActivityPanel_Func(S_ActivityPanel xAct )
	{
		this.fAct = xAct;
	}//constructor()

	
	//##############################################################################################
	//## panel setting
	//##############################################################################################
	public void initMainPanel()
	{
		this.setupMasterPanel();
		this.setupMyFacePanel( "NOFACE" );
		this.setupOtherFacePanel();

		//replaced after change screen size
		this.rebuildScreenLayout( S_Define.gLayoutPercent );
		
		//show grid panel
		if( S_Define.gAdviceMode == false )
		{
			if( S_Define.gGridPanelIsInit == true )
				this.setGridPanel();
		}
		
		//change room message
		this.fAct.changeRoomMessage();
		
		//iam RoomOwner? 
		S_Define.setIamOwner( S_Define.gOwnerNickName.equals( DomainList.domainList().nickName() ) );
		
		//request INITSCREEN
		if( S_Define.gPanelActivityStartType.equals( "JOINROOM" ) == true )
		{
			String cNext = S_Define.getNickName_mustGetInitScreen();
			
			if( DomainList.domainList().domainConn() != null )
			{	if( cNext.isEmpty() == false )
					DomainList.domainList().domainConn().sendSCServer( "INITSCREEN" + S_Constant.y01 + "*" + DomainList.domainList().domain() + "\u0006" + S_Define.gCurRoomId + S_Constant.x01 + S_Define.gCurRoomPassword + S_Constant.x01 + DomainList.domainList().nickName() + S_Constant.x01 + cNext );
			}//if

		}//if
	}//initMainPanel()
	
	public void setGridPanel()  
	{	
		this.stopGridPanel();

		this.fAct.setActionMenu( MeetingMode.NONE );

		S_Define.postMessage( S_Define.gPanelHandler, 410, false );
		this.fAct.fMenuSendScreen.setIcon( R.drawable.ic_action_sendscreen_64 );

		MeetingMode oBroadMeetingMode = null;
		if( S_Define.gMasterPanel != null )
		{
			S_BasePanel oBroadPanel = S_Define.gMasterPanel.getPanelBroadcast();
			if( oBroadPanel != null)
				oBroadMeetingMode = oBroadPanel.getMeetiingMode();
			S_Define.gMasterPanel.clear();
		}//if
		
		//create new grid panel
		S_Define.gGridPanel = new S_ManagerGridPanel( this.fAct, this, this.fAct.fGridViewerLayout );
		S_Define.gGridPanel.init( S_Define.gOtherFacePanel, oBroadMeetingMode, S_Define.gGridPanel.getBestWidth( S_Define.gOtherFacePanel.getPanelCount() + 1) );
	}//setGridPanel() 
	
	public void setupMasterPanel()
	{
		S_Define.gMasterPanel = new S_ManagerTwoPanel( this.fAct.fMasterFragment );
		this.fAct.fMenuSendScreen.setIcon( R.drawable.ic_action_sendscreen_64 );
		
		S_Define.gMasterPanel.OnPanelCountChanged = new OnNotify() {
			public void onNotify( String xMsg )
			{
				fAct.setActionMenu( S_Define.gMasterPanel.getFirstPanelMeetingMode());
				
				//sendscreen icon change
				if( S_Define.gMasterPanel.isExistNeedTCP() == false )
				{
					fAct.fMenuSendScreen.setIcon( R.drawable.ic_action_sendscreen_64 );
				}//if
				else
				{	if( S_Define.gMasterPanel.getSecondPanel() == null )
						fAct.fMenuSendScreen.setIcon( R.drawable.ic_action_widthchange_64_gray );
				else
					fAct.fMenuSendScreen.setIcon( R.drawable.ic_action_widthchange_64_green );
				}//else
			}//onNotify()
		};
		
		S_Define.gMasterPanel.OnPanelAdded = new OnNotifyObject() {
			public void onNotify( Object xObj )
			{
				S_BasePanel oPanel = (S_BasePanel)xObj;
				//show on air
				if( oPanel.getNickNameReal().equals( DomainList.domainList().nickName() ) )
					S_Define.gMyFacePanel.setOnAir( true );
				else
					S_Define.gOtherFacePanel.setOnAir(oPanel.getNickName(), true );
			}//onNotify()
		};

		S_Define.gMasterPanel.OnPanelRemoved = new OnNotifyObject() {
			public void onNotify( Object xObj )
			{
				S_BasePanel oPanel = (S_BasePanel)xObj;
				
				if( oPanel.getNickNameReal().equals( DomainList.domainList().nickName() ) )
				{
					//my panel removed
					if( S_Define.gMeetingModeToReturn == null || S_Define.gMeetingModeToReturn != MeetingMode.CAMERA )
						S_Define.setFaceOnOff( S_Define.gFaceOn );   //setup my or other panel
				}
				else
				{
					//free control
					if( S_Define.IamController() == true && S_Define.gAutoControlTargetNickName.equals( oPanel.getNickNameReal() ) == true )
						releaseTargetControl();

					S_Define.gOtherFacePanel.setOnAir( oPanel.getNickName(), S_MjUtil.existText( S_Define.gSSNickNameList, oPanel.getNickName(), "\u0006", false ) );
				}//else
			}//onNotify()
		};
		
		this.setSplitter();
	}//setupMasterPanel()

	public void setupMyFacePanel( final String xKind )
	{
		boolean bMustOtherRecreate = false;
		
		//stop panel
		if( S_Define.gMyFacePanel != null )
		{	
			this.stopMyFacePanel();
			bMustOtherRecreate = true;
		}//if
		if( S_Define.gMyFacePanel == null )
		{
			int nWidth;
			int nHeight;

			if( S_Define.gIsICON_BAR_RIGHT == true || S_Define.isLandscape( S_Define.gTopActivity ) == true )
				nHeight = nWidth = this.fAct.fIConFragment.getLayoutParams().width;
			else
				nHeight = nWidth = this.fAct.fIConFragment.getLayoutParams().height;

			if( xKind.equals( "FACE" ) )
			{
				S_Define.gMyFacePanel = new S_BasePanel( fAct.fMyFacePanel );
				S_Define.gMyFacePanel.initPanel( DomainList.domainList().nickName(), MeetingMode.CAMERA, "ICON.@", "NOTHREAD", nWidth, nHeight, -1 );
				S_Define.gMyFacePanel.hideFaceMessage();
			}//if
			else
			{
				S_Define.gMyFacePanel = new S_BasePanel( fAct.fMyFacePanel );
				S_Define.gMyFacePanel.initPanel( DomainList.domainList().nickName(), MeetingMode.VIEW, "ICON", "NOTHREAD", nWidth, nHeight, -1);
				S_Define.gMyFacePanel.showFaceMessage();
			}//else
		}//if
		else
		{
			if( xKind.equals( "FACE" ) )
			{
				S_Define.gMyFacePanel.initPanel( DomainList.domainList().nickName(), MeetingMode.CAMERA, "ICON.@", "NOTHREAD" );
				S_Define.gMyFacePanel.hideFaceMessage();
			}//if
			else
			{
				S_Define.gMyFacePanel.initPanel( DomainList.domainList().nickName(), MeetingMode.VIEW, "ICON", "NOTHREAD");
				S_Define.gMyFacePanel.showFaceMessage();
			}//else
		}//else
		FrameLayout.LayoutParams oParam = (FrameLayout.LayoutParams)S_Define.gMyFacePanel.getLayoutParams();
		oParam.setMargins( 2, 2, 2, 2 );

		//setup device icon
		S_Define.setMyDeviceICon();
		
		//setup respond event
		S_Define.gMyFacePanel.OnSurfaceCreated = new OnNotify() {
			public void onNotify( String xMsg )
			{
				//image setting  
				if( S_Define.gMyFacePanel != null )
				{
					if( S_Define.gMyFacePanel.getSurfaceType().equals( "SV" ) )
						S_Define.gMyFacePanel.drawBackgroudImageOnSurface(R.drawable.ic_iseeusee_face_256_red);
					else if( S_Define.gFaceOn == false )
						S_Define.gMyFacePanel.drawBackgroudImageOnSurface(R.drawable.ic_iseeusee_face_256_red);
					else
					{
						if( DomainList.domainList().domainConn().isAllConnected() == true )
						{
							S_Define.gMyFacePanel.setThreadStatus( "STARTTHREAD" );
							S_Define.gMyFacePanel.assignCOMM(DomainList.domainList().domainConn() );
						}//if
					}//else
					
					//on air setting
					if( S_Define.gMasterPanel != null && S_Define.gMasterPanel.isExistNickName(DomainList.domainList().nickName() ) == true )
						S_Define.gMyFacePanel.setOnAir(true );
				}//if gMyFacePanel
			}//onNotify()	
		};//gMyFacePanel
		S_Define.gMyFacePanel.OnShortClick = new OnNotify() {
			public void onNotify( String xMsg )
			{
				if( S_Define.gVoiceJoinRoom == false && S_Define.gOnOpeningCamera == false 
					&& (S_Define.gGridPanel == null || S_Define.gMyFacePanel.isTCPSending() == true ) )
				{
					if( S_Define.gMasterPanel.isExistNickName( DomainList.domainList().nickName() ) == true )
						S_Define.gMasterPanel.getPanel( DomainList.domainList().nickName() ).doStopPanelAndNotify();
				}//if
			}//onNotify()
		};//OnShortClick
		S_Define.gMyFacePanel.OnLongClick = new OnNotify() {
			public void onNotify( String xMsg )
			{
				if( S_Define.gVoiceJoinRoom == false && S_Define.gMasterPanel.isTCPSending() == false && xMsg.equals( DomainList.domainList().nickName() ) == true )
				{
					S_Define.doVIBRATOR( 200 );
					if( S_Define.gMyFacePanel.isOnline() == true )
						setMyFaceOnOff( false );
					else
						setMyFaceOnOff( true );
				}//if
			}//onNotify()
		};//OnLongClick
	}//setupMyFacePanel()
	
 	public void setMyFaceOnOff( boolean xOn )
 	{	
 		boolean bFaceNowOn = S_Define.gMyFacePanel.isOnline();
		if( bFaceNowOn == true && xOn == false )   //face off
		{
			S_Define.gMyFacePanel.doStopPanelAndNotify();
			this.setupMyFacePanel( "NOFACE" );
			this.fAct.fMenuSendScreen.setIcon( R.drawable.ic_action_sendscreen_64 );
			S_Define.gFaceOn = false;
		}//if
		else if( bFaceNowOn == false )  //face on
		{ 	if( S_Define.gFacePermit == true && xOn == true  )
			{
				S_Define.gFaceOn = true;
				S_Define.postMessage(S_Define.gPanelHandler, 319, "" );
			}//if
		}//else if
		else
		{ 	if( xOn == false   )
			{
				S_Define.gFaceOn = false;
				S_Define.gMyFacePanel.setThreadStatus( "NOTHREAD" );
				S_Define.gMyFacePanel.setOnAir( false );
				DomainList.domainList().domainConn().sendMsgServer( "1210", S_Define.gCurRoomId + S_Constant.x01 + "FACEOFF=" + DomainList.domainList().nickName() );
			}//if
		}//else
 	}//setMyFaceOnOff()

	public void setupOtherFacePanel()
	{	
		//reset panel
		if( S_Define.gOtherFacePanel != null )
			this.stopOtherFacePanel();
		TableLayout c = (TableLayout)this.fAct.fFacePanel.getChildAt( 0 );
		S_Define.gOtherFacePanel = new S_ManagerTablePanel( c, this.getFacePanelWidth(), this.getFacePanelHeight(), S_Define.ICON_BAR_WIDTH, this.fAct.getResources().getColor( R.color.Wheat) );

		//reset face property
		S_Define.reloadWhoIdNameList();
		
		//setup respond event
		S_Define.gOtherFacePanel.OnLongClick = new OnNotify() {
			public void onNotify( String xMsg )
			{
				String xNickName = xMsg;
				
				if( S_Define.IamOwner() == false || S_Define.gVoiceJoinRoom == true )
					return;
				
				//vibrate
				S_Define.doVIBRATOR( 200 );
				
				//ready message
				String strMsg;
				if( S_Define.isMyMento() == true || S_Define.isCNT() == true  )
					strMsg = fAct.getString( R.string.mymento_change_conference_mamager, xNickName );
				else
				{	if( S_Define.isViewSpot() == true )
						strMsg = fAct.getString( R.string.viewspot_change_conference_mamager, xNickName );
					else
						strMsg = fAct.getString( R.string.change_conference_mamager, xNickName );
				}//else

				//warning user
				new AlertDialog.Builder( S_Define.gTopActivity )
				.setTitle( R.string.change_mamager )
				.setMessage( strMsg )
				.setPositiveButton( R.string.default_ok, new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int which) 
				{	
					//to server
					if( DomainList.domainList().domainConn() != null )
						DomainList.domainList().domainConn().sendMsgServer("1210", S_Define.gCurRoomId + S_Constant.x01 + "ASSIGN_BOSS=" + xNickName );
				}//onClick()
				})
				.setNegativeButton( R.string.default_cancel, null ).show();
			}//onNotify()
		};
		S_Define.gOtherFacePanel.OnShortClick = new OnNotify() {
			public void onNotify( String xMsg )
			{
				if( S_Define.gVoiceJoinRoom == false )
				{
					String cNickName = xMsg;

					if( S_MjUtil.existText( S_Define.gSSNickNameList, cNickName, "\u0006", false ) == true )
					{
						if( S_Define.gMasterPanel.isExistNickName( cNickName ) == true )  
							showPanelMinimize( cNickName );
						else
							showPanelMaximize( cNickName );
					}//if
					else
						S_Define.showMessage( cNickName + fAct.getString( R.string.has_no_broadcasting_data ) );
				}//if
			}//onNotify()
		};
		S_Define.gOtherFacePanel.OnSurfaceSizeChanged = new OnNotifyObject() {
			public void onNotify( Object xObj )
			{
				S_Define.gOtherFacePanel.setVisible(true );
				S_BasePanel oPanel = (S_BasePanel)xObj;
				//setup on air
				if( S_Define.gMasterPanel.isExistNickName( oPanel.getNickNameReal() ) == true )
					oPanel.setOnAir(true );
			}//onNotify()
		};
	}//setupOtherFacePanel()

	
	//------------------------------------------------------------
	//	PANEL ACTION 
	//------------------------------------------------------------
	public void showPanelMaximize( String xNickName )
	{
		if( S_Define.gVoiceJoinRoom == false )
		{
			S_BasePanel oPanel = S_Define.gOtherFacePanel.getPanel( xNickName );
			if( oPanel == null )
				return;
			if( S_MjUtil.existText( S_Define.gSSNickNameList, xNickName, "\u0006", false ) == false )
				return;
	
			//grid off
			if( S_Define.gGridPanel != null )
				this.stopGridPanel();
			
			//check master exist
			if( S_Define.gMasterPanel != null && S_Define.gMasterPanel.isExistNickName( xNickName ) == false )
				this.startViewPanel( oPanel );
		}//if
	}//showPanelMaximize()
	
	public void showPanelMinimize( String xNickName )
	{
		S_BasePanel oPanel = S_Define.gOtherFacePanel.getPanel( xNickName );
		if( oPanel == null )
			return;
		if( S_MjUtil.existText( S_Define.gSSNickNameList, xNickName, "\u0006", false ) == false )
			return;		

		//grid off
		if( S_Define.gGridPanel != null )
			this.stopGridPanel();
		
		//single panel
		if( S_Define.gMasterPanel != null && S_Define.gMasterPanel.isExistNickName( xNickName ) == true )
			if( S_Define.gMasterPanel.getPanel( xNickName ) != S_Define.gMasterPanel.getSecondPanel() )
				S_Define.gMasterPanel.getPanel( xNickName ).doStopPanelAndNotify();
	}//showPanelMinimize()
	
	//***************************** ****************************************************************
	//	PANEL PROPERTY
	//***************************** ****************************************************************
	public int getFacePanelHeight()
	{
		int nH;
		
		if( S_Define.gIsICON_BAR_RIGHT == false && S_Define.isLandscape( this.fAct ) == false )
			nH = this.fAct.fIConFragment.getLayoutParams().height;
		else
			nH = this.fAct.fScreenHeight - S_Define.getTitleBarHeight( S_Define.gPanelActivity ) - this.fAct.fBtnMicOnOff.getHeight() - S_Define.ICON_BAR_WIDTH ;

		return nH;
	}//getFacePanelHeight()
	
	public int getFacePanelWidth() 
	{
		int nW;
		
		if( S_Define.gIsICON_BAR_RIGHT == false && S_Define.isLandscape( this.fAct ) == false )
			nW = this.fAct.fScreenWidth - this.fAct.fBtnMicOnOff.getHeight() - S_Define.ICON_BAR_WIDTH ;
		else
			nW = this.fAct.fIConFragment.getLayoutParams().width;

		return nW;
	}//getFacePanelWidth()
	
	public int getMasterPanelHeight()
	{
		int nH;

		if( S_Define.gIsICON_BAR_RIGHT == false && S_Define.isLandscape( this.fAct ) == false )
			nH = this.fAct.fScreenHeight - S_Define.getTitleBarHeight( S_Define.gPanelActivity ) - this.fAct.fIConFragment.getLayoutParams().height - this.getSplitter2Width();
		else
			nH = this.fAct.fScreenHeight - S_Define.getTitleBarHeight( S_Define.gPanelActivity );

		return nH;
	}//getMasterPanelHeight()
	
	public int getMasterPanelWidth()
	{
		int nW;

		if( S_Define.gIsICON_BAR_RIGHT == false && S_Define.isLandscape( this.fAct ) == false )
			nW = this.fAct.fScreenWidth;
		else
			nW = this.fAct.fScreenWidth - this.fAct.fIConFragment.getLayoutParams().width - this.getSplitter2Width();

		return nW;
	}//getMasterPanelWidth()
	
	public void rebuildScreenLayout( final int xPercent )
	{
		S_Define.gLayoutPercent = xPercent;
		
		//master panel width rebuild
		ImageView c_speakerimage = (ImageView)this.fAct.fBaseForm.findViewById( R.id.c_speakerimg );
		if( S_Define.isLandscape( S_Define.gPanelActivity ) == true  )
		{	
			this.fAct.fMasterFragment.getLayoutParams().width = this.fAct.fScreenWidth - S_Define.ICON_BAR_WIDTH - this.getSplitter2Width();
			this.fAct.fMasterFragment.getLayoutParams().height = this.fAct.fScreenHeight - S_Define.getTitleBarHeight( S_Define.gPanelActivity );
			c_speakerimage.setX( this.fAct.fMasterFragment.getLayoutParams().width - c_speakerimage.getWidth() - 20 );
			c_speakerimage.setY( S_Define.dp2pixel( 20 ) );
		}//if
		else
		{	
			this.fAct.fMasterFragment.getLayoutParams().width = this.fAct.fScreenWidth;
			this.fAct.fMasterFragment.getLayoutParams().height = this.fAct.fScreenHeight - S_Define.getTitleBarHeight( S_Define.gPanelActivity ) - this.getSplitter2Width() - S_Define.ICON_BAR_WIDTH;
			c_speakerimage.setX( 20 );
			c_speakerimage.setY( this.fAct.fMasterFragment.getLayoutParams().height - c_speakerimage.getWidth() - 20 );
		}//else		

		//master panel redraw
		S_Define.postMessage(S_Define.gPanelHandler, 426, "" );  //fit screen size
		
		this.fAct.fGridViewerLayout.getLayoutParams().width = this.fAct.fMasterFragment.getLayoutParams().width;
		this.fAct.fGridViewerLayout.getLayoutParams().height = this.fAct.fMasterFragment.getLayoutParams().height;

		if( this.fAct.fGridViewerLayout.getVisibility() == View.VISIBLE )
		{
			if( S_Define.gGridPanel != null )
			{
				S_Define.gGridPanel.reArrange();
				S_Define.gOtherFacePanel.setVisible(true );
			}//if
		}//if
		else
		{
			S_Define.gMasterPanel.changeScreenSize( this.fAct.fMasterFragment.getLayoutParams().width, this.fAct.fMasterFragment.getLayoutParams().height );
			S_Define.gMasterPanel.OnScreenSizeChanged = new OnNotifyObject() {
			public void onNotify( Object xObj )
				{ S_Define.gMasterPanel.setVisible(true );
				 S_Define.gMasterPanel.screenLayoutChanged();
				}//onNotify()
			};
			
			//replace image panel
			this.fAct.fMasterFragment.requestLayout();
			S_Define.gOtherFacePanel.setScreenMax( this.getFacePanelWidth(), this.getFacePanelHeight() );
		}//else
	}//rebuildScreenLayout()
	
	public int getSplitter2Width()
	{
		//no splitter
		if( this.fAct.fSplitter2 == null )
			return 0;
		if( this.fAct.fSplitter2.getLayoutParams().width == -1 )
			return this.fAct.fSplitter2.getLayoutParams().height;
		else if( this.fAct.fSplitter2.getLayoutParams().height == -1 )
			return this.fAct.fSplitter2.getLayoutParams().width;
		else 
			return Math.min( this.fAct.fSplitter2.getLayoutParams().width, this.fAct.fSplitter2.getLayoutParams().height );
	}//getSplitter2Width()
	
	public void setSplitter()
	{
		if( S_Define.gIsICON_BAR_RIGHT == false && S_Define.isLandscape( this.fAct ) == false )
		{	
			this.fAct.fSplitter2.getLayoutParams().width = Math.max(this.fAct.fScreenWidth, this.fAct.fScreenHeight );
			this.fAct.fSplitter2.getLayoutParams().height = S_Define.dp2pixel( 10 );
		}//if
		else
		{	
			this.fAct.fSplitter2.getLayoutParams().width = S_Define.dp2pixel( 10 );
			this.fAct.fSplitter2.getLayoutParams().height = Math.max(this.fAct.fScreenWidth, this.fAct.fScreenHeight );
		}//else
	}//setSplitter()
	
	
	//***************************** ****************************************************************
	//	PANEL START
	//***************************** ****************************************************************
	public void startBroadPanel( MeetingMode xMeetingMode )
	{	
		if( S_Define.isNeedTCP( xMeetingMode ) == true )
		{
			//start camera
			if( xMeetingMode == MeetingMode.CAMERA || xMeetingMode == MeetingMode.USBCAM )
				S_Define.gOnOpeningCamera = true;
			
			//init camera resolution
			if( xMeetingMode == MeetingMode.CAMERA )
			{
				S_Define.gResolutionLevel_Current = this.fAct.fSave_Resolution_Current;
				S_Define.setSendingQuality_Data( this.fAct.fSave_SendingQuality );
				S_Define.gCameraUtil.setResolution( 0, S_Define.gResolutionLevel_Current );
			}//if
			else if( DomainList.domainList().useUsbCam() == true && xMeetingMode == MeetingMode.USBCAM )
			{
				S_Define.gResolutionLevel_Current = this.fAct.fSave_Resolution_Current;
				S_Define.setSendingQuality_Data( this.fAct.fSave_SendingQuality );
				S_Define.gCameraUtil.setResolution( 2, S_Define.gResolutionLevel_Current );
			}//else
			
			//reset my panel
			if( S_Define.gMyFacePanel != null )
			{	
				if( S_Define.gMyFacePanel.isNeedTCP() == true )
				{
					this.stopMyFacePanel();
					this.setupMyFacePanel("ONAIR" );
				}//if
			}//if

			//stop grid panel
			if( S_Define.gGridPanel != null )
				this.stopGridPanel();
			
			//remove panel & reset panel
			S_Define.gMasterPanel.removePanel( S_Define.gMasterPanel.getPanel( DomainList.domainList().nickName() ), false );
			S_Define.gMasterPanel.setDataPanel( "LEFTPANEL\u0006", xMeetingMode, "NORMAL", "NOTHREAD", this.getMasterPanelWidth(), this.getMasterPanelHeight(), Color.BLACK );
	
			//show panel property
			if( S_Define.gMasterPanel.getSecondPanel() == null )
				this.fAct.fMenuSendScreen.setIcon( R.drawable.ic_action_widthchange_64_gray );
			else
				this.fAct.fMenuSendScreen.setIcon( R.drawable.ic_action_widthchange_64_green );

		
			//reset splitter
			this.setSplitter();
		}//if
	}//startBroadPanel()

	public void startViewPanel( final S_BasePanel xPanel )
	{	
		//reset screen
		xPanel.setThreadStatus( "NOTHREAD" );
		xPanel.setOnAir( true );
		
		//copy panel
		S_Define.gMasterPanel.setDataPanel( xPanel.getNickNameReal(), xPanel.getMeetiingMode(), "NORMAL", xPanel.getThreadStatus(), this.getMasterPanelWidth(), this.getMasterPanelHeight(), Color.BLACK );
		S_Define.gMasterPanel.getFirstPanel().drawBackgroudLastImageOnSurface();
	}//startViewPanel()
	
	
	//------------------------------------------------------------
	//	IMAGE PANEL CONTROL
	//------------------------------------------------------------
	public void selectImageFile(final String xKind )
	{
		Intent intent = new Intent( this.fAct, ImagePickerActivity.class );
		intent.putExtra( "KIND", xKind );
		if( xKind.equals( "IMAGE" ) == true )
			this.fAct.startActivityForResult( intent, 1000 );
		else
			this.fAct.startActivityForResult( intent, 1001 );
	}//selectImageFile()
	
	//------------------------------------------------------------
	//	STOP & FINISH
	//------------------------------------------------------------
	public void stopAndFinish()
	{	if( S_Define.gOnStopping == false )
		{	
			S_Define.gOnStopping = true;
			this.stopAllPanel();
			
			DomainList.domainList().domainConn().sendToEXITROOM();
			DomainList.domainList().domainConn().stopAll();

			S_Define.gBackgroundLastImage.clear();
			this.fAct.finish();
			
			//notify launcher or main
			if( S_Define.gLauncherHandler != null )
			{
				S_Define.postMessage( S_Define.gLauncherHandler, 302, S_ActivityPanel.class );
			}//if
			else
				if( S_Define.gMainHandler != null )
					S_Define.postMessage( S_Define.gMainHandler, 302, S_ActivityPanel.class );
		}//if
	}//stopAndFinish()
	
	public void stopAllPanel()
	{
		this.stopGridPanel();
		this.stopMasterPanel();
		this.stopFacePanel();
	}//stopAllPanel()
	
	public void stopGridPanel() 
	{	
		if( S_Define.gGridPanel != null )
		{	S_Define.gGridPanel.close();
			S_Define.gGridPanel = null;
		}//if
	}//stopGridPanel()
	
	public void stopMasterPanel()
	{	
		if( S_Define.gMasterPanel != null )
		{	
			//get tcp status
			boolean bTCP = S_Define.gMasterPanel.isTCPSending();

			//stop new panel
			S_Define.gMasterPanel.clear();
			
			//stop tcp command here
			if( bTCP == true )
			{
				DomainList.domainList().domainConn().stopTCPCommand( "*" );  
				DomainList.domainList().domainConn().stopTCPCommand( "?" );  
				DomainList.domainList().domainConn().activateTCP( false, -1 );   //stop partial TCP UDP data
			}//if
		}//if

		//reset sendscreen
		this.fAct.fMenuSendScreen.setIcon( R.drawable.ic_action_sendscreen_64 );
		
		//setup splitter
		this.setSplitter();
	}//stopMasterPanel()
	
	public void stopDataPanel( S_BasePanel xPanel )
	{
		//tcp check
		boolean bTCP = xPanel.isTCPSending();
		
		//stop tcp command here
		if( bTCP == true )
		{
			DomainList.domainList().domainConn().stopTCPCommand( "*" );  
			DomainList.domainList().domainConn().stopTCPCommand( "?" );  
			DomainList.domainList().domainConn().activateTCP( false, -1 );   //stop partial TCP UDP data
		}//if

		this.moveLastImage2OtherFacePanel( xPanel );
		S_Define.gMasterPanel.removePanel( xPanel, true ); 
	}//stopDataPanel()
	
	private void stopFacePanel()
	{
		this.stopMyFacePanel();
		this.stopOtherFacePanel();
	}//stopFacePanel()
	private void stopMyFacePanel()
	{	
		if( S_Define.gMyFacePanel != null )
		{	
			//all stop and reset panel
			boolean bTCP = S_Define.gMyFacePanel.isTCPSending();
			S_Define.gMyFacePanel.clear();
			
			//stop tcp command here
			if( bTCP == true )
			{
				DomainList.domainList().domainConn().stopTCPCommand( "@" );
				DomainList.domainList().domainConn().activateTCP( false, -1 ); //stop partial TCP UDP data
			}//if
		}//if
	}//stopMyFacePanel()
	private void stopOtherFacePanel()
	{	
		if( S_Define.gOtherFacePanel != null )
			S_Define.gOtherFacePanel.clear();
	}//stopOtherFacePanel()
	
	
	//***************************** ****************************************************************
	//	POP UP MENU
	//***************************** ****************************************************************
	//------------------------------------------------------------
	//	CAPTION MENU
	//------------------------------------------------------------
	public void showCaptionMenu() 
	{
		if( this.fAct.fCaptionMenu.getParent() != null )
			((FrameLayout)this.fAct.fCaptionMenu.getParent()).removeView( this.fAct.fCaptionMenu );

		//connect view
		TableLayout layout = (TableLayout)this.fAct.fCaptionMenu.findViewById( R.id.table_captionmenu );
		TextView c_roomcaption = (TextView)this.fAct.fCaptionMenu.findViewById( R.id.text_roomcaption );   
		c_roomcaption.setText( this.fAct.getTitle() );
		c_roomcaption.setPaintFlags( c_roomcaption.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG );

		//connect button
		final RadioButton oPTOn = (RadioButton)(this.fAct.fCaptionMenu.findViewById( R.id.radio_PT_on ));
		final RadioButton oPTOff = (RadioButton)(this.fAct.fCaptionMenu.findViewById( R.id.radio_PT_off ));
		final RadioButton oFaceOn = (RadioButton)(this.fAct.fCaptionMenu.findViewById( R.id.radio_Face_on ));
		final RadioButton oFaceOff = (RadioButton)(this.fAct.fCaptionMenu.findViewById( R.id.radio_Face_off ));
		final RadioButton oAllMicOn = (RadioButton)(this.fAct.fCaptionMenu.findViewById( R.id.radio_AllMic_on ));
		final RadioButton oAllMicOff = (RadioButton)(this.fAct.fCaptionMenu.findViewById( R.id.radio_AllMic_off ));
		final RadioButton oRecOn = (RadioButton)(this.fAct.fCaptionMenu.findViewById( R.id.radio_rec_on ));
		final RadioButton oRecOff = (RadioButton)(this.fAct.fCaptionMenu.findViewById( R.id.radio_rec_off ));
		RadioButton oVoIP = (RadioButton)(this.fAct.fCaptionMenu.findViewById( R.id.radio_voip ));
		RadioButton oCellular = (RadioButton)(this.fAct.fCaptionMenu.findViewById( R.id.radio_cellular ));
		final TableRow oRowCallMember = (TableRow)this.fAct.fCaptionMenu.findViewById( R.id.row_callmember );
		final TableRow oRowInvitemember = (TableRow)this.fAct.fCaptionMenu.findViewById( R.id.row_invitemember );
		final TableRow oRowPTMode = (TableRow)this.fAct.fCaptionMenu.findViewById( R.id.row_PTMODE );
		final TableRow oRowFace = (TableRow)this.fAct.fCaptionMenu.findViewById( R.id.row_Face );
		final TableRow oRowMic = (TableRow)this.fAct.fCaptionMenu.findViewById( R.id.row_Mic );
		TableRow oRowRecord = (TableRow)this.fAct.fCaptionMenu.findViewById( R.id.row_record );
		final TableRow oRowTelephone = (TableRow)this.fAct.fCaptionMenu.findViewById( R.id.row_telephone );

		//voice room
		if( S_Define.gVoiceJoinRoom == true )
		{
			oRowPTMode.setVisibility( View.GONE );
			oRowFace.setVisibility( View.GONE );
			oRowMic.setVisibility( View.GONE );
		}//if
		
		if( oRowRecord != null && DomainList.domainList().recordingSupported() != null )  //null:server error
			if( DomainList.domainList().recordingSupported().equals( "SERVER" ) == true
			 || DomainList.domainList().recordingSupported().equals( "ALL" ) == true )
				oRowRecord.setVisibility( View.VISIBLE );
			else
				oRowRecord.setVisibility( View.GONE );
		
		//show telephone row
		oRowTelephone.setVisibility( View.VISIBLE );

		//setup basic
		oPTOn.setChecked( S_Define.gPresentationMode );
		oPTOff.setChecked( !S_Define.gPresentationMode );
		if( S_MjUtil.existText( S_Define.gSSNickNameList, DomainList.domainList().nickName(), "\u0006", false ) == false && S_Define.gSSNickNameList.isEmpty() == false )
			oPTOn.setEnabled( false );
		else
			oPTOn.setEnabled( true );
		oFaceOn.setChecked( S_Define.gFacePermit );
		oFaceOff.setChecked( !S_Define.gFacePermit );
		oAllMicOn.setChecked( S_Define.gMicPermit );
		oAllMicOff.setChecked( !S_Define.gMicPermit );
		if( oRecOn != null )
			oRecOn.setChecked( S_Define.gRecOn );
		if( oRecOff != null )
			oRecOff.setChecked( !S_Define.gRecOn );
		if( DomainList.domainList().usePSTN() == true )
		{
			oVoIP.setChecked( S_Define.gIsVoIP );
			oCellular.setChecked( !S_Define.gIsVoIP );
		}//if
		else
		{	S_Define.gIsVoIP = true;
			oVoIP.setChecked( true );
			oCellular.setChecked( false );
		}//else
		

		final boolean bPTOn = oPTOn.isChecked();
		final boolean bFaceOn = oFaceOn.isChecked();
		final boolean bAllMicOn = oAllMicOn.isChecked();
		final boolean bRecOn;
		if( oRecOn != null && oRecOn.isChecked() == true )
			bRecOn = true;
		else
			bRecOn = false;

		if( S_Define.isViewSpot() == true )
			oRowPTMode.setVisibility( View.GONE );

		//set dialog
		final AlertDialog oDialog = new AlertDialog.Builder( S_Define.gPanelActivity )
		.setTitle( R.string.room_option )
		.setIcon( R.drawable.ic_action_settings_64_green )       
		.setView( this.fAct.fCaptionMenu )
		.setPositiveButton( R.string.default_apply, new DialogInterface.OnClickListener() {
		public void onClick( DialogInterface dialog, int which) 
		{	
			//PTMODE
			if( bPTOn != oPTOn.isChecked() )
			{	S_Define.gPresentationMode = oPTOn.isChecked();
				S_Define.postMessage( S_Define.gPanelHandler, 318, "" );                                     
			}//if
			
			if( bFaceOn != oFaceOn.isChecked() )
			{	S_Define.gFacePermit = oFaceOn.isChecked();
				S_Define.setFaceOnOff( S_Define.gFacePermit );
				S_Define.postMessage( S_Define.gPanelHandler, 320, "" );
			}//if
			
			//all mic
			if( bAllMicOn != oAllMicOn.isChecked() )
			{	S_Define.gMicPermit = oAllMicOn.isChecked();
				S_Define.postMessage( S_Define.gPanelHandler, 321, "" );
			}//if

			//record
			if( oRecOn != null )
			{	if( bRecOn != oRecOn.isChecked() )
				{	S_Define.gRecOn = oRecOn.isChecked();
					S_Define.postMessage( S_Define.gPanelHandler, 322, "" );
				}//if
			}//if
		}})
		.show();
		
		//call
		oRowCallMember.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{	
				S_Define.gInviteTool = "CALL";
				S_Define.postMessage( S_Define.gPanelHandler, 143, "" );
				oDialog.dismiss();
			}//onClick()
		});
		
		//invite member
		oRowInvitemember.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{	
				//MEMBER
				S_Define.gInviteTool = "EMAIL";
				S_Define.postMessage( S_Define.gPanelHandler, 143, "" );
				oDialog.dismiss();
			}//onClick()
		});

		//click: keep on/off buttons exclusive
		View.OnClickListener mClick = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{	
				if( v == oPTOn )
					oPTOff.setChecked( false );
				if( v == oPTOff )
					oPTOn.setChecked( false );
				
				if( v == oFaceOn )
					oFaceOff.setChecked( false );
				if( v == oFaceOff )
					oFaceOn.setChecked( false );
				
				if( v == oAllMicOn )
					oAllMicOff.setChecked( false );
				if( v == oAllMicOff )
					oAllMicOn.setChecked( false );

				if( v == oRecOn )
					oRecOff.setChecked( false );
				if( v == oRecOff )
					oRecOn.setChecked( false );
			}//onClick()
		};
		oPTOn.setOnClickListener( mClick );
		oPTOff.setOnClickListener( mClick );
		oFaceOn.setOnClickListener( mClick );
		oFaceOff.setOnClickListener( mClick );
		oAllMicOn.setOnClickListener( mClick );
		oAllMicOff.setOnClickListener( mClick );
		if( oRecOn != null )
			oRecOn.setOnClickListener( mClick );
		if( oRecOff != null )
			oRecOff.setOnClickListener( mClick );

		//only manager control faceon~allmicoff
		if( S_Define.IamOwner() == true )
		{
			oFaceOn.setEnabled( true );
			oFaceOff.setEnabled( true );
			oAllMicOn.setEnabled( true );
			oAllMicOff.setEnabled( true );
			if( oRecOn != null )
				oRecOn.setEnabled( true );
			if( oRecOff != null )
				oRecOff.setEnabled( true );
			oRowInvitemember.setEnabled( true );
		}//if
		else
		{
			oFaceOn.setEnabled( false );
			oFaceOff.setEnabled( false );
			oAllMicOn.setEnabled( false );
			oAllMicOff.setEnabled( false );
			if( oRecOn != null )
				oRecOn.setEnabled( false );
			if( oRecOff != null )
				oRecOff.setEnabled( false );
			oRowInvitemember.setEnabled( false );
		}//else
	
		
		//PSTN phone
		//VoIP
		oVoIP.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{	
				S_Define.gIsVoIP = true;
				S_Define.gPSTNTel = "";
				if( DomainList.domainList().usePSTN() == true )
				{
					DomainList.domainList().domainConn().sendMsgServer( "1609", S_MjUtil.concat( S_Constant.x01, "ROOMID=" + S_Define.gCurRoomUniqId, "USER=" + DomainList.gMyID, "NICK=" + DomainList.domainList().nickName() ) );
					S_Define.postMessage( S_Define.gPanelHandler, 323, "" );
					oDialog.dismiss();
				}//if
			}//onClick()
		});

		//Cellular phone
		oCellular.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{	
				oDialog.dismiss();
				if( DomainList.domainList().usePSTN() == false )
					S_Define.showMessage( fAct.getString( R.string.pstn_service_message ) );
				else
				{	
					S_PstnDialog.showDialog( fAct, new OnNotify() {  
						public void onNotify( String xMsg )
						{
							if( S_MjUtil.isEmpty(xMsg) == false )
							{
								S_Define.gIsVoIP = false;
								S_Define.gPSTNTel = xMsg;
								DomainList.domainList().domainConn().sendMsgServer( "1608", S_MjUtil.concat( S_Constant.x01, "ROOMID=" + S_Define.gCurRoomUniqId, "USER=" + DomainList.gMyID, "NICK=" + DomainList.domainList().nickName(), "ROOMNAME=" + S_Define.gCurRoomId, 
										"VOIP=" + DomainList.domainList().domainConn().mVoIP + ":" + DomainList.domainList().domainConn().mVoPort, "ROOM_TEL=" + S_Define.gRoomTel + S_Define.gRoomTelPwd, "MY_TEL=" + S_Define.gMyTel, "PHONE_TEL=" + S_Define.gMyPhoneNumber, "PSTN=" + S_Define.gPSTNTel ) );
							}//if
						}//onNotify()
					});
				}//else
			}//onClick()
		});
	}//showCaptionMenu()


	
	//------------------------------------------------------------
	//	PANEL MENU
	//------------------------------------------------------------
	private RadioButton oFitScreenOn;
	private RadioButton oFitScreenOff;
	private RadioButton oResolutionLow;
	private RadioButton oResolutionStandard;
	private RadioButton oResolutionHigh;
	private RadioButton oSizeLow;
	private RadioButton oSizeStandard;
	private RadioButton oSizeHigh;
	private RadioButton oQualityLow;
	private RadioButton oQualityStandard;
	private RadioButton oQualityHigh;
	private TextView oRemote_start;
	private TextView oRemote_stop;
	private RadioButton oNetQualityAuto;
	private RadioButton oNetQuality1;
	private RadioButton oNetQuality2;
	private RadioButton oNetQuality3;
	private RadioButton oNetQuality4;
	private RadioButton oNetQuality5;
	//touch
	public void showPanelMenu( final S_BasePanel xBasePanel )
	{	
		if( this.fAct.fPanelMenu.getParent() != null )
			((FrameLayout)this.fAct.fPanelMenu.getParent()).removeView( this.fAct.fPanelMenu );
		
		//init view
		TableRow oRow_fitscreen = (TableRow)this.fAct.fPanelMenu.findViewById( R.id.row_fitscreen );
		TableRow oRow_resolution = (TableRow)this.fAct.fPanelMenu.findViewById( R.id.row_resolution );
		TableRow oRow_size = (TableRow)this.fAct.fPanelMenu.findViewById( R.id.row_size );
		TableRow oRow_quality = (TableRow)this.fAct.fPanelMenu.findViewById( R.id.row_quality );
		TableRow row = (TableRow)this.fAct.fPanelMenu.findViewById( R.id.row_netquality1 );
		TableRow oRow_request_remotecontrol = (TableRow)this.fAct.fPanelMenu.findViewById( R.id.row_request_remotecontrol1 );
		oFitScreenOn = (RadioButton)this.fAct.fPanelMenu.findViewById( R.id.radio_FIT_on );
		oFitScreenOff = (RadioButton)this.fAct.fPanelMenu.findViewById( R.id.radio_FIT_off );
		oResolutionLow = (RadioButton)this.fAct.fPanelMenu.findViewById( R.id.radio_Resolution_low );
		oResolutionStandard = (RadioButton)this.fAct.fPanelMenu.findViewById( R.id.radio_Resolution_std );
		oResolutionHigh = (RadioButton)this.fAct.fPanelMenu.findViewById( R.id.radio_Resolution_high );
		oSizeLow = (RadioButton)this.fAct.fPanelMenu.findViewById( R.id.radio_Size_low );
		oSizeStandard = (RadioButton)this.fAct.fPanelMenu.findViewById( R.id.radio_Size_std );
		oSizeHigh = (RadioButton)this.fAct.fPanelMenu.findViewById( R.id.radio_Size_high );
		oQualityLow = (RadioButton)this.fAct.fPanelMenu.findViewById( R.id.radio_Quality_low );
		oQualityStandard = (RadioButton)this.fAct.fPanelMenu.findViewById( R.id.radio_Quality_std );
		oQualityHigh = (RadioButton)this.fAct.fPanelMenu.findViewById( R.id.radio_Quality_high );
		this.oRemote_start = (TextView)this.fAct.fPanelMenu.findViewById( R.id.text_remote_start );
		this.oRemote_stop = (TextView)this.fAct.fPanelMenu.findViewById( R.id.text_remote_stop );
		if( S_MjUtil.existText( S_Define.gAutoControlTargetNickNameList, xBasePanel.getNickNameReal(), "\u0006", false ) == false )
		{
			this.oRemote_start.setTextColor( Color.GRAY );
			this.oRemote_start.setEnabled( false );
			this.oRemote_stop.setTextColor( Color.GRAY );
			this.oRemote_stop.setEnabled( false );
		}//if
		else
		{
			if( S_Define.IamController() == false )
			{
				this.oRemote_start.setTextColor( Color.BLUE );
				this.oRemote_start.setEnabled( true );
				this.oRemote_stop.setTextColor( Color.GRAY );
				this.oRemote_stop.setEnabled( false );
			}//if
			else
			{
				this.oRemote_start.setTextColor( Color.GRAY );
				this.oRemote_start.setEnabled( false );
				this.oRemote_stop.setTextColor( Color.BLUE );
				this.oRemote_stop.setEnabled( true );
			}//else
		}//else

		oNetQualityAuto = (RadioButton)this.fAct.fPanelMenu.findViewById( R.id.radio_netQuality_Auto );
		oNetQuality1 = (RadioButton)this.fAct.fPanelMenu.findViewById( R.id.radio_netQuality_1 );
		oNetQuality2 = (RadioButton)this.fAct.fPanelMenu.findViewById( R.id.radio_netQuality_2 );
		oNetQuality3 = (RadioButton)this.fAct.fPanelMenu.findViewById( R.id.radio_netQuality_3 );
		oNetQuality4 = (RadioButton)this.fAct.fPanelMenu.findViewById( R.id.radio_netQuality_4 );
		oNetQuality5 = (RadioButton)this.fAct.fPanelMenu.findViewById( R.id.radio_netQuality_5 );
		oNetQualityAuto.setChecked( S_Define.gNetForceQuality == 0 );
		oNetQuality1.setChecked( S_Define.gNetForceQuality == 1 );
		oNetQuality2.setChecked( S_Define.gNetForceQuality == 2 );
		oNetQuality3.setChecked( S_Define.gNetForceQuality == 3 );
		oNetQuality4.setChecked( S_Define.gNetForceQuality == 4 );
		oNetQuality5.setChecked( S_Define.gNetForceQuality == 5 );

		//net quality is selectable unless viewing without server quality control
		if( S_Define.gServerOption_QualityControl == false && xBasePanel.getMeetiingMode() == MeetingMode.VIEW )
		{
			oNetQualityAuto.setEnabled( false );
			oNetQuality1.setEnabled( false );
			oNetQuality2.setEnabled( false );
			oNetQuality3.setEnabled( false );
			oNetQuality4.setEnabled( false );
			oNetQuality5.setEnabled( false );
		}//if
		else
		{
			oNetQualityAuto.setEnabled( true );
			oNetQuality1.setEnabled( true );
			oNetQuality2.setEnabled( true );
			oNetQuality3.setEnabled( true );
			oNetQuality4.setEnabled( true );
			oNetQuality5.setEnabled( true );
		}//else
		
		
		//basic data
		oFitScreenOn.setChecked( xBasePanel.getFitScreen() );
		oFitScreenOff.setChecked( !xBasePanel.getFitScreen() );
		oResolutionLow.setChecked( S_Define.gResolutionLevel_Current.equals( "LOW" ) );
		oResolutionStandard.setChecked( S_Define.gResolutionLevel_Current.equals( "STANDARD" ) );
		oResolutionHigh.setChecked( S_Define.gResolutionLevel_Current.equals( "HIGH" ) );
		oSizeLow.setChecked( S_Define.gSizeString.equals( "LOW" ) );
		oSizeStandard.setChecked( S_Define.gSizeString.equals( "STANDARD" ) );
		oSizeHigh.setChecked( S_Define.gSizeString.equals( "HIGH" ) );
		oQualityLow.setChecked( S_Define.gQualityString.equals( "LOW" ) );
		oQualityStandard.setChecked( S_Define.gQualityString.equals( "STANDARD" ) );
		oQualityHigh.setChecked( S_Define.gQualityString.equals( "HIGH" ) );

		//show menu according to property
		if( xBasePanel.getMeetiingMode() == MeetingMode.VIEW )
		{
			oRow_fitscreen.setVisibility( View.VISIBLE );
			oRow_request_remotecontrol.setVisibility( View.VISIBLE );
			oRow_resolution.setVisibility( View.GONE );
			oRow_size.setVisibility( View.GONE );
			oRow_quality.setVisibility( View.GONE );
		}//if
		else
		{
			oRow_fitscreen.setVisibility( View.VISIBLE );
			oRow_resolution.setVisibility( View.VISIBLE );
			oRow_size.setVisibility( View.GONE );
			oRow_quality.setVisibility( View.VISIBLE );
			oRow_request_remotecontrol.setVisibility( View.GONE );
		}//else

		//select dialog
		final AlertDialog oDialog = new AlertDialog.Builder( S_Define.gPanelActivity )
		.setTitle( R.string.option )
		.setIcon( R.drawable.abc_ic_search )       
		.setView( this.fAct.fPanelMenu )
		.setPositiveButton( R.string.default_ok, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which) 
			{	

				//fitscreen
				if( oFitScreenOn.isChecked() == true && xBasePanel.getFitScreen() == false )
					xBasePanel.setFitScreen( true );
				else if( oFitScreenOff.isChecked() == true && xBasePanel.getFitScreen() == true )
					xBasePanel.setFitScreen( false );
				
				//resolution
				if( oResolutionLow.isChecked() == true && S_Define.gResolutionLevel_Current.equals( "LOW" ) == false )
				{	fAct.fSave_Resolution_Current = S_Define.gResolutionLevel_Current = "LOW";
					xBasePanel.resetResolution( "LOW" );
				}//if
				else if( oResolutionStandard.isChecked() == true && S_Define.gResolutionLevel_Current.equals( "STANDARD" ) == false )
				{	fAct.fSave_Resolution_Current = S_Define.gResolutionLevel_Current = "STANDARD";
				xBasePanel.resetResolution( "STANDARD" );
				}//else if
				else if( oResolutionHigh.isChecked() == true && S_Define.gResolutionLevel_Current.equals( "HIGH" ) == false )
				{	fAct.fSave_Resolution_Current = S_Define.gResolutionLevel_Current = "HIGH";
					xBasePanel.resetResolution( "HIGH" );
				}//else if

				if( oQualityLow.isChecked() == true && S_Define.gQualityString.equals( "LOW" ) == false )
				{	fAct.fSave_SendingQuality = "LOW";
					S_Define.setSendingQuality_Data( "LOW" );
				}//if
				else if( oQualityStandard.isChecked() == true && S_Define.gQualityString.equals( "STANDARD" ) == false )
				{	fAct.fSave_SendingQuality = "STANDARD";
					S_Define.setSendingQuality_Data( "STANDARD" );
				}//else if
				else if( oQualityHigh.isChecked() == true && S_Define.gQualityString.equals( "HIGH" ) == false )
				{	fAct.fSave_SendingQuality = "HIGH";
					S_Define.setSendingQuality_Data( "HIGH" );
				}//else if
				
				//net quality control
				if( oNetQualityAuto.isChecked() == true && S_Define.gNetForceQuality != 0 )
					S_Define.setNetForceQuality( 0, xBasePanel.getMeetiingMode() );
				else if( oNetQuality1.isChecked() == true && S_Define.gNetForceQuality != 1 )
					S_Define.setNetForceQuality( 1, xBasePanel.getMeetiingMode() );
				else if( oNetQuality2.isChecked() == true && S_Define.gNetForceQuality != 2 )
					S_Define.setNetForceQuality( 2, xBasePanel.getMeetiingMode() );
				else if( oNetQuality3.isChecked() == true && S_Define.gNetForceQuality != 3 )
					S_Define.setNetForceQuality( 3, xBasePanel.getMeetiingMode() );
				else if( oNetQuality4.isChecked() == true && S_Define.gNetForceQuality != 4 )
					S_Define.setNetForceQuality( 4, xBasePanel.getMeetiingMode() );
				else if( oNetQuality5.isChecked() == true && S_Define.gNetForceQuality != 5 )
					S_Define.setNetForceQuality( 5, xBasePanel.getMeetiingMode() );
			}})
		.setNegativeButton( R.string.default_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{	
			}//onClick()
		}).create(); 
		oDialog.show();
		
		//click: remote control and exclusive option buttons
		View.OnClickListener mClick = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{	
				if( v == oRemote_start )
				{
					if( S_MjUtil.existText( S_Define.gAutoControlTargetNickNameList, xBasePanel.getNickNameReal(), "\u0006", false ) == true )
					{
						setTargetControl( xBasePanel.getNickNameReal() );
						oDialog.dismiss();
					}//if
				}//if
				if( v == oRemote_stop )
				{
					if( S_MjUtil.existText( S_Define.gAutoControlTargetNickNameList, xBasePanel.getNickNameReal(), "\u0006", false ) == true )
					{
						releaseTargetControl();
						oDialog.dismiss();
					}//if
				}//if
				
				if( v == oFitScreenOn )
					oFitScreenOff.setChecked( false );
				else if( v == oFitScreenOff )
					oFitScreenOn.setChecked( false );
				
				if( v == oResolutionLow )
				{	oResolutionStandard.setChecked( false );
					oResolutionHigh.setChecked( false );
				}//if
				else if( v == oResolutionStandard )
				{	oResolutionLow.setChecked( false );
					oResolutionHigh.setChecked( false );
				}//else if
				else if( v == oResolutionHigh )
				{	oResolutionLow.setChecked( false );
					oResolutionStandard.setChecked( false );
				}//else if
				
				if( v == oQualityLow )
				{	oQualityStandard.setChecked( false );
					oQualityHigh.setChecked( false );
				}//if
				else if( v == oQualityStandard )
				{	oQualityLow.setChecked( false );
					oQualityHigh.setChecked( false );
				}//else if
				else if( v == oQualityHigh )
				{	oQualityLow.setChecked( false );
					oQualityStandard.setChecked( false );
				}//else if
				
				if( v == oNetQualityAuto )
				{	oNetQuality1.setChecked( false );
					oNetQuality2.setChecked( false );
					oNetQuality3.setChecked( false );
					oNetQuality4.setChecked( false );
					oNetQuality5.setChecked( false );
				}//if
				else if( v == oNetQuality1 )
				{	oNetQualityAuto.setChecked( false );
					oNetQuality2.setChecked( false );
					oNetQuality3.setChecked( false );
					oNetQuality4.setChecked( false );
					oNetQuality5.setChecked( false );
				}//else if
				else if( v == oNetQuality2 )
				{	oNetQualityAuto.setChecked( false );
					oNetQuality1.setChecked( false );
					oNetQuality3.setChecked( false );
					oNetQuality4.setChecked( false );
					oNetQuality5.setChecked( false );
				}//else if
				else if( v == oNetQuality3 )
				{	oNetQualityAuto.setChecked( false );
					oNetQuality1.setChecked( false );
					oNetQuality2.setChecked( false );
					oNetQuality4.setChecked( false );
					oNetQuality5.setChecked( false );
				}//else if
				else if( v == oNetQuality4 )
				{	oNetQualityAuto.setChecked( false );
					oNetQuality1.setChecked( false );
					oNetQuality2.setChecked( false );
					oNetQuality3.setChecked( false );
					oNetQuality5.setChecked( false );
				}//else if
				else if( v == oNetQuality5 )
				{	oNetQualityAuto.setChecked( false );
					oNetQuality1.setChecked( false );
					oNetQuality2.setChecked( false );
					oNetQuality3.setChecked( false );
					oNetQuality4.setChecked( false );
				}//else if
			}//onClick()
		};
		this.oFitScreenOn.setOnClickListener( mClick );
		this.oFitScreenOff.setOnClickListener( mClick );
		this.oResolutionLow.setOnClickListener( mClick );
		this.oResolutionStandard.setOnClickListener( mClick );
		this.oResolutionHigh.setOnClickListener( mClick );
		this.oSizeLow.setOnClickListener( mClick );
		this.oSizeStandard.setOnClickListener( mClick );
		this.oSizeHigh.setOnClickListener( mClick );
		this.oQualityLow.setOnClickListener( mClick );
		this.oQualityStandard.setOnClickListener( mClick );
		this.oQualityHigh.setOnClickListener( mClick );
		this.oNetQualityAuto.setOnClickListener( mClick );
		this.oNetQuality1.setOnClickListener( mClick );
		this.oNetQuality2.setOnClickListener( mClick );
		this.oNetQuality3.setOnClickListener( mClick );
		this.oNetQuality4.setOnClickListener( mClick );
		this.oNetQuality5.setOnClickListener( mClick );
		this.oRemote_start.setOnClickListener( mClick );
		this.oRemote_stop.setOnClickListener( mClick );
	}//showPanelMenu()
	
	private void setTargetControl( String xTagetNickName )
	{
		if( DomainList.domainList().domainConn() != null )
		{
			S_Define.gAutoControlTargetNickName = xTagetNickName;
			DomainList.domainList().domainConn().sendMsgServer( "1208", S_Define.gCurRoomId + S_Constant.x01 + "CTRL_NICKNAME=" + DomainList.domainList().nickName() );
			DomainList.domainList().domainConn().sendSCServer ( "SET_TARGET_CONTROL" + S_Constant.y01 + "*" + DomainList.domainList().domain() + "\u0006" + S_Define.gCurRoomId + S_Constant.x01 + S_Define.gCurRoomPassword + S_Constant.x01 + DomainList.domainList().nickName() + S_Constant.x01 + S_Define.gAutoControlTargetNickName );
		}//if
	}//setTargetControl()
	
	private void releaseTargetControl()
	{
		S_Define.gAutoControlTargetNickName = "";
		if( DomainList.domainList().domainConn() != null )
		{
			DomainList.domainList().domainConn().sendMsgServer( "1208", S_Define.gCurRoomId + S_Constant.x01 + "CTRL_NICKNAME=" );
			DomainList.domainList().domainConn().sendSCServer( "SET_TARGET_CONTROL" + S_Constant.y01 + "*" + DomainList.domainList().domain() + "\u0006" + S_Define.gCurRoomId + S_Constant.x01 + S_Define.gCurRoomPassword + S_Constant.x01 + DomainList.domainList().nickName() + S_Constant.x01 );
		}//if
	}//releaseTargetControl()
	
	
	//***************************** ****************************************************************
	//	EVENT HANDLING
	//***************************** ****************************************************************
	public void showRecordMark()
	{	
		this.fAct.fRecStartText.setVisibility( View.VISIBLE );
		if( this.fAnim != null )
		{	
			this.fAnim.cancel();
			this.fAnim = null;
		}//if
		this.fAnim = new AlphaAnimation( 0.0f, 1.0f);
		this.fAnim.setDuration( 300 );
		this.fAnim.setStartOffset(20);
		this.fAnim.setRepeatMode( Animation.REVERSE );
		this.fAnim.setRepeatCount( Animation.INFINITE );
		this.fAct.fRecStartText.startAnimation( this.fAnim );
	}//showRecordMark()
	
	public void pauseRecordMark()
	{
		if( this.fAnim != null )
			this.fAnim.cancel();
		this.fAct.fRecStartText.clearAnimation();
		this.fAct.fRecStartText.setVisibility( View.VISIBLE );
	}//pauseRecordMark()
	
	public void stopRecordMark()
	{
		if( this.fAnim != null )
			this.fAnim.cancel();
		this.fAct.fRecStartText.clearAnimation();
		this.fAct.fRecStartText.setVisibility( View.INVISIBLE );
	}//stopRecordMark()
	
	
	public void setMicButton()
	{
		if( S_Define.gMicOn == true )
			this.fAct.fBtnMicOnOff.setImageResource( R.drawable.ic_action_micon_256 );
		else
			this.fAct.fBtnMicOnOff.setImageResource( R.drawable.ic_action_micoff_256 );
	}//setMicButton()
	
	public void setSpeakerButton()
	{
		if( S_Define.gSpeakerOn == true )
			this.fAct.fBtnSpeakerOnOff.setImageResource( R.drawable.ic_action_speaker_256_red );
		else
			this.fAct.fBtnSpeakerOnOff.setImageResource( R.drawable.ic_action_speaker_256_gray );
	}//setSpeakerButton()
	
	public void changedEarphoneStatus()
	{
		if( S_Define.gEarphoneOn == true )
		{
			S_Define.setSpeakerEnabled( false );
			this.fAct.fBtnSpeakerOnOff.setVisibility( View.INVISIBLE );
			
			if( DomainList.domainList().domainConn() != null )
				DomainList.domainList().domainConn().sendMsgServer( "1210", S_Define.gCurRoomId +  S_Constant.x01 + "EARPHONE_ON=" + DomainList.domainList().nickName() );   				
		}//if
		else
		{	
			S_Define.setSpeakerEnabled( S_Define.gSpeakerOn );
			this.fAct.fBtnSpeakerOnOff.setVisibility( View.VISIBLE );
			
			if( DomainList.domainList().domainConn() != null )
				DomainList.domainList().domainConn().sendMsgServer( "1210", S_Define.gCurRoomId +  S_Constant.x01 + "EARPHONE_OFF=" + DomainList.domainList().nickName() );   				
		}//else
	}//changedEarphoneStatus()
	
	
	//------------------------------------------------------------
	//	BROADCASTING CONTROL
	//------------------------------------------------------------
	public void broadcast_Iam_MIC_SPEAKER_FreeUser( boolean xFreeUser )
	{
		if( DomainList.domainList().domainConn() != null )
		{
			if( xFreeUser == true )
				DomainList.domainList().domainConn().sendMsgServer( "1210", S_Define.gCurRoomId +  S_Constant.x01 + "MIC_SPEAKER_FREEUSER=" + DomainList.domainList().nickName() );   				
			else
				DomainList.domainList().domainConn().sendMsgServer( "1210", S_Define.gCurRoomId +  S_Constant.x01 + "MIC_SPEAKER_FREEUSER_OUT=" + DomainList.domainList().nickName() );   				
		}//if
	}//broadcast_Iam_MIC_SPEAKER_FreeUser()
	
	
	//------------------------------------------------------------
	//	MENU CONTROL
	//------------------------------------------------------------
	public void setWhiteboardBtn( boolean xEnabled )
	{
		S_Define.gImageWhiteBoardMode = xEnabled;
		this.fAct.setActionMenu( MeetingMode.IMAGE );
		
		//reset image
		if( S_Define.gMasterPanel != null )
			S_Define.gMasterPanel.resetImage();
	}//setWhiteboardBtn()
	
	public void requestPSTNList()
	{
		DomainList.domainList().domainConn().sendMsgServer( "1307", "" );
	}//requestPSTNList()
	
	
	//------------------------------------------------------------
	//	SEEK CONTROL
	//------------------------------------------------------------
	public void setMenuPanel_OtherFace_StopThread( String xNickName )
	{
		if( S_Define.gOtherFacePanel != null )
			S_Define.gOtherFacePanel.setThreadStatus(xNickName, "NOTHREAD" );
	}//setMenuPanel_OtherFace_StopThread()
	
	//------------------------------------------------------------
	//	REMOVE PANEL 
	//------------------------------------------------------------
	//all panel
	public void removePanelsOfMember( String xNickName, boolean bReArrange )
	{
		//reset Recorder
		if( S_MjUtil.copy( xNickName, 1, 9 ).equals( "@RECORDER" ) == true )
			this.stopRecordMark();
			
		//other panel
		if( S_Define.gOtherFacePanel != null )
			S_Define.gOtherFacePanel.removePanel( xNickName, bReArrange );

		//master panel
		if( S_Define.gMasterPanel != null )
			S_Define.gMasterPanel.removePanel( S_Define.gMasterPanel.getPanel( xNickName ), bReArrange );
	}//removePanelsOfMember()
	
	
	//------------------------------------------------------------
	//	MEMORY BAR
	//------------------------------------------------------------
	public void displayMemoryLevel( final int xFree, final int xMaxFree )   //MB
	{
		int nPercent = (int)(( xFree / 2000.0 ) * 100);
		int nMaxPercent = (int)((xMaxFree / 2000.0 ) * 100);
		fAct.fTextMaxLabel.setText( "<-2 GB" );
		fAct.fSplitter2.setProgressDrawable( fAct.getResources().getDrawable( R.drawable.iseeusee_progressbar_color ) );
		fAct.fSplitter2.setSecondaryProgress( nMaxPercent );
		fAct.fSplitter2.setProgress( nPercent );
		fAct.fSplitter2.invalidate();
	}//displayMemoryLevel()
	
	public void displayBps( final int xKBps, final int xMaxKBps )   //Kbps
	{
		int nPercent = (int)(( xKBps / 1000.0 / 50 ) * 100);   //factor 50
		int nMaxPercent = (int)((xMaxKBps / 1000.0 / 50 ) * 100);
		fAct.fTextMaxLabel.setText( "<-50 Mbps" );
		fAct.fSplitter2.setProgressDrawable( fAct.getResources().getDrawable( R.drawable.iseeusee_progressbar_color_speed ) );
		fAct.fSplitter2.setSecondaryProgress( nMaxPercent );
		fAct.fSplitter2.setProgress( nPercent );
		fAct.fSplitter2.invalidate();
	}//displayBps()
	
	
	//***************************** ****************************************************************
	//	PROPERTY CONTROL
	//***************************** ****************************************************************
	public void onAfterTCPWrite()
	{
		if( S_Define.gMasterPanel != null && S_Define.gMasterPanel.isExistNeedTCP() == true )
		{	
			//must change other panel
			if( S_Define.gMyFacePanel.getThreadStatus().equals( "NOTHREAD") == false )
				S_Define.gMyFacePanel.setThreadStatus( "NOTHREAD"  );
			S_Define.gMyFacePanel.setOnAir( S_Define.gMasterPanel.isTCPSending() );
		}//if
		else if( S_Define.gMyFacePanel != null )
		{	
			S_Define.gMyFacePanel.setOnAir( S_Define.gMyFacePanel.isTCPSending() );
		}//else if
	}//onAfterTCPWrite()
	
	public void onAfterTCPUpSpeedCheck( final String xMsg )
	{
		int nSendFrameCount = S_MjUtil.str2int( xMsg );
		
		if( S_Define.gMasterPanel != null && S_Define.gMasterPanel.isExistNeedTCP() == true )
		{	
			//must change other panel
			if( S_Define.gMyFacePanel.getThreadStatus().equals( "NOTHREAD" ) == false )
				S_Define.gMyFacePanel.setThreadStatus( "NOTHREAD" );
			S_Define.gMyFacePanel.setOnAir( nSendFrameCount <= 0 ? false : true  );  //tcpsendcount
		}//if
		else if( S_Define.gMyFacePanel != null )
		{	
			S_Define.gMyFacePanel.setOnAir( nSendFrameCount <= 0 ? false : true  );  //tcpsendcount
		}//else if
	}//onAfterTCPUpSpeedCheck()
	
	
	//------------------------------------------------------------
	//	HIT TEST
	//------------------------------------------------------------
	public boolean isHitSecondPanel( final int x, final int y)
	{	return S_Define.gMasterPanel != null && S_Define.gMasterPanel.getSecondPanel() != null ? S_Define.isHit( S_Define.gMasterPanel.getSecondPanel(), x, y ) : false;
	}//isHitSecondPanel()
	
	public boolean isHitMenuPanel( final int x, final int y)
	{	return S_Define.isHit( this.fAct.fIConFragment, x, y );
	}//isHitMenuPanel()

	public boolean isSVScrollMode()
	{
		return S_Define.gMasterPanel != null && S_Define.gMasterPanel.getFirstPanel() != null && S_Define.gMasterPanel.getFirstPanel().getSurfaceType().equals( "SV" ) == true ? S_Define.gContollerScrollMode : false;
	}//isSVScrollMode()
	public boolean isSVImageMode()  
	{	return S_Define.gMasterPanel != null && S_Define.gMasterPanel.getFirstPanel() != null && S_Define.gMasterPanel.getFirstPanel().getMeetiingMode() == MeetingMode.IMAGE;
	}//isSVImageMode()
	public boolean isSVMultiImageMode()  
	{	return S_Define.gMasterPanel != null && S_Define.gMasterPanel.getFirstPanel() != null ? S_Define.gMasterPanel.getFirstPanel().getImageFileCount() > 1 : false;
	}//isSVMultiImageMode()
	
	public boolean isSVDrawImageMode()  
	{	return S_Define.gMasterPanel != null && S_Define.gMasterPanel.getFirstPanel() != null && S_Define.gMasterPanel.getFirstPanel().getMeetiingMode() == MeetingMode.IMAGE  && S_Define.gImageWhiteBoardMode;
	}//isSVDrawImageMode()
	public boolean isSVVideoMode()  
	{	return S_Define.gMasterPanel != null && S_Define.gMasterPanel.getFirstPanel() != null && S_Define.gMasterPanel.getFirstPanel().getMeetiingMode() == MeetingMode.VIDEO;
	}//isSVVideoMode()


	
	//------------------------------------------------------------
	//	OTHER BUSINESS
	//------------------------------------------------------------
	public void moveLastImage2OtherFacePanel( final S_BasePanel xPanel )
	{
		if( xPanel != null )
		{
			//stop tcp first
			xPanel.setThreadStatus( "NOTHREAD" );
	
			//backup screen
			S_BasePanel oFacePanel = S_Define.gOtherFacePanel.getPanel( xPanel.getNickNameReal() );
			if( oFacePanel != null && oFacePanel.getDataType().equals( "@" ) == false )
			{
				//backup screen
				oFacePanel.drawBackgroudLastImageOnSurface();
			}//if
		}//if
	}//moveLastImage2OtherFacePanel()
	
}//S_ActivityPanel_Func
