package com.bradevo.inframeeting;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.bradevo.zzikgo.MasterGroup;
import com.bradevo.zzikgo.MovieList;
import com.bradevo.zzikgo.MovieListAdapter;
import com.obvivio.SettingConfig;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

public class S_ActivityMain extends Activity {

    public S_ResumeControl gResumeControl = new S_ResumeControl();

    private View mPageMenu;
    private View mPageRoomList;
    private View mPageMasterGroup;
    private View mPageMovieList;
    private View m_PageLoginSplash;
		
    private View mSelectPage = null;
    private View mPrevPage = null;

	private LinearLayout mMenuLayout;

	private Button mBtn_CreateConference;

	private Button mBtn_StartConference;

	private Button mMenuCreateRoom;

	private Button mMenuRoomList;

	private Button mMenuZZGMasterGroupList;

	private ListView mSearchListView;

	private MasterGroup mMasterGroup;

	private MovieList mMovieList;

	private MovieListAdapter mMovieListAdapter;

	//시작 위치 추적
	private uInfraLocation infraLocation;

    public S_MenuHomeDrawer fMenuHomeDrawer;

	private void requestZZGList() {
		if ( lockMovieScroll() ) {
			S_Define.gZZGFilterTag = "";
			S_Define.gZZGFilterTitle = "";
			S_Define.gZZGFilterMember = "";

			S_NewConnectionManager oConn = null;
			
			if ( DomainList.domainList().isDomainConn(MasterGroup.mSelectedGroupDomain) )
				oConn = DomainList.domainList().domainConn();
			else if ( DomainList.domainList().isPersonalConn(MasterGroup.mSelectedGroupDomain) )
				oConn = DomainList.domainList().personalConn();
			else
				return;

			TCPFetchClient.newInstance().domain( oConn.domain(), oConn.ip(), oConn.tcpPort() )
			.result(new TCPFetchClient.OnFetchResult() {
				@Override
				public void onResult(String domain, String header, boolean result, String message) {
					S_MjUtil.leftOf(message, "\u0006");
					String _sort = S_MjUtil.rightOf(message, "\u0006");

					mMovieListAdapter.setCustomSort(_sort);

					S_NewConnectionManager oConn = null;
					if ( DomainList.domainList().isDomainConn(MasterGroup.mSelectedGroupDomain) )
						oConn = DomainList.domainList().domainConn();
					else if ( DomainList.domainList().isPersonalConn(MasterGroup.mSelectedGroupDomain) )
						oConn = DomainList.domainList().personalConn();
					else
						return;

					oConn.sendMsgServer("1721"
							, S_MjUtil.concat(S_Constant.x01
								, "master_group="+MasterGroup.mSelectedGroupKey
								, "user="+DomainList.gMyID
								, "last_seq="+S_MjUtil.int2str(mMovieList.getLastSeq())
								, "max_count=-1"
								, "sort_field=", "sort=", "tag=", "search_title=%%", "search_user="
									));
				}

				@Override
				public void onError(String domain, String header, String errors) {
					S_NewConnectionManager oConn = null;
					if ( DomainList.domainList().isDomainConn(domain) )
						oConn = DomainList.domainList().domainConn();
					else if ( DomainList.domainList().isPersonalConn(domain) )
						oConn = DomainList.domainList().personalConn();
					else
						return;
					
					oConn.sendMsgServer("1721"
							, S_MjUtil.concat(S_Constant.x01
							, "master_group="+ MasterGroup.mSelectedGroupKey
							, "user="+DomainList.gMyID
							, "last_seq="+S_MjUtil.int2str(mMovieList.getLastSeq())
							, "max_count=-1"
							, "sort_field=", "sort=", "tag=", "search_title=%%", "search_user="
								));
					
					S_Define.showMessage(header + S_Constant.y01 + errors);
				}
			}).fetch("1737"
					, S_MjUtil.concat(S_Constant.x01, "uid=" + DomainList.gMyID, "group_key=" + MasterGroup.mSelectedGroupKey));
		}
	}
    
