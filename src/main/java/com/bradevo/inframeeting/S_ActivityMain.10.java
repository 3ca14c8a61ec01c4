package com.bradevo.inframeeting;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import com.bradevo.inframeeting.intf.OnNotifyDomain;
import com.bradevo.zzikgo.MasterGroup;
import com.bradevo.zzikgo.MovieFilterDialog;
import com.bradevo.zzikgo.MovieItem;
import com.bradevo.zzikgo.MovieList;
import com.bradevo.zzikgo.MovieListAdapter;
import com.bradevo.zzikgo.UploadList;
import com.bradevo.zzikgo.UploadListAdapter;
import com.bradevo.zzikgo.ZZGMasterViewActivity;
import com.bradevo.zzikgo.ZZGReadManager;
import com.bradevo.zzikgo.ZZGSearchAdapter;
import com.obvivio.SettingConfig;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

public class S_ActivityMain extends Activity {

	private ListView mUploadListView;
	private UploadListAdapter mUploadListAdapter;
	private UploadList mUploadList;
	private ListView mMovieListView;
	private GridView mMovieGridView;
	private MovieListAdapter mMovieListAdapter;
	private MovieList mMovieList;
	private ListView mSearchListView;
	private ZZGSearchAdapter mSearchListAdapter;
	private GridView mMasterGroupGrid;
	private MasterGroup mMasterGroup;
	private Button mBtn_RefreshMovie;
	private Button mBtn_FindMovie;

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

	private long mMovieScrollLock = 0;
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

}
