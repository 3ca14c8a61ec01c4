package com.bradevo.inframeeting;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.bradevo.zzikgo.MasterGroup;
import com.bradevo.zzikgo.MovieListAdapter;
import com.bradevo.zzikgo.ZZGReadManager;
import com.bradevo.zzikgo.ZZGSortActivity;
import com.obvivio.SettingConfig;
import java.util.ArrayList;
import java.util.Vector;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

public class S_ActivityMain extends Activity
{

    public TextView mStatus;

    private ListView mSearchListView;

    private View mPageMasterGroup;
    private MasterGroup mMasterGroup;
    private View mPageMovieList;
    private MovieListAdapter mMovieListAdapter;
    /**
     * Currently shown page. Menus and sort actions compare it by reference with mPageMasterGroup
     * and mPageMovieList.
     */
    private View mSelectPage = null;

    private ListView mRoomListView;

    private ArrayList <RoomItem> mRoomList;

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public S_MenuHomeDrawer fMenuHomeDrawer;

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///Row 구조 RoomNo, Roomname, Roomowner, RoomOpen, MemberCount
    class RoomItem
    {
        int fICon;
        String fRoomNo;
        String fRoomName;
        String fRoomOwner;
        String fRoomOpen;
        // MemberCount는 fRoomOpen에 함께 표시한다.

        RoomItem(int AICon, String ARoomNo, String ARoomName, String ARoomOwner, String ARoomOpen)
        {
            fICon  = AICon;
            fRoomNo  = ARoomNo;
            fRoomName  = ARoomName;
            fRoomOwner = ARoomOwner;
            fRoomOpen  = ARoomOpen;
        }
    };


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
                        String cPwd  = edtPwd.getText().toString().toUpperCase().trim ();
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
                        xPos = i;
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


}
