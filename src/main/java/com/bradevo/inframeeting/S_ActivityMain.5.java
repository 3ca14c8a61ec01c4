package com.bradevo.inframeeting;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradevo.inframeeting.intf.OnNotify;
import com.bradevo.zzikgo.MasterGroup;
import com.bradevo.zzikgo.MovieList;
import com.bradevo.zzikgo.MovieListAdapter;
import com.bradevo.zzikgo.UploadList;
import com.bradevo.zzikgo.ZZGFolderEditActivity;
import com.bradevo.zzikgo.ZZGGroupEditActivity;
import com.bradevo.zzikgo.ZZGSearchAdapter;
import com.bradevo.zzikgo.ZZGUploadEditActivity;
import com.obvivio.ObviVioSdk;
import com.obvivio.SettingConfig;

import briberix.ebs.mjutil.S_Constant;

/**
 * Main screen. Every page lives in one layout as a sibling view, and showPage switches between
 * them. onCreate also registers this activity and its handlers in the S_Define globals, which the
 * rest of the app posts to.
 */
public class S_ActivityMain extends Activity {


    private boolean               mIsFirst         = true;
    private View                  mPageMenu        = null;
    private View                  mPageRoomList    = null;
    private View                  mPageRoomCreate  = null;
    private View                  mPageImageView   = null;
    private View                  mPageUploadList  = null;
    private View                  mPageMovieList   = null;
    private View                  mPageMasterGroup = null;
    private View                  mSelectPage      = null;
    private ListView              mRoomListView    = null;

    private ListView          mUploadListView  = null;
    private ListView          mMovieListView = null;
    private GridView          mMovieGridView = null;

    private ListView              mSearchListView = null;
    private ZZGSearchAdapter      mSearchListAdapter;

    private GridView              mMasterGroupGrid = null;
    private LinearLayout          mMenuLayout      = null;
    private Button                mMenuRoomList    = null;

    private Button                mMenuCreateRoom  = null;
    private Button                mMenuZZGWaitingList  = null;
    private Button                mMenuZZGMasterGroupList  = null;

    private Button                mBtn_CreateConference   = null;
    private Button                mBtn_StartConference    = null;

    private Button                mBtn_FindMovie   = null;
    private Button                mBtn_RefreshRoom = null;

    private Button                mBtn_NewGroup = null;
    private Button                mBtn_RefreshGroup = null;

    private Button                mBtn_RefreshMovie = null;
    private Button                mBtn_NewFolder = null;

    private View                  mPageLiveUpdate        = null;
    private ProgressBar           mProgressLiveUpdate = null;
    private TextView              mTextLiveUpdateMessage = null;

    private UploadList            mUploadList      = null;
    private MovieList             mMovieList       = null;
    private MovieListAdapter      mMovieListAdapter;
    private MasterGroup           mMasterGroup     = null;

    private View                  mZZGProgressLayout = null;
    private ProgressBar           mZZGProgress       = null;
    private TextView              mZZGProgressText   = null;
    private TextView              mZZGProgressCount  = null;
    private View                  m_PageLoginSplash  =null;

    public TextView               mStatus = null;

    private uInfraLocation        infraLocation;

    private View m_MenuLogo;
    private View m_MenuAnnouncement;
    private ImageView m_ivLogoImage;
    private ImageView m_ivAnnouncementImage;
    private TextView m_tvLogoTitle;
    private TextView m_tvAnnouncementTitle;

    private View mMenuConference;
    private View mMenuZZikgo;

    public S_MenuHomeDrawer fMenuHomeDrawer;
    ImageButton   m_TitleMenu;
    TextView      m_tvNavGroupDetail;
    RelativeLayout m_rlNavigation;

