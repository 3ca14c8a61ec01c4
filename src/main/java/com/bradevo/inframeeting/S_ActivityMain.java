package com.bradevo.inframeeting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bradevo.inframeeting.intf.OnNotifyDomain;
import com.bradevo.zzikgo.MasterGroup;
import com.bradevo.zzikgo.MovieItem;
import com.bradevo.zzikgo.MovieList;
import com.bradevo.zzikgo.MovieListAdapter;
import com.bradevo.zzikgo.UploadList;
import com.bradevo.zzikgo.UploadListAdapter;
import com.bradevo.zzikgo.ZZGReadManager;
import com.bradevo.zzikgo.ZZGSearchAdapter;
import com.obvivio.SettingConfig;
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
	public TextView mStatus;

	public S_MenuHomeDrawer fMenuHomeDrawer;

	private View mPageMenu;
	private View mPageRoomCreate;
	private View mPageUploadList;
	private View mPageMasterGroup;
	private View mPageMovieList;
	private View mPageImageView;
	private View mMenuConference;
	private Button mMenuCreateRoom;
	private Button mMenuRoomList;
	private Button mBtn_CreateConference;
	public S_ResumeControl gResumeControl = new S_ResumeControl();

	private ListView mRoomListView;
	private LinearLayout mMenuLayout;
	private TextView m_tvLogoTitle;
	private TextView m_tvAnnouncementTitle;
	private Button mMenuZZGMasterGroupList;

	private View mPageRoomList;
	private ArrayList<RoomItem> mRoomList;
	private View m_PageLoginSplash;
	private ListView mUploadListView;

	private View mMenuZZikgo;
	private Button mMenuZZGWaitingList;
	private Button mBtn_RefreshRoom;
	private Button mBtn_NewFolder;
	private Button mBtn_NewGroup;

	private Button mBtn_RefreshGroup;
	private MasterGroup mMasterGroup;
	private View m_MenuAnnouncement;
	private View m_MenuLogo;

	private ImageView m_ivAnnouncementImage;
	private ImageView m_ivLogoImage;
	public String m_strCurrentAnnouncementImage = "";
	public String m_strCurrentLogoImage = "";
	String m_strRefreshImageKey = "";

	ImageButton m_TitleMenu;
	private Button mBtn_RefreshMovie;
	private Button mBtn_FindMovie;
	private S_ThreadVoice fVoiceRun = null;
	private GridView mMasterGroupGrid;
	private boolean mIsFirst = true;
	private View mSelectPage = null;
	private View mPrevPage = null;
	private MovieList mMovieList;
	private MovieListAdapter mMovieListAdapter;
	private ListView mMovieListView;
	private UploadList mUploadList;
	private UploadListAdapter mUploadListAdapter;

	private static final int REQUEST_NEW_FOLDER = 9;
	private static final int REQUEST_EDIT_FOLDER = 10;
	private static final int REQUEST_EDIT_GROUP = 13;
	private static final int REQUEST_NEW_UPLOAD = 14;
	private static final int REQUEST_GROUP_SELECT = 15;
	private static final int REQUEST_SORT_GROUP = 16;
	private static final int REQUEST_SORT_FOLDER = 17;
	private static final int REQUEST_LOGO_UPLOAD = 18;

	private View mPageLiveUpdate;
	private ProgressBar mProgressLiveUpdate;
	private TextView mTextLiveUpdateMessage;
	private ZZGSearchAdapter mSearchListAdapter;
	private ListView mSearchListView;
	private Button mBtn_StartConference;
	private long mMovieScrollLock = 0;

	private static final int INVISIBLE_ZZG_PROGRESS = -1;
	private static final int REFRESH_ZZG_PROGRESS = -2;
	private View mZZGProgressLayout = null;
	private ProgressBar mZZGProgress = null;
	private TextView mZZGProgressText = null;
	private TextView mZZGProgressCount = null;
	private boolean mIsShowZZGProgress = false;
	private GridView mMovieGridView;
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

}
