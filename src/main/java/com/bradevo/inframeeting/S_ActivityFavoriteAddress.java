package com.bradevo.inframeeting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.bradevo.inframeeting.intf.OnNotifyDomain;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

public class S_ActivityFavoriteAddress extends ActionBarActivity {
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    private PlaceholderFragment mFavoriteFragment;
    private PlaceholderFragment mAddressFragment;

    private ArrayList<AddressListAdapter.AddressGroup> mFavoriteList = new ArrayList<AddressListAdapter.AddressGroup>();
    private ArrayList<AddressListAdapter.AddressGroup> mAddressList = new ArrayList<AddressListAdapter.AddressGroup>();

    private Button mOK, mCancel;
    private Button mTabFavorite, mTabAddress;

    public static final int OptionSelectMember = 1;
    public static final int OptionPushRoomInvite = 2;
    public static final int OptionEditFavorite = 3;

    public static final String Option = "_option_";
    public static final String InputSelectMember = "_input_select_member_";
    public static final String ResultSelectMember = "_result_select_member_";
    private int mOption = 0;
    private String mInputSelectMember = "";

    private DomainList.Domain mDomain = null;

    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No saved fragments: the pages hold this instance's lists (PlaceholderFragment has no empty constructor).
        super.onCreate(null);
        setContentView(R.layout.activity_favorite_address);

        mFavoriteFragment = new PlaceholderFragment(getString(R.string.favorite), mFavoriteList);
        mAddressFragment = new PlaceholderFragment(getString(R.string.address), mAddressList);
        // Create the adapter that will return a fragment for each of the two
        // sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mOption = getIntent().getIntExtra(S_ActivityFavoriteAddress.Option, OptionSelectMember);
        String oDomain = getIntent().getStringExtra("DOMAIN");
        if (!S_MjUtil.isEmpty(oDomain)) {
            mDomain = DomainList.domainList().getDomain(oDomain);
        }
        if (mDomain == null) {
            mDomain = DomainList.domainList().selectDomain();
        }

        mOK = (Button) findViewById(R.id.button_ok);
        mCancel = (Button) findViewById(R.id.button_cancel);
        mOK.setOnClickListener(mButtonClick);
        mCancel.setOnClickListener(mButtonClick);