    private void requestZZGSearch() {
    	
    	S_NewConnectionManager oConn;

    	oConn = DomainList.domainList().getConnMan(MasterGroup.mSelectedGroupDomain);
    	
    	if ( oConn != null ) {
	        oConn.sendMsgServer("1725",
	                S_MjUtil.concat(S_Constant.x01
	                        , "master_group=" + MasterGroup.mSelectedGroupKey
	                        , "user=" + DomainList.gMyID
	                        , "search_title=" + S_Define.gZZGFilterTitle
	                        , "search_user=" + S_Define.gZZGFilterMember
	                        , "search_start="
	                        , "search_end="
                        )
	        );
    	}
    	
    }

    /*******************************************************************************************
   		회의 버튼의 동작 가능 여부를 설정합니다.
     *******************************************************************************************/
    private void enableRoomButtons( boolean abState )
    {
    	mBtn_CreateConference.setEnabled( abState );
		mBtn_StartConference.setEnabled( abState );
    	mMenuCreateRoom.setEnabled( abState );
    	mMenuRoomList.setEnabled( abState );
    }
    
    private void enableMovieButtons( boolean abState )
    {
    	mMenuZZGMasterGroupList.setEnabled( abState );
    }
    
//////////////////////////////////////////////////////////////////////////////////////////////////////////
	boolean m_bTerminated = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    @Override
    protected void onPostCreate( Bundle savedInstanceState ) {
        super.onPostCreate(savedInstanceState);

        fMenuHomeDrawer.fDToggle.syncState();

        Rect rectgle= new Rect();
        Window window= getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);

        fScreenWidth = rectgle.width();
        fScreenHeight = rectgle.height();

