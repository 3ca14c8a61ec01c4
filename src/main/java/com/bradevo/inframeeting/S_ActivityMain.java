package com.bradevo.inframeeting;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bradevo.inframeeting.intf.OnNotify;
import com.bradevo.inframeeting.intf.OnNotifyDomain;
import com.bradevo.zzikgo.FileUtils;
import com.bradevo.zzikgo.LogoUploadEditActivity;
import com.bradevo.zzikgo.MasterGroup;
import com.bradevo.zzikgo.MediaUtils;
import com.bradevo.zzikgo.MovieFilterDialog;
import com.bradevo.zzikgo.MovieItem;
import com.bradevo.zzikgo.MovieList;
import com.bradevo.zzikgo.MovieListAdapter;
import com.bradevo.zzikgo.RecordOptionDialog;
import com.bradevo.zzikgo.UploadList.UploadItem;
import com.bradevo.zzikgo.UploadList;
import com.bradevo.zzikgo.UploadListAdapter;
import com.bradevo.zzikgo.UploadService;
import com.bradevo.zzikgo.ZZGDatabase;
import com.bradevo.zzikgo.ZZGFolderEditActivity;
import com.bradevo.zzikgo.ZZGGroupEditActivity;
import com.bradevo.zzikgo.ZZGMasterViewActivity;
import com.bradevo.zzikgo.ZZGReadManager;
import com.bradevo.zzikgo.ZZGSearchAdapter;
import com.bradevo.zzikgo.ZZGSelectFolderActivity;
import com.bradevo.zzikgo.ZZGSortActivity;
import com.bradevo.zzikgo.ZZGUploadEditActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.obvivio.ObviVioSdk;
import com.obvivio.SettingConfig;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

public class S_ActivityMain extends Activity {
	/**
	 * This holds one room row: icon id, number, name, owner and the open flag whose prefix decides
	 * whether a password is asked.
	 */
	class RoomItem {
		int fICon;
		String fRoomNo;
		String fRoomName;
		String fRoomOwner;
		String fRoomOpen;

		RoomItem(int AICon, String ARoomNo, String ARoomName, String ARoomOwner, String ARoomOpen) {
			fICon = AICon;
			fRoomNo = ARoomNo;
			fRoomName = ARoomName;
			fRoomOwner = ARoomOwner;
			fRoomOpen = ARoomOpen;
		}
	};
	public TextView               mStatus = null;

	public S_MenuHomeDrawer fMenuHomeDrawer;

	private View                  mPageMenu        = null;
	private View                  mPageRoomCreate  = null;
	private View                  mPageUploadList  = null;
	private View                  mPageMasterGroup = null;
	private View                  mPageMovieList   = null;
	private View                  mPageImageView   = null;
	private View mMenuConference;
	private Button                mMenuCreateRoom  = null;
	private Button                mMenuRoomList    = null;
	private Button                mBtn_CreateConference   = null;
	public S_ResumeControl gResumeControl = new S_ResumeControl();

	private ListView              mRoomListView    = null;
	private LinearLayout          mMenuLayout      = null;
	private TextView m_tvLogoTitle;
	private TextView m_tvAnnouncementTitle;
	private Button                mMenuZZGMasterGroupList  = null;

	private View                  mPageRoomList    = null;
	private ArrayList<RoomItem> mRoomList;
	private View                  m_PageLoginSplash  =null;
	private ListView          mUploadListView  = null;

	private View mMenuZZikgo;
	private Button                mMenuZZGWaitingList  = null;
	private Button                mBtn_RefreshRoom = null;
	private Button                mBtn_NewFolder = null;
	private Button                mBtn_NewGroup = null;

	private Button                mBtn_RefreshGroup = null;
	private MasterGroup mMasterGroup = null;
	private View m_MenuAnnouncement;
	private View m_MenuLogo;

	private ImageView m_ivAnnouncementImage;
	private ImageView m_ivLogoImage;
	public String m_strCurrentAnnouncementImage = "";
	public String m_strCurrentLogoImage = "";
	String m_strRefreshImageKey = "";

	ImageButton m_TitleMenu;
	private Button                mBtn_RefreshMovie = null;
	private Button                mBtn_FindMovie   = null;
	private S_ThreadVoice fVoiceRun = null;
	private GridView              mMasterGroupGrid = null;
	private boolean mIsFirst = true;
	private View mSelectPage = null;
	private View mPrevPage = null;
	private MovieList mMovieList       = null;
	private MovieListAdapter mMovieListAdapter;
	private ListView          mMovieListView = null;
	private UploadList            mUploadList      = null;
	private UploadListAdapter mUploadListAdapter;

	private static final int REQUEST_NEW_FOLDER = 9;
	private static final int REQUEST_EDIT_FOLDER = 10;
	private static final int REQUEST_EDIT_GROUP = 13;
	private static final int REQUEST_NEW_UPLOAD = 14;
	private static final int REQUEST_GROUP_SELECT = 15;
	private static final int REQUEST_SORT_GROUP = 16;
	private static final int REQUEST_SORT_FOLDER = 17;
	private static final int REQUEST_LOGO_UPLOAD = 18;

	private View                  mPageLiveUpdate        = null;
	private ProgressBar           mProgressLiveUpdate = null;
	private TextView              mTextLiveUpdateMessage = null;
	private ZZGSearchAdapter mSearchListAdapter;
	private ListView              mSearchListView = null;
	private Button                mBtn_StartConference    = null;
	private long mMovieScrollLock = 0;

	private static final int INVISIBLE_ZZG_PROGRESS = -1;
	private static final int REFRESH_ZZG_PROGRESS = -2;
	private View mZZGProgressLayout = null;
	private ProgressBar mZZGProgress = null;
	private TextView mZZGProgressText = null;
	private TextView mZZGProgressCount = null;
	private boolean mIsShowZZGProgress = false;
	private GridView          mMovieGridView = null;
	private ArrayAdapter<String> mZZGTagListAdapter = null;
	private Hashtable<String, String> mSortList = new Hashtable<String, String>();
	private ArrayList<String> mZZGSelectLocalFiles = new ArrayList<String>();
	RelativeLayout m_rlNavigation;
	RelativeLayout m_rlTitle;
	TextView m_tvNavGroupDetail;
	private int fScreenWidth = 1;
	private int fScreenHeight = 1;
	private uInfraLocation infraLocation;
	public OnNotifyDomain OnLogoUploadComplete = null;

	boolean m_bUloading = false;
	UploadList.UploadPrepareItem m_itemCurrent = null;
	ArrayList<UploadList.UploadPrepareItem> m_alUploadPrepare = new ArrayList<UploadList.UploadPrepareItem>();
	boolean m_bTerminated = false;