        mTabFavorite = (Button) findViewById(R.id.tab_favorite);
        mTabAddress = (Button) findViewById(R.id.tab_address);
        mTabFavorite.setBackgroundColor(Color.parseColor("#73A219"));
        mTabAddress.setBackgroundColor(Color.parseColor("#A9A9A9"));
        mTabFavorite.setTextColor(Color.parseColor("#FFFFFF"));
        mTabAddress.setTextColor(Color.parseColor("#646464"));
        mTabFavorite.setOnClickListener(mButtonClick);
        mTabAddress.setOnClickListener(mButtonClick);
        if (mOption == OptionSelectMember) {
            mInputSelectMember = "" + "\u0006" + S_MjUtil.trimNull(getIntent().getStringExtra(InputSelectMember)) + "\u0006";
            mOK.setText(R.string.apply_view_member);
            mCancel.setText(R.string.default_cancel);
        } else if (mOption == OptionPushRoomInvite) {
            mOK.setText(R.string.send_invite_message);
            mCancel.setText(R.string.default_cancel);
        } else if (mOption == OptionEditFavorite) {
            findViewById(R.id.layout_button).setVisibility(View.GONE);
        }
        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(mSectionsPagerAdapter.getPageTitle(0));
        }
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int xPosition, float xPositionOffset, int xPositionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int xPosition) {
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(mSectionsPagerAdapter.getPageTitle(xPosition));
                }
                if (xPosition == 0) {
                    mTabFavorite.setBackgroundColor(Color.parseColor("#73A219"));
                    mTabAddress.setBackgroundColor(Color.parseColor("#A9A9A9"));
                    mTabFavorite.setTextColor(Color.parseColor("#FFFFFF"));
                    mTabAddress.setTextColor(Color.parseColor("#646464"));
                } else {
                    mTabFavorite.setBackgroundColor(Color.parseColor("#A9A9A9"));
                    mTabAddress.setBackgroundColor(Color.parseColor("#73A219"));
                    mTabFavorite.setTextColor(Color.parseColor("#646464"));
                    mTabAddress.setTextColor(Color.parseColor("#FFFFFF"));
                }
                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int xState) {

            }
        });

        DomainList.domainList().domainConn().setFavoriteEvent(new OnNotifyDomain() {
            @Override
            public void onNotify(String xDomain, String xMsg) {
                S_Define.postMessage(mHandler, LM_FAVORITE_LIST, xMsg);
            }
        }, new OnNotifyDomain() { // when one person increase
            @Override
            public void onNotify(String xDomain, String xMsg) {
                S_Define.postMessage(mHandler, LM_FAVORITE_ADD, xMsg);
            }
        }, new OnNotifyDomain() { // when one person decrease
            @Override
            public void onNotify(String xDomain, String xMsg) {
                S_Define.postMessage(mHandler, LM_FAVORITE_DELETE, xMsg);
            }
        });
        //request favorite list for me
        DomainList.domainList().domainConn().sendMsgServer("1304", S_MjUtil.concat(S_Constant.x01, DomainList.gMyID, "APPEND_ADDRESS=1"));

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // status bar

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        mViewPager.setCurrentItem(1);

        String oMainMenu = getIntent().getStringExtra("MAIN_MENU");
        if ((oMainMenu != null) && (!oMainMenu.isEmpty())) {
            mOK.setVisibility(View.GONE);
            mCancel.setVisibility(View.GONE);
            if (actionBar != null) {
                actionBar.setTitle(R.string.main_menu_address);
            }
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return (position == 0) ? mFavoriteFragment : mAddressFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            PlaceholderFragment oFrag = (PlaceholderFragment) getItem(position);
            return oFrag.mTitle;
        }
    }

    public static class PlaceholderFragment extends Fragment {
        private ExpandableListView mAddressList;
        private AddressListAdapter mAddressAdapter;
        private String mTitle = "";
        private ArrayList<AddressListAdapter.AddressGroup> mGroupAddress = null;

        public PlaceholderFragment(String xTitle, ArrayList<AddressListAdapter.AddressGroup> xGroupAddress) {
            mTitle = xTitle;
            mGroupAddress = xGroupAddress;
        }

        @Override
        public View onCreateView(LayoutInflater xInflater, ViewGroup xContainer, Bundle savedInstanceState) {
            View rootView = xInflater.inflate(R.layout.fragment_activity_favorite_address, xContainer, false);
            mAddressList = (ExpandableListView) rootView.findViewById(R.id.list_address);
            mAddressAdapter = new AddressListAdapter(getActivity(), mGroupAddress);
            mAddressList.setAdapter(mAddressAdapter);
            return rootView;
        }

        public void expandAll() {
            for (int i = 0; i < mAddressAdapter.getGroupCount(); i++) {
                mAddressList.expandGroup(i);
            }
        }

        public void collapseAll() {
            for (int i = 0; i < mAddressAdapter.getGroupCount(); i++) {
                mAddressList.collapseGroup(i);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        S_Define.gTopActivity = this;
    }

    @Override
    protected void onDestroy() {
        DomainList.domainList().domainConn().setFavoriteEvent(null, null, null);
        if (S_Define.gLauncherHandler != null) {
            S_Define.postMessage(S_Define.gLauncherHandler, 302, (S_ActivityFavoriteAddress.class));
        }
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu xMenu) {
        for (int i = 0; i < xMenu.size(); i++) {
            MenuItem oMI = xMenu.getItem(i);
            switch (oMI.getItemId()) {
                case R.id.action_add_favorit_member:
                    oMI.setVisible((mViewPager.getCurrentItem() == 0));
                    break;
                case R.id.action_add_favorit_member_text:
                    oMI.setVisible((mViewPager.getCurrentItem() == 1));
                    break;
                case R.id.action_delete_favorit_member:
                    oMI.setVisible((mViewPager.getCurrentItem() == 0));
                    break;
            }
        }
        return super.onPrepareOptionsMenu(xMenu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu xMenu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_favorite_address, xMenu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem xItem) {
        boolean oReturn = true;
        int id = xItem.getItemId();
        int oPage = mViewPager.getCurrentItem();
        if (id == R.id.action_expand_all) {
            if (oPage == 0) {
                mFavoriteFragment.expandAll();
            } else {
                mAddressFragment.expandAll();
            }
        } else if (id == R.id.action_collapse_all) {
            if (oPage == 0) {
                mFavoriteFragment.collapseAll();
            } else {
                mAddressFragment.collapseAll();
            }
        } else if (id == R.id.action_add_favorit_member || id == R.id.action_add_favorit_member_text) {
            ArrayList<String> oSelectMember = getAddGroupMember(oPage);
            if (oSelectMember.size() == 0) {
                S_Define.showMessage(getString(R.string.please_select_members_first));
            } else {
                addGroupMember(oSelectMember);
            }
        } else if (id == R.id.action_delete_favorit_member) {
            if (oPage == 0) {
                final String oSelectMember = getDeleteGroupMember(oPage);
                if (S_MjUtil.isEmpty(oSelectMember)) {
                    S_Define.showMessage(getString(R.string.please_select_members_first));
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.delete_members)
                            .setMessage(R.string.delete_member_message)
                            .setPositiveButton(R.string.default_yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    //1306 delete member.
                                    DomainList.domainList().domainConn().sendMsgServer("1306", oSelectMember);
                                }
                            })
                            .setNegativeButton(R.string.default_no, null)
                            .show();
                }
            }
        } else {
            oReturn = super.onOptionsItemSelected(xItem);
        }
        return oReturn;
    }

    private void addGroupMember(final ArrayList<String> xSelectMember) {
        LayoutInflater oInflater = LayoutInflater.from(this);
        View oView = oInflater.inflate(R.layout.dialog_group_select, null);
        final ListView oList = (ListView) oView.findViewById(R.id.list_group);
        final EditText oGroup = (EditText) oView.findViewById(R.id.edit_select_group);
        oGroup.setText("");
        final ArrayAdapter<String> oAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        oAdapter.clear();
        for (AddressListAdapter.AddressGroup oAddressGroup : mFavoriteList) {
            oAdapter.add(oAddressGroup.getGroupName());
        }
        oList.setAdapter(oAdapter);
        oList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> xParent, View xView, int xPosition, long xID) {
                ListView oListView = (ListView) xParent;
                String oItem = (String) oListView.getItemAtPosition(xPosition);
                oGroup.setText(oItem);
            }
        });
        AlertDialog.Builder oDialog = new AlertDialog.Builder(this);
        oDialog.setTitle(R.string.select_group);
        oDialog.setView(oView);
        oDialog.setNegativeButton(R.string.default_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface xDialog, int xWhich) {
                xDialog.dismiss();
            }
        });
        oDialog.setPositiveButton(R.string.default_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface xDialog, int xWhich) {
                String oGroupName = oGroup.getText().toString().trim();
                if (S_MjUtil.isEmpty(oGroupName)) {
                    S_Define.showMessage(getString(R.string.please_select_group_name));
                } else {
                    StringBuffer oSB = new StringBuffer();
                    for (String xID : xSelectMember) {
                        oSB.append(DomainList.gMyID).append("\u0006").append(oGroupName).append("\u0006").append(xID).append(S_Constant.x01);
                    }
                    String oReqeust = S_MjUtil.trimNull(oSB.toString());
                    oReqeust = S_MjUtil.deleteLastChar(oReqeust);
                    DomainList.domainList().domainConn().sendMsgServer("1305", oReqeust);
                }
                xDialog.dismiss();
            }
        });
        oDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface xDialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    xDialog.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
        AlertDialog oAlertDialog = oDialog.create();
        oAlertDialog.show();
    }

    private ArrayList<String> getAddGroupMember(int xPage) {
        ArrayList<AddressListAdapter.AddressGroup> oList;
        if (xPage == 0) {
            oList = mFavoriteList;
        } else {
            oList = mAddressList;
        }
        ArrayList<String> oSelectMember = new ArrayList<String>();
        for (AddressListAdapter.AddressGroup oGroup : oList) {
            for (AddressListAdapter.AddressItem oItem : oGroup.getAddressList()) {
                if (oItem.isChecked()) {
                    if (!oSelectMember.contains(oItem.getID())) {
                        oSelectMember.add(oItem.getID());
                    }
                }
            }
        }
        return oSelectMember;
    }

    private String getDeleteGroupMember(int xPage) {
        String oReturn = null;
        if (xPage == 1) return oReturn;
        StringBuffer oSB = new StringBuffer();
        for (AddressListAdapter.AddressGroup oGroup : mFavoriteList) {
            for (AddressListAdapter.AddressItem oItem : oGroup.getAddressList()) {
                if (oItem.isChecked()) {
                    oSB.append(DomainList.gMyID).append("\u0006").append(oGroup.getGroupName()).append("\u0006").append(oItem.getID()).append(S_Constant.x01);
                }
            }
        }
        oReturn = S_MjUtil.trimNull(oSB.toString());
        oReturn = S_MjUtil.deleteLastChar(oReturn);
        return oReturn;
    }

    private void deSelectNotRegistered() {
        for (AddressListAdapter.AddressGroup oGroup : mFavoriteList) {
            for (AddressListAdapter.AddressItem oItem : oGroup.getAddressList()) {
                if (oItem.isChecked()) {
                    if (!oItem.isRegister()) {
                        oItem.setChecked(false);
                    }
                }
            }
        }
        for (AddressListAdapter.AddressGroup oGroup : mAddressList) {
            for (AddressListAdapter.AddressItem oItem : oGroup.getAddressList()) {
                if (oItem.isChecked()) {
                    if (!oItem.isRegister()) {
                        oItem.setChecked(false);
                    }
                }
            }
        }
        mFavoriteFragment.mAddressAdapter.notifyDataSetChanged();
        mAddressFragment.mAddressAdapter.notifyDataSetChanged();
    }

    private String getSelectMember(int xPage) {
        ArrayList<String> oSelectMember = new ArrayList<String>();

        if (xPage == 0 || xPage == -1) {
            for (AddressListAdapter.AddressGroup oGroup : mFavoriteList) {
                for (AddressListAdapter.AddressItem oItem : oGroup.getAddressList()) {
                    if (oItem.isChecked()) {
                        String oMember = oItem.getID() + "\u0006" + oItem.getNickName();
                        if (!oSelectMember.contains(oMember)) {
                            oSelectMember.add(oMember);
                        }
                    }
                }
            }
        }

        if (xPage == 1 || xPage == -1) {
            for (AddressListAdapter.AddressGroup oGroup : mAddressList) {
                for (AddressListAdapter.AddressItem oItem : oGroup.getAddressList()) {
                    if (oItem.isChecked()) {
                        String oMember = oItem.getID() + "\u0006" + oItem.getNickName();
                        if (!oSelectMember.contains(oMember)) {
                            oSelectMember.add(oMember);
                        }
                    }
                }
            }
        }

        String oReturn = "";
        if (oSelectMember.size() == 0) {
            oReturn = "";
        } else {
            StringBuffer oSB = new StringBuffer();
            for (String xID : oSelectMember) {
                oSB.append(xID).append(S_Constant.x01);
            }
            oReturn = S_MjUtil.trimNull(oSB.toString());
            oReturn = S_MjUtil.deleteLastChar(oReturn);
        }
        return oReturn;
    }

    private View.OnClickListener mButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View xView) {
            if (xView == mOK) {
                if (mOption == OptionSelectMember) {
                    int oPage = mViewPager.getCurrentItem();
                    String oSelectMember = getSelectMember(oPage);
                    Intent oIntent = new Intent();
                    oIntent.putExtra(S_ActivityFavoriteAddress.ResultSelectMember, oSelectMember);
                    setResult(RESULT_OK, oIntent);
                    finish();
                } else if (mOption == OptionPushRoomInvite) {
                    deSelectNotRegistered();
                    String oSelectMember = getSelectMember(-1);
                    if (S_MjUtil.isEmpty(oSelectMember)) {
                        S_Define.showMessage(getString(R.string.select_registerd_members));
                    } else {
                        String oResendYN = "2";
                        // DOMAIN + SEP + ROOM_NO + SEP + ROOM_PW + SEP + RESEND_YN + SEP + MY_NICK_NAME
                        String oRequest = DomainList.domainList().domain() + "\u0006" + S_Define.gCurRoomId + "\u0006"
                            + S_Define.gCurRoomPassword + "\u0006" + oResendYN + "\u0006"
                            + DomainList.domainList().nickName();

                        DomainList.domainList().domainConn().sendMsgServer(
                            "1302", oRequest + S_Constant.x01 + oSelectMember);
                        finish();
                    }
                } else if (mOption == OptionEditFavorite) {
                    finish();
                }
            } else if (xView == mCancel) {
                finish();
            } else if (xView == mTabFavorite) {
                mViewPager.setCurrentItem(0);
            } else if (xView == mTabAddress) {
                mViewPager.setCurrentItem(1);
            }
        }
    };

    private static final int LM_FAVORITE_LIST = 1001;
    private static final int LM_FAVORITE_ADD = LM_FAVORITE_LIST + 1;
    private static final int LM_FAVORITE_DELETE = LM_FAVORITE_ADD + 1;

    // recieve favorite list
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LM_FAVORITE_LIST:
                    if (msg.obj instanceof String) {
                        String[] oList = S_MjUtil.getListFromText((String) msg.obj, S_Constant.x01);
                        mFavoriteList.clear();
                        mAddressList.clear();
                        for (String oItem : oList) {
                            if (!S_MjUtil.isEmpty(oItem)) {
                                String[] oData = S_MjUtil.getListFromText(oItem, "\u0006");
                                if (oData.length >= 5) {
                                    String oID = oData[0];
                                    String oGroup = oData[1];
                                    String oName = oData[3];
                                    boolean oRegister = oData[4].equals("Y");
                                    boolean oChecked = false;
                                    if (mOption == OptionSelectMember) {
                                        oChecked = S_MjUtil.ebsIn("\u0006" + oData[0] + "\u0006", mInputSelectMember);
                                    }
                                    newGroupAddressItem(oGroup, oID, oName, oRegister, oChecked);
                                }
                            }
                        }
                        mFavoriteFragment.mAddressAdapter.notifyDataSetChanged();
                        mFavoriteFragment.expandAll();
                        mAddressFragment.mAddressAdapter.notifyDataSetChanged();
                        mAddressFragment.expandAll();
                    }
                    break;
                case LM_FAVORITE_ADD:
                    DomainList.domainList().domainConn().sendMsgServer("1304", S_MjUtil.concat(S_Constant.x01, DomainList.gMyID, "APPEND_ADDRESS=1"));
                    break;
                case LM_FAVORITE_DELETE:
                    DomainList.domainList().domainConn().sendMsgServer("1304", S_MjUtil.concat(S_Constant.x01, DomainList.gMyID, "APPEND_ADDRESS=1"));
                    break;
            }
            return false;
        }
    });

    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
            .setName("S_ActivityFavoriteAddress Page")
            .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
            .build();
        return new Action.Builder(Action.TYPE_VIEW)
            .setObject(object)
            .setActionStatus(Action.STATUS_TYPE_COMPLETED)
            .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();
        if (S_Define.gLauncherHandler != null) {
            S_Define.postMessage(S_Define.gLauncherHandler, 301, (S_ActivityFavoriteAddress.class));
        }
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    private void newGroupAddressItem(String xGroup, String xID, String xName, boolean xRegister, boolean xSelected) {
        ArrayList<AddressListAdapter.AddressGroup> oGroupList;
        AddressListAdapter.AddressGroup oAddressGroup = null;
        // members without a group go to the address list
        if (S_MjUtil.isEmpty(xGroup)) {
            oGroupList = mAddressList;
            xGroup = getString(R.string.address);
        } else {
            oGroupList = mFavoriteList;
        }
        for (AddressListAdapter.AddressGroup oGroup : oGroupList) {
            if (oGroup.equals(xGroup)) {
                oAddressGroup = oGroup;
                break;
            }
        }
        if (oAddressGroup == null) {
            oAddressGroup = new AddressListAdapter.AddressGroup(xGroup);
            oGroupList.add(oAddressGroup);
        }
        oAddressGroup.newAddress(xID, xName, xRegister, xSelected);
    }
}