        S_Define.ICON_BAR_WIDTH = Math.max(fScreenHeight, fScreenWidth) / 8;
    }

    private int fScreenWidth = 1;
    private int fScreenHeight = 1;

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        boolean bDoBack = false;

        if ( keyCode == KeyEvent.KEYCODE_BACK ) {

            if (S_Define.isBoard()) {

                if ( mSelectPage == mPageMenu || mSelectPage == m_PageLoginSplash )
                {
                    bDoBack = true;
                }
                else if ( mSelectPage == mPageMasterGroup )
                {
                    mPrevPage = mPageMenu;
                }
                else if ( mSelectPage == mPageMovieList )
                {
                    if ( mSearchListView.getVisibility() == View.VISIBLE ) {
                        clearFilter();
                        showFolderList();
                        return false;
                    }
                }
                else if ( mSelectPage == mPageRoomList && DomainList.domainList().isLightVersion() )
                {
                    bDoBack = true;
                }

            } else {
                if ( mSelectPage == mPageRoomList )
                {
                    bDoBack = true;
                }
            }

            if ( bDoBack ) {
                //끝내시겠습니까?
                new AlertDialog.Builder(this)
                    .setTitle( getString(R.string.default_close) + S_Define.appName() )
                    .setMessage( getString(R.string.stop_app, S_Define.appName()) )
                    .setPositiveButton(R.string.default_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface abDialog, int aiWhich) {
                            S_Define.postMessage(S_Define.gMainHandler, 165, "");
                        }
                    })
                    .setNegativeButton(R.string.default_cancel, null)
                    .show();
            }
            else
            if ( mPrevPage != null )
            {
                showPage( mPrevPage );
            }

            return true;
        }
        else if ( keyCode == KeyEvent.KEYCODE_MENU )
        {
            if ( !fMenuHomeDrawer.fDrawLayout.isDrawerOpen(fMenuHomeDrawer.fDrawLeftMenu) )
                fMenuHomeDrawer.fDrawLayout.openDrawer(fMenuHomeDrawer.fDrawLeftMenu);
            else
                fMenuHomeDrawer.fDrawLayout.closeDrawer(fMenuHomeDrawer.fDrawLeftMenu);
        }


        return bDoBack;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void logout() {

        try {
            if ( S_Define.gAppClose )
                return;

            S_Define.gAppClose = true;

            startUploadService("stop_service");

            DomainList.domainList().finalConnections();
        }
        catch ( Exception e ) { }

        terminate();
    }

    private void terminate() {

        if ( !m_bTerminated ) {
            m_bTerminated = true;

            if ( S_Define.gDJISDKManager != null ) {
                S_Define.gDJISDKManager.release();
                S_Define.gDJISDKManager = null;
            }

            ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE) ;
            am.killBackgroundProcesses(getPackageName()) ;

            MovieList.freeInstance();

            if ( S_Define.gLauncherHandler != null ) {
                S_Define.gLauncherHandler.sendEmptyMessage(303);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if ( DomainList.domainList().useGPS() ) {
            infraLocation.startLocation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        if ( !S_Define.gAppClose ) {
            S_Define.gTopActivity = this;

            if ( DomainList.domainList().useGPS() ) {
                infraLocation.startLocation();
            }

            if ( S_Define.gLauncherHandler == null ) {
                Class<?> oLastClass = this.gResumeControl.getLastActivityClass();
                if(null!=oLastClass && oLastClass!=S_ActivityMain.class )
                {
                    Intent doAct = new Intent(this, oLastClass);
                    startActivity(doAct);
                }
            }

            if ( DomainList.domainList().domainConn().isMSGLogined() && DomainList.domainList().domainConn().mMyWhoId != -1 )
                S_Define.postMessage(S_Define.gMainHandler, 45, "");

            if ( mSelectPage == mPageMovieList ) {
                mMovieListAdapter.refresh();
            }
            else if ( mSelectPage == mPageMasterGroup ) {
                mMasterGroup.refresh();
            }

            showZzgProgress(-2);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if ( infraLocation != null ) {
            infraLocation.stopLocation();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if ( S_Define.gLauncherHandler != null ) {
            S_Define.postMessage( S_Define.gLauncherHandler, 301, S_ActivityMain.class );
        }

        if ( infraLocation != null ) {
            infraLocation.stopLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        S_Define.gAppClose = true;
        S_Define.gMainActivity = null;

        if ( infraLocation != null ) {
            infraLocation.stopLocation();
            infraLocation = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        fMenuHomeDrawer.fDToggle.onConfigurationChanged(newConfig);

        if (  S_Define.isUserAutoRotation (this )  )
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
        else
        {
            setRequestedOrientation(S_Define.getDeviceOrientation(this));
        }

        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mMenuLayout.setOrientation(LinearLayout.HORIZONTAL);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mMenuLayout.setOrientation(LinearLayout.VERTICAL);

        }
    }

    private void createRoom(String aRoomName, String aPassword, String aNickName, boolean aPresentationMode) {
        S_Define.gCurRoomId = aRoomName;
        S_Define.gCurRoomPassword = aPassword;

        DomainList.domainList().nickName(aNickName);

        if (!DomainList.domainList().nickName().trim().isEmpty())
        {

            S_Define.g_strMultiTel = "0";
            S_Define.gSSNickNameList = "";
            S_Define.gCtrlNickName = "";

            SettingConfig.saveRoomNameConfig(S_Define.gMainActivity);
            SettingConfig.saveUserConfig(S_Define.gMainActivity);

            DomainList.domainList().nickName(S_Define.getOriginNick(DomainList.domainList().nickName()) + "#");
            S_Define.gOwnerNickName = DomainList.domainList().nickName();

            S_Define.gIsFirstCall = true;

            enableRoomButtons(false);

            S_Define.gRoomMode = "CONFERENCE";
            if (aPresentationMode)
            {
                S_Define.gPresentationMode = true;
            }
            else
            {
                S_Define.gPresentationMode = false;
            }


            S_Define.gResolutionLevel_Current = "STANDARD";
            S_Define.setSendingQuality_Data("STANDARD");
            S_Define.gCameraUtil.setResolution(0, S_Define.gResolutionLevel_Current );
            S_Define.gCameraUtil.setResolution(1, S_Define.gResolutionLevel_Current );
            S_Define.gCameraUtil.setResolution(2, S_Define.gResolutionLevel_Current );

            S_Define.gVoiceJoinRoom = false;
            S_Define.gVoiceAssigne = false;

            String cLocate = "";
            if ( uInfraLocation.useGPS )
                cLocate  = "LAT=" + S_Define.glastLatitude
                    + S_Constant.x01 + "LON=" + S_Define.glastLongitude
                    + S_Constant.x01 + "ADDR=" + S_Define.glastAddress
                    ;
            String cPstn = "";
            if ( DomainList.domainList().usePSTN() ) {
                cPstn = "PSTN=1";
            }

            DomainList.domainList().domainConn().sendMsgServer("1200", DomainList.domainList().nickName() + S_Constant.x01
                                    + S_Define.gCurRoomId + S_Constant.x01
                                    + S_Define.gCurRoomPassword + S_Constant.x01
                                    + cLocate + S_Constant.x01
                                    + cPstn
                                    );

            S_Define.setIamOwner(true);

        }
    }
}
