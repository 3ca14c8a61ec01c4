package com.bradevo.zzikgo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bradevo.inframeeting.DomainList;
import com.bradevo.inframeeting.S_Define;
import com.bradevo.inframeeting.TCPFetchClient;

import bradevo.iseeusee.R;

import java.util.ArrayList;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

public class ZZGSelectFolderActivity extends Activity {

    private ExpandableListView	        mFolderList;
    private FolderListAdapter           mAdapter;

    private ArrayList<FolderGroup>      mGroupList = new ArrayList<FolderGroup>();
    private String                      mSelectGroupKey  = "";
    private String                      mSelectFolderKey = "";
    private String                      mLevel = "FOLDER";
    private String                      mDomain = "";
    private String                      mAccess = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zzgselect_folder);

        mFolderList = (ExpandableListView)findViewById(R.id.list_folder);
        mAdapter = new FolderListAdapter(this, mGroupList);
        mFolderList.setAdapter(mAdapter);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        mLevel = getIntent().getStringExtra("LEVEL");
        if (S_MjUtil.isEmpty(mLevel) == true) mLevel = "FOLDER";

        if (mLevel.equals("FOLDER") == true)
        {
            getActionBar().setTitle(R.string.folder_select);
        }
        else
        {
            getActionBar().setTitle(R.string.group_select);
        }

        mDomain = getIntent().getStringExtra("DOMAIN");
        mAccess = getIntent().getStringExtra("ACCESS");

        mSelectGroupKey = getIntent().getStringExtra("GROUP_KEY");
        mSelectFolderKey = getIntent().getStringExtra("FOLDER_KEY");

        DomainList.Domain oDomain = DomainList.domainList().getDomain(mDomain);
        if (oDomain != null) {
            TCPFetchClient.newInstance().domain(oDomain.domain(), oDomain.ip(), oDomain.tcpPort()).result(new TCPFetchClient.OnFetchResult() {
                @Override
                public void onResult(String domain, String htmlHeader, boolean large, String html) {
                    String groupList = S_MjUtil.leftOf(html, "\u0005");
                    if ("FOLDER".equals(mLevel) == true) {
                        String folderList = S_MjUtil.rightOf(html, "\u0005");
                        parseFolder(groupList, folderList);
                    }
                    else
                    {
                        parseGroup(groupList);
                    }
                }

                @Override
                public void onError(String domain, String htmlHeader, String errorMessage) {
                    S_Define.showMessage(ZZGSelectFolderActivity.this, errorMessage);

                }
            }).fetch("1727", S_MjUtil.concat(S_Constant.x01, "uid=" + DomainList.gMyID, "access=" + mAccess));
        }
    }

    private void parseGroup(String groupList) {
        mGroupList.clear();
        FolderGroup newGroup = new FolderGroup(mDomain);
        newGroup.mGroupName = mDomain;
        mGroupList.add(newGroup);

        String[] oFolderList = S_MjUtil.getListFromText(groupList, S_Constant.x01);
        for (String cRow : oFolderList) {
            if (S_MjUtil.isEmpty(cRow) == false) {
                String[] oRow = S_MjUtil.getListFromText(cRow, "\u0006");

                if (oRow.length < 4)
                    continue;

                String rowId = oRow[0];
                String groupKey = oRow[1];
                String title = oRow[2];
                String rowOwner = oRow[3];

                if (newGroup != null) {
                    newGroup.newFolder(groupKey, title, "", false);
                }
            }
        }

        mAdapter.notifyDataSetChanged();
        expandAll();
    }

    private void parseFolder(String groupList, String folderList) {
        mGroupList.clear();

        String[] oGroupList = S_MjUtil.getListFromText(groupList, S_Constant.x01);
        for (String cRow : oGroupList) {
            if (S_MjUtil.isEmpty(cRow) == false) {
                String[] oRow = S_MjUtil.getListFromText(cRow, "\u0006");

                if (oRow.length < 4)
                    continue;

                String rowId = oRow[0];
                String groupKey = oRow[1];
                String title = oRow[2];
                String rowOwner = oRow[3];

                FolderGroup newGroup = new FolderGroup(groupKey);
                newGroup.mGroupName = title;
                mGroupList.add(newGroup);
            }
        }

        String[] oFolderList = S_MjUtil.getListFromText(folderList, S_Constant.x01);
        for (String cRow : oFolderList) {
            if (S_MjUtil.isEmpty(cRow) == false) {
                String[] oRow = S_MjUtil.getListFromText(cRow, "\u0006");

                if (oRow.length < 4)
                    continue;

                String rowId = oRow[0];
                String groupKey = oRow[1];
                String key = oRow[2];
                String title = oRow[3];

                FolderGroup oGroup = getFolderGroup(groupKey);
                if (oGroup != null) {
                    oGroup.newFolder(key, title, "", false);
                }
            }
        }

        mAdapter.notifyDataSetChanged();
        expandAll();
    }

    private FolderGroup getFolderGroup(String cGroupKey) {
        for (FolderGroup cGroup : mGroupList) {
            if (cGroup.equals(cGroupKey) == true) {
                return cGroup;
            }
        }

        return null;
    }

    public void expandAll() {
        for (int i = 0; i < mAdapter.getGroupCount(); i++)
            mFolderList.expandGroup(i);
    }

    public void collapseAll() {
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mFolderList.collapseGroup(i);
        }
    }

    public static class FolderGroup {
        private String                  mGroupKey = "";
        private String                  mGroupName = "";
        private String                  mGroupOwner = "";
        private boolean                 mIsChecked = false;
        private ArrayList<FolderItem>   mFolderList = new ArrayList<FolderItem>();

        public FolderGroup(String groupKey) {
            mGroupKey = groupKey;
        }

        public ArrayList<FolderItem> getFolderList() { return mFolderList; }

        @Override
        public boolean equals(Object o) {
            if (o instanceof FolderGroup) {
                return ((FolderGroup) o).mGroupKey.equals(mGroupKey);
            } else if (o instanceof String) {
                return ((String) o).equals(mGroupKey);
            } else {
                return false;
            }
        }

        public void newFolder(String folderKey, String folderName, String folderOwner, boolean checked) {
            for (FolderItem item : mFolderList) {
                if (item.equals(folderKey) == true) {
                    return;
                }
            }

            FolderItem newFolder = new FolderItem(folderKey, folderName, folderOwner);
            newFolder.setChecked(checked);
            newFolder.mGroup = this;

            mFolderList.add(newFolder);
        }

        public int getCount() {
            return mFolderList.size();
        }

        public String getGroupName() { return mGroupName; }
        public String getGroupKey() { return mGroupKey; }
        public String getGroupOwner() { return mGroupOwner; }
    }

    public static class FolderItem {
        private FolderGroup     mGroup = null;
        private String          mFolderKey = "";
        private String          mFolderName = "";
        private String          mFolderOwner = "";
        private boolean         mIsChecked = false;

        private FolderItem(String folderKey, String folderName, String folderOwner) {
            mFolderKey = folderKey;
            mFolderName = folderName;
            mFolderOwner = folderOwner;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof FolderItem) {
                return ((FolderItem)o).mFolderKey.equals(mFolderKey);
            } else if (o instanceof String) {
                return ((String)o).equals(mFolderKey);
            } else {
                return false;
            }
        }

        public String getFolderKey() {
            return mFolderKey;
        }

        public String getFolderName() {
            return mFolderName;
        }

        public String getFolderOwner() {
            return mFolderOwner;
        }

        public boolean isChecked() {
            return mIsChecked;
        }

        public void setChecked(boolean checked) {
            mIsChecked = checked;
        }
    }

    public class FolderListAdapter extends BaseExpandableListAdapter {
        private Context  mContext;
        private ArrayList<FolderGroup> mGroup;

        public FolderListAdapter(Context context, ArrayList<FolderGroup> c) {
            this.mContext = context;
            this.mGroup = c;
        }

        @Override
        public int getGroupCount() {
            return mGroup.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            FolderGroup group = (FolderGroup) mGroup.get(groupPosition);
            return group.getCount();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroup.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mGroup.get(groupPosition).mFolderList.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override public boolean hasStableIds() { return false; }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View v = null;
            FolderGroup group = (FolderGroup) getGroup(groupPosition);
            if (group != null) {
                LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if ("FOLDER".equals(mLevel) == true) {
                    v = infalInflater.inflate(R.layout.expand_folder_group, null);
                    TextView tv = (TextView) v.findViewById(R.id.text_group_name);
                    tv.setText(group.getGroupName());
                }
                else
                {
                    v = infalInflater.inflate(R.layout.expand_zzg_master_null, null);
                }
            }
            return v;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final FolderItem folder = (FolderItem) getChild(groupPosition, childPosition);

            LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = infalInflater.inflate(R.layout.expand_folder_item, null);

            TextView tv = (TextView)v.findViewById(R.id.text_folder_name);
            tv.setText(folder.mFolderName);

            String cGroupKey  = folder.mGroup.getGroupKey();
            String cFolderKey = folder.getFolderKey();

            if ("FOLDER".equals(mLevel) == true) {
                if (cGroupKey.equals(mSelectGroupKey) == true &&
                        cFolderKey.equals(mSelectFolderKey) == true) {
                    v.findViewById(R.id.image_open_folder).setVisibility(View.VISIBLE);
                } else {
                    v.findViewById(R.id.image_open_folder).setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                if (cFolderKey.equals(mSelectGroupKey) == true) {
                    v.findViewById(R.id.image_open_folder).setVisibility(View.VISIBLE);
                } else {
                    v.findViewById(R.id.image_open_folder).setVisibility(View.INVISIBLE);
                }
            }

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (folder.mGroup != null) {
                        String cGroupKey  = folder.mGroup.getGroupKey();
                        String cFolderKey = folder.getFolderKey();

                        if ("FOLDER".equals(mLevel) == true) {
                            if (cGroupKey.equals(mSelectGroupKey) == true &&
                                    cFolderKey.equals(mSelectFolderKey) == true) {
                                S_Define.showMessage(ZZGSelectFolderActivity.this, getString(R.string.please_select_another_folder));
                            } else {
                                String cGroupName = folder.mGroup.getGroupName();
                                String cFolderName = folder.getFolderName();

                                Intent intent = new Intent();
                                intent.putExtra("GROUP_KEY", cGroupKey);
                                intent.putExtra("GROUP_NAME", cGroupName);
                                intent.putExtra("FOLDER_KEY", cFolderKey);
                                intent.putExtra("FOLDER_NAME", cFolderName);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                        else
                        {
                            if (cFolderKey.equals(mSelectGroupKey) == true) {
                                S_Define.showMessage(ZZGSelectFolderActivity.this, getString(R.string.please_select_another_group));
                            }else {
                                Intent intent = new Intent();
                                intent.putExtra("GROUP_KEY", cFolderKey);
                                intent.putExtra("FOLDER_KEY", mSelectFolderKey);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    }
                }
            });

            return v;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    private View.OnClickListener mButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_cancel:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
            }
        }
    };
}