    RelativeLayout m_rlTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_firstscreen);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        makeActionOverflowMenuShown();
        S_Define.gIsUserChange = false;

        // Register the activity and its handler before any step below posts to
        // S_Define.gMainHandler. The click handlers and the final post of 157 all send through
        // this global.
        S_Define.gMainActivity = this;
        S_Define.gMainHandler = mMainHandler;
        S_Define.gTopActivity = S_Define.gMainActivity;

        // The first matching variant picks the login domain. ICUC_LOGIN is the fallback when none
        // match.
        if(S_Define.isConDocu()){

            DomainList.gLoginDomain = "CONDOCU_LOGIN";

        }else if(S_Define.isMyMento()){

            DomainList.gLoginDomain = "MYMENTO_LOGIN";

        }else if(S_Define.isCNT()){

            DomainList.gLoginDomain = "CNT_LOGIN";

        }else if(S_Define.isViewSpot()){

            DomainList.gLoginDomain = "VIEWSPOT_LOGIN";

        }else if(S_Define.isQMento()){

            DomainList.gLoginDomain = "QMENTO_LOGIN";

        }else{

            DomainList.gLoginDomain = "ICUC_LOGIN";

        }

        DomainList.gStartDomain = "";

        S_Define.gPublicDomain.add("CONDOCU");
        S_Define.gPublicDomain.add("ISEEUSEE");
        // Thumbnails go in a "thumb" subfolder of the app's internal files directory. Full images
        // go in the directory itself.
        S_Define.gInternalThumbDir = getFilesDir().getAbsolutePath()+ "/thumb";
        S_Define.gInternalImageDir = getFilesDir().getAbsolutePath();
        ActionBar actionBar = getActionBar();
        actionBar.hide();
        // Sets UTF-8 as both the JVM file encoding property and the charset used through
        // S_Constant.
        System.setProperty("file.encoding", "UTF-8");
        S_Constant.gMyCharSet = "UTF-8";
        S_TelManager.createTelephony(this);
        S_Define.gPhoneCountryCode = S_TelManager.getCountryCode();
        S_Define.gPhoneCountryNumber = S_TelManager.getCountryPhoneNumber();
        S_Define.gMyPhoneNumber = S_TelManager.getPhoneNumber();
        // S_TelManager may return null for the phone number. Store an empty string instead so
        // later string use never sees null.
        if(S_Define.gMyPhoneNumber == null){
            S_Define.gMyPhoneNumber = "";
        }
        Log.d("S_ActivityMain"," gPhoneCountryNumber = "+S_Define.gPhoneCountryNumber);
        // Set gServiceHandler before the upload list is handed the same handler and message 10000
        // is posted to it.
        S_Define.gServiceHandler = mServiceHandler;
        S_Define.setAppVersion(this);
        mUploadList = UploadList.getList();
        mUploadList.setHanlder(mServiceHandler);
        S_Define.postMessage(mServiceHandler, 10000, "");
        infraLocation = new uInfraLocation(this, 10L, 10*1000L);
        // Each location change copies the latest latitude, longitude and address into the S_Define
        // globals.
        infraLocation.onChangeLocation = new OnNotify() {
            @Override
            public void onNotify(String xMsg) {
                S_Define.glastLatitude =  infraLocation.getLatitude();
                S_Define.glastLongitude = infraLocation.getLongitude();
                S_Define.glastAddress = infraLocation.getNewAddress();
            }
        };
        // Fullscreen is applied after setContentView, together with keep-screen-on and the hidden
        // action bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        S_Define.displayMemory();
        S_Define.gCameraUtil = new uCameraResolution();
        DomainList.domainList().initConnections();
        S_Define.gTrafficControl = new uTrafficControl();

        S_Define.sdk = new ObviVioSdk();
        S_Define.sdk.setLicenseKey("YOUR_OBVIVIO_LICENSE_KEY");

        // Full sensor rotation is only requested when S_Define.isUserAutoRotation allows it.
        // Otherwise the manifest or default orientation applies.
        if(S_Define.isUserAutoRotation(this)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
        mStatus = (TextView) findViewById(R.id.text_Status);

        m_ivLogoImage = (ImageView)findViewById(R.id.ivLogoImage);
        m_ivAnnouncementImage = (ImageView)findViewById(R.id.ivAnnouncementImage);
        m_tvLogoTitle = (TextView)findViewById(R.id.tvLogoTitle);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "NanumBarunGothic.ttf");
        m_tvLogoTitle.setTypeface(typeface);

        Typeface typefacebold = Typeface.createFromAsset(getAssets(), "NanumBarunGothicBold.ttf");
        m_tvLogoTitle.setTypeface(typefacebold, Typeface.BOLD);
        m_tvAnnouncementTitle = (TextView)findViewById(R.id.tvAnnouncementTitle);

        m_PageLoginSplash= (View)findViewById(R.id.pageLoginSplash);
        mPageMenu        = (View) findViewById(R.id.pageMenu);
        mPageRoomList    = (View) findViewById(R.id.pageRoomList);
        mPageRoomCreate  = (View) findViewById(R.id.pageRoomCreate);
        mPageImageView   = (View) findViewById(R.id.pageImageView);
        mPageUploadList  = (View) findViewById(R.id.pageUploadList);
        mPageMovieList   = (View) findViewById(R.id.pageMovieList);
        mPageMasterGroup = (View) findViewById(R.id.pageMasterGroup);
        mPageLiveUpdate  = (View) findViewById(R.id.pageLiveUpdate);
        // The live update overlay stays hidden until an update shows it.
        mPageLiveUpdate.setVisibility(View.GONE);
        mProgressLiveUpdate = (ProgressBar) findViewById(R.id.progress_live_update);
        mTextLiveUpdateMessage = (TextView) findViewById(R.id.text_live_update_message);
        // Consumes touches so the views behind the update overlay stay inactive
        mPageLiveUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        Button liveUpdateButton = (Button) findViewById(R.id.button_liveupdate_cancel);
        liveUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button sets S_Version_Check.mIsDownloadCancel and then hides the
                // overlay.
                S_Version_Check.mIsDownloadCancel = true;
                mPageLiveUpdate.setVisibility(View.GONE);
            }
        });
        mMenuLayout = (LinearLayout) findViewById(R.id.layout_menu);

        // Landscape lays the menu out horizontally and portrait vertically. Any other value keeps
        // the orientation from the layout XML.
        int nOrientation = getResources().getConfiguration().orientation;
        if(nOrientation == Configuration.ORIENTATION_LANDSCAPE){
            mMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
        }else if(nOrientation == Configuration.ORIENTATION_PORTRAIT){
            mMenuLayout.setOrientation(LinearLayout.VERTICAL);
        }

        mMenuRoomList    = (Button)findViewById(R.id.menu_room_list);
        mMenuCreateRoom  = (Button)findViewById(R.id.menu_create_room);
        mMenuZZikgo = findViewById(R.id.layout_zzg_menu);
        mMenuConference  = findViewById(R.id.layout_conference_menu);
        m_MenuLogo  = findViewById(R.id.qmento_logo_menu);
        m_MenuAnnouncement  = findViewById(R.id.qmento_announcement_menu);

        if(S_Define.isConDocu() || S_Define.isMyMento() || S_Define.isCNT()){
            View oLeftTitle1 = findViewById(R.id.layout_conference_left_title);
            View oRightTitle1 = findViewById(R.id.layout_conference_right_title);
            View oLeftTitle2 = findViewById(R.id.layout_zzg_left_title);
            View oRightTitle2 = findViewById(R.id.layout_zzg_right_title);
            oLeftTitle1.setVisibility(View.GONE);
            oRightTitle1.setVisibility(View.VISIBLE);
            oLeftTitle2.setVisibility(View.VISIBLE);
            oRightTitle2.setVisibility(View.GONE);
            // removeView then addView moves the conference menu to the end of the menu layout. For
            // these variants it therefore follows the ZZikgo menu.
            mMenuLayout.removeView(mMenuConference);
            mMenuLayout.addView(mMenuConference);
        }

        // QMento hides the conference and ZZikgo menus on a white background. It uses the logo and
        // announcement images as menu entries, and both route to mOnMenuClick. Every other variant
        // hides those two entries instead.
        if(S_Define.isQMento()){
            mPageMenu.setBackgroundColor(Color.parseColor("#FFFFFF"));
            mMenuConference.setVisibility(View.GONE);
            mMenuZZikgo.setVisibility(View.GONE);
            m_ivLogoImage.setOnClickListener(mOnMenuClick);
            m_ivAnnouncementImage.setOnClickListener(mOnMenuClick);
        }else {
            mPageMenu.setBackgroundColor(Color.parseColor("#333333"));
            m_MenuLogo.setVisibility(View.GONE);
            m_MenuAnnouncement.setVisibility(View.GONE);
        }

        mMenuZZGWaitingList   = (Button)findViewById(R.id.menu_zzg_waiting_list);
        mMenuZZGMasterGroupList  = (Button)findViewById(R.id.menu_zzg_master_group_list);

        mMenuRoomList.setOnClickListener(mOnMenuClick);
        mMenuCreateRoom.setOnClickListener(mOnMenuClick);
        mMenuZZGWaitingList.setOnClickListener(mOnMenuClick);
        mMenuZZGMasterGroupList.setOnClickListener(mOnMenuClick);


        mBtn_CreateConference   = (Button)findViewById(R.id.btn_createConference);
        mBtn_RefreshRoom        = (Button)findViewById(R.id.btn_refreshRoom);
        mRoomListView           = (ListView) findViewById(R.id.list_room);

        mBtn_CreateConference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(mPageRoomCreate);
            }
        });

        mBtn_StartConference = (Button) findViewById(R.id.btn_startConference);

        // Only MyMento, CNT and ViewSpot replace the start button text. Other variants keep the
        // text from the layout.
        if (S_Define.isMyMento() || S_Define.isCNT()) {
            mBtn_StartConference.setText(R.string.mymemto_start_create_room);
        }
        else if (S_Define.isViewSpot()) {
            mBtn_StartConference.setText(R.string.viewspot_start_create_room);
        }
        mBtn_StartConference.setOnClickListener(mClickStartConference);

        mUploadListView         = (ListView)findViewById(R.id.list_upload);

        mMovieListView          = (ListView) findViewById(R.id.list_movie);
        mMovieGridView = (GridView) findViewById(R.id.grid_movie);
        mSearchListView         = (ListView)findViewById(R.id.list_search);
        mBtn_FindMovie          = (Button)findViewById(R.id.btn_findMovie);

        mBtn_FindMovie.setTextColor(getResources().getColor(R.color.White));

        mMasterGroupGrid = (GridView) findViewById(R.id.grid_folder_group);
        mBtn_NewGroup = (Button)findViewById(R.id.button_new_folder_group);
        mBtn_RefreshGroup = (Button)findViewById(R.id.button_refresh_folder_group);

        mBtn_NewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent xIntent = new Intent(S_ActivityMain.this, ZZGGroupEditActivity.class);
                xIntent.putExtra("MODE","new_group");
                // Request code 13 is passed back with the group editor's result so it can be told
                // apart from 9 (new folder) and 14 (new upload).
                startActivityForResult(xIntent, 13);
            }
        });

        mBtn_RefreshGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RefreshGroup();
            }
        });

        mBtn_RefreshMovie       = (Button)findViewById(R.id.btn_refreshMovie);
        mBtn_NewFolder          = (Button)findViewById(R.id.btn_newMovie);

        mBtn_FindMovie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showFilterDialog();
            }
        });

        mBtn_RefreshMovie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RefreshFolder();

            }
        });

        mBtn_NewFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent xIntent = new Intent(S_ActivityMain.this, ZZGFolderEditActivity.class);
                // The folder and upload editors receive the currently selected group's domain from
                // MasterGroup's static fields. The folder editor also gets the group key.
                xIntent.putExtra("DOMAIN", MasterGroup.mSelectedGroupDomain);
                xIntent.putExtra("MODE", "new_folder");
                xIntent.putExtra("GROUP_KEY", MasterGroup.mSelectedGroupKey);
                startActivityForResult(xIntent, 9);
            }
        });

        findViewById(R.id.button_new_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent xIntent = new Intent(S_ActivityMain.this, ZZGUploadEditActivity.class);
                xIntent.putExtra("DOMAIN", MasterGroup.mSelectedGroupDomain);
                xIntent.putExtra("MODE", "new_upload");
                startActivityForResult(xIntent, 14);
            }
        });

        mZZGProgressLayout  = findViewById(R.id.layout_zzg_progress);
        mZZGProgress        = (ProgressBar)findViewById(R.id.progress_zzg);
        mZZGProgressText    = (TextView)findViewById(R.id.text_zzg_caption);
        mZZGProgressCount   = (TextView)findViewById(R.id.text_zzg_count);

        createUploadList();
        createMovieList();
        createMasterGroup();
        createSearchList();

        findViewById(R.id.text_nav_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside the movie list, the group breadcrumb sends "go_home". Inside it, it
                // sends "go_group".
                if (mPageMovieList.getVisibility() != View.VISIBLE)
                    S_Define.postMessage(S_Define.gMainHandler, 997, "go_home");
                else
                    S_Define.postMessage(S_Define.gMainHandler, 997, "go_group");

            }
        });

        m_rlTitle = (RelativeLayout) findViewById(R.id.rlTitle);
        m_rlNavigation = (RelativeLayout) findViewById(R.id.layout_navigation);

        m_tvNavGroupDetail = (TextView) findViewById(R.id.text_nav_group_detail);
        m_tvNavGroupDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail breadcrumb only reacts while the movie list is visible.
                if (mPageMovieList.getVisibility() == View.VISIBLE)
                    S_Define.postMessage(S_Define.gMainHandler, 997, "go_group");
            }
        });

        m_TitleMenu = (ImageButton) findViewById(R.id.button_title_menu);
        m_TitleMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showViewModeMenu();
            }
        });


        findViewById(R.id.btMainMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // fMenuHomeDrawer is only assigned further down in onCreate. Clicks can't arrive
                // before onCreate returns, so it is set by the time this runs.
                if (!fMenuHomeDrawer.fDrawLayout.isDrawerOpen(fMenuHomeDrawer.fDrawLeftMenu)) {
                    fMenuHomeDrawer.fDrawLayout.openDrawer(fMenuHomeDrawer.fDrawLeftMenu);
                } else
                    fMenuHomeDrawer.fDrawLayout.closeDrawer(fMenuHomeDrawer.fDrawLeftMenu);
            }

        });

        // On a board device the splash is shown first, with mSelectPage already pointing at the
        // menu page. Otherwise the room list is the first page.
        if (S_Define.isBoard()) {
            mSelectPage = mPageMenu;
            showPage(m_PageLoginSplash);

        } else {

            showPage(mPageRoomList);
        }
        mBtn_RefreshRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                S_Define.postMessage(S_Define.gMainHandler, 45, "");
            }
        });

        // Room and movie buttons, the room list menu and room refresh all start disabled. Nothing
        // in onCreate enables them again.
        enableRoomButtons(false);
        enableMovieButtons(false);
        mMenuRoomList.setEnabled(false);
        mBtn_RefreshRoom.setEnabled(false);
        // On API 16 and lower, a CheckBox's left padding is measured from the view edge rather
        // than from after the box. 30dp is added so the text clears the box.
        if(S_Define.gAndroidVersion <= 16){
            CheckBox oPtMode = (CheckBox)findViewById(R.id.check_presentationMode);
            oPtMode.setPadding(oPtMode.getPaddingLeft()+S_Define.dp2pixel(30),
                    oPtMode.getPaddingTop(),
                    oPtMode.getPaddingRight(),
                    oPtMode.getPaddingBottom());
        }
        if(S_Define.isViewSpot()){
            TextView oTvInfo = (TextView)findViewById(R.id.tvCreateRoomNotice);
            oTvInfo.setText(getString(R.string.viewspot_main_firstscreen_create_room_notice));
        }

        fMenuHomeDrawer = new S_MenuHomeDrawer(this);
        fMenuHomeDrawer.initMenu();

        // Brings the ZZikgo progress layout in front of its sibling pages so it draws on top of
        // whichever page is shown.
        mZZGProgressLayout.bringToFront();

        // Reset mIsFirst before the launch intent goes through onNewIntent, so that call sees the
        // first-launch state.
        mIsFirst = true;
        if (getIntent() != null)
            onNewIntent(getIntent());


        // Room name and user settings load after the launch intent has been handled.
        SettingConfig.loadRoomNameConfig(S_Define.gMainActivity);
        SettingConfig.loadUserConfig(S_Define.gMainActivity);



        S_Define.postMessage(S_Define.gMainHandler, 157, "");

    }

    /**
     * When search results are showing, refresh clears them and runs the search again. Otherwise it
     * reloads the movie list, but only while movie scrolling is not locked. With the lock set,
     * refresh does nothing.
     */
    private void RefreshFolder() {
        if (mSearchListView.getVisibility() == View.VISIBLE) {
            mSearchListAdapter.clear();
            mSearchListAdapter.notifyDataSetChanged();
            requestZZGSearch();
        }
        else {
            if (isLockMovieScroll() == false) {
                mMovieList.clear();
                mMovieListAdapter.refresh();
                requestZZGList();
            }
        }
    }

    /**
     * Clears the cached groups before requesting them again, so the grid starts empty until the
     * new data arrives.
     */
    private void RefreshGroup() {
        mMasterGroup.clear();
        requestGroupSort();
    }
}