	/**
	 * The logo and announcement images lead to the master group page, the same as the group-list
	 * menu button.
	 */
	private View.OnClickListener mOnMenuClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mMenuCreateRoom) {
				showPage(mPageRoomCreate);
			} else if (v == mMenuRoomList) {
				showPage(mPageRoomList);
			} else if (v == mMenuZZGWaitingList) {
				showPage(mPageUploadList);
			} else if (v == mMenuZZGMasterGroupList
					|| v == m_ivLogoImage
					|| v == m_ivAnnouncementImage) {
				showPage(mPageMasterGroup);
			}
		}
	};
	View.OnClickListener mClickStartConference = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The click acts only while the room-create page is the selected page. On any other
			// page it does nothing.
			if (mPageRoomCreate == mSelectPage) {
				EditText c_RoomName = (EditText) findViewById(R.id.edit_RoomName);
				EditText c_Password = (EditText) findViewById(R.id.edit_Password);
				EditText c_OwnerName = (EditText) findViewById(R.id.edit_NickNameAsOwner);
				CheckBox oCheckBox = (CheckBox) findViewById(R.id.check_presentationMode);

				// Room name and nickname are trimmed but the password is not, so spaces in it are
				// kept. The join dialog trims the password it sends.
				String roomName = c_RoomName.getText().toString().trim();
				String roomPwd = c_Password.getText().toString();
				String nickName = c_OwnerName.getText().toString().trim();
				createRoom(roomName, roomPwd, nickName, oCheckBox.isChecked());
			}
		}
	};

	// Room List.
	AdapterView.OnItemClickListener mClickRoom = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			LinearLayout oRoomJoinDialog = (LinearLayout) View.inflate(S_ActivityMain.this, R.layout.roomjoindialog, null);
			TextView c_RoomPasswordLabel = (TextView) oRoomJoinDialog.findViewById(R.id.text_roomPassword);
			EditText c_RoomPassword = (EditText) oRoomJoinDialog.findViewById(R.id.edit_roomPassword);
			EditText c_NickName = (EditText) oRoomJoinDialog.findViewById(R.id.edit_nickName);
			if (S_Define.isMyMento() || S_Define.isCNT()) {
				TextView tv = (TextView) oRoomJoinDialog.findViewById(R.id.tvNickName);
				tv.setText(R.string.mymento_room_join_nickname);
			}
			int nPos = arg2;
			// The click position indexes mRoomList directly, so the list must stay in the same
			// order as the adapter backing mRoomListView.
			RoomItem fRoomItem = mRoomList.get(nPos);
			// Only the first four characters of fRoomOpen are compared. Rooms whose open flag
			// starts with "Open" hide the password row, so the password sent is always empty.
			// Other rooms get gStartRoomPass prefilled when it is non-empty.
			if (S_MjUtil.firstChar(fRoomItem.fRoomOpen, 4).equals("Open")) {
				c_RoomPasswordLabel.setVisibility(View.GONE);
				c_RoomPassword.setVisibility(View.GONE);
			} else {
				if (!S_Define.gStartRoomPass.isEmpty()) {
					c_RoomPassword.setText(S_Define.gStartRoomPass);
				}
			}

			// The nickname is reset to getOriginNick of itself before it fills the read-only
			// field. This is the base form that both join handlers later suffix.
			DomainList.domainList().nickName(S_Define.getOriginNick(DomainList.domainList().nickName()));
			c_NickName.setText(DomainList.domainList().nickName());
			c_NickName.setFocusable(false);
			c_NickName.setClickable(false);

			new AlertDialog.Builder(S_ActivityMain.this)
				.setTitle(getString(R.string.join_room)+fRoomItem.fRoomName)
				.setIcon(R.drawable.ic_iseeusee_face_128_red)
				.setView(oRoomJoinDialog)
				.setPositiveButton(R.string.join, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						EditText c_RoomPassword = (EditText) oRoomJoinDialog
								.findViewById(R.id.edit_roomPassword);
						EditText c_NickName = (EditText) oRoomJoinDialog.findViewById(R.id.edit_nickName);
						if (S_Define.isMyMento() || S_Define.isCNT()) {
							TextView tv = (TextView) oRoomJoinDialog.findViewById(R.id.tvNickName);
							tv.setText(R.string.mymento_room_join_nickname);
						}
						String cRoomPassword = c_RoomPassword.getText().toString().trim();
						String cNickName = c_NickName.getText().toString().trim();
						DomainList.domainList().nickName(cNickName);
						SettingConfig.saveUserConfig(S_Define.gMainActivity);
						// The nickname is stored plain and saveUserConfig is called before the "#"
						// suffix is added, so the save runs while DomainList holds the unsuffixed
						// name. The "1202" request then carries the suffixed form.
						DomainList.domainList().nickName(S_Define.getOriginNick(cNickName) +"#");

						String cRoomName = fRoomItem.fRoomName;

						// A text join clears both voice flags. The voice button below sets
						// gVoiceJoinRoom to true instead.
						S_Define.gVoiceJoinRoom = false;
						S_Define.gVoiceAssigne = false;

						String cLocate = "";
						if (uInfraLocation.useGPS) {
							cLocate = S_Constant.x01+"LAT="+S_Define.glastLatitude+
									S_Constant.x01+"LON="+S_Define.glastLongitude+
									S_Constant.x01+"ADDR="+S_Define.glastAddress;
						}
						// The payload is nickname, x01, room name, x01, password, then the
						// optional location fields. Example: "Kim#" x01 "Room1" x01 "pw" x01
						// "LAT=…" x01 "LON=…" x01 "ADDR=…". An empty password still leaves the
						// second separator in place.
						DomainList.domainList().domainConn().sendMsgServer("1202", DomainList.domainList().nickName() + S_Constant.x01 + cRoomName + S_Constant.x01 + cRoomPassword+cLocate);

						// Joining from the list never makes this client the owner, whichever
						// button was used.
						S_Define.setIamOwner(false);
					}

				})
				.setNeutralButton(R.string.voice, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						EditText c_RoomPassword = (EditText) oRoomJoinDialog.findViewById(R.id.edit_roomPassword);
						EditText c_NickName = (EditText) oRoomJoinDialog.findViewById(R.id.edit_nickName);
						if (S_Define.isMyMento() || S_Define.isCNT()) {
							TextView tv = (TextView) oRoomJoinDialog.findViewById(R.id.tvNickName);
							tv.setText(R.string.mymento_room_join_nickname);
						}
						String cRoomPassword = c_RoomPassword.getText().toString().trim();
						String cNickName = c_NickName.getText().toString().trim();
						S_Define.gVoiceJoinRoom = true;
						S_Define.gVoiceAssigne = false;
						DomainList.domainList().nickName(cNickName);
						SettingConfig.saveUserConfig(S_Define.gMainActivity);
						// The voice path follows the same save-then-suffix order as the join
						// button, but appends "!" instead of "#". The two suffixes are the only
						// difference in the nickname the server receives.
						DomainList.domainList().nickName(S_Define.getOriginNick(cNickName) +"!");

						String cRoomName = fRoomItem.fRoomName;
						String cLocate = "";
						if (uInfraLocation.useGPS) {
							cLocate = S_Constant.x01+"LAT="+S_Define.glastLatitude+
									S_Constant.x01+"LON="+S_Define.glastLongitude+
									S_Constant.x01+"ADDR="+S_Define.glastAddress;
						}
						DomainList.domainList().domainConn().sendMsgServer("1202", DomainList.domainList().nickName() + S_Constant.x01 + cRoomName + S_Constant.x01 + cRoomPassword+cLocate);

						S_Define.setIamOwner(false);
					}
				})
				.setNegativeButton(R.string.default_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}

				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				})
				.show();
		}
	};

	AdapterView.OnItemClickListener mClickUploadItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final UploadList.UploadItem item = mUploadList.get(position);
			Vector<String> menu = S_PopupMenuDialog.makeMenu(new String[] { getString(R.string.upload_delete), getString(R.string.upload_play) });
			S_PopupMenuDialog.showMenu(S_ActivityMain.this, menu, null, new S_PopupMenuDialog.OnSelectPopupMenu() {
				@Override
				public void onSelectItem(int position, String name) {
					// The chosen entry is matched by its localized label, so the delete and play
					// strings must differ.
					if (name.equals(getString(R.string.upload_delete))) {
						new AlertDialog.Builder(S_ActivityMain.this)
								.setTitle(getString(R.string.upload_delete))
								.setMessage(item.getShortFileName() + "\n\n" + getString(R.string.do_you_want_delete_upload))
								.setPositiveButton(R.string.default_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The upload is cancelled only after the user confirms;
										// choosing cancel leaves it queued.
										mUploadList.cancel(item);
									}
								})
								.setNegativeButton(R.string.default_cancel, null)
								.show();
					} else if (name.equals(getString(R.string.upload_play))) {
						S_Define.postMessage(S_Define.gServiceHandler, 10217, item);
					}
				}
			});
		}
	};

	AdapterView.OnItemClickListener mClickMovieItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Items from mMovieList may be null. A null item is skipped instead of opening the
			// master view.
			final MovieItem item = mMovieList.get(position);
			if (item != null) {
				showMasterView(item.getDomain(), item.getKey());
			}
		}
	};

	AdapterView.OnItemClickListener mClickGroupItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final MasterGroup.MasterGroupItem item = mMasterGroup.getItem(position);
			// Items with no group key are ignored and leave the current selection unchanged.
			if (item != null && !S_MjUtil.isEmpty(item.getGroupKey())) {
				// The loaded movie list is cleared only when a different group is chosen.
				// Reopening the same group keeps it.
				if (!item.getGroupKey().equals(MasterGroup.mSelectedGroupKey)) {
					mMovieList.clear();
				}
				// All selected-group statics are updated together before clearFilter and
				// showFolderList run, so the folder list is built for the new group.
				MasterGroup.mSelectedGroupDomain = item.mDomain;
				MasterGroup.mSelectedGroupKey = item.getGroupKey();
				MasterGroup.mSelectedGroupTitle = item.getGroupTitle();
				MasterGroup.mSelectedGroupAccess = item.getAccess();
				MasterGroup.mSelectedGroupOwner = item.getOwner();
				clearFilter();
				showFolderList();

				// The group's notify count is cleared first, so the badge recalculated next
				// already excludes it.
				ZZGReadManager.gReadMan.clearNotifyCount(item.mDomain, MasterGroup.mSelectedGroupKey, null, null);
				uPushService_GcmListener.notifyBadgeCount(S_Define.gMainActivity);
				
				m_tvNavGroupDetail.setText(MasterGroup.mSelectedGroupTitle);

				showPage(mPageMovieList);
			}
		}
	};
	
	/*
	 * event handler
	 */
	private OnNotifyDomain	m_OnAlive 			= new OnNotifyDomain()
												{
													@Override
													public void onNotify(String xDomain, String xMsg) 
													{
														String		cLocate		= "";
														
														// Activity(Context)가 죽지 않은 상태에서만 유효함
														
														if(S_Define.gPanelActivity == null)
															return;
														// A non-empty message naming the room already held
														// in gCurRoomId skips the rejoin. An empty message
														// never skips it.
														if(!xMsg.isEmpty() && S_Define.gCurRoomId.equals(xMsg))
															return;
														
														// cLocate starts with its own separator, so with GPS
														// off it stays empty and nothing extra follows
														// FORCE_JOINROOM=1.
														if(uInfraLocation.useGPS)
														{
															// With GPS on, the tail becomes x01 LAT=<lat> x01
															// LON=<lon> x01 ADDR=<addr>, appended straight after
															// FORCE_JOINROOM=1.
															cLocate		= S_Constant.x01 +
																			"LAT="+S_Define.glastLatitude+S_Constant.x01+
																			"LON="+S_Define.glastLongitude+S_Constant.x01+
																			"ADDR="+S_Define.glastAddress;
														}
														
														// Fields are joined with S_Constant.x01 in a fixed
														// order: nickname, room id, room password,
														// FORCE_JOINROOM=1, then the optional location
														// fields. Reordering them changes what each position
														// means in message 1202.
														DomainList.domainList().domainConn().sendMsgServer("1202", 
																		DomainList.domainList().nickName()
																		+S_Constant.x01+S_Define.gCurRoomId
																		+S_Constant.x01+S_Define.gCurRoomPassword
																		+S_Constant.x01+"FORCE_JOINROOM=1"+cLocate);
													}
												};
									
	private AdapterView.OnItemLongClickListener mLongClickMovieItem = new AdapterView.OnItemLongClickListener()
														{
															@Override
															public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) 
															{
																final MovieItem item = mMovieList.get(position);
																
																// Only the owner of a folder gets the edit menu.
																// Everyone else sees a permission message.
																if(DomainList.gMyID.equals(item.getUID()))
																{
																	String[] menu 	= new String[]{
																			getString(R.string.delete_folder),
																			getString(R.string.edit_folder),
																			getString(R.string.move_group),
																	};
																	S_PopupMenuDialog.showMenu(S_ActivityMain.this, S_PopupMenuDialog.makeMenu(menu), null, 
																			new S_PopupMenuDialog.OnSelectPopupMenu()
																			{
																				@Override
																				public void onSelectItem(int position, String name)
																				{
																					// Menu choices are matched by their displayed label,
																					// so each branch must use the same string resource
																					// that built the menu.
																					if(name.equals(getString(R.string.delete_folder)))
																					{
																						AlertDialog.Builder dlg	= new AlertDialog.Builder(S_ActivityMain.this);
																			
																						dlg.setTitle(S_Define.resString(R.string.delete_folder)+":"+item.getTitle());
																						dlg.setMessage(getString(R.string.do_you_want_delete_folder));
																						dlg.setPositiveButton(R.string.default_ok,
																								new DialogInterface.OnClickListener()
																								{
																									@Override
																									public void onClick(DialogInterface dialog, int which) 
																									{
																										try
																										{
																											// The local list is changed only after the send call
																											// returns. If sending throws, the folder stays
																											// listed and no message is shown.
																											DomainList.domainList().getConnMan(MasterGroup.mSelectedGroupDomain).sendMsgServer("1703", DomainList.gMyID+S_Constant.x01+item.getKey());
																											mMovieList.remove(item);
																											mMovieListAdapter.refresh();
																										}
																										catch(Exception e){}
																									}
																								});
																						dlg.setNegativeButton(R.string.default_cancel, null);
																						dlg.show();
																					}
																					else if(name.equals(getString(R.string.edit_folder)))
																					{
																						Intent intent	= new Intent(S_ActivityMain.this, ZZGFolderEditActivity.class);
																						
																						intent.putExtra("MODE", "edit_folder");
																						intent.putExtra("DOMAIN", MasterGroup.mSelectedGroupDomain);
																						intent.putExtra("GROUP_KEY", MasterGroup.mSelectedGroupKey);
																						intent.putExtra("KEY", item.getKey());
							
																						// The thumbnail is handed to the edit screen through
																						// the static gSelectThumbnail, not the intent. It
																						// must be set before the activity starts.
																						S_Define.gSelectThumbnail	= item.getThumbnail();
																						
																						// Request code 10 marks the folder-edit result. It
																						// must stay distinct from 13 (group edit) and 15
																						// (move to group).
																						startActivityForResult(intent, 10);
																					}
																					else if(name.equals(getString(R.string.modify_folder_title)))
																					{
																						RecordOptionDialog.showTitleDialog(S_ActivityMain.this,
																															getString(R.string.default_modify),
																															item.getTitle(),
																															new RecordOptionDialog.OnDialogResult()
																															{
																																@Override
																																public void onResult(String result_string, boolean result) 
																																{
																																	if(result && !result_string.equals(item.getTitle()))
																																	{
																																		item.setTitle(result_string);
																																		DomainList.domainList().domainConn().sendMsgServer
																																							("1712",
																																							S_MjUtil.concat(S_Constant.x01,
																				                                                                                  DomainList.gMyID,
																				                                                                                  item.getKey(),
																				                                                                                  item.getTitle(),
																				                                                                                  item.getTag(),
																				                                                                                  ""));
																																		
																																		mMovieListAdapter.notifyDataSetInvalidated();
																																	}
																																}
																															});
																					}
																					else if(name.equals(getString(R.string.view_folder)))
																					{
																						showMasterView(item.getDomain(), item.getKey());
																					}
																					else if(name.equals(getString(R.string.move_group)))
																					{
																						Intent doInvite = new Intent(S_ActivityMain.this, ZZGSelectFolderActivity.class);
																						doInvite.putExtra("LEVEL", "GROUP");
																						doInvite.putExtra("DOMAIN", MasterGroup.mSelectedGroupDomain);
																						doInvite.putExtra("GROUP_KEY", MasterGroup.mSelectedGroupKey);
																						doInvite.putExtra("FOLDER_KEY", item.getKey());
																						
																						// The move screen opens with private access when the
																						// selected group lives in the user's own domain, and
																						// public access otherwise.
																						if(MasterGroup.mSelectedGroupDomain.equals(DomainList.gMyID))
																						{
																							doInvite.putExtra("ACCESS", "private");
																						}
																						else
																						{
																							doInvite.putExtra("ACCESS", "public");
																						}
																						
																						startActivityForResult(doInvite, 15);
																					}
																				}
																			});
																}
																else
																{
																	S_Define.showMessage(getString(R.string.have_not_permission_edit_folder));
																}
																
																// Returning true consumes the long press, so no
																// normal item click follows it.
																return true;
															}
														};
										
	private AdapterView.OnItemLongClickListener mLongClickGroupItem = new AdapterView.OnItemLongClickListener()
														{
															@Override
															public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) 
															{
																final MasterGroup.MasterGroupItem item = mMasterGroup.getItem(position);
																
																// Only the group owner (mOwnerID) may delete or
																// modify it. Other users get a permission message.
																if(DomainList.gMyID.equals(item.mOwnerID))
																{
																	String[] menu 	= new String[]{
																			getString(R.string.delete_group),
																			getString(R.string.modify_group),
																	};
																	S_PopupMenuDialog.showMenu(S_ActivityMain.this, S_PopupMenuDialog.makeMenu(menu), null, 
																			new S_PopupMenuDialog.OnSelectPopupMenu()
																			{
																				@Override
																				public void onSelectItem(int position, String name)
																				{
																					if(name.equals(getString(R.string.delete_group)))
																					{
																						AlertDialog.Builder dlg	= new AlertDialog.Builder(S_ActivityMain.this);
																			
																						dlg.setTitle(S_Define.resString(R.string.delete_group)+":"+item.mGroupTitle);
																						dlg.setMessage(getString(R.string.do_you_delete_group));
																						dlg.setPositiveButton(R.string.default_ok,
																								new DialogInterface.OnClickListener()
																								{
																									@Override
																									public void onClick(DialogInterface dialog, int which) 
																									{
																										try
																										{
																											// Groups whose domain is the user's own ID are
																											// deleted over the personal connection. All others
																											// go over the domain connection. The payload is the
																											// same either way.
																											if(DomainList.gMyID.equals(item.mDomain))
																												DomainList.domainList().personalConn().sendMsgServer("1723", 
																																												S_MjUtil.concat(S_Constant.x01,
																																																"action=delete",
																																																"group_key="+item.getGroupKey(),
																																																"user="+DomainList.gMyID));
																											else
																												DomainList.domainList().domainConn().sendMsgServer("1723", 
																																												S_MjUtil.concat(S_Constant.x01,
																																																"action=delete",
																																																"group_key="+item.getGroupKey(),
																																																"user="+DomainList.gMyID));
																											
																											// Like folder deletion, the group leaves the local
																											// list only if the send call did not throw.
																											mMasterGroup.remove(item);
																											mMasterGroup.refresh();
																										}
																										catch(Exception e){}
																									}
																								});
																						dlg.setNegativeButton(R.string.default_cancel, null);
																						dlg.show();
																					}
																					else if(name.equals(getString(R.string.modify_group)))
																					{
																						Intent intent	= new Intent(S_ActivityMain.this, ZZGGroupEditActivity.class);
																						
																						intent.putExtra("MODE", "edit_group");
																						intent.putExtra("DOMAIN", item.mDomain);
																						intent.putExtra("GROUP_KEY", item.getGroupKey());
																						intent.putExtra("GROUP_TITLE", item.mGroupTitle);
																						intent.putExtra("GROUP_THUMB", item.mThumbUrl);
																						intent.putExtra("UP_FILE_KEY", item.mUploadFileKey);
																						intent.putExtra("ACCESS", item.mAccess);
																						
																						// As with folders, the group thumbnail travels
																						// through the static gSelectThumbnail before the
																						// edit screen opens.
																						S_Define.gSelectThumbnail	= item.mThumbnail;
							
																						startActivityForResult(intent, 13);
																					}
																				}
																			});
																}
																else
																{
																	S_Define.showMessage(getString(R.string.have_not_permission_edit_group));
																}
																
																// Consumes the long press so no normal item click
																// follows it.
																return true;
															}
														};
									
	/**
	 * Tracks whether the movie list has been scrolled to its last row.
	 */
	private AbsListView.OnScrollListener mOnMovieListScroll = new AbsListView.OnScrollListener()
													{
														boolean		lastitemVisibleFlag		= false;
                                        
	                                                    @Override
	                                    				public void onScrollStateChanged(AbsListView view, int scrollState) 
	                                    				{
	                                                    	if(scrollState == 0)
	                                                        {
	                                                    		if(lastitemVisibleFlag & !isLockMovieScroll())
	                                                    		{

	                                                    		}
	                                                        }
	                                                    }
	
	                                                    @Override
	                                                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
	                                                    {
	                                                    	// True when the last row is on screen. With
	                                                    	// first=10, visible=5 and total=15, 10+5 >= 15 gives
	                                                    	// true. An empty list (total 0) never counts as
	                                                    	// reaching the end.
	                                                    	this.lastitemVisibleFlag	=  (totalItemCount > 0) && 
	                                                    			((firstVisibleItem + visibleItemCount >= totalItemCount));
	                                                    }
	
													};

  public Handler mMainHandler = new Handler(new Handler.Callback() {
        boolean bStoppedDialogShow = false;

        @Override
        public boolean handleMessage(Message msg) {

          switch (msg.what) {

            case 11:
              /*
               * 미팅룸 리스트
               */
              String cRoomList = (String) msg.obj;
              String[] sRoomList = S_MjUtil.getListFromText(cRoomList, S_Constant.x01);
              do_view_roomList(sRoomList);
              break;

            case 12:
              String cMessage = (String) msg.obj;

              if (S_MjUtil.copy(cMessage, 1, 4).equals("FAIL")) {
                S_Define.showMessageDialog(
                  getString(R.string.dialog_confirm),
                  getString(R.string.fail_to_join_room,
                  S_MjUtil.rightOfR(cMessage, S_Constant.x01)));

              } else {
                if (S_MjUtil.pos("OWNER=", S_MjUtil.leftOf(cMessage, S_Constant.x01)) > 0) {
                  if (S_MjUtil.pos((S_Constant.x01 + "OWNER_REPAIR=TRUE"), cMessage) > 0) {
                    S_Define.gOnRoomEntering  = true;
                    S_Define.setIamOwner(true);

                    do_startJoinRoom(cMessage);
                  } else {
                    do_startJoinRoom(cMessage);
                  }
                } else {
                  if(S_Define.isCNT() && S_Define.g_strMultiTel.equals("1")){
                    break;
                  }
                  String[] sJoinList = S_MjUtil.getListFromText(cMessage, S_Constant.x01);

                  String cMemberName = sJoinList[0];

                  if (!S_MjUtil.copy(cMemberName, 1, 9).equals("@RECORDER")) {
                    if(!S_Define.gVoiceJoinRoom || !S_Define.gVoiceAssigne) {
                      String cOrgNick = S_Define.getOriginNick(DomainList.domainList().nickName());
                      if (cOrgNick.equals(cMemberName)) {
                        if (S_Define.IamOwner()) {
                          S_Define.postMessage(S_Define.gPanelHandler, 400, "", 1000L);
                        } else {
                          S_Define.postMessage(S_Define.gPanelHandler, 400, "");
                        }
                        break;
                      }
                    }
                    int    eWhoId   = S_MjUtil.str2int(sJoinList[2]);
                    String sWhoId   = sJoinList[1];

                    S_Define.addWhodIdNameList(eWhoId, cMemberName, sWhoId);

                    S_Define.showMessage(getString(R.string.joined, cMemberName));
                  }
                }
              }
              break;

            case 13:
              String cMessage1 = (String) msg.obj;

              if (S_MjUtil.copy(cMessage1, 1, 4).equals("FAIL")) {

                S_Define.showMessageDialog(
                  getString(R.string.dialog_confirm),
                  getString(R.string.fail_to_create_room,
                  S_MjUtil.rightOfR(cMessage1, S_Constant.x01)));

                S_Define.postMessage(S_Define.gMainHandler, 45, "");

                if(DomainList.domainList().domainConn().isMSGLogined()) {
                  enableRoomButtons(true);
                  enableMovieButtons(true);
                }
              } else {
                do_StartBroadcast(cMessage1);

                S_Define.showMessage(String.format(getString(R.string.created_room_message), S_Define.gCurRoomId));
              }
              break;

            case 45:
              DomainList.domainList().domainConn().sendMsgServer("1201", "");
              break;

            case 46:
              showSettingsDialog(true);
              break;
            case 48:
              /** 친구 초대 */
              S_Define.gInviteTool = "EMAIL";
              S_Define.gSendAppDownUrl = true;
              Intent doInvite = new Intent(S_Define.gMainActivity, S_ActivitySendSMS.class);
              S_Define.gMainActivity.startActivity(doInvite);
              break;
            case 49:
              if(DomainList.domainList().domainConn().isMSGLogined()) {
                showChangePasswordDialog();
              } else {
                S_Define.showMessage(getString(R.string.login_first));
              }
              break;
            case 50:
              if (DomainList.gMyID.isEmpty()) {
                S_Define.showMessage(getString(R.string.enter_login_info));
              } else {
                showSettingsDialog(false);
              }

              break;

            case  51:
              if(!DomainList.domainList().selectDomain().GetUploadFileKey().isEmpty()){
                S_Define.showMessage(getString(R.string.logo_is_uploading));
                break;
              }
              if( DomainList.domainList().domain().equals("QMENTO")) {
                S_Define.showMessage(getString(R.string.select_domain));
                break;
              }
              Intent intent = new Intent(S_ActivityMain.this, LogoUploadEditActivity.class);
              startActivityForResult(intent, 18);
              break;

            case 52:
              Intent doInvite2 = new Intent(S_Define.gMainActivity, S_ActivityFavoriteAddress.class);
              doInvite2.putExtra("_option_", 1);
              doInvite2.putExtra("_input_select_member_", "");
              doInvite2.putExtra("MAIN_MENU", "Y");
              startActivityForResult(doInvite2, 100);
              break;

            case 53:
              showPage(mPageUploadList);
              break;

            case 145:
              S_Define.setWhoIdNameList((String)msg.obj);
              break;

            case 155:
              String cText = (String) msg.obj;
              setCaption(cText);
              break;

            case 157:
              if(!S_Define.isHostConnect()) {
                S_Version_Check oVC = new S_Version_Check();
                oVC.getSysIniFile("");
              } else {
                DomainList.domainList().domainConn().ip(DomainList.domainList().serverHost());
                DomainList.domainList().domainConn().port(DomainList.domainList().serverPort());
                SettingConfig.saveUserConfig(S_Define.gMainActivity);
                S_Define.gMainHandler.sendEmptyMessage(158);
              }
              break;

            case 158:
              if(!S_Define.gAppClose) {
                if (S_Define.isHostConnect()) {
                  DomainList.domainList().loginConn().serverHost(DomainList.domainList().serverHost());
                  DomainList.domainList().loginConn().serverPort(DomainList.domainList().serverPort());
                  DomainList.domainList().loginConn().stunIP("");
                  DomainList.domainList().loginConn().stunPort("3478");
                  DomainList.domainList().loginConn().connectionCount("9999");
                }

                if (DomainList.gMyID.isEmpty()) {
                  S_Define.showMessageDialog(getString(R.string.dialog_confirm), getString(R.string.login_id_empty));
                  break;
                }

                if(DomainList.domainList().loginConn().ip().isEmpty()){
                  if(S_Define.isHostConnect()) {
                    S_Define.showMessageDialog(getString(R.string.dialog_confirm), getString(R.string.server_host_empty));
                  }else{
                    S_Define.showMessageDialog(getString(R.string.dialog_confirm), getString(R.string.domain_invalid_dlg, DomainList.domainList().loginConn().domain()));
                  }
                  break;
                }

                if(DomainList.domainList().loginConn().port().isEmpty()) {
                  if(S_Define.isHostConnect()) {
                    S_Define.showMessageDialog(getString(R.string.dialog_confirm), getString(R.string.server_port_empty));
                  }else{
                    S_Define.showMessageDialog(getString(R.string.dialog_confirm), getString(R.string.domain_invalid_dlg, DomainList.domainList().loginConn().domain()));
                  }
                  break;
                }
                doLoginLogin();
              }
              break;

            case 162:
              m_PageLoginSplash.setVisibility(View.GONE);

              if(msg.obj instanceof String){
                String version = (String)msg.obj;
                mPageLiveUpdate.setVisibility(View.VISIBLE);
                mProgressLiveUpdate.setProgress(0);
                mTextLiveUpdateMessage.setText(getString(R.string.main_firstscreen_upgrade_message, S_Define.appVersion(), version));
              }
              break;
            case 163:
              if(msg.obj instanceof String){
                String dw = (String)msg.obj;
                int down = S_MjUtil.str2intDef(S_MjUtil.leftOf(dw, "/"), 0);
                int total = S_MjUtil.str2intDef(S_MjUtil.rightOf(dw, "/"), 0);
                mProgressLiveUpdate.setMax(total);
                mProgressLiveUpdate.setProgress(down);
              }
              break;
            case 164:
              mPageLiveUpdate.setVisibility(View.GONE);
              break;

            case 165:
              if(!S_Define.gAppClose) {
                S_Define.gAppClose = true;

                startUploadService("stop_service");
                DomainList.domainList().domainConn().logout();
                DomainList.domainList().personalConn().logout();
                DomainList.domainList().loginConn().logout();
                DomainList.domainList().linkConn().logout();
                DomainList.domainList().finalConnections();
                terminate();
              }
              break;

            case 310:
              if(MovieFilterDialog.dialog().isShowing()) {
                MovieFilterDialog.dialog().setMemberList((String)msg.obj, S_Define.gZZGFilterMember);
              }
              break;

            case 531: {
              String cNickName = (String)msg.obj;
              if(cNickName.equals(S_Define.getOriginNick(DomainList.domainList().nickName()))
                && S_Define.gVoiceJoinRoom && S_Define.gVoiceAssigne) {
                S_Define.gVoiceAssigne = false;
              }
              S_Define.removeWhoIdNameList(cNickName);
              break;
            }

            case 540:
              if(msg.obj instanceof String){
                DomainList.gGoogleID = (String)msg.obj;
                TCPFetchClient.newInstance()
                  .domain(DomainList.domainList().loginConn().domain(), DomainList.domainList().loginConn().ip(), DomainList.domainList().loginConn().tcpPort())
                  .fetch("331", S_MjUtil.concat(S_Constant.x01,
                    DomainList.gMyID,
                    "F_GOOGLEID",
                    DomainList.gGoogleID));
              }
              break;

            case 550:
              if(msg.obj instanceof String){
                String cDomainInfo = (String)msg.obj;
                String cDomain = S_MjUtil.leftOf(cDomainInfo, S_Constant.x01);
                String cReq = S_MjUtil.rightOf(cDomainInfo, S_Constant.x01);
                if(DomainList.domainList().getDomain(cDomain) != null) {
                  if(DomainList.domainList().isDomainConn(cDomain)) {
                    DomainList.domainList().domainConn().sendMsgServer("1700", cReq);
                  } else if(DomainList.domainList().isPersonalConn(cDomain)) {
                    DomainList.domainList().personalConn().sendMsgServer("1700", cReq);
                  }
                }
              }
              break;

            case 551:
              if(S_Define.isBoard()) {
                String xBody = (String)msg.obj;
                String xDomain = S_MjUtil.leftOf(xBody, S_Constant.y01);
                String xMessage = S_MjUtil.rightOf(xBody, S_Constant.y01);
                DomainList.Domain oDomain = DomainList.domainList().getDomain(xDomain);
                if(oDomain != null) {
                  oDomain.zzikgoUrl(S_MjUtil.leftOf(xMessage, S_Constant.x01));
                  String xReq = S_MjUtil.rightOf(xMessage, S_Constant.x01);
                  if(S_MjUtil.isEmpty(oDomain.zzikgoUrl())) {
                    S_Define.showMessageLong(getString(R.string.empty_zzg_server));
                    break;
                  }
                  if(xReq.equalsIgnoreCase("SERVICE")) {
                    S_Define.postMessage(mServiceHandler, 10001, null);
                  }
                }
              }
              break;

              case 553:
              S_Define.gTagList = (String)msg.obj;
              // 태그 아이템 목록 업데이트
              break;

              case 558: {
                String cSelect = (String)msg.obj;
                if(!S_MjUtil.isEmpty(cSelect)) {
                  String[] oList = S_MjUtil.getListFromText(cSelect, "\u0006");
                  if(oList.length > 2) {
                    String domain = oList[0];
                    String key = oList[1];
                    showMasterView(domain, key);
                  }
                }
                S_Define.gZZGSelect = "";
                break;
              }

              case 559:
                if(S_Define.isBoard() && mMovieList != null) {
                  S_MjUtil.getListFromText((String)msg.obj, S_Constant.x01);
                  if(ZZGMasterViewActivity.instance() != null) {
                  }
                }
                break;

              case 561:
                if(S_Define.isBoard()) {
                  String xMembersInfo = (String)msg.obj;
                  if(!S_MjUtil.isEmpty(xMembersInfo)) {
                    String cMasterKey = S_MjUtil.leftOf(xMembersInfo, S_Constant.x01);
                    String cMembers = S_MjUtil.rightOf(xMembersInfo, S_Constant.x01);
                    if (!S_MjUtil.isEmpty(cMasterKey) && !S_MjUtil.isEmpty(cMembers)) {

                    }
                  }
                }
                break;

              case 571:
                if(S_Define.isBoard() && mMovieList != null) {
                  String xBody = (String)msg.obj;
                  S_MjUtil.leftOf(xBody, S_Constant.y01);
                  String xMessage2 = S_MjUtil.rightOf(xBody, S_Constant.y01);

                  if(!S_MjUtil.isEmpty(xMessage2)) {
                    String[] oData = S_MjUtil.getListFromText(xMessage2, S_Constant.x01);
                    for(int i = 0; i < oData.length; i++) {
                      if(!S_MjUtil.isEmpty(oData[i])) {
                        String[] oRow = S_MjUtil.getListFromText(oData[i], "\u0006");
                        if(oRow.length >= 13) {
                          long seq = S_MjUtil.str2longDef(oRow[0],-1);
                          String domain = oRow[1];
                          String uid = oRow[2];
                          String nick = oRow[3];
                          String key = oRow[4];
                          String file_key = oRow[5];
                          String title = oRow[6];
                          String movie_url = oRow[7];
                          String thumb_url = oRow[8];
                          long file_size = S_MjUtil.str2longDef(oRow[9],-1);
                          long duration = S_MjUtil.str2longDef(oRow[10],-1);
                          String reg_date = oRow[11];
                          String tag = "";
                          int reply_count = 0;
                          int upload_count = 0;
                          String upload_file_key = "";
                          if (oRow.length > 13) tag = oRow[13];
                          if (oRow.length > 14) reply_count = S_MjUtil.str2intDef(oRow[14],0);
                          if (oRow.length > 15) upload_count = S_MjUtil.str2intDef(oRow[15],0);
                          if (oRow.length > 16) upload_file_key = oRow[16];

                          if(seq >= 0) {
                            MovieItem item = MovieItem.create(seq, domain, uid, nick, key, file_key, tag, title, movie_url, thumb_url, file_size, duration, reg_date, reply_count, upload_count, upload_file_key);
                            mMovieList.lastAdd(item);

                            item.setIsNew(!ZZGReadManager.gReadMan.isExistsID(item.getUniqueID()));
                            if(item.isNew()) ZZGReadManager.gReadMan.setReadKey(item.getUniqueID());
                          }
                        }
                      }
                    }
                  }
                  mMovieListAdapter.sort();
                  unLockMovieScroll();
                }
                break;

              case 572:
                if(S_Define.isBoard() && mMasterGroup != null) {
                  String xInfo2 = (String)msg.obj;
                  String xDomain2 = S_MjUtil.leftOf(xInfo2, S_Constant.y01);
                  String xMessage2 = S_MjUtil.rightOf(xInfo2, S_Constant.y01);

                  if(!S_MjUtil.isEmpty(xMessage2)) {
                    String[] oData = S_MjUtil.getListFromText(xMessage2, S_Constant.x01);
                    for (int i = 0; i < oData.length; i++) {
                      if(!S_MjUtil.isEmpty(oData[i])) {
                        String[] oRow = S_MjUtil.getListFromText(oData[i], "\u0006");
                        if (oRow.length >= 9) {
                          long seq = S_MjUtil.str2longDef(oRow[0], -1);
                          String key = oRow[1];
                          String title = oRow[2];
                          String owner = oRow[3];
                          String owner_nick = oRow[4];
                          String file_key = oRow[5];
                          String movie_thumb_url = oRow[6];
                          S_MjUtil.str2intDef(oRow[7], 0);
                          String reg_date = oRow[8];
                          String access_type = "public";
                          if(oRow.length > 9) access_type = oRow[9];

                          mMasterGroup.setItem(xDomain2, seq,key,title,owner,owner_nick,file_key,movie_thumb_url,reg_date,access_type);

                        }
                      }
                    }
                  }
                  mMasterGroup.sort();
                }
                break;

              case 574:
                String cMessage2 = (String)msg.obj;

                if(!S_MjUtil.isEmpty(cMessage2)) {
                  String[] oList = S_MjUtil.getListFromText(cMessage2, "\u0006");

                  String cAction = S_MjUtil.getValueOfKey(oList, "action");
                  String cDomain = S_MjUtil.getValueOfKey(oList, "domain");
                  String cGroupKey = S_MjUtil.getValueOfKey(oList, "group_key");
                  String cKey = S_MjUtil.getValueOfKey(oList, "key");
                  S_MjUtil.getValueOfKey(oList, "uid");
                  S_MjUtil.getValueOfKey(oList, "nick");
                  S_MjUtil.getValueOfKey(oList, "tag");
                  S_MjUtil.getValueOfKey(oList, "title");
                  String cFileKey = S_MjUtil.getValueOfKey(oList, "file_key");
                  String cReplySeq = S_MjUtil.getValueOfKey(oList, "reply_seq");
                  S_MjUtil.getValueOfKey(oList, "memo");
                  S_MjUtil.getValueOfKey(oList, "reply");
                  S_MjUtil.getValueOfKey(oList, "is_new", "true");
                  MasterGroup.mSelectedGroupDomain = cDomain;
                  MasterGroup.mSelectedGroupKey = cGroupKey;
                  MasterGroup.mSelectedGroupAccess = "public";
                  MasterGroup.mSelectedGroupOwner = "";
                  clearFilter();
                  if(S_Define.isBoard()) showFolderList();
                  if("master".equalsIgnoreCase(cAction)) {
                    showZZGNotify(cAction, cDomain, cKey, null, null);
                  } else if("chat".equalsIgnoreCase(cAction)) {
                    showZZGNotify(cAction, cDomain, cKey,cFileKey, null);
                  } else if("reply".equalsIgnoreCase(cAction)) {
                    showZZGNotify(cAction, cDomain, cKey, cFileKey,cReplySeq);
                  }
                }
                S_Define.gZZGNotify = "";
                break;

              case 575:
                if(S_Define.isBoard()) {
                  String xSearch = (String)msg.obj;
                  if(S_MjUtil.leftOf(xSearch, S_Constant.x01).equals("fail")) {
                    showFolderList();
                    S_Define.showMessage(S_MjUtil.rightOf(xSearch, S_Constant.x01));
                    break;
                  }
                  showSearchResult();
                  mSearchListAdapter.setData(xSearch);
                  mSearchListAdapter.notifyDataSetChanged();
                  if(mSearchListAdapter.size() == 0) {
                    S_Define.showMessage(getString(R.string.no_data_found));
                  }
                }
                break;

              case 576:
                if(msg.obj instanceof String) {
                  String xBody = (String)msg.obj;
                  String xDomain = S_MjUtil.leftOf(xBody, S_Constant.y01);
                  String xMessage = S_MjUtil.rightOf(xBody, S_Constant.y01);
                  if(DomainList.domainList().isLoginConn(xDomain)) {
                    DomainList.domainList().loginConn().logout();
                  }
                  DomainList.domainList().domainSetting(xMessage);
                  DomainList.domainList().selectMyDomain(DomainList.gMyID);
                  DomainList.domainList().selectDomain(DomainList.gSelectDomain);
                  doLoginPersonal();
                }
                break;

              case 610:
                m_strRefreshImageKey = (String)msg.obj;
                break;

              case 620:
                if(!m_bUloading) {
                  m_bUloading = true;
                  UploadContents();
                }
                break;

              case 800:
                if(msg.obj instanceof String) {
                  String xNickResult = (String)msg.obj;
                  String[] oList = S_MjUtil.getListFromText(xNickResult, S_Constant.x01);
                  if(oList.length == 4) {
                    String cResult = oList[0];
                    String cField = oList[2];
                    String cDate = oList[3];
                    if("F_NICKNAME".equalsIgnoreCase(cField)) {
                      if(cResult.equals("1")) {
                        DomainList.domainList().nickName(cDate);
                        String strMsg;
                        if(!S_Define.isMyMento() && !S_Define.isCNT()){
                          strMsg = getString(R.string.change_user_nickname, cDate);
                        }else{
                          strMsg = getString(R.string.mymento_change_user_nickname, cDate);
                        }
                        S_Define.showMessage(strMsg);
                      } else if(cResult.equals("2")) {
                        S_Define.showMessage(getString(R.string.empty_your_id));
                      } else if(cResult.equals("3")) {
                        String strMsg;
                        if(!S_Define.isMyMento() && !S_Define.isCNT()){
                          strMsg = getString(R.string.nickname_alreay_in_use, cDate);
                        }else{
                          strMsg = getString(R.string.mymento_nickname_alreay_in_use, cDate);
                        }
                        S_Define.showMessage(strMsg);
                      }
                    }
                  }
                }
                break;

              case 801:
                if(!S_MjUtil.isEmpty((String)msg.obj)) {
                }
                break;

              case 802:
                S_Define.postMessage(S_Define.gMainHandler, 999, "");
                break;

              case 805:
                String cPassword = (String)msg.obj;
                if(!S_MjUtil.isEmpty(cPassword)) {
                  String cResult = S_MjUtil.leftOf(cPassword, S_Constant.x01);
                  if("ok".equalsIgnoreCase(cResult)) {
                    S_Define.showMessage(getString(R.string.password_changed));
                    DomainList.gMyPassword = S_MjUtil.rightOf(cPassword, S_Constant.x01);
                    SettingConfig.saveUserConfig(S_Define.gMainActivity);
                  } else if("fail".equalsIgnoreCase(cResult)) {
                    String cErr = S_MjUtil.rightOfR(cPassword, S_Constant.x01);
                    S_Define.showMessage(getString(R.string.password_change_failed, cErr));
                  }
                }
                break;

              case 997:
                String cPage = (String)msg.obj;
                if(!S_MjUtil.isEmpty(cPage)) {
                  if("go_home".equals(cPage)) {
                    showPage(mPageMenu);
                  } else if("go_group".equals(cPage)) {
                    showPage(mPageMasterGroup);
                  }
                }
                break;

              case 998:
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                am.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
                break;

            case 999:
            S_Define.gMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                  try {
                    S_Define.gAppClose = true;

                    startUploadService("stop_service");
                    DomainList.domainList().domainConn().logout();
                    DomainList.domainList().personalConn().logout();
                    DomainList.domainList().loginConn().logout();
                    DomainList.domainList().linkConn().logout();
                  } catch (Exception ignored) {
                  }
                  terminate();
                }
              }, 100);
              break;

            default:
              break;
          }
          return true;
        }
  });
	public	Handler						mServiceHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (S_Define.isBoard()) {
				switch (msg.what) {
				case 10000:
					try
					{
						if (!ZZGDatabase.isOpen())
							ZZGDatabase.openDB(S_Define.gMainActivity);
						mUploadList.setDB (ZZGDatabase.DB());
						ZZGReadManager.createReadMan(ZZGDatabase.DB());

						// 업로드 리스트 로딩
						mUploadList.load();
						uPushService_GcmListener.notifyBadgeCount(S_Define.gMainActivity);
					}
					catch (SQLException e)
					{
						e.printStackTrace();
					}
					break;
				case 10001:
					if(mUploadList.size() > 0)
						startUploadService("upload");
					showZzgProgress(-2);
					SendCriticalErrorLog();
					break;
				case 10103:
					if(S_Define.gAppClose)
						finish ();
					else if(mUploadList.size() > 0)
						startUploadService("upload");
					showZzgProgress(-2);
					break;
				case 10213:
					stopUploadService();
					break;
				case 10201:				// 업로드 리스트 갱신
					if(mUploadListAdapter != null || mUploadList != null) {
						for(int i = 0; i < mUploadList.size(); i++) {
							UploadItem oLogo = mUploadList.get(i);
							addUploadItem(oLogo);
						}
						mUploadListAdapter.notifyDataSetChanged();
					}
					showZzgProgress(-2);
					break;
				case 10202:					// 업로드 요청 추가
					if(mUploadList.size() == 1)
						startUploadService("upload");
					if(mUploadListAdapter != null || mUploadList != null) {
						UploadItem oLogo = (UploadItem) msg.obj;
						addUploadItem(oLogo);
						mUploadListAdapter.notifyDataSetChanged();
					}
					showZzgProgress(-2);
					break;
				case 10204:
					mUploadListAdapter.notifyDataSetChanged();
					UploadItem oUpload = (UploadItem)msg.obj;
					startUploadService("cancel",oUpload.getKey(),oUpload.getUpFileKey());
					showZzgProgress(-2);
					break;
				case 10205:
					mUploadListAdapter.notifyDataSetChanged();
					showZzgProgress(-2);
					break;
				case 10208:
					if(mUploadList.size() > 0)
						startUploadService("upload");
					showZzgProgress(-2);
					break;
				case 10211:
					String errCode = (String)msg.obj;
					if("10".equals(errCode)){
						S_Define.showMessage(getString(R.string.upload_failed_disk_over));
					}
					break;
				case 10216:
					startUploadService("force_upload");
					break;

				case 10217:
					UploadItem oDown = (UploadItem)msg.obj;
					if (oDown != null)
					{
						String strFileName = oDown.getFileName();
						if(FileUtils.isFileExists(strFileName))
						{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(strFileName)));
							intent.setDataAndType(Uri.fromFile(new File(strFileName)), "video/mp4");
							startActivity(intent);
						}
					}
					break;
				case 10218:
					MovieItem oMovie = (MovieItem)msg.obj;
					if (oMovie != null)
					{
						String strFileUrl = oMovie.getFileUrl();
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strFileUrl));
						intent.setDataAndType(Uri.parse(strFileUrl), "video/mp4");
						startActivity(intent);
					}
					break;
				case 10219:
					if(mUploadList.size() > 0)
						startUploadService("upload");
					showZzgProgress(-2);
					break;
				case 10210:
					startUploadService("stop");
					UploadItem oItem = (UploadItem)msg.obj;
					if (oItem != null)
					{
						S_Define.showMessageLong(getString(R.string.upload_end) + oItem.getKey() + "/" + oItem.getMemo());

						String			strUpFileKey = oItem.getUpFileKey();
						String			strUploadFileKey = DomainList.domainList().selectDomain().GetUploadFileKey();
						if(strUpFileKey.equals(strUploadFileKey))
						{
							DomainList.domainList().selectDomain().SetUploadFileKey("");
							if(OnLogoUploadComplete != null)
							{
								OnLogoUploadComplete.onNotify("", strUploadFileKey);
								OnLogoUploadComplete = null;
							}
						}
						if(m_strRefreshImageKey.isEmpty() == false) {
							if(m_strRefreshImageKey.equals(oItem.getKey())) {
								m_strRefreshImageKey = "";
								if(mPageMovieList.getVisibility() == View.VISIBLE)
									RefreshFolder();
								else
									RefreshGroup();
							}
						}
						if(oItem.getFileName().contains("errorlog/critical") == true){
							try{
								File file = new File(oItem.getFileName());
								file.delete();
							}catch(Exception e){

							}
						}
						mUploadList.remove(oItem);
						mUploadListAdapter.notifyDataSetChanged();
						if(mUploadList.size() > 0)
							startUploadService("upload");
						if(ZZGMasterViewActivity.instance() != null)
							S_Define.postMessage(ZZGMasterViewActivity.instance().mHandler, 103 , "");

						showZzgProgress(-2);
					}
					break;
				case 10209:
					UploadItem oCancel = (UploadItem)msg.obj;
					if (oCancel != null)
						S_Define.showMessageLong(getString(R.string.upload_cancel) + oCancel.getKey() + "\n" + oCancel.getMemo());
					if(mUploadList.size() > 0)
						startUploadService("upload");
					showZzgProgress(-2);
					break;
				case 10301:
					UploadItem oUploadItem = (UploadItem) msg.obj;
					if(oUploadItem != null)
					{
						oUploadItem.refresh();
					}
					showZzgProgress(-2);
					break;
				case 10214:
					UploadItem oUploadItem1 = (UploadItem) msg.obj;
					if(oUploadItem1 != null)
					{
						oUploadItem1.refreshUpload();
						setZzgProgress(100, oUploadItem1.getUploadRate(), mUploadList.size());
					}
					showZzgProgress(-2);
					break;
				case 10206:
					UploadItem oUploadItem2 = (UploadItem) msg.obj;
					if (oUploadItem2 != null)
					{
						S_Define.showMessageLong(getString(R.string.upload_start) + oUploadItem2.getKey() + "/\n" + oUploadItem2.getMemo());
						oUploadItem2.refreshUpload();
						setZzgProgress(100, oUploadItem2.getUploadRate(), mUploadList.size());
					}
					showZzgProgress(-2);
					break;
				default:
					break;
				}
			}
			return false;
		}
	});

	private OnNotifyDomain m_OnLogoInfo = new OnNotifyDomain() { // 로고 변경 이벤트
		@Override
		public void onNotify(String xDomain, String xMsg) {
			SetLogoInfo(xDomain, xMsg);
		}
	};

	private OnNotifyDomain m_OnLogoDelete = new OnNotifyDomain() { // 로고 삭제 이벤트
		@Override
		public void onNotify(String xDomain, String xMsg) {
			SetLogoInfo(xDomain, xMsg);
		}
	};
	
	private OnNotifyDomain 					m_OnLogoUpload= new OnNotifyDomain()
	{
		public void onNotify(String xDomain, String xMsg)
		{
			if (!DomainList.domainList().domain ().equals(xDomain))
				return;

			String[]					oInfo;
			String						strType;

			oInfo = S_MjUtil.getListFromText(xMsg, "\u0006");
			if (oInfo.length > 2)
			{
				strType = oInfo[0];
				if (strType.equals("00") || strType.equals("1"))
				{
					S_NewConnectionManager 	ConnMan;
					String					strFileKey;
					String					strFilePath;
					String					strUploadFileKey;

					ConnMan = DomainList.domainList().getConnMan(DomainList.domainList().domain());
					strFileKey = DomainList.domainList().selectDomain().GetFileKey();
					strFilePath = DomainList.domainList().selectDomain().GetUploadLocalFile();
					strUploadFileKey = oInfo[2];
					DomainList.domainList().selectDomain().SetUploadFileKey(strUploadFileKey);
					UploadList.getList().newLocalFile(DomainList.domainList().domain(), ConnMan.zzikgoUrl(), strFileKey, strFilePath, strUploadFileKey);
					OnLogoUploadComplete = m_OnLogoUploadComplete;
					if (UploadList.getList().size()> 0)
						S_Define.postMessage(S_Define.gServiceHandler, 10219, null);
				}
				else
					DomainList.domainList().domainConn().sendMsgServer("3001", S_MjUtil.concat(S_Constant.x01, DomainList.gMyID, DomainList.domainList().domain()));
			}
		}
	};
	
	private OnNotifyDomain 					m_OnLogoUploadComplete= new OnNotifyDomain()
	{
		public void onNotify(String str, String strUploadFileKey)
		{
			DomainList.domainList().domainConn().sendMsgServer("3001", S_MjUtil.concat(S_Constant.x01, DomainList.gMyID, DomainList.domainList().domain()));
		}
	};
	
    private OnNotifyDomain					m_OnUploadCallback = new OnNotifyDomain()
	{
		@Override
		public void onNotify(String xDomain, String xMsg) {
			String			strEvent;
			String			strData;

			strEvent = S_MjUtil.leftOf(xMsg, S_Constant.x01);
			if (strEvent.equalsIgnoreCase("fail"))
			{
				strData = S_MjUtil.rightOf(xMsg, S_Constant.x01);

				S_Define.showMessage(strData);
			}
			else
			{
				if (S_Define.gZZGHandler != null)
				{
					if (m_alUploadPrepare.size() > 0)
					{
						UploadList.UploadPrepareItem	oPrepare;

						oPrepare = m_alUploadPrepare.get(0);
						if (oPrepare.m_strMode.equals("edit_upload"))
						{
							m_alUploadPrepare.remove(0);
							strData = oPrepare.m_strKey + "," + oPrepare.m_strFileKey + "," + oPrepare.m_UploadEdit.mDescription;

							S_Define.postMessage(S_Define.gZZGHandler, 630, strData);
							S_NewConnectionManager			ConnMan;

							ConnMan = DomainList.domainList().getConnMan(oPrepare.m_strDomain);
							if (ConnMan != null)
							{
								if (m_alUploadPrepare.size() < 1)
									ConnMan.setOnZZikGoModifyUpload(null);
							}
						}
					}
				}
			}
		}
	};

	private void makeActionOverflowMenuShown() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if(menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {}
	}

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



        // A launch intent with a start extra has already asked for the login above.
        if (mIsFirst) S_Define.postMessage(S_Define.gMainHandler, 157, "");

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

	private void showViewModeMenu() {
		String[] aMenu = null;
		// The menu depends on the visible page. On any other page, or while search results are
		// showing, aMenu stays null and nothing opens.
		if(mPageMasterGroup.getVisibility() == View.VISIBLE) {
			aMenu = new String[] {getString(R.string.sort_group), getString(R.string.sort_edit),
					getString(R.string.clear_all_push_event),
			};
		}
		else if(mPageMovieList.getVisibility() == View.VISIBLE && mSearchListView.getVisibility() != View.VISIBLE) {
			aMenu = new String[] {getString(R.string.view_mode_list), getString(R.string.view_mode_grid_normal), getString(R.string.view_mode_grid_small),
					getString(R.string.sort_folder), getString(R.string.sort_edit),
			};
		}
		if(aMenu != null && aMenu.length > 0) {
			S_PopupMenuDialog.showMenu(this, S_PopupMenuDialog.makeMenu(aMenu), null,
					new S_PopupMenuDialog.OnSelectPopupMenu() {
						@Override
						public void onSelectItem(int aPosition, String aName) {
							// Items are matched by their displayed string, so two menu entries
							// with the same text would trigger the same action.
							if(aName.equals(getString(R.string.view_mode_list))) {
								mMovieListAdapter.setViewMode("zzg_folder_list");
								// The chosen mode is saved under FOLDER_VIEW_MODE as well as
								// applied to the adapter.
								SettingConfig.setConfig(S_ActivityMain.this, "FOLDER_VIEW_MODE", "zzg_folder_list");
							}
							else if(aName.equals(getString(R.string.view_mode_grid_normal))) {
								mMovieListAdapter.setViewMode("zzg_folder_grid_normal");
								SettingConfig.setConfig(S_ActivityMain.this, "FOLDER_VIEW_MODE", "zzg_folder_grid_normal");
							}
							else if(aName.equals(getString(R.string.view_mode_grid_small))) {
								mMovieListAdapter.setViewMode("zzg_folder_grid_small");
								SettingConfig.setConfig(S_ActivityMain.this, "FOLDER_VIEW_MODE", "zzg_folder_grid_small");
							}
							else if(aName.equals(getString(R.string.sort_group))) {
								showSortMenu();
							}
							else if(aName.equals(getString(R.string.sort_folder))) {
								showSortMenu();
							}
							else if(aName.equals(getString(R.string.sort_edit))) {
								showCustomSort();
							}
							else if(aName.equals(getString(R.string.clear_all_push_event))) {
								ZZGReadManager.gReadMan.clearNotifyAll();
								mMasterGroup.refresh();
							}
						}
					}
			);
		}
	}
	private void showZzgProgress(final int aMsgHeight) {
		// The master view is always told to re-check with -2, whatever value this page passes.
		if(ZZGMasterViewActivity.instance() != null) {
			ZZGMasterViewActivity.instance().showZzgProgress(-2);
		}
		// -1 hides the bar and clears the flag. -2 only re-checks visibility from the flag and
		// keeps the margin. Any value >= 0 sets the flag and uses the value as the bottom margin
		// in dp. Values below -2 change nothing here.
		if(aMsgHeight == -1) {
			mIsShowZZGProgress = false;
			mZZGProgressLayout.setVisibility(View.INVISIBLE);
		}
		else if(aMsgHeight == -2) {
			// Under -2 the bar reappears only if an earlier call with a value >= 0 left the flag
			// set and uploads are pending.
			if(mIsShowZZGProgress) {
				if(mUploadList != null && mUploadList.size() > 0) {
					mZZGProgressLayout.setVisibility(View.VISIBLE);
				} else {
					mZZGProgressLayout.setVisibility(View.INVISIBLE);
				}
			}
			else {
				mZZGProgressLayout.setVisibility(View.INVISIBLE);
			}
		}
		else if(aMsgHeight >= 0) {
			mIsShowZZGProgress = true;
			if(mUploadList != null && mUploadList.size() > 0) {
				mZZGProgressLayout.setVisibility(View.VISIBLE);
			} else {
				mZZGProgressLayout.setVisibility(View.INVISIBLE);
			}
			RelativeLayout.LayoutParams cParam = (RelativeLayout.LayoutParams) mZZGProgressLayout.getLayoutParams();
			cParam.setMargins(0, 0, 0,S_Define.dp2pixel(aMsgHeight));
			mZZGProgressLayout.setLayoutParams(cParam);
		}
	}
	private void setZzgProgress(final int aMax, final int aProgress, final int aCount) {
		// While the master view exists, progress goes only to it and the local bar is left as it
		// was.
		if(ZZGMasterViewActivity.instance() != null) {
			ZZGMasterViewActivity.instance().setZzgProgress(aMax, aProgress, aCount);
		}
		else {
			mZZGProgress.setMax(aMax);
			mZZGProgress.incrementProgressBy(5);
			mZZGProgress.setProgress(aProgress);
			mZZGProgressCount.setText(String.format("%d", aCount));
		}
	}
	/**
	 * mPrevPage must be taken from the old mSelectPage before it is replaced. The login splash
	 * always returns to the menu.
	 */
	private void showPage(View aPage) {
		if(aPage == m_PageLoginSplash) {
			mPrevPage = mPageMenu;
		} else {
			mPrevPage = mSelectPage;
		}
		mSelectPage = aPage;
		
		// A null page falls back to the menu on board builds, otherwise to the room list.
		if(mSelectPage == null) {
			if(S_Define.isBoard()) {
				mSelectPage = mPageMenu;
			} else {
				mSelectPage = mPageRoomList;
			}
		}
		else if(mSelectPage == mPageRoomList) {
			// The room list is a root page. On board builds, back leads to the menu; otherwise
			// there is no previous page.
			if(S_Define.isBoard()) {
				mPrevPage = mPageMenu;
			} else {
				mPrevPage = null;
			}
		}

		m_PageLoginSplash.setVisibility(m_PageLoginSplash == mSelectPage? View.VISIBLE : View.GONE);
		mPageMenu.setVisibility(mPageMenu == mSelectPage? View.VISIBLE : View.GONE);
		mPageRoomList.setVisibility(mPageRoomList == mSelectPage? View.VISIBLE : View.GONE);
		mPageRoomCreate.setVisibility(mPageRoomCreate == mSelectPage? View.VISIBLE : View.GONE);
		mPageImageView.setVisibility(mPageImageView == mSelectPage? View.VISIBLE : View.GONE);
		mPageUploadList.setVisibility(mPageUploadList == mSelectPage? View.VISIBLE : View.GONE);
		mPageMovieList.setVisibility(mPageMovieList == mSelectPage? View.VISIBLE : View.GONE);
		
		mPageMasterGroup.setVisibility(mPageMasterGroup == mSelectPage? View.VISIBLE : View.GONE);
		
		mStatus.setVisibility(mPageRoomCreate != mSelectPage && mPageImageView != mSelectPage? View.VISIBLE : View.GONE);
		
////////////////////////////////////////////////////////////////////////////
// Navigation
		if(mPageMasterGroup.getVisibility() == View.VISIBLE) {
			m_tvNavGroupDetail.setVisibility(View.GONE);
			mStatus.setVisibility(View.GONE);
			m_rlTitle.setVisibility(View.GONE);
			m_rlNavigation.setVisibility(View.VISIBLE);
		}
		else if(mPageMovieList.getVisibility() == View.VISIBLE) {
			m_tvNavGroupDetail.setVisibility(View.VISIBLE);
			mStatus.setVisibility(View.GONE);
			m_rlTitle.setVisibility(View.GONE);
			m_rlNavigation.setVisibility(View.VISIBLE);
		}
		else {
			mStatus.setVisibility(View.VISIBLE);
			m_rlNavigation.setVisibility(View.GONE);
			m_rlTitle.setVisibility(View.VISIBLE);
		}
		
/////////////////////////////////////////////////////////////////////////////////////
		invalidateOptionsMenu();
		

		if(mPageRoomCreate == mSelectPage) {
            SettingConfig.loadRoomNameConfig(S_Define.gMainActivity);
            SettingConfig.loadUserConfig(S_Define.gMainActivity);
            EditText C_EditRoomName = (EditText)findViewById(R.id.edit_RoomName);
            EditText C_MyNickNameAsOwner = (EditText)findViewById(R.id.edit_NickNameAsOwner);

            String cRoomName = S_Define.gCurRoomId;
            // The domain prefix is stripped only when pos reports a dot past the start. Otherwise
            // the whole id is shown.
            if(S_MjUtil.pos(".", S_Define.gCurRoomId) > 0) {
                cRoomName = S_MjUtil.leftOf(S_Define.gCurRoomId, ".");
            }
            C_EditRoomName.setText(cRoomName);

			// The stored nickname is normalised through getOriginNick and written back before it
			// is shown. The field is then locked so the owner name cannot be edited.
			DomainList.domainList().nickName(S_Define.getOriginNick(DomainList.domainList().nickName()));
            C_MyNickNameAsOwner.setText(DomainList.domainList().nickName());
            C_MyNickNameAsOwner.setFocusable(false);
            C_MyNickNameAsOwner.setClickable(false);

            if(S_Define.isMyMento() || S_Define.isCNT()) {
                TextView C_tvRoomName = (TextView)findViewById(R.id.tvRoomName);
                C_tvRoomName.setText(R.string.mymento_studyroom);

                TextView C_tvNickName = (TextView)findViewById(R.id.tvNickName);
                C_tvNickName.setText(R.string.mymento_name);
            } else {
                if (S_Define.isViewSpot()) {
                    TextView C_tvRoomName = (TextView) findViewById(R.id.tvRoomName);
                    C_tvRoomName.setText(R.string.viewspot_studyroom);
                }
            }

			if (S_Define.isViewSpot()) {
				CheckBox C_cb = (CheckBox) findViewById(R.id.check_presentationMode);
				C_cb.setVisibility(View.GONE);
				TextView C_tvpresentationMode = (TextView) findViewById(R.id.textview_presentationMode);
				C_tvpresentationMode.setVisibility(View.GONE);
			}
        } else if(mPageRoomList == mSelectPage) {
            S_Define.postMessage(S_Define.gMainHandler, 45, "");
        } else if(mPageUploadList == mSelectPage) {
			mUploadListAdapter.notifyDataSetChanged();
		} else if(mPageMovieList == mSelectPage) {
			// An empty list triggers a server fetch. A non-empty or null list only refreshes the
			// adapter.
			if(mMovieList != null && mMovieList.size() == 0){
				requestZZGList();
			}else {
				mMovieListAdapter.refresh();
			}

			// No selected group disables new folders. In public groups only admins may create
			// them; otherwise only the group owner may, compared case-insensitively.
			if(S_MjUtil.isEmpty(MasterGroup.mSelectedGroupKey)){
				mBtn_NewFolder.setEnabled(false);
			}else if("public".equalsIgnoreCase(MasterGroup.mSelectedGroupAccess)){
				mBtn_NewFolder.setEnabled(DomainList.domainList().iamAdmin());
			}else{
				mBtn_NewFolder.setEnabled(DomainList.gMyID.equalsIgnoreCase(MasterGroup.mSelectedGroupOwner));
			}
		}
		else if(mPageMasterGroup == mSelectPage) {
			if(mMasterGroup != null && mMasterGroup.size() == 0) {
				requestGroupSort();
			}
			else {
				mMasterGroup.refresh();
			}
		}
		else if(mSelectPage == mPageMenu) {
            DomainList.Domain cSelectedDomain = DomainList.domainList().selectDomain();
            // 3001 is sent only with a selected domain, and only for a QMento admin or the
            // "YJTEST" domain, over a logged-in message connection.
            if(cSelectedDomain != null && ((S_Define.isQMento() && DomainList.domainList().iamAdmin())
                    || DomainList.domainList().domain().equals("YJTEST"))) {
                S_NewConnectionManager domainConn = DomainList.domainList().domainConn();
                if(domainConn != null && domainConn.isMSGLogined()) {
                    domainConn.sendMsgServer("3001", S_MjUtil.concat(S_Constant.x01, DomainList.gMyID, DomainList.domainList().domain()));
                }
            }
		}

		// Runs after the page switch. Group and movie pages lift the bar 60 dp, upload and menu
		// pages use no margin, and every other page hides it.
		if(mSelectPage == mPageMasterGroup) {
			showZzgProgress(60);
		}
		else if(mSelectPage == mPageMovieList) {
			showZzgProgress(60);
		}
		else if(mSelectPage == mPageUploadList) {
			showZzgProgress(0);
		}
		else if(mSelectPage == mPageMenu) {
			showZzgProgress(0);
		}
		else {
			showZzgProgress(-1);
		}
	}

    private void setMargins (View v, int l, int t, int r, int b) {
        // Views without margin params are left untouched.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
	/**
	 * The two fetches run independently and may finish in either order. Personal connection
	 * results fill the private sort and domain connection results fill the public sort.
	 */
	private void requestGroupSort() {
		TCPFetchClient.newInstance().domain(DomainList.domainList().personalConn().domain(),
				DomainList.domainList().personalConn().ip(),
				DomainList.domainList().personalConn().tcpPort())
				.result(new TCPFetchClient.OnFetchResult() {
					@Override
					public void onResult(String domain, String tr_code, boolean status, String message) {
						// Only the text after the first \006 separator is kept as the sort value.
						String cSort = S_MjUtil.rightOf(message, "\006");
						mMasterGroup.setPrivateSort(cSort);
						DomainList.domainList().personalConn().sendMsgServer("1722", S_MjUtil.concat(S_Constant.x01, "uid=" + DomainList.gMyID));
					}

					@Override
					public void onError(String domain, String tr_code, String error_msg) {
						// 1722 is sent on error as well as on success, so the follow-up request
						// never depends on the sort fetch succeeding.
						DomainList.domainList().personalConn().sendMsgServer("1722", S_MjUtil.concat(S_Constant.x01, "uid=" + DomainList.gMyID));
                        S_Define.showMessage(tr_code + S_Constant.y01 + error_msg);
					}

				}).fetch("1737", S_MjUtil.concat(S_Constant.x01, "uid=" + DomainList.gMyID, "group_key=-"));
		TCPFetchClient.newInstance().domain(DomainList.domainList().domainConn().domain(),
				DomainList.domainList().domainConn().ip(),
				DomainList.domainList().domainConn().tcpPort())
				.result(new TCPFetchClient.OnFetchResult() {
					@Override
					public void onResult(String domain, String tr_code, boolean status, String message) {
						String cSort = S_MjUtil.rightOf(message, "\006");
						mMasterGroup.setPublicSort(cSort);
						DomainList.domainList().domainConn().sendMsgServer("1722", S_MjUtil.concat(S_Constant.x01, "uid=" + DomainList.gMyID));
					}

					@Override
					public void onError(String domain, String tr_code, String error_msg) {
						DomainList.domainList().domainConn().sendMsgServer("1722", S_MjUtil.concat(S_Constant.x01, "uid=" + DomainList.gMyID));
                        S_Define.showMessage(tr_code + S_Constant.y01 + error_msg);
					}

				}).fetch("1737", S_MjUtil.concat(S_Constant.x01, "uid=" + DomainList.gMyID, "group_key=-"));
	}
	private void showSearchResult() {
		mSearchListView.setVisibility(View.VISIBLE);
		mMovieListView.setVisibility(View.GONE);
		mMovieGridView.setVisibility(View.GONE);
		mSearchListAdapter.notifyDataSetChanged();
		invalidateOptionsMenu();
	}
	private void showFolderList() {
		// -1 clears any search selection before returning to the folders.
		mSearchListAdapter.selectItem(-1);
		
		mSearchListView.setVisibility(View.GONE);
		// Only the view matching the adapter's current mode is shown. The other one stays as it
		// was.
		if(mMovieListAdapter.isListMode()) {
			mMovieListView.setVisibility(View.VISIBLE);
		}
		else {
			mMovieGridView.setVisibility(View.VISIBLE);
		}
		mMovieListAdapter.notifyDataSetInvalidated();
		invalidateOptionsMenu();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {

		// While a room panel is open, the intent only produces the already-in-room message. The
		// panel class is recorded for resume control and nothing in the intent is applied.
		if(S_Define.gPanelActivity != null) {
			if(S_Define.isMyMento() || S_Define.isCNT()) {
				S_Define.showMessage(getString(R.string.mymento_already_room_in, S_Define.gCurRoomId));
			} else {
				S_Define.showMessage(getString(R.string.already_room_in, S_Define.gCurRoomId));
			}
			gResumeControl.addStopedClass(S_Define.gPanelActivity.getClass());
		}
		else {
			if(intent != null) {
				boolean cIsSMS = false;
				boolean cIsZZG = false;
				boolean cIsZZGNotify = false;
				Uri data = intent.getData();
				if(data != null) {
					// The room parameter carries "DOMAIN.name". For room=abc.1234, the domain
					// becomes "ABC" and the room name "1234". This path posts no handler message.
					S_Define.gStartRoomName = S_MjUtil.trim(data.getQueryParameter("room"));
					S_Define.gStartRoomPass = data.getQueryParameter("pass");
					if (S_Define.gStartRoomPass == null) S_Define.gStartRoomPass = "";
					DomainList.gStartDomain = S_MjUtil.leftOf(S_Define.gStartRoomName, ".").toUpperCase();
					S_Define.gStartRoomName = S_MjUtil.rightOf(S_Define.gStartRoomName, ".");
					DomainList.domainList().selectDomain(DomainList.gStartDomain);
				}
				else {
					String cStartDomain = "";
					Bundle extras = intent.getExtras();
					if(extras != null) {
						String cSms = extras.getString("SMS");
						String cZzg = extras.getString("ZZG");
						String cZZGNotify = extras.getString("ZZG_NOTIFY");
						// Only the first non-empty extra is used, in the order SMS, ZZG,
						// ZZG_NOTIFY.
						if(!S_MjUtil.isEmpty(cSms)) {
							S_Define.gStartRoomName = S_MjUtil.trim(S_Define.getRoomNameFromInviteUrl(cSms));
							S_Define.gStartRoomPass = S_Define.getRoomPassFromInviteUrl(cSms);
							cStartDomain = S_MjUtil.leftOf(S_Define.gStartRoomName, ".").toUpperCase();
							S_Define.gStartRoomName = S_MjUtil.rightOf(S_Define.gStartRoomName, ".");
							cIsSMS = true;
						}
						else if(!S_MjUtil.isEmpty(cZzg)) {
							String[] aList = S_MjUtil.getListFromText(cZzg, "\006");
							// For ZZG the domain is the first \006 field. For ZZG_NOTIFY it is
							// read from the "domain" key instead.
							cStartDomain = aList[0];
							S_Define.gZZGSelect = cZzg;
							cIsZZG = true;
						}
						else if(!S_MjUtil.isEmpty(cZZGNotify)) {
							String[] aList = S_MjUtil.getListFromText(cZZGNotify, "\006");
							cStartDomain = S_MjUtil.getValueOfKey(aList, "domain");
							S_Define.gZZGNotify = cZZGNotify;
							cIsZZGNotify = true;
						}
					}

					if(cIsSMS || cIsZZG || cIsZZGNotify || !S_MjUtil.isEmpty(cStartDomain)) {
						DomainList.gStartDomain = cStartDomain;
						DomainList.domainList().selectDomain(DomainList.gStartDomain);

						SettingConfig.loadRoomNameConfig(S_Define.gMainActivity);
			            SettingConfig.loadUserConfig(S_Define.gMainActivity);

						if(DomainList.domainList().domainConn() != null && DomainList.domainList().domainConn().isMSGLogined()) {
							
							// Live Room에 들어가지 않을때만 문자열 전송 한다.
							if(S_Define.gPanelActivity == null) {
								if(cIsSMS) {
									S_Define.postMessage(S_Define.gMainHandler, 45, "");
								}
								else if(cIsZZG) {
									S_Define.postMessage(S_Define.gMainHandler, 558, S_Define.gZZGSelect);
								}
								else if(cIsZZGNotify) {
									S_Define.postMessage(S_Define.gMainHandler, 574, S_Define.gZZGNotify);
								}
							}
						} else {
							// With no logged-in connection, login is requested only once per
							// activity instance. Later intents just update the start values.
							if (mIsFirst) {
								mIsFirst = false;
								// Login
								S_Define.postMessage(S_Define.gMainHandler, 157, "");
							}
						}
					}
				}
			}
		}
	}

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

	private void showSettingsDialog(boolean bLogin)
	{
		LinearLayout ll = (LinearLayout) View.inflate(this, R.layout.setting_connectinfo, null);
		
		final RadioGroup layoutConnect = (RadioGroup)ll.findViewById(R.id.layout_select_connection);
		final View layoutDomain = (View)ll.findViewById(R.id.layout_domain);
		final View layoutHost = (View)ll.findViewById(R.id.layout_host);
		final View layoutLogin = (View)ll.findViewById(R.id.layout_login);
		final View layoutInternational =(View)ll.findViewById(R.id.layout_international_call);
		final View layoutWifi = (View)ll.findViewById(R.id.layout_wifi);
		final View layoutLink = (View)ll.findViewById(R.id.layout_link);

		final EditText c_domain = (EditText)ll.findViewById(R.id.edit_domain);
		final EditText c_host = (EditText)ll.findViewById(R.id.edit_host);
		final EditText c_port = (EditText)ll.findViewById(R.id.edit_port);
		final EditText c_id = (EditText)ll.findViewById(R.id.edit_id);
		final EditText c_password = (EditText)ll.findViewById(R.id.edit_password);
		final EditText c_nickname = (EditText)ll.findViewById(R.id.edit_nickname);
		TextView tvChangeNickDesc = (TextView)ll.findViewById(R.id.tvChangeNickDesc);
		
		if (S_Define.isMyMento() || S_Define.isCNT())
		{
			tvChangeNickDesc.setText(R.string.mymento_nick_change_desc);
			TextView tvNickName = (TextView)ll.findViewById(R.id.tvNickName);
			tvNickName.setText(R.string.mymento_name);
		}
		
		Button btChangePassword = (Button)ll.findViewById(R.id.button_change_password);
		btChangePassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shown password is emptied before the main handler is notified.
				c_password.setText("");
				S_Define.gMainHandler.sendEmptyMessage(49);
			}
		});
		
		Button btRegiMember = (Button)ll.findViewById(R.id.button_regi_member);
		btRegiMember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				
				Uri u;
				if (S_Define.isConDocu() || S_Define.isMyMento() || S_Define.isCNT() || S_Define.isViewSpot())
				{
					u = Uri.parse("http://www.service-one.example/register/");
				}
				else if (S_Define.isQMento())
				{
					u = Uri.parse("http://www.service-two.example/register/");
				}
				else
				{
					u = Uri.parse("http://www.service-three.example/register/");
				}
				
				i.setData(u);
				startActivity(i);
				
			}
		});
		
		final EditText c_International = (EditText)ll.findViewById(R.id.edit_international);
		final CheckBox c_wifi = (CheckBox)ll.findViewById(R.id.check_only_wifi);
		
		// Snapshot of the connect option taken before the radio listener can overwrite
		// S_Define.gConnectOption. The OK handler compares against it, so switching between HOST
		// and DOMAIN alone counts as a change that forces a logout.
		final String cOrgConnectOption = S_Define.gConnectOption;
		
		ImageButton c_selectDomain = (ImageButton)ll.findViewById(R.id.button_select_domain);
		c_selectDomain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vector<String> domainList = S_PopupMenuDialog.makeMenu(DomainList.domainList().getDomainList());
				
				S_PopupMenuDialog.showMenu(S_ActivityMain.this, domainList, null, new S_PopupMenuDialog.OnSelectPopupMenu(){
					@Override
					public void onSelectItem(int position, final String name) {
						c_domain.setText(name);
						
						// Built-in names disable the nickname field. Any other name takes that
						// domain's nickname with every '#' removed.
						if (name.equals("ISEEUSEE") == true || name.equals("CONDOCU") == true || name.equals("MYMENTO") == true
								|| name.equals("CNT") == true || name.equals("VIEWSPOT") == true || name.equals("QMENTO") == true)
						{
							c_nickname.setText("");
							c_nickname.setEnabled(false);
						}
						else
						{
							DomainList.Domain domain = DomainList.domainList().getDomain(name);
							String strNickName = domain.nickName().replace("#", "");
							c_nickname.setText(strNickName);
							c_nickname.setEnabled(true);	
						}
					}
				});
			}
		});
		
		layoutConnect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.select_host:
					S_Define.gConnectOption = "HOST";
					layoutDomain.setVisibility(View.GONE);
					layoutHost.setVisibility(View.VISIBLE);
					((RadioButton)layoutConnect.findViewById(R.id.select_host)).setChecked(true);
					layoutDomain.setVisibility(View.GONE);
					layoutHost.setVisibility(View.VISIBLE);
					c_host.setText(DomainList.domainList().serverHost());
					c_port.setText(DomainList.domainList().serverPort());
					c_wifi.setChecked(S_Define.gUploadOnlyWifi);
					break;
				case R.id.select_domain:
					S_Define.gConnectOption = "DOMAIN";
					layoutDomain.setVisibility(View.VISIBLE);
					layoutHost.setVisibility(View.GONE);
					layoutDomain.setVisibility(View.VISIBLE);
					layoutHost.setVisibility(View.GONE);
					
					// CBOARD and COHUB are the domains host mode selects, so they are never shown
					// in the domain field.
					if ("CBOARD".equalsIgnoreCase(DomainList.domainList().domain()) || "COHUB".equalsIgnoreCase(DomainList.domainList().domain()))
					{
						
						c_domain.setText("");
					}
					else if (!S_MjUtil.isEmpty(DomainList.domainList().domain())){
						// Login-type domains are shown as the matching built-in name for this
						// build, or as blank if no build flag matches.
						if("ICUC_LOGIN".equals(DomainList.domainList().domain()) || "CONDOCU_LOGIN".equals(DomainList.domainList().domain())
							|| "MYMENTO_LOGIN".equals(DomainList.domainList().domain()) || "CNT_LOGIN".equals(DomainList.domainList().domain())
							|| "VIEWSPOT_LOGIN".equals(DomainList.domainList().domain()) || "QMENTO_LOGIN".equals(DomainList.domainList().domain()))
						{
							if (S_Define.isConDocu())
								c_domain.setText("CONDOCU");
							else if (S_Define.isMyMento())
								c_domain.setText("MYMENTO");
							else if (S_Define.isCNT())
								c_domain.setText("CNT");
							else if (S_Define.isIseeUsee())
								c_domain.setText("ISEEUSEE");
							else if (S_Define.isViewSpot())
								c_domain.setText("VIEWSPOT");
							else if (S_Define.isQMento())
								c_domain.setText("QMENTO");
							else
								c_domain.setText("");
						}
						else
						{
							c_domain.setText(DomainList.domainList().domain());
						}
					}
					else
					{
						if (S_Define.isConDocu())
							c_domain.setText("CONDOCU");
						else if (S_Define.isMyMento())
							c_domain.setText("MYMENTO");
						else if (S_Define.isCNT())
							c_domain.setText("CNT");
						else if (S_Define.isIseeUsee())
							c_domain.setText("ISEEUSEE");
						else if (S_Define.isViewSpot())
							c_domain.setText("VIEWSPOT");
						else if (S_Define.isQMento())
							c_domain.setText("QMENTO");
						else
							c_domain.setText("");
						
					}
					break;
				}
			}
		});
		
		// In these builds the connection choice and host fields are hidden. bLogin decides between
		// showing the login fields and showing domain selection.
		if (S_Define.isIseeUsee() || S_Define.isOnRecVideo() || S_Define.isConDocu() || S_Define.isMyMento() ||
				S_Define.isCNT() || S_Define.isViewSpot() || S_Define.isQMento())
		{
			layoutConnect.setVisibility(View.GONE);
			layoutHost.setVisibility(View.GONE);
			
			if (bLogin) {
				layoutDomain.setVisibility(View.GONE);
				layoutLogin.setVisibility(View.VISIBLE);
				layoutInternational.setVisibility(View.VISIBLE);
				layoutWifi.setVisibility(View.VISIBLE);
				layoutLink.setVisibility(View.VISIBLE);
			} else {
				layoutDomain.setVisibility(View.VISIBLE);
				layoutLogin.setVisibility(View.GONE);
				layoutInternational.setVisibility(View.GONE);
				layoutWifi.setVisibility(View.GONE);
				layoutLink.setVisibility(View.GONE);
			}
		}
		else
		{
			 // The radio listener is attached above, so checking a button here can fill the
			 // host/port or domain fields through it. The domain text is overwritten further down
			 // in any case.
			 layoutConnect.setVisibility(View.VISIBLE);
			 if (S_Define.isHostConnect()) {
				 ((RadioButton)layoutConnect.findViewById(R.id.select_host)).setChecked(true);
			 }else{
				 ((RadioButton)layoutConnect.findViewById(R.id.select_domain)).setChecked(true);
			 }
		}
		
		// Login mode shows Wi-Fi only outside the light version and the international field only
		// when PSTN is used. These override the visibility set above.
		if(bLogin) {
			// Light버전일때
			if (DomainList.domainList().isLightVersion()) {
				layoutWifi.setVisibility(View.GONE);
			} else {
				layoutWifi.setVisibility(View.VISIBLE);
			}

			if (DomainList.domainList().usePSTN()){
				layoutInternational.setVisibility(View.VISIBLE);
			}else{
				layoutInternational.setVisibility(View.GONE);
			}

		} else {
			
			// Outside login mode the nickname can only be focused and clicked while the MSG login
			// is up.
			if (DomainList.domainList().domainConn().isMSGLogined() == true)
			{
				c_nickname.setFocusable(true);
				c_nickname.setClickable(true);
			}
			else
			{
				c_nickname.setFocusable(false);
				c_nickname.setClickable(false);
			}
		}

		// With no current domain, the field defaults to this build's built-in name, or to blank.
		if ( DomainList.domainList().domain().isEmpty() ){
			if ( S_Define.isConDocu() )
				c_domain.setText("CONDOCU");
			else if ( S_Define.isMyMento() )
				c_domain.setText("MYMENTO");
			else if ( S_Define.isCNT() )
				c_domain.setText("CNT");
			else if ( S_Define.isViewSpot() )
				c_domain.setText("VIEWSPOT");
			else if ( S_Define.isQMento() )
				c_domain.setText("QMENTO");
			else if ( S_Define.isIseeUsee() )
				c_domain.setText("ISEEUSEE");
			else
				c_domain.setText("");
		} else {
			c_domain.setText(DomainList.domainList().domain());
		}
		

		c_id.setText(DomainList.gMyID);
		c_password.setText(DomainList.gMyPassword);
		c_International.setText(S_Define.gInternationalNumber);
		
		// Built-in domains have no editable nickname. For other domains the nickname is shown up
		// to the first '#'.
		if (c_domain.getText().toString().equals("ISEEUSEE") == true || c_domain.getText().toString().equals("CONDOCU") == true
				|| c_domain.getText().toString().equals("MYMENTO") == true || c_domain.getText().toString().equals("CNT") == true
				|| c_domain.getText().toString().equals("VIEWSPOT") == true || c_domain.getText().toString().equals("QMENTO") == true) {
			c_nickname.setText("");
			c_nickname.setEnabled(false);
		} else {
			if (S_MjUtil.ebsIn("#", DomainList.domainList().nickName()) == true)
			{
				c_nickname.setText(S_MjUtil.leftOf(DomainList.domainList().nickName(), "#"));
			}
			else
			{
				c_nickname.setText(DomainList.domainList().nickName());
			}
			c_nickname.setEnabled(true);
		}
		
		String strTitle = this.getString(R.string.Login);
		// The same dialog serves login and domain selection, and only the title differs.
		if (!bLogin)
			strTitle = this.getString(R.string.DomainSelect);
		
		new AlertDialog.Builder(this).setTitle(strTitle).setIcon(R.drawable.ic_iseeusee_share_64).setView(ll)
			.setPositiveButton(R.string.default_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
	
                	// Domain and user ID are upper-cased, so a hand-typed "mymento" matches the
                	// built-in "MYMENTO" and the stored upper-case domain.
                	final String cDomain = c_domain.getText().toString().toUpperCase().trim();
                	final String cHost = c_host.getText().toString().trim();
                	final String cPort = c_port.getText().toString().trim();
                	final String cUid = c_id.getText().toString().toUpperCase().trim();
                	final String cPwd = c_password.getText().toString().trim();
                	final String cNick = c_nickname.getText().toString().trim();
                	
                	// In host mode selectDomain runs before validation, so CBOARD or COHUB stays
                	// selected even when the empty host/port check below returns early.
                	if (S_Define.isHostConnect())
                	{
                		if (S_Define.isCBoard())
                		{
                			DomainList.domainList().selectDomain("CBOARD");
                		}
                		else if (S_Define.isCoHub())
                		{
                			DomainList.domainList().selectDomain("COHUB");
                		}
                		else
                		{
                			DomainList.domainList().selectDomain("CBOARD");
                		}
                		
                		if (S_MjUtil.isEmpty(cHost) || S_MjUtil.isEmpty(cPort) ) {
                			S_Define.showMessage(S_ActivityMain.this.getString(R.string.enter_host_and_port));
                			return ;
                		}
    	            	if (S_MjUtil.isEmpty(cUid) || S_MjUtil.isEmpty(cPwd) ) {
    	            		S_Define.showMessage(S_ActivityMain.this.getString(R.string.enter_id_and_pwd));
    	            		return ;
    	            	}
    	        	
    					// Only a changed host, port or connect option reconnects here. Otherwise
    					// the handler falls through to the Wi-Fi, international number and user ID
    					// handling at the end.
    					if (cHost.equals(DomainList.domainList().serverHost()) == false
    							|| cPort.equals(DomainList.domainList().serverPort()) == false
    							|| cOrgConnectOption.equalsIgnoreCase(S_Define.gConnectOption) == false) {
    						
    						DomainList.domainList().serverHost(cHost);
    						DomainList.domainList().serverPort(cPort);
    						
    						DomainList.gMyID = cUid;
    						DomainList.gMyPassword = cPwd;
    						
    						SettingConfig.saveUserConfig(S_Define.gMainActivity);
    						S_Define.gIsUserChange = true;

    						DomainList.domainList().domainConn().logout();
    						
    						S_Define.postMessage(S_Define.gMainHandler, 157, "");
    						return ;
    					}
                	}
                	else
                	{
                		
                		if ("CBOARD".equalsIgnoreCase(cDomain) || "COHUB".equalsIgnoreCase(cDomain))
                		{
                			c_domain.setText("");
                			S_Define.showMessage(S_ActivityMain.this.getString(R.string.domain_invalid));
                		}
                		
                		if (S_MjUtil.isEmpty(cDomain)) {
                			S_Define.showMessage(S_ActivityMain.this.getString(R.string.enter_domain));
                			return ;
                		}
    	            	if (S_MjUtil.isEmpty(cUid) || S_MjUtil.isEmpty(cPwd) ) {
    	            		S_Define.showMessage(S_Define.resString(R.string.enter_id_and_pwd));
    	            		return ;
    	            	}
    	            	
    	            	// 닉네임 check
                        S_Define.g_strChangeNickName = "";
    	            	// g_strChangeNickName is reset just above, so a value left from an earlier
    	            	// dialog never forces a relogin. The nickname is not checked in login mode
    	            	// or for built-in domains, whose field is disabled.
    	            	if (bLogin || (cDomain.equals("ISEEUSEE") == true || cDomain.equals("CONDOCU") == true 
    	            			|| cDomain.equals("MYMENTO") == true || cDomain.equals("CNT") == true
    	            			|| cDomain.equals("VIEWSPOT") == true || cDomain.equals("QMENTO") == true))
	            		{}
    	            	else
    	            	{
    	            		DomainList.Domain domain = DomainList.domainList().getDomain(cDomain);
    	            		if (domain == null) { S_Define.showMessage(S_ActivityMain.this.getString(R.string.domain_invalid)); return ; }
    	            		// The stored nickname has every '#' removed, the same way the field is
    	            		// filled when a domain is picked from the menu. An unchanged nickname
    	            		// therefore compares equal.
    	            		String strNickName = domain.nickName().replace("#", "");
    	            		if (!cNick.equals(strNickName))
        	            	{
        	            		// Every ASCII punctuation mark except '-' and '_' is rejected.
        	            		// Letters, digits, spaces and non-ASCII characters pass.
        	            		if (cNick.contains("!") || cNick.contains("#") || cNick.contains("$") || cNick.contains("\"")
        	            			|| cNick.contains("%") || cNick.contains("&") || cNick.contains("'") || cNick.contains("(")
        	            			|| cNick.contains(")") || cNick.contains("*") || cNick.contains("+") || cNick.contains(",")
        	            			|| cNick.contains(".") || cNick.contains("/") || cNick.contains(":") || cNick.contains(";")
        	            			|| cNick.contains("<") || cNick.contains("=") || cNick.contains(">") || cNick.contains("?")
        	            			|| cNick.contains("@") || cNick.contains("[") || cNick.contains("\\") || cNick.contains("]")
        	            			|| cNick.contains("^") || cNick.contains("`") || cNick.contains("{") || cNick.contains("|")
        	            			|| cNick.contains("}") || cNick.contains("~"))
        	            		{
        	            			if (S_Define.isMyMento() || S_Define.isCNT())
        	            				S_Define.showMessage(S_Define.resString(R.string.mymento_nick_error));
        	            			else
        	            				S_Define.showMessage(S_Define.resString(R.string.nick_error));
        	            			return ;
        	            		}
        	            		else
        	            		{
        	            			S_Define.g_strChangeNickName = cNick;
        	            		}
        	            	}
    	            	}
    	            	
    	            	// A new domain, a new connect option or a new nickname each require
    	            	// logout, clearing both lists and selecting the domain again. The 500 ms
    	            	// sleep runs on the UI thread between logout and selectDomain.
    	            	if (cDomain.equals(DomainList.domainList().domain()) == false 
    							|| cOrgConnectOption.equalsIgnoreCase(S_Define.gConnectOption) == false
    							|| S_Define.g_strChangeNickName.isEmpty() == false)
    					{
    						DomainList.gMyID = cUid;
    						DomainList.gMyPassword = cPwd;
    						SettingConfig.saveUserConfig(S_Define.gMainActivity);
    						S_Define.gIsUserChange = true;

    						DomainList.domainList().domainConn().logout();
    						if (mMasterGroup != null) mMasterGroup.clear();    // board builds only
    						if (mMovieList != null) mMovieList.clear();
    						S_MjUtil.threadSleep(500);
    						DomainList.domainList().selectDomain(cDomain);
    						S_ActivityMain.this.showPage(mPageMenu);

    						// login domains go through the login page instead of a direct login
    						if (!"ICUC_LOGIN".equals(DomainList.domainList().domain()) && !"CONDOCU_LOGIN".equals(DomainList.domainList().domain())
    								&& !"MYMENTO_LOGIN".equals(DomainList.domainList().domain()) && !"CNT_LOGIN".equals(DomainList.domainList().domain())
    								&& !"VIEWSPOT_LOGIN".equals(DomainList.domainList().domain()) && !"QMENTO_LOGIN".equals(DomainList.domainList().domain()))
    						{
    							DomainList.domainList().domainConn().login();
    							return ;
    						}
    						// Login-type domains are sent to doLoginLogin instead of a direct
    						// domain login.
    						S_ActivityMain.this.doLoginLogin();
    						return ;
    					}
    					else
    					{
    						DomainList.domainList().selectDomain(cDomain);
    					}
                	}
                	
                	// These two settings are stored only on paths that reach this point. Every
                	// early return above skips them. They are set before any of the saveUserConfig
                	// calls below, so those calls persist them.
                	S_Define.gUploadOnlyWifi = c_wifi.isChecked();

                	S_Define.gInternationalNumber = c_International.getText().toString().trim();
                	
                	// The stored ID may carry a '#' suffix, and only the part before it is
                	// compared. For example, a stored "ABC#1" and an entered "abc" (upper-cased to
                	// "ABC") count as the same user.
                	String cOrgUid;
                	if(S_MjUtil.ebsIn("#", DomainList.gMyID)){
                		cOrgUid = S_MjUtil.leftOf(DomainList.gMyID,"#");
                	}else{
                		cOrgUid = DomainList.gMyID;
                	}
                	
    				// A different user tears down both connections and the whole domain list
    				// before posting 158 to the main handler. gIsUserChange is set so later code
    				// treats this as a user switch.
    				if(!cUid.equalsIgnoreCase(cOrgUid)){
    					
    					DomainList.gMyID = cUid;
    					DomainList.gMyPassword = cPwd;					
    					SettingConfig.saveUserConfig(S_Define.gMainActivity);
    					S_Define.gIsUserChange = true;

    					DomainList.domainList().personalConn().logout();
    					DomainList.domainList().domainConn().logout();
                    	if (mMasterGroup != null) mMasterGroup.clear();    // board builds only
                    	if (mMovieList != null) mMovieList.clear();
    					DomainList.domainList().clear();
    					S_MjUtil.threadSleep(500);
    					S_ActivityMain.this.showPage(mPageMenu);				
    					S_Define.postMessage(S_Define.gMainHandler, 158, "");
    					return ;
    				}else{	  				  
    					// For the same user with a new password, only the domain connection is
    					// cycled, and gIsUserChange is left untouched.
    					if (!cPwd.equals(DomainList.gMyPassword) ) {
    						DomainList.gMyID = cUid;
    						DomainList.gMyPassword = cPwd;					
    						SettingConfig.saveUserConfig(S_Define.gMainActivity);
    						
        					DomainList.domainList().domainConn().logout();
        					S_MjUtil.threadSleep(500);
    						DomainList.domainList().domainConn().login();
    					}else{
    						// Nothing changed for the account, but the settings are still saved so
    						// the Wi-Fi and international number edits persist.
    						SettingConfig.saveUserConfig(S_Define.gMainActivity);
    					}
    				}
                }
            })
            .setNegativeButton(R.string.default_cancel, null).show();
	}


    private void showCreateMember()
    {
        LinearLayout ll = (LinearLayout) View.inflate(this, R.layout.dialog_create_member, null);

        final EditText c_domain   = (EditText) ll.findViewById(R.id.edit_domain);
        final EditText c_id       = (EditText) ll.findViewById(R.id.edit_id);
        final EditText c_nickname = (EditText) ll.findViewById(R.id.edit_nickname);
        final EditText c_password = (EditText) ll.findViewById(R.id.edit_password);
        final EditText c_password2 = (EditText) ll.findViewById(R.id.edit_conform_password);

        if(S_Define.isMyMento() || S_Define.isCNT())
        {
            TextView nick = (TextView) ll.findViewById(R.id.tvNickName);
            nick.setText(R.string.mymento_setting_connectinfo_nick);
        }

        c_id.setText("");
        c_password.setText("");

        // For CBOARD and COHUB the domain starts empty. Otherwise the first matching build check
        // picks the fixed domain name.
        if("CBOARD".equalsIgnoreCase (DomainList.domainList().domain()) ||
                "COHUB".equalsIgnoreCase (DomainList.domainList().domain()))
        {

            c_domain.setText("");
        }
        else
        {
            if(S_Define.isConDocu())
                        c_domain.setText("CONDOCU");
            else if(S_Define.isMyMento())
                        c_domain.setText("MYMENTO");
            else if(S_Define.isCNT())
                c_domain.setText("CNT");
            else if(S_Define.isViewSpot())
                        c_domain.setText("VIEWSPOT");
            else if(S_Define.isQMento())
                        c_domain.setText("QMENTO");
            else if(S_Define.isIseeUsee())
                        c_domain.setText("ISEEUSEE");
            else /// 빈칸
                        c_domain.setText("");
        }

        // The domain field is read-only, so the value set above is the one that gets validated and
        // used.
        c_domain.setClickable(false);     /// 변경 불가
        c_domain.setFocusable(false);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.register_member)
                .setIcon(R.drawable.ic_iseeusee_share_64)
                .setView(ll)
                .setPositiveButton(R.string.default_ok, null)
                .setNegativeButton(R.string.default_cancel, null)
                .create ();

        // The positive button was created with a null listener and is rewired here. getButton only
        // returns it once the dialog is shown. A builder listener would close the dialog on every
        // click, but this one keeps it open until dismiss() runs, so a failed check leaves the
        // user's input in place.
        dialog.setOnShowListener (new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dd)
            {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Domain and id are uppercased before use; nickname and passwords keep
                        // their case. Every field is trimmed, so a value of only spaces counts as
                        // empty.
                        String cDomain = c_domain.getText().toString().toUpperCase().trim();
                        String cUid     = c_id.getText().toString().toUpperCase().trim ();
                        String cNick     = c_nickname.getText().toString().trim ();
                        String cPwd  = c_password.getText().toString().trim ();
                        String cPwd2 = c_password2.getText().toString().trim ();

                        // Checks run in this order and stop at the first failure: domain, id and
                        // password, password match, nickname. Only when all pass does the dialog
                        // close.
                        if (S_MjUtil.isEmpty(cDomain))
                        {
                            S_Define.showMessage(S_ActivityMain.this.getString(R.string.enter_domain));
                            return;
                        }

                        if (S_MjUtil.isEmpty(cUid) || S_MjUtil.isEmpty(cPwd))
                        {
                            S_Define.showMessage(S_Define.resString (R.string.enter_id_and_pwd));
                            return;
                        }

                        if (! cPwd.equals (cPwd2))
                        {
                            S_Define.showMessage (S_Define.resString (R.string.mismatch_password));
                            return;
                        }

                        if (S_MjUtil.isEmpty(cNick) )
                        {
                            if(S_Define.isMyMento() || S_Define.isCNT())
                            {
                                S_Define.showMessage(S_Define.resString(R.string.mymento_please_enter_nickname));
                                return;
                            }
                            else
                            {
                                S_Define.showMessage(S_Define.resString(R.string.please_enter_nickname));
                                return;
                            }

                        }

                        // 이미 로그인되어 있으면 먼저 로그아웃
                        if (DomainList.domainList().domainConn().isMSGLogined())
                        {
                            DomainList.domainList().domainConn().logout();
                            S_MjUtil.threadSleep(500);
                        }

                        DomainList.domainList().loginConn().createMember(true);

                        // The new id and password go into the globals before message 157 is
                        // posted, so whatever handles 157 sees them.
                        DomainList.gMyID =cUid;
                        DomainList.gMyPassword =cPwd;

                        DomainList.domainList().loginConn().nickName(cNick);

                        S_Define.postMessage(S_Define.gMainHandler, 157, "");

                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * The OK button is rewired in onShow for the same reason as in showCreateMember. Errors appear
     * in txtStatus instead of a toast, and the dialog stays open.
     */
    private void showChangePasswordDialog()
    {
        LinearLayout ll = (LinearLayout) View.inflate(this, R.layout.dialog_change_password, null);

        final TextView txtUserID = (TextView) ll.findViewById(R.id.text_user_id);
        final EditText edtPwd = (EditText) ll.findViewById(R.id.edit_password);
        final EditText edtNewPwd = (EditText) ll.findViewById(R.id.edit_new_password);
        final EditText edtConformPwd = (EditText) ll.findViewById(R.id.edit_conform_password);
        final TextView txtStatus = (TextView) ll.findViewById(R.id.text_status);

        txtUserID.setText(DomainList.gMyID);
        txtStatus.setText("");

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.change_password)
                .setIcon(R.drawable.ic_iseeusee_share_64)
                .setView(ll)
                .setPositiveButton(R.string.default_ok, null)
                .setNegativeButton(R.string.default_cancel, null)
                .create ();

        dialog.setOnShowListener (new DialogInterface.OnShowListener ()
        {
            @Override
            public void onShow(DialogInterface dd)
            {
                Button b = dialog.getButton (AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener (new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        String cPwd  = edtPwd.getText().toString().trim ();
                        String cNew  = edtNewPwd.getText().toString().trim ();
                        String cConform  = edtConformPwd.getText().toString().trim ();

                        if (S_MjUtil.isEmpty(cPwd))
                        {
                            txtStatus.setText(R.string.please_enter_password);
                            return;
                        }

                        if (S_MjUtil.isEmpty(cNew))
                        {
                            txtStatus.setText(R.string.please_enter_new_password);
                            return;
                        }

                        if (! cNew.equals(cConform))
                        {
                            txtStatus.setText(R.string.mismatch_password);
                            return;
                        }

                        txtStatus.setText("");
                        // The request is sent as message "332" with uid, pwd and new as key=value
                        // fields. The dialog closes right after sending; it does not wait for a
                        // reply.
                        DomainList.domainList().domainConn().sendMsgServer("332",
                                S_MjUtil.concat(S_Constant.x01, "uid=" + DomainList.gMyID, "pwd=" + cPwd, "new=" + cNew));

                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }
    /**
     * Shows the caption in italic in the status bar.
     */
    public void setCaption(String xCaption)
    {
        mStatus.setText(S_Define.setTextStyleItalic(xCaption));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // Menu visibility depends on which page is selected. Pages are compared by reference
        // against the stored page views.
        if(fMenuHomeDrawer.fisDrawerOpen)
        {  }

        if (mSelectPage == mPageMovieList)
        {
            // On the movie list, view-mode, folder-sort and sort-edit items are shown only while
            // the search list is not visible. Group sort and push-clear are never shown there.
            boolean vShow = (mSearchListView.getVisibility() != View.VISIBLE);
            for(int i=0;i<menu.size();i++)
            {
                MenuItem item = menu.getItem(i);
                switch (item.getItemId())
                {
                    case R.id.action_view_mode_list:
                        item.setVisible(vShow);
                        break;

                    case R.id.action_view_mode_grid_normal:
                        item.setVisible(vShow);
                        break;

                    case R.id.action_view_mode_grid_small:
                        item.setVisible(vShow);
                        break;

                    case R.id.action_group_sort:
                        item.setVisible(false);
                        break;

                    case R.id.action_folder_sort:
                        item.setVisible(vShow);
                        break;

                    case R.id.action_sort_edit:
                        item.setVisible(vShow);
                        break;

                    case R.id.action_push_clear_all:
                        item.setVisible(false);
                        break;
                }
            }

        }
        else if (mSelectPage == mPageMasterGroup)
        {
            for(int i=0;i<menu.size();i++)
            {
                MenuItem item = menu.getItem(i);
                switch (item.getItemId())
                {
                    case R.id.action_view_mode_list:
                        item.setVisible(false);
                        break;

                    case R.id.action_view_mode_grid_normal:
                        item.setVisible(false);
                        break;

                    case R.id.action_view_mode_grid_small:
                        item.setVisible(false);
                        break;

                    case R.id.action_group_sort:
                        item.setVisible(true);
                        break;

                    case R.id.action_folder_sort:
                        item.setVisible(false);
                        break;

                    case R.id.action_sort_edit:
                        item.setVisible(true);
                        break;

                    case R.id.action_push_clear_all:
                        item.setVisible(true);
                        break;
                }
            }
        }
        else
        {
            for(int i=0;i<menu.size();i++)
            {
                MenuItem item = menu.getItem(i);
                item.setVisible(false);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Items not handled here go to the drawer toggle.
        boolean bDrawMenu = true;

        // Each view-mode choice is applied to the adapter and also saved under FOLDER_VIEW_MODE,
        // so it persists.
        if (mSelectPage == mPageMovieList)
        {
            switch (item.getItemId())
            {
                case R.id.action_view_mode_list:
                    mMovieListAdapter.setViewMode("zzg_folder_list");
                    SettingConfig.setConfig(this, "FOLDER_VIEW_MODE", "zzg_folder_list");

                    bDrawMenu = false;
                    break;

                case R.id.action_view_mode_grid_normal:
                    mMovieListAdapter.setViewMode("zzg_folder_grid_normal");
                    SettingConfig.setConfig(this, "FOLDER_VIEW_MODE", "zzg_folder_grid_normal");

                    bDrawMenu = false;
                    break;

                case R.id.action_view_mode_grid_small:
                    mMovieListAdapter.setViewMode("zzg_folder_grid_small");
                    SettingConfig.setConfig(this, "FOLDER_VIEW_MODE", "zzg_folder_grid_small");

                    bDrawMenu = false;
                    break;

                case R.id.action_folder_sort:
                    bDrawMenu = false;
                    showSortMenu();
                    break;

                case R.id.action_sort_edit:
                    bDrawMenu = false;
                    showCustomSort();
                    break;
            }
        }
        else if (mSelectPage == mPageMasterGroup)
        {
            switch (item.getItemId())
            {
                case R.id.action_group_sort:
                    bDrawMenu = false;
                    showSortMenu();
                    break;

                case R.id.action_sort_edit:
                    bDrawMenu = false;
                    showCustomSort();
                    break;

                // Clears all notifications, then refreshes the group page so the cleared state
                // appears.
                case R.id.action_push_clear_all:
                    bDrawMenu = false;
                    ZZGReadManager.gReadMan.clearNotifyAll();
                    mMasterGroup.refresh();
                    break;
            }
        }

        // Only items that no page branch consumed reach the drawer toggle. That includes the same
        // ids selected while another page is active.
        if (bDrawMenu)
            return fMenuHomeDrawer.fDToggle.onOptionsItemSelected (item);

        return true;
    }

    /**
     * The sort popup lists the same five labels for both pages. The settings key and the sort type
     * strings differ per page: GROUP_SORT_TYPE / sort_group_* versus FOLDER_SORT_TYPE /
     * sort_folder_*.
     */
    private void showSortMenu()
    {
        String menu[] =
                {
                    getString(R.string.sort_time_asc),
                    getString(R.string.sort_time_desc),
                    getString(R.string.sort_name_asc),
                    getString(R.string.sort_name_desc),
                    getString(R.string.sort_custom),
                };

        // select holds the label of the current sort so the popup can mark it. An unknown or null
        // sort type leaves it empty.
        Vector<String> select = new Vector<String>();

        if (this.mSelectPage == mPageMasterGroup)
        {
            if ("sort_group_time_asc".equals(mMasterGroup.getSortType()))
                select.add(getString(R.string.sort_time_asc));
            else if ("sort_group_time_desc".equals(mMasterGroup.getSortType()))
                select.add(getString(R.string.sort_time_desc));
            else if ("sort_group_name_asc".equals(mMasterGroup.getSortType()))
                select.add(getString(R.string.sort_name_asc));
            else if ("sort_group_name_desc".equals(mMasterGroup.getSortType()))
                select.add(getString(R.string.sort_name_desc));
            else if ("sort_group_custom".equals(mMasterGroup.getSortType()))
                select.add(getString(R.string.sort_custom));
        }
        else if(this.mSelectPage == mPageMovieList)
        {
            if ("sort_folder_time_asc".equals(mMovieListAdapter.getSortType()))
                select.add(getString(R.string.sort_time_asc));
            else if ("sort_folder_time_desc".equals(mMovieListAdapter.getSortType()))
                select.add(getString(R.string.sort_time_desc));
            else if ("sort_folder_name_asc".equals(mMovieListAdapter.getSortType()))
                select.add(getString(R.string.sort_name_asc));
            else if ("sort_folder_name_desc".equals(mMovieListAdapter.getSortType()))
                select.add(getString(R.string.sort_name_desc));
            else if ("sort_folder_custom".equals(mMovieListAdapter.getSortType()))
                select.add(getString(R.string.sort_custom));
        }

        S_PopupMenuDialog.showMenu(this, S_PopupMenuDialog.makeMenu(menu), select, new S_PopupMenuDialog.OnSelectPopupMenu()
        {
            @Override
            public void onSelectItem(int position, String name)
            {
                // The choice is matched by label text rather than position, so reordering the menu
                // array does not change the mapping. Each branch saves the sort type first and
                // then re-sorts.
                if (name.equals(getString(R.string.sort_time_asc)))        /// 시간 순 오름차순
                {
                    if (S_ActivityMain.this.mSelectPage == mPageMasterGroup)
                    {
                        // The values saved here are the same strings checked above, so the next
                        // popup marks this choice.
                        SettingConfig.setConfig(S_Define.gMainActivity, "GROUP_SORT_TYPE", "sort_group_time_asc");
                        mMasterGroup.sortTime(true);
                    }
                    else if (S_ActivityMain.this.mSelectPage == mPageMovieList)
                    {
                        SettingConfig.setConfig(S_Define.gMainActivity, "FOLDER_SORT_TYPE", "sort_folder_time_asc");
                        mMovieListAdapter.sortTime(true);
                    }
                }
                else if (name.equals(getString(R.string.sort_time_desc)))  /// 시간 순 내림차순
                {
                    if (S_ActivityMain.this.mSelectPage == mPageMasterGroup)
                    {
                        SettingConfig.setConfig(S_Define.gMainActivity, "GROUP_SORT_TYPE", "sort_group_time_desc");
                        mMasterGroup.sortTime(false);
                    }
                    else if(S_ActivityMain.this.mSelectPage == mPageMovieList)
                    {
                        SettingConfig.setConfig(S_Define.gMainActivity, "FOLDER_SORT_TYPE", "sort_folder_time_desc");
                        mMovieListAdapter.sortTime(false);
                    }
                }
                else if (name.equals(getString(R.string.sort_name_asc)))    /// 이름 순 오름차순
                {
                    if (S_ActivityMain.this.mSelectPage == mPageMasterGroup)
                    {
                        SettingConfig.setConfig(S_Define.gMainActivity, "GROUP_SORT_TYPE", "sort_group_name_asc");
                        mMasterGroup.sortName(true);
                    }
                    else if(S_ActivityMain.this.mSelectPage == mPageMovieList)
                    {
                        SettingConfig.setConfig(S_Define.gMainActivity, "FOLDER_SORT_TYPE", "sort_folder_name_asc");
                        mMovieListAdapter.sortName(true);
                    }
                }
                else if (name.equals(getString(R.string.sort_name_desc)))  /// 이름 순 내림차순
                {
                    if (S_ActivityMain.this.mSelectPage == mPageMasterGroup)
                    {
                        SettingConfig.setConfig(S_Define.gMainActivity, "GROUP_SORT_TYPE", "sort_group_name_desc");
                        mMasterGroup.sortName(false);
                    }
                    else if(S_ActivityMain.this.mSelectPage == mPageMovieList)
                    {
                        SettingConfig.setConfig(S_Define.gMainActivity, "FOLDER_SORT_TYPE", "sort_folder_name_desc");
                        mMovieListAdapter.sortName(false);
                    }
                }
                else if (name.equals(getString(R.string.sort_custom)))    /// 사용자 정의
                {
                    if (S_ActivityMain.this.mSelectPage == mPageMasterGroup)
                    {
                        SettingConfig.setConfig(S_Define.gMainActivity, "GROUP_SORT_TYPE", "sort_group_custom");
                        mMasterGroup.sortCustom();
                    }
                    else if(S_ActivityMain.this.mSelectPage == mPageMovieList)
                    {
                        SettingConfig.setConfig(S_Define.gMainActivity, "FOLDER_SORT_TYPE", "sort_folder_custom");
                        mMovieListAdapter.sortCustom();
                    }
                }
            }
        });
    }

    /**
     * Opens the custom sort editor. The request code is 16 for groups and 17 for folders, and any
     * result handling must use the same codes. With no page selected, nothing starts.
     */
    private void showCustomSort()
    {
        if(this.mSelectPage == mPageMasterGroup)
        {
            Intent doInvite = new Intent(this, ZZGSortActivity.class);
            doInvite.putExtra("KIND", "group");
            this.startActivityForResult(doInvite, 16);       /// 요청번호
        }
        else if(this.mSelectPage == mPageMovieList)
        {
            Intent doInvite = new Intent(this, ZZGSortActivity.class);
            doInvite.putExtra("KIND", "folder");
            this.startActivityForResult(doInvite, 17);        /// 요청번호
        }
    }

    /**
     * Builds the room list from server records and, if S_Define.gStartRoomName matches a loaded
     * room, opens that room once. Each non-empty entry must split on \006 into at least five
     * fields (number, name, owner, open flag, member count); fewer throws
     * ArrayIndexOutOfBoundsException. Empty entries are skipped.
     */
    private void do_view_roomList(String info[])
    {
        mRoomList = new ArrayList<RoomItem>();

        String cRoomNo;
        String cRoomName, cRoomOwner, cRoomOpen, cRoomMemberCount;
        int xPos = -1;

        for (int i = 0; i < info.length; i++)
        {
            if (!info[i].isEmpty())
            {
                String[] sRec = S_MjUtil.getListFromText(info[i], "\006");

                cRoomNo = sRec[0];
                cRoomName = sRec[1];
                cRoomOwner = sRec[2];
                cRoomOpen = sRec[3];
                cRoomMemberCount = sRec[4];

                // Only "1" counts as open; any other value shows as locked. For example, flag "1"
                // with 4 members gives "Open(4)", and flag "0" gives "Lock(4)".
                if(cRoomOpen.equals("1"))
                    cRoomOpen = "Open(" + cRoomMemberCount + ")";
                else
                    cRoomOpen = "Lock(" + cRoomMemberCount + ")";

                if (!S_Define.gStartRoomName.isEmpty())          /// 호출된 룸이름이 로딩된 roomName과 동일하면...
                {
                    // Both sides are uppercased, so "Room A" and "ROOM a" match. If several rooms
                    // match, the last one wins.
                    if (S_Define.gStartRoomName.toUpperCase().equals(cRoomName.toUpperCase ()))
                        xPos = mRoomList.size();
                }

                // The shown number comes from the index in info, not in mRoomList: info[2] is
                // shown as "3) " even when an earlier entry was skipped.
                RoomItem mi = new RoomItem(R.drawable.abc_ic_go, S_MjUtil.int2str(i + 1) + ") ", cRoomName, " (" + cRoomOwner + ")", cRoomOpen );
                mRoomList.add(mi);
            }
        }

        RoomListAdapter fRoomListAdapter = new RoomListAdapter(this, R.layout.room_list_record, mRoomList);
        mRoomListView.setAdapter(fRoomListAdapter);
        mRoomListView.setOnItemClickListener(mClickRoom);

        if(!S_Define.gStartRoomName.isEmpty())          /// 호출된 룸이름이 로딩된 roomName과 동일하면...
        {
            if(xPos != -1)                            /// 위치 있으면...
            {
                S_Define.gStartRoomName ="";
                // gStartRoomName is cleared before the click is simulated, so a later reload of
                // the list does not open the same room again.
                mClickRoom.onItemClick(mRoomListView, mRoomListView, xPos, 0);
            }
        }
    }

	private void createUploadList() {
		if ( S_Define.isBoard() == false )
			return;

		// The adapter is created only once. Later calls do nothing.
		if ( mUploadListAdapter == null ) {
			mUploadListAdapter = new UploadListAdapter(this);
			mUploadListAdapter.setUploadList(mUploadList);
			mUploadListView.setAdapter(mUploadListAdapter);
			mUploadListView.setOnItemClickListener(mClickUploadItem);
		}
	}

	private void createMovieList() {
		if ( S_Define.isBoard() == false )
			return;

		// Runs once. The same adapter and listeners serve both the list and the grid view.
		if ( mMovieList == null ) {
			mMovieList = MovieList.getInstance();
			mMovieListAdapter = new MovieListAdapter(this, mMovieListView, mMovieGridView);
			mMovieListAdapter.setMovieList(mMovieList);
			mMovieListView.setAdapter(mMovieListAdapter);
			mMovieListView.setOnItemClickListener(mClickMovieItem);
			mMovieListView.setOnScrollListener(mOnMovieListScroll);
			mMovieListView.setOnItemLongClickListener(mLongClickMovieItem);
			mMovieGridView.setAdapter(mMovieListAdapter);
			mMovieGridView.setOnItemClickListener(mClickMovieItem);
			mMovieGridView.setOnScrollListener(mOnMovieListScroll);
			mMovieGridView.setOnItemLongClickListener(mLongClickMovieItem);

			mMovieListAdapter.setViewMode(SettingConfig.getConfig(this, "FOLDER_VIEW_MODE", "zzg_folder_list"));
			mMovieListAdapter.setSortType(SettingConfig.getConfig(this, "FOLDER_SORT_TYPE", "sort_folder_time_asc"));
			// Any add or remove in the shared list refreshes the adapter.
			mMovieList.setOnChangeListener(new MovieList.OnChangeListener(){
				@Override
				public void onAddItem(MovieList movieList, MovieItem addItem) {
					mMovieListAdapter.refresh();
				}

				@Override
				public void onRemoveItem(MovieList movieList, MovieItem removeItem) {
					mMovieListAdapter.refresh();
				}
			});
		}
	}

	private void createSearchList() {
		mSearchListAdapter = new ZZGSearchAdapter(this);
		mSearchListView.setAdapter(mSearchListAdapter);
		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// Selection fills the static ZZGSearchAdapter.mSelectItem. A folder opens as
				// "master", an upload as "chat", and anything else as "reply" with its sequence
				// number.
				mSearchListAdapter.selectItem(position);
				if (ZZGSearchAdapter.mSelectItem != null) {
					// Folder, Upload, Reply
					if (ZZGSearchAdapter.mSelectItem.isFolder())
						showZZGNotify("master", MasterGroup.mSelectedGroupDomain, ZZGSearchAdapter.mSelectItem.mKey, "", "");
					else if (ZZGSearchAdapter.mSelectItem.isUpload())
						showZZGNotify("chat", MasterGroup.mSelectedGroupDomain, ZZGSearchAdapter.mSelectItem.mKey, ZZGSearchAdapter.mSelectItem.mFileKey,"");
					else
						showZZGNotify("reply", MasterGroup.mSelectedGroupDomain, ZZGSearchAdapter.mSelectItem.mKey, ZZGSearchAdapter.mSelectItem.mFileKey, S_MjUtil.int2str(ZZGSearchAdapter.mSelectItem.mReplySeq));
				}
			}
		});
	}

	private void createMasterGroup() {
		if ( S_Define.isBoard() == false )
			return;

		if ( mMasterGroup == null ) {
			mMasterGroup = MasterGroup.getInstance(this);
			mMasterGroup.setSortType(SettingConfig.getConfig(this, "GROUP_SORT_TYPE", "sort_group_name_asc"));
			mMasterGroupGrid.setAdapter(mMasterGroup.getAdapter());
			mMasterGroupGrid.setOnItemClickListener(mClickGroupItem);
			mMasterGroupGrid.setOnItemLongClickListener(mLongClickGroupItem);
		}
	}

	private void showMasterView(String domain, String master_key) {
		Intent intent = new Intent(this, ZZGMasterViewActivity.class);
		intent.putExtra("DOMAIN", domain);
		intent.putExtra("KEY", master_key);
		ZZGReadManager.gReadMan.clearNotifyCount(domain, MasterGroup.mSelectedGroupKey, master_key, null);
		// The badge is updated after the notify count for this key is cleared.
		uPushService_GcmListener.notifyBadgeCount(S_Define.gMainActivity);
		startActivity(intent);
	}

	private void showZZGNotify(String action, String domain, String key, String file_key, String reply_seq) {
		Intent intent = new Intent(this, ZZGMasterViewActivity.class);
		intent.putExtra("ACTION", action);
		intent.putExtra("DOMAIN", domain);
		intent.putExtra("KEY", key);
		ZZGReadManager.gReadMan.clearNotifyCount(DomainList.domainList().domain(), MasterGroup.mSelectedGroupKey, key, null);
		uPushService_GcmListener.notifyBadgeCount(S_Define.gMainActivity);
		// FILE_KEY and REPLY_SEQ are added only when non-empty, so the receiving activity can tell
		// them apart from a bare key.
		if (S_MjUtil.isEmpty(file_key) == false)
			intent.putExtra("FILE_KEY", file_key);
		if (S_MjUtil.isEmpty(reply_seq) == false)
			intent.putExtra("REPLY_SEQ", reply_seq);
		startActivity(intent);
	}

	private void clearFilter() {
		S_Define.gZZGFilterTitle = "";
		S_Define.gZZGFilterTag = "";
		S_Define.gZZGFilterMember = "";
		mSearchListAdapter.clear();
		// Passing -1 clears the selection before the empty list is redrawn.
		mSearchListAdapter.selectItem(-1);
		mSearchListAdapter.notifyDataSetChanged();
		mBtn_FindMovie.setTextColor(getResources().getColor(R.color.White));
	}
	/**
	 * Returns false without renewing the time while a lock is active, so a second caller cannot
	 * extend an existing lock.
	 */
	public boolean lockMovieScroll() {
		if ( isLockMovieScroll() )
			return false;
		mMovieScrollLock = System.currentTimeMillis();
		return true;
	}
	/**
	 * The lock lasts 5000 ms from the moment it was taken. Locked at t, it still holds at t+4999
	 * and lapses at t+5000. After unLockMovieScroll the stored 0 makes the difference far larger
	 * than 5000, so it reads as unlocked.
	 */
	public boolean isLockMovieScroll() {
		if ( (System.currentTimeMillis() - mMovieScrollLock) < 5000 )
			return true;
		else
			return false;
	}
	public void unLockMovieScroll() { mMovieScrollLock = 0; }

	@Override
	protected void onActivityResult(int reqCode, int ResultCode, Intent data) {
		super.onActivityResult(reqCode, ResultCode, data);
		switch(reqCode) {
			case 9:
				if ( ResultCode == RESULT_OK )
					mBtn_RefreshMovie.callOnClick();
				break;
			case 10:
				if ( ResultCode == RESULT_OK )
					mBtn_RefreshMovie.callOnClick();
				break;
			// The group list is reloaded whatever the result code is.
			case 13:
				if ( mMasterGroup != null ) {
					mMasterGroup.clear();
					requestGroupSort();
				}
				break;
			case 15:
				if ( ResultCode == RESULT_OK ) {
					String dest_group = data.getStringExtra("GROUP_KEY");
					String folder_key = data.getStringExtra("FOLDER_KEY");

					DomainList.Domain domain = DomainList.domainList().getDomain(MasterGroup.mSelectedGroupDomain);
					// After the move request the movie list is refreshed from the server. Errors
					// are ignored and leave the list as it was.
					TCPFetchClient.newInstance()
							.domain(domain.domain(), domain.ip(), domain.tcpPort())
							.result(new TCPFetchClient.OnFetchResult() {
								@Override
								public void onResult(String domain, String header, boolean ok, String message) {
									mBtn_RefreshMovie.callOnClick();
								}
								@Override
								public void onError(String domain, String header, String error) { }
							})
							.fetch("1730",
									S_MjUtil.concat(
											S_Constant.x01,
											"uid=" + DomainList.gMyID,
											"move=group",
											"dest_group=" + dest_group,
											"group_key=" + MasterGroup.mSelectedGroupKey,
											"folder_key=" + folder_key
									)
							);
				}
				break;
			case 16:
				if ( ResultCode == RESULT_OK ) {
					String strPrivate = data.getStringExtra("PRIVATE");
					String strPublic = data.getStringExtra("PUBLIC");
					// Private order goes to the personal connection and public order to the domain
					// connection. Both use group_key "-".
					DomainList.domainList().personalConn().sendMsgServer("1736", S_MjUtil.concat(
							S_Constant.x01,
							"uid=" + DomainList.gMyID,
							"group_key=-",
							"sort=" + strPrivate
					));
					DomainList.domainList().domainConn().sendMsgServer("1736", S_MjUtil.concat(
							S_Constant.x01,
							"uid=" + DomainList.gMyID,
							"group_key=-",
							"sort=" + strPublic
					));
					mMasterGroup.setPrivateSort(strPrivate);
					mMasterGroup.setPublicSort(strPublic);
					// The custom sort type is saved to settings so it persists, then applied and
					// the groups are re-sorted.
					SettingConfig.setConfig(S_Define.gMainActivity, "GROUP_SORT_TYPE", "sort_group_custom");

					mMasterGroup.setSortType("sort_group_custom");
					mMasterGroup.sort();
				}
				break;
			case 17:
				if ( ResultCode == RESULT_OK ) {
					String strSort = data.getStringExtra("SORT");
					// The sort goes to the personal connection when the selected group domain is
					// the user's own ID, and to the domain connection otherwise.
					if ( MasterGroup.mSelectedGroupDomain.equals(DomainList.gMyID) ) {
						DomainList.domainList().personalConn().sendMsgServer("1736", S_MjUtil.concat(
								S_Constant.x01,
								"uid=" + DomainList.gMyID,
								"group_key=" + MasterGroup.mSelectedGroupKey,
								"sort=" + strSort
						));
					} else {
						DomainList.domainList().domainConn().sendMsgServer("1736", S_MjUtil.concat(
								S_Constant.x01,
								"uid=" + DomainList.gMyID,
								"group_key=" + MasterGroup.mSelectedGroupKey,
								"sort=" + strSort
						));
					}
					mMovieListAdapter.setCustomSort(strSort);
					// Saving "sort_folder_custom" keeps the server-sent order selected for later
					// sessions.
					SettingConfig.setConfig(S_Define.gMainActivity, "FOLDER_SORT_TYPE", "sort_folder_custom");
					mMovieListAdapter.setSortType("sort_folder_custom");
					mMovieListAdapter.sort();
				}
				break;

		}

	}

	// ZZikGo Filter Dialog
	// 1. 현재 그룹의 Title, Tag 리스트 요구
	// 2. 필터 다이얼로그 생성
	// 3. Filter selected
	// 4. Request ZZGList(Filtered)
	private void showFilterDialog() {
		MovieFilterDialog.dialog().setSelectedGroupDomain(MasterGroup.mSelectedGroupDomain);
		MovieFilterDialog.showDialog(this, new MovieFilterDialog.OnFiltering() {
			@Override
			public void onFiltering(String ATitle, String ATag, String AMember) {
				// Nothing is requested when the filter did not change. An emptied filter falls
				// back to the plain folder list.
				if ( MovieFilterDialog.dialog().isFilterChange() ) {
					// Change Filter. Request ZZikGo List
					S_Define.gZZGFilterTitle = MovieFilterDialog.dialog().getFilterTitle();
					S_Define.gZZGFilterTag = MovieFilterDialog.dialog().getFilterTag();
					S_Define.gZZGFilterMember = MovieFilterDialog.dialog().getFilterMember();
					if ( MovieFilterDialog.dialog().isFilter() ) {
						mBtn_FindMovie.setTextColor(getResources().getColor(R.color.Yellow));
						requestZZGSearch();
					} else {
						mBtn_FindMovie.setTextColor(getResources().getColor(R.color.White));
						clearFilter();
						showFolderList();
						requestZZGList();
					}

				}
			}
		});

		MovieFilterDialog.dialog().setTitle(S_Define.gZZGFilterTitle);
		DomainList.domainList().domainConn().setOnZZikGoTags(new OnNotifyDomain() {
			@Override
			public void onNotify(String aDomain, String aTags) {
				// The tag listener removes itself on the first notification, so each dialog
				// opening handles one tag reply only.
				DomainList.domainList().domainConn().setOnZZikGoTags(null);
				S_Define.gTagList = aTags;
				MovieFilterDialog.dialog().setTagList(S_Define.gTagList, S_Define.gZZGFilterTag);
			}
		});
		// The tag list arrives asynchronously after this request. The dialog shows it through the
		// listener above.
		DomainList.domainList().domainConn().sendMsgServer("1300", DomainList.gMyID);
	}

	/**
	 * Returns false and leaves every global untouched when ROOMNAME is missing or empty. All other
	 * fields are read only after that check.
	 */
	private boolean setRoomInfo(String ARoomInfo) {
		boolean rv = false;
		String[] sRoomInfo = S_MjUtil.getListFromText(ARoomInfo, S_Constant.x01);
		String cRoomName = S_MjUtil.getValueOfKey(sRoomInfo, "ROOMNAME");
		if ( cRoomName.isEmpty() == false ) {
			S_Define.gCurRoomPassword = S_MjUtil.getValueOfKey(sRoomInfo, "ROOMPASS");
			DomainList.domainList().domainConn().mSSIP = S_MjUtil.getValueOfKey(sRoomInfo, "SCREENIP");
			DomainList.domainList().domainConn().mTCPSendPort = S_MjUtil.getValueOfKey(sRoomInfo, "SCREENPORT");
			DomainList.domainList().domainConn().mSSPort = S_MjUtil.getValueOfKey(sRoomInfo, "CLIENTPORT");
			DomainList.domainList().domainConn().mSCIP = S_MjUtil.getValueOfKey(sRoomInfo, "CONTROLIP");
			DomainList.domainList().domainConn().mSCPort = S_MjUtil.getValueOfKey(sRoomInfo, "CONTROLPORT");
			DomainList.domainList().domainConn().mVoIP = S_MjUtil.getValueOfKey(sRoomInfo, "VOIP");

			DomainList.domainList().domainConn().mVoPort = S_MjUtil.getValueOfKey(sRoomInfo, "VOPORT");
			// A VOPORT given with a colon keeps only the part after the colon.
			if ( S_MjUtil.pos(":", DomainList.domainList().domainConn().mVoPort) > 0 )
				DomainList.domainList().domainConn().mVoPort = S_MjUtil.rightOf(DomainList.domainList().domainConn().mVoPort, ":");

			S_Define.gRoomTel = S_MjUtil.getValueOfKey(sRoomInfo, "TEL");
			// 접속시 할당된 폰 번호 정보 보관.
			S_Define.gMyTel = S_MjUtil.getValueOfKey(sRoomInfo, "MYTEL");
			S_Define.gRoomTelPwd = S_MjUtil.getValueOfKey(sRoomInfo, "VOPWD");

			if ( DomainList.domainList().usePSTN() ) {
				S_Define.gRoomVoiceCode = S_MjUtil.getValueOfKey(sRoomInfo, "VOCODE");

				S_Define.gRoomPhoneNumber = S_MjUtil.getValueOfKey(sRoomInfo, "PHONE");

				S_Define.gRoomCountryNumber = "";
				// PHONE may carry a country code as "country:number". Without that prefix, the
				// device's own country number is used.
				if ( S_MjUtil.ebsIn(":", S_Define.gRoomPhoneNumber) ) {
					S_Define.gRoomCountryNumber = S_MjUtil.leftOf(S_Define.gRoomPhoneNumber, ":");
					S_Define.gRoomPhoneNumber = S_MjUtil.rightOf(S_Define.gRoomPhoneNumber, ":");
				}
				if ( S_MjUtil.isEmpty(S_Define.gRoomCountryNumber) )
					S_Define.gRoomCountryNumber = S_Define.gPhoneCountryNumber;
			} else {
				S_Define.gRoomPhoneNumber = "";
				S_Define.gRoomCountryNumber = "";
				S_Define.gRoomVoiceCode = "";
			}
			S_Define.gCurRoomId = cRoomName;
			S_Define.gOwnerNickName = S_MjUtil.getValueOfKey(sRoomInfo, "OWNERNICKNAME");
			S_Define.gSSNickNameList = S_MjUtil.getValueOfKey(sRoomInfo, "SS_NICKNAMELIST");
			S_Define.gCtrlNickName = S_MjUtil.getValueOfKey(sRoomInfo, "CTRL_NICKNAME");
			S_Define.gAutoControlTargetNickNameList = S_MjUtil.getValueOfKey(sRoomInfo, "AUTO_CONTROL");
			S_Define.gRecFileName = S_MjUtil.getValueOfKey(sRoomInfo, "RECORDING");
			S_Define.gCurRoomUniqId = S_MjUtil.getValueOfKey(sRoomInfo, "ROOMID");

			S_Define.gRoomMode = "CONFERENCE";
			if (S_MjUtil.getValueOfKey(sRoomInfo, "SEMINAR_MODE").equals("1"))
				S_Define.gRoomMode = "SEMINAR";
			// The presenter nick is reset first, because both the room info and an active advice
			// session below may set it.
			S_Define.gPresentationNick = "";
			// While broadcasting, the local presentation mode wins and is pushed to the server
			// again. Otherwise it is taken from the room info.
			if ( S_Define.gPanelActivityStartType.equals("BROADCAST") ) {
				// Re-send the presentation mode while broadcasting
				if ( S_Define.gPresentationMode )
					DomainList.domainList().domainConn().sendMsgServer("1208", S_Define.gCurRoomId + S_Constant.x01 + "PRESENTATION_MODE=1");
			} else {
				S_Define.gPresentationMode = S_MjUtil.getValueOfKey(sRoomInfo, "PRESENTATION_MODE").equals("1");
				S_Define.gPresentationNick = S_MjUtil.getValueOfKey(sRoomInfo, "PRESENTATION_NICK");
			}

			S_Define.gAdviceMode = false;
			if ( !S_MjUtil.getValueOfKey(sRoomInfo, "ADVICE_READY").equals("") ) {
				String[] arData = S_MjUtil.getValueOfKey(sRoomInfo, "ADVICE_READY").split(",");
				// ADVICE_READY needs at least three comma-separated fields. Fewer fields leave
				// advice mode off.
				if ( arData.length > 2 ) {
					String strReqNick = arData[0];
					String strResNick = arData[1];
					String strExtra = arData[2];
					// A responder of "$STOP$" marks an ended advice session. In that case the
					// presenter nick is not overridden.
					if ( strResNick.equals("$STOP$") == false ) {
						S_Define.gAdviceMode = true;
						S_Define.gPresentationNick = strReqNick;
					}
				}
			}

			S_Define.gRoomLat = S_MjUtil.getValueOfKey(sRoomInfo, "LAT");
			S_Define.gRoomLon = S_MjUtil.getValueOfKey(sRoomInfo, "LON");
			S_Define.gRoomAddr = S_MjUtil.getValueOfKey(sRoomInfo, "ADDR");
			S_Define.g_strMultiTel = S_MjUtil.getValueOfKey(sRoomInfo, "MULTI_TEL");

			// The alive handler is attached only after a room was accepted.
			DomainList.domainList().domainConn().setOnAlive(m_OnAlive);
			rv = true;
		}

		return rv;
	}

	private void do_StartBroadcast(String ARoomInfo) {
		S_Define.gPanelActivityStartType = "BROADCAST";
		// An empty room info skips setRoomInfo and goes ahead with the current room. A non-empty
		// one must pass setRoomInfo or nothing happens. A null value throws here.
		if (ARoomInfo.isEmpty() || setRoomInfo(ARoomInfo)) // 방정보가 비어 있을 수 있음
		{
			DomainList.domainList().domainConn().sendMsgServer("1206", S_Define.gCurRoomId); // join...room

			DomainList.domainList().domainConn().connectAll("SEND");
			DomainList.domainList().domainConn().OnAllConnected = new OnNotify() {
				@Override
				public void onNotify(String xMsg) {
				}
			};
			// Unlike the join path, this path also installs the upload-speed handler. A later join
			// leaves this handler in place because the join path never reassigns it.
			DomainList.domainList().domainConn().OnAfterTCPWrite = new OnNotify() {
				@Override
				public void onNotify(String xMsg) {
					if (S_Define.gPanelActivity != null) {
						S_ActivityPanel panel = (S_ActivityPanel) S_Define.gPanelActivity;
						panel.fActFunc.onAfterTCPWrite();
					}
				}
			};
			DomainList.domainList().domainConn().OnAfterTCPUpSpeedCheck = new OnNotify() {
				@Override
				public void onNotify(String xMsg) {  // 업로드 속도 체크 결과값..
					if (S_Define.gPanelActivity != null) {
						S_ActivityPanel panel = (S_ActivityPanel) S_Define.gPanelActivity;
						panel.fActFunc.onAfterTCPUpSpeedCheck(xMsg);
					}
				}
			};

			// Reuses a live panel instead of stacking a second one. The panel is started only when
			// none is registered.
			if (S_Define.gPanelActivity == null) {
				Intent setPanel = new Intent(S_ActivityMain.this, S_ActivityPanel.class);
				startActivity(setPanel);
			} else {
				S_ActivityPanel panel = (S_ActivityPanel) S_Define.gPanelActivity;
				panel.fActFunc.initMainPanel();
			}

			showPage(mPrevPage);
			enableRoomButtons(true);
			enableMovieButtons(true);
		}
	}

	private void do_startJoinRoom(String ARoomInfo)
	{
		S_Define.gPanelActivityStartType = "JOINROOM";
		// Same rule as the broadcast path: empty info means the current room, and bad info means
		// no join.
		if (ARoomInfo.isEmpty() || setRoomInfo(ARoomInfo)) // 방정보가 비어 있을 수 있음
		{
			DomainList.domainList().domainConn().sendMsgServer("1206", S_Define.gCurRoomId); // join...room

			if (S_Define.gVoiceJoinRoom) {
				DomainList.domainList().domainConn().connectAll("VOICE");
			}
			else {
				DomainList.domainList().domainConn().connectAll("VIEW");
			}
			// Only the join path clears this flag. The broadcast path leaves it as it was.
			S_Define.gIsFirstCall = false;
			DomainList.domainList().domainConn().OnAllConnected = new OnNotify() {
				@Override
				public void onNotify(String xMsg) {
				}
			};
			DomainList.domainList().domainConn().OnAfterTCPWrite = new OnNotify() {
				@Override
				public void onNotify(String xMsg) {
					if (S_Define.gPanelActivity != null) {
						S_ActivityPanel panel = (S_ActivityPanel) S_Define.gPanelActivity;
						panel.fActFunc.onAfterTCPWrite();
					}
				}
			};

			if (S_Define.gPanelActivity == null) {
				Intent setPanel = new Intent(S_ActivityMain.this, S_ActivityPanel.class);
				startActivity(setPanel);
			} else {
				S_ActivityPanel panel = (S_ActivityPanel) S_Define.gPanelActivity;
				panel.fActFunc.initMainPanel();
			}
		}
	}

	/**
	 * Runs last in the login chain, after the personal connection reports completion.
	 */
	private void doLoginDomain() {
		DomainList.domainList().domainConn().login();
		DomainList.domainList().domainConn().OnLoginCompleted = new OnLoginCompleted() {
			@Override
			public void onLoginCompleted(String xDomain) {
				setCaption(getString(R.string.login_at, DomainList.domainList().nickName(), DomainList.gMyID,
						DomainList.domainList().domain())
						+ (DomainList.domainList().iamAdmin() ? getString(R.string.iam_admin) : ""));
				enableRoomButtons(true);
				enableMovieButtons(true);
				mMenuRoomList.setEnabled(true);
				mBtn_RefreshRoom.setEnabled(true);

				DomainList.gSelectDomain = xDomain;
				// Saved after gSelectDomain is updated, so the stored config names the domain that
				// just logged in.
				SettingConfig.saveUserConfig(S_Define.gMainActivity);

				if (S_Define.gIsUserChange) {
					S_Define.gIsUserChange = false;
					uPushService_GcmListener.notifyBadgeCount(S_Define.gMainActivity);
				}

				S_Define.postMessage(S_Define.gMainHandler, 45, "");

				// Zzikgo.... 우선처리..
				if (!S_MjUtil.isEmpty(S_Define.gZZGSelect)) {
					S_Define.postMessage(S_Define.gMainHandler, 558, S_Define.gZZGSelect);
				} else if (!S_MjUtil.isEmpty(S_Define.gZZGNotify)) {
					S_Define.postMessage(S_Define.gMainHandler, 574, S_Define.gZZGNotify);
				}

				S_Define.postMessage(S_Define.gMainHandler, 550, S_MjUtil.concat(S_Constant.x01,
						DomainList.domainList().domain(), "SERVICE"));

				if (!S_Define.g_strChangeNickName.isEmpty()) {
					// Cleared before sending, so one pending change produces one nickname request.
					String strChangeName = S_Define.g_strChangeNickName;
					S_Define.g_strChangeNickName = "";

					DomainList.domainList().domainConn().sendMsgServer("331", S_MjUtil.concat(
							S_Constant.x01,
							DomainList.gMyID,
							"F_NICKNAME",
							strChangeName,
							"opt=return"
					));
				}

				// Token errors are swallowed, and a null or empty token is not posted.
				try {
					String xToken = FirebaseInstanceId.getInstance().getToken();
					if (xToken != null && !xToken.isEmpty()) {
						S_Define.postMessage(S_Define.gMainHandler, 540, xToken);
					}
				} catch (Exception e) {
				}

				if (!S_Define.isQMento())
				{
					if (DomainList.domainList().isLightVersion()) {
						showPage(mPageRoomList);
					} else {
						if (DomainList.domainList().isZZGVersion()) {
							showPage(mPageMenu);
							mMenuZZikgo.setVisibility(S_Define.isBoard() ? View.VISIBLE : View.GONE);
							mMenuConference.setVisibility(View.GONE);
						} else { // Full
							showPage(mPageMenu);
							mMenuZZikgo.setVisibility(S_Define.isBoard() ? View.VISIBLE : View.GONE);
							mMenuConference.setVisibility(View.VISIBLE);
						}
					}

					m_MenuLogo.setVisibility(View.GONE);
				} else {
					showPage(mPageMenu);

					fMenuHomeDrawer.initMenu();
					mMenuConference.setVisibility(View.GONE);

					// 로고 이벤트 등록
					DomainList.domainList().domainConn().setOnLogoInfo(m_OnLogoInfo); // 로고 변경 이벤트 핸들러 등록
					DomainList.domainList().domainConn().setOnLogoDelete(m_OnLogoDelete); // 로고 삭제 이벤트 핸들러 등록
					DomainList.domainList().domainConn().setOnLogoUpload(m_OnLogoUpload); // 로고 업로드 이벤트 핸들러 등록
					LoadLogoInfo();
					String strDomain = DomainList.domainList().domain();
					DomainList.domainList().domainConn().sendMsgServer("3001", S_MjUtil.concat(S_Constant.x01, DomainList.gMyID, strDomain));

					// 무료 체험기간 구현..
					String strUseDays = DomainList.domainList().selectDomain().GetUseDays();
					String strPay = DomainList.domainList().selectDomain().GetPay();
					// A worked example: pay "1" with use days "3" gives 7 - 3 = 4. Use days above
					// 7 give a negative result, for example "9" gives -2. A non-numeric value
					// throws NumberFormatException, which nothing in this callback catches.
					if (!strPay.isEmpty() && strPay.equals("1") && !strUseDays.isEmpty()) {
						int iDefaultDate = 7;
						int iUseDays = Integer.parseInt(strUseDays);
						int iResult = iDefaultDate - iUseDays;
						String strMessage = String.format(getString(R.string.use_days_msg), iResult, iDefaultDate, iDefaultDate);
						new AlertDialog.Builder(S_ActivityMain.this)
								.setTitle(S_Define.appName())
								.setMessage(strMessage)
								.setPositiveButton(R.string.default_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {

									}
								})
								.show();
					}
				}

				// Set at the end of a completed login.
				S_Constant.g_strCriticalErrorID = DomainList.gMyID;
			}
		};

		DomainList.domainList().domainConn().OnRepairStarted = new OnNotifyDomain() {
			@Override
			public void onNotify(String xDomain, String xMsg) {
				// Buttons change only while this activity is the active one.
				if (S_Define.getActiveActivity() == S_Define.gMainActivity) {
					enableRoomButtons(false);
					enableMovieButtons(false);
				}
			}
		};
		DomainList.domainList().domainConn().OnRepairEnded = new OnNotifyDomain() {
			@Override
			public void onNotify(String xDomain, String xMsg) {
				if (S_Define.getActiveActivity() == S_Define.gMainActivity) {
					setCaption(getString(R.string.login_at, DomainList.domainList().nickName(), DomainList.gMyID,
							DomainList.domainList().domain())
							+ (DomainList.domainList().iamAdmin() ? getString(R.string.iam_admin) : ""));
					enableRoomButtons(true);
					enableMovieButtons(true);
				}
			}
		};
	}

	/**
	 * Queues every file in errorlog whose name starts with "critical", but only when the domain
	 * has a zzikgo URL. Any exception ends the whole scan, so later files wait for the next call.
	 */
	private void SendCriticalErrorLog()
	{
		try {
			String strFolder = getFilesDir() + "/errorlog";
			File fileList = new File(strFolder);

			if (fileList != null) {
				File[] aFiles = fileList.listFiles();
				if (aFiles != null) {
					for (int i = 0; i < aFiles.length; i++) {
						String strFileName = aFiles[i].getName();

						S_NewConnectionManager conn = DomainList.domainList().getConnMan(DomainList.domainList().domain());
						if (S_MjUtil.firstChar(strFileName, 8).equals("critical") && !conn.zzikgoUrl().isEmpty()) {
							String strFileKey = "ERROR_LOG";
							String strFilePath = strFolder + "/" + strFileName;
							// The key is the name with ".txt" removed, for example
							// "critical_01.txt" becomes "critical_01".
							String strUploadFileKey = strFileName.replace(".txt", "");

							DomainList.domainList().selectDomain().SetUploadFileKey(strUploadFileKey);
							UploadList.getList().newLocalFile(DomainList.domainList().domain(), conn.zzikgoUrl(), strFileKey, strFilePath, strUploadFileKey);
							// The size is checked after adding, so the service message is posted
							// once for each queued file.
							if (UploadList.getList().size() > 0) {
								S_Define.postMessage(S_Define.gServiceHandler, 10219, null);
							}
						}
					}
				}
			}
		} catch (Exception e) {}
	}

	private void doLoginPersonal() {
		DomainList.domainList().personalConn().login();
		DomainList.domainList().personalConn().OnLoginCompleted = new OnLoginCompleted() {
			@Override
			public void onLoginCompleted(String xDomain) {
				enableMovieButtons(true);
				S_Define.postMessage(S_Define.gMainHandler, 550, S_MjUtil.concat(S_Constant.x01,
						DomainList.domainList().personalConn().domain(), "SERVICE"));
				// The domain login starts only here, so it always follows a completed personal
				// login.
				doLoginDomain();
			}
		};
		DomainList.domainList().personalConn().OnRepairStarted = new OnNotifyDomain() {
			@Override
			public void onNotify(String xDomain, String xMsg) {
				if (S_Define.getActiveActivity() == S_Define.gMainActivity) {
					enableMovieButtons(false);
				}
			}
		};
		DomainList.domainList().personalConn().OnRepairEnded = new OnNotifyDomain() {
			@Override
			public void onNotify(String xDomain, String xMsg) {
				if (S_Define.getActiveActivity() == S_Define.gMainActivity) {
					enableMovieButtons(true);
				}
			}
		};
	}

	/**
	 * First step of the login chain. On success it selects a domain and then starts the personal
	 * login.
	 */
	private void doLoginLogin() {
		String strDomain = DomainList.domainList().loginConn().domain();
		String strIP = DomainList.domainList().loginConn().ip();
		String strPort = DomainList.domainList().loginConn().tcpPort();
		TCPFetchClient.newInstance().domain(strDomain, strIP, strPort).result(new TCPFetchClient.OnFetchResult() {
			@Override
			public void onResult(String domain, String header, boolean result, String message) {
				if (result) {
					// The push token is requested 100 ms later on the main handler, not inside
					// this callback.
					S_Define.gMainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							uPushService.getToken();
						}
					}, 100);
					DomainList.domainList().domainSetting(message);
					DomainList.domainList().selectMyDomain(DomainList.gMyID);

					if (DomainList.gSelectDomain == DomainList.gMyID) {
						// Each build flag maps to its own domain name, with ISEEUSEE as the
						// default.
						if (S_Define.isConDocu())
							DomainList.gSelectDomain = "CONDOCU";
						else if (S_Define.isMyMento())
							DomainList.gSelectDomain = "MYMENTO";
						else if (S_Define.isCNT())
							DomainList.gSelectDomain = "CNT";
						else if (S_Define.isIseeUsee())
							DomainList.gSelectDomain = "ISEEUSEE";
						else if (S_Define.isViewSpot())
							DomainList.gSelectDomain = "VIEWSPOT";
						else if (S_Define.isQMento()) {
							DomainList.gSelectDomain = "QMENTO";
						} else
							DomainList.gSelectDomain = "ISEEUSEE";
					}

					// 처음 실행 체크..
					if (!LoadFirstFlag()) {
						// The flag is written before the domain search, so the search runs once
						// even when no domain qualifies.
						SaveFirstFlag(); // 기본 도메인 설정..
						String arDomain[] = DomainList.domainList().getDomainList();
						if (arDomain.length > 0) {
							// Scans from the end and keeps the last domain that is not one of the
							// built-in names. It becomes both the select and the start domain.
							for (int i = arDomain.length - 1; i > -1; i--) {
								if (!(arDomain[i].equals("CONDOCU") || arDomain[i].equals("MYMENTO") || arDomain[i].equals("CNT") ||
										arDomain[i].equals("ISEEUSEE") || arDomain[i].equals("VIEWSPOT") || arDomain[i].equals("QMENTO"))) {
									DomainList.gSelectDomain = DomainList.gStartDomain = arDomain[i];
									SettingConfig.saveUserConfig(S_Define.gMainActivity);
									break;
								}
							}
						}
					}

					// The start domain is tried first. gSelectDomain is used when the start domain
					// is empty or selectDomain returns null for it.
					if (!S_MjUtil.isEmpty(DomainList.gStartDomain)) {
						if (DomainList.domainList().selectDomain(DomainList.gStartDomain) == null) {
							DomainList.domainList().selectDomain(DomainList.gSelectDomain);
						}
					} else {
						DomainList.domainList().selectDomain(DomainList.gSelectDomain);
					}

					doLoginPersonal();
				} else {
					// Shows only the text after the first x01 separator.
					S_Define.showMessage(S_MjUtil.rightOf(message, S_Constant.x01));
				}
			}

			@Override
			public void onError(String domain, String header, String error) {
			}
		}).fetch("8001", S_MjUtil.concat(S_Constant.x01, "uid=" + DomainList.gMyID, "password="
				+ DomainList.gMyPassword, "domain_list=" + DomainList.gDefaultDomain));
	}

	// 기본 도메인 지정 관련...
	private void SaveFirstFlag() {
		try {
			FileOutputStream fos = openFileOutput("first_time.txt", MODE_PRIVATE);
			PrintWriter out = new PrintWriter(fos);
			out.println("1");
			out.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true whenever the file opens and its first line reads without error. The content is
	 * not checked. A missing file gives false.
	 */
	private boolean LoadFirstFlag() {
		boolean bReturn = false;

		try {
			StringBuffer b = new StringBuffer();
			FileInputStream fis = openFileInput("first_time.txt");
			BufferedReader buffer = new BufferedReader(new InputStreamReader(fis));

			String strLine = buffer.readLine();

			buffer.close();
			fis.close();

			bReturn = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bReturn;
	}

	private void stopUploadService() {
		Intent intent = new Intent(this, UploadService.class);
		stopService(intent);
	}

	private void startUploadService(String method) {
		startUploadService(method, null, null);
	}

	/**
	 * A null or empty key or file_key is left out of the intent instead of being sent as an empty
	 * extra.
	 */
	private void startUploadService(String method, String key, String file_key) {
		Intent intent = new Intent(this, UploadService.class);
		intent.putExtra("method", method);
		if (!S_MjUtil.isEmpty(key))
			intent.putExtra("key", key);
		if (!S_MjUtil.isEmpty(file_key))
			intent.putExtra("file_key", file_key);
		startService(intent);
	}

	/**
	 * Only refreshes the list, and does nothing until an adapter exists.
	 */
	private void addUploadItem(UploadList.UploadItem upload) {
		if (mUploadListAdapter != null)
			mUploadListAdapter.notifyDataSetChanged();
	}
	//---------------------------------------------------

	private void SaveLogoInfo() {
		// The file holds six lines in a fixed order: logo name, logo URL, user logo URL,
		// announcement URL, logo title, announcement title. Any reader must use the same order.
		// MODE_PRIVATE replaces the previous file.
		try {
			FileOutputStream fos = openFileOutput("logo_info.txt", MODE_PRIVATE);
			PrintWriter out = new PrintWriter(fos);
			out.println(DomainList.domainList().selectDomain().GetLogoName()); // 로고파일명
			out.println(DomainList.domainList().selectDomain().GetLogoURL()); // 로고주소
			out.println(DomainList.domainList().selectDomain().GetUserLogoURL()); // 사용자 로고 주소
			out.println(DomainList.domainList().selectDomain().GetAnnouncementURL()); // 공지사항 주소
			out.println(DomainList.domainList().selectDomain().GetLogoTitle()); // 로고 타이틀
			out.println(DomainList.domainList().selectDomain().GetAnnouncementTitle()); // 공지사항 타이틀
			out.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void LoadLogoInfo() {
		try {
			StringBuffer strBuf = new StringBuffer();
			FileInputStream fis = openFileInput("logo_info.txt");
			BufferedReader buffer = new BufferedReader(new InputStreamReader(fis));
			String strLogoName = buffer.readLine();
			String strLogoURL = buffer.readLine();
			String strUserLogoURL = buffer.readLine();
			String strAnnouncementURL = buffer.readLine();
			String strLogoTitle = buffer.readLine();
			String strAnnouncementTitle = buffer.readLine();
			DomainList.domainList().selectDomain().SetLogoName(strLogoName);
			DomainList.domainList().selectDomain().SetLogoURL(strLogoURL);
			DomainList.domainList().selectDomain().SetUserLogoURL(strUserLogoURL);
			DomainList.domainList().selectDomain().SetAnnouncementURL(strAnnouncementURL);
			DomainList.domainList().selectDomain().SetLogoTitle(strLogoTitle);
			DomainList.domainList().selectDomain().SetAnnouncementTitle(strAnnouncementTitle);
			buffer.close();
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 현재 도메인에 대해 받은 로고/공지사항 정보를 적용한다.
	private void SetLogoInfo(String strDomain, String strData) {
		m_tvLogoTitle.setText("");
		m_tvAnnouncementTitle.setText("");
		if (DomainList.domainList().domain().equals(strDomain) == false) {
			return;
		}
		//
		String[] arData = S_MjUtil.getListFromText(strData, S_Constant.x01);
		if (arData.length < 2 || arData[0].equals("fail")) {
			return;
		}
		//
		DomainList.domainList().getLogoList().clear();
		String[] arLogoList = S_MjUtil.getListFromText(arData[1], "\u0006");
		for (int i = 0; i < arLogoList.length; i++) {
			if (arLogoList[i].isEmpty()) {
				continue;
			}
			String[] arItem = S_MjUtil.getListFromText(arLogoList[i], "=");
			if (arItem.length > 1) {
				DomainList.domainList().getLogoList().put(arItem[0], arItem[1]);
			}
		}
		m_tvLogoTitle.setText("");
		m_tvAnnouncementTitle.setText("");
		String[] oInfo = S_MjUtil.getListFromText(arData[0], "\u0006");
		if (oInfo.length > 4) {
			String strLogoName = oInfo[0];
			String strLogoURL = DomainList.domainList().getLogoURL(strLogoName);
			if (strLogoURL == null) {
				strLogoURL = "";
			}
			String strUserLogoURL = oInfo[1];
			String strAnnouncementURL = oInfo[2];
			String strLogoTitle = oInfo[3];
			String strAnnouncementTitle = oInfo[4];
			//
			if (DomainList.domainList().selectDomain().GetUserLogoURL().equals(strUserLogoURL) == false && strUserLogoURL.isEmpty() == false) {
				File file = new File(S_Define.gInternalImageDir, S_MjUtil.rightOfR(strUserLogoURL, "/"));
				if (file.exists()) {
					file.delete();
				}
			}
			if (DomainList.domainList().selectDomain().GetAnnouncementURL().equals(strAnnouncementURL) == false) {
				String strUrl = DomainList.domainList().selectDomain().GetAnnouncementURL();
				if (strUrl.isEmpty() == false) {
					File file = new File(S_Define.gInternalImageDir, S_MjUtil.rightOfR(strUrl, "/"));
					if (file.exists()) {
						file.delete();
					}
				}
			}
			DomainList.domainList().selectDomain().SetLogoName(strLogoName);
			DomainList.domainList().selectDomain().SetLogoURL(strLogoURL);
			DomainList.domainList().selectDomain().SetUserLogoURL(strUserLogoURL);
			DomainList.domainList().selectDomain().SetAnnouncementURL(strAnnouncementURL);
			DomainList.domainList().selectDomain().SetLogoTitle(strLogoTitle);
			DomainList.domainList().selectDomain().SetAnnouncementTitle(strAnnouncementTitle);
			this.SaveLogoInfo();
			//
			if (strLogoURL.isEmpty() && strUserLogoURL.isEmpty()) {
				m_ivLogoImage.setImageResource(R.drawable.image_binary_480);
			} else {
				if (strUserLogoURL.isEmpty() == false) {
					if (m_strCurrentLogoImage.equals(strUserLogoURL) == false) {
						m_strCurrentLogoImage = strUserLogoURL;
						new ProcessLogoTask().execute("l", strUserLogoURL);
					}
				} else {
					if (m_strCurrentLogoImage.equals(strLogoURL) == false) {
						m_strCurrentLogoImage = strLogoURL;
						new ProcessLogoTask().execute("l", strLogoURL);
					}
				}
			}
			if (strAnnouncementURL.isEmpty() == false) {
				if (m_strCurrentAnnouncementImage.equals(strAnnouncementURL) == false) {
					m_strCurrentAnnouncementImage = strAnnouncementURL;
					new ProcessLogoTask().execute("a", strAnnouncementURL);
				}
			} else {
				m_ivAnnouncementImage.setImageResource(R.drawable.image_binary_480);
			}
			m_tvLogoTitle.setText(strLogoTitle);
			m_tvAnnouncementTitle.setText(strAnnouncementTitle);
		}
	}

	private void SendPush(S_NewConnectionManager ConnMan, UploadList.UploadPrepareItem item) {
		boolean isNew = item.m_strMode.equals("new_upload");
		String cDomain = item.m_strDomain;
		String cGroupKey = item.m_strSelectedGroupKey;
		String cKey = item.m_strKey;
		String cFileKey = item.m_strFileKey;
		String cTitle = item.m_strFolderTitle;
		String cComment = item.m_UploadEdit.mDescription;
		String cPushMember = item.m_strPushMember;
		if (S_MjUtil.isEmpty(cPushMember))
			return;
		String cMyNick = ConnMan.originalNick();
		String cPush = S_MjUtil.concat("\u0006", "action=chat", "domain=" + cDomain, "group_key=" + cGroupKey,
				"key=" + cKey, "file_key=" + cFileKey, "is_new=" + (isNew ? "true" : "false"),
				"uid=" + DomainList.gMyID, "nick=" + cMyNick, "tag=", "title=" + cTitle, "memo=" + cComment);
		TCPFetchClient tcpFetch = TCPFetchClient.newInstance().domain(
				DomainList.domainList().loginConn().domain(),
				DomainList.domainList().loginConn().ip(),
				DomainList.domainList().loginConn().tcpPort());
		tcpFetch.fetch("1733", S_MjUtil.concat(S_Constant.x01, cDomain, DomainList.gMyID, cPush, cPushMember));
	}

	private boolean UploadContents() {
		m_itemCurrent = null;
		m_alUploadPrepare.clear();

		m_itemCurrent = UploadList.GetUploadPrepareItem("");
		while (m_itemCurrent != null) {
			S_NewConnectionManager ConnMan = DomainList.domainList().getConnMan(m_itemCurrent.m_strDomain);
			if (ConnMan != null) {
				if (m_itemCurrent.m_strMode.equals("edit_upload")) {
					ConnMan.setOnZZikGoModifyUpload(m_OnUploadCallback);
					ConnMan.sendMsgServer("1718", S_MjUtil.concat(S_Constant.x01, DomainList.gMyID, m_itemCurrent.m_strKey,
							m_itemCurrent.m_strFileKey, m_itemCurrent.m_UploadEdit.mDescription, m_itemCurrent.m_strSelectMember));
					m_alUploadPrepare.add(m_itemCurrent);
				} else {
					SendPush(ConnMan, m_itemCurrent);
					if (m_itemCurrent.m_UploadEdit.isAssigned) {
						if (S_MjUtil.isEmpty(m_itemCurrent.m_UploadEdit.mFileUrl) == false
								&& S_MjUtil.isEmpty(m_itemCurrent.m_strUploadFileKey) == false && ConnMan.zzikgoUrl().isEmpty() == false) {
							UploadList.getList().newLocalFile(MasterGroup.mSelectedGroupDomain, ConnMan.zzikgoUrl(),
									m_itemCurrent.m_strKey, m_itemCurrent.m_UploadEdit.mFileUrl, m_itemCurrent.m_strUploadFileKey);
							if (UploadList.getList().size() > 0) {
								S_Define.postMessage(S_Define.gServiceHandler, 10219, null);
							}
						}
					}
					ConnMan.sendMsgServer("1715",
							S_MjUtil.concat(S_Constant.x01, DomainList.gMyID, m_itemCurrent.m_strKey, m_itemCurrent.m_strFileKey,
									m_itemCurrent.m_UploadEdit.mDescription, m_itemCurrent.m_UploadEdit.mType,
									m_itemCurrent.m_strSelectMember, m_itemCurrent.m_strUploadFileKey));
				}
			}
			m_itemCurrent = UploadList.GetUploadPrepareItem("");
		}
		if (UploadList.GetUploadPrepareItemCount() < 1) {
			m_bUloading = false;
			return false;
		}
		return true;
	}

	private class ProcessLogoTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(final String... params) {
			try {
				final String strType = params[0];
				final String strUrl = params[1];
				HttpURLConnection connection = null;
				try {
					final String strFile = S_MjUtil.rightOfR(strUrl, "/");
					File file = new File(S_Define.gInternalImageDir, strFile);
					final String strLocalUrl = file.getAbsolutePath();
					boolean bDownLoaded = file.exists();
					if (bDownLoaded == false) {
						runOnUiThread(new Runnable() {
							@Override
							@SuppressLint("NewApi")
							public void run() {
								if (strType.equals("l")) {
									m_ivLogoImage.setImageResource(R.drawable.image_binary_480);
									m_tvLogoTitle.setText(getText(R.string.logo_downloading));
								} else {
									m_ivAnnouncementImage.setImageResource(R.drawable.image_binary_480);
									m_tvAnnouncementTitle.setText(getText(R.string.logo_downloading));
								}
							}
						});
						URL url = new URL(S_Define.encodeUrl(strUrl));
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						connection = conn;
						conn.setRequestMethod("GET");
						conn.connect();
						FileOutputStream fos = null;
						InputStream is = null;
						boolean bComplete = false;
						try {
							fos = new FileOutputStream(file);
							is = conn.getInputStream();
							int nFileSize = conn.getContentLength();
							int nDownLength = 0;
							byte[] buffer = new byte[1024];
							int len = 0;
							while ((len = is.read(buffer)) != -1) {
								nDownLength += len;
								fos.write(buffer, 0, len);
								if (S_Define.gAppClose || S_Version_Check.mIsDownloadCancel)
									break;
							}
							bComplete = (len == -1);
						} finally {
							if (is != null)
								is.close();
							if (fos != null)
								fos.close();
							if (!bComplete)
								file.delete();
						}
						if (!bComplete)
							return null;
					}
					final String strDownFile = strLocalUrl;
					final boolean bNewFile = bDownLoaded == false;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								if (bNewFile) {
									File f = new File(strDownFile);
									Bitmap resized = MediaUtils.getImageThumbSize(strDownFile, 1280);
									f.delete();
									FileOutputStream fout = new FileOutputStream(strDownFile);
									resized.compress(Bitmap.CompressFormat.JPEG, 100, fout);
									fout.close();
								}
								Bitmap bitmap = MediaUtils.getImageFull(strDownFile);
								if (strType.equals("l")) {
									m_ivLogoImage.setImageBitmap(bitmap);
								} else {
									m_ivAnnouncementImage.setImageBitmap(bitmap);
								}
								if (strType.equals("l")) {
									m_tvLogoTitle.setText(DomainList.domainList().selectDomain().GetLogoTitle());
								} else {
									m_tvAnnouncementTitle.setText(DomainList.domainList().selectDomain().GetAnnouncementTitle());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	class RoomListAdapter extends BaseAdapter {
		Context fMaincontext;
		LayoutInflater fInflater;
		ArrayList<RoomItem> farraySrc;
		int fLayout;

		public RoomListAdapter(Context context, int Alayout, ArrayList<RoomItem> AarSrc) {
			fMaincontext = context;
			fInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			farraySrc = AarSrc;
			fLayout = Alayout;
		}

		// 전체 아이템 갯수를 리턴
		@Override
		public int getCount() {
			return farraySrc.size();
		}

		// position 리스트 아이템 1개의 아이템 값을 리턴
		@Override
		public String getItem(int position) {
			return farraySrc.get(position).fRoomNo;
		}

		// position 리스트 아이템 1개의 아이디값을 리턴
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = fInflater.inflate(fLayout, parent, false);
			}
			ImageView img_room = (ImageView) convertView.findViewById(R.id.img_room);
			img_room.setImageResource(farraySrc.get(position).fICon);

			TextView txt_roomNo = (TextView) convertView.findViewById(R.id.text_roomNo);
			txt_roomNo.setText(farraySrc.get(position).fRoomNo);

			TextView txt_roomName = (TextView) convertView.findViewById(R.id.text_roomName);
			txt_roomName.setText(farraySrc.get(position).fRoomName);

			TextView txt_roomOwner = (TextView) convertView.findViewById(R.id.text_roomOwnerName);
			txt_roomOwner.setText(farraySrc.get(position).fRoomOwner);

			TextView txt_roomOpen = (TextView) convertView.findViewById(R.id.text_roomOpen);
			txt_roomOpen.setText(farraySrc.get(position).fRoomOpen);

			return convertView;
		}
	}

}
