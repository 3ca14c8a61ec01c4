package com.bradevo.inframeeting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bradevo.zzikgo.MasterGroup;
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

/** 
 * ActivityMain
 */
public class S_ActivityMain extends Activity {
	public S_ResumeControl gResumeControl = new S_ResumeControl();

	private View mPageMovieList;
	private ListView mMovieListView;
	private GridView mMovieGridView;
	private MovieList mMovieList;
	private MovieListAdapter mMovieListAdapter;
	private Button mBtn_NewFolder;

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

//////////////////////////////////////////////////////////////////////
// Navigation
	RelativeLayout m_rlTitle;
	RelativeLayout m_rlNavigation;
	TextView m_tvNavGroupDetail;

//////////////////////////////////////////////////////////////////////////////
	public TextView mStatus;
	private View mPageUploadList;
	private UploadList mUploadList;
	private UploadListAdapter mUploadListAdapter;
	private ZZGSearchAdapter mSearchListAdapter;
	private ListView mSearchListView;
	private View mPageMenu;
	private View mPageImageView;
	private View m_PageLoginSplash;

// Navigation-ZZG
	private View mPageMasterGroup;
	private MasterGroup mMasterGroup;

//////////////////////////////////////////////////////////////////////////////
	
	private boolean mIsFirst = true;
	private View mPageRoomList;
	private View mPageRoomCreate;
	
	private View mSelectPage = null;
	private View mPrevPage = null;
	
/////////////////////////////////////////////////////////////////////////////
	private View mZZGProgressLayout = null;
	private ProgressBar mZZGProgress = null;
	private TextView mZZGProgressCount = null;
	private boolean mIsShowZZGProgress = false;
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
	
}
