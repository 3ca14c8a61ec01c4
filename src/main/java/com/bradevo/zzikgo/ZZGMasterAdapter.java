package com.bradevo.zzikgo;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradevo.inframeeting.DomainList;
import com.bradevo.inframeeting.S_Define;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import bradevo.iseeusee.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import briberix.ebs.mjutil.S_MjUtil;

public class ZZGMasterAdapter
{
    private final static int LM_REPRESH = 100;
    private final static int LM_NOTIFY_DATA_SET = 101;

    public final static String VIEW_MODE_GRID_SMALL = "view_mode_grid_small";
    public final static String VIEW_MODE_GRID_NORMAL = "view_mode_grid_normal";

    public final static String SORT_TIME_ASCENDING = "sort_file_time_asc";
    public final static String SORT_TIME_DESCENDING = "sort_file_time_desc";

    public final static String SORT_NAME_ASCENDING = "sort_file_name_asc";
    public final static String SORT_NAME_DESCENDING = "sort_file_name_desc";

    public static ZZGMasterGroup mSelectUploadItem = null; // 선택한 파일
    private Context mContext = null;
    private ArrayList<ZZGMasterGroup> mGroupList = null;
    private String mMode = VIEW_MODE_GRID_NORMAL;
    private String mSortType = SORT_TIME_ASCENDING;

    private ZZGMasterListAdapter mListAdapter;
    private ZZGMasterGridAdapter mGridAdapter;

    private GroupItemHolder mHolderOne = new GroupItemHolder();
    private View mViewOne = null;

    private boolean mIsGroupHide = false;
    private boolean mIsGroupOne = false;

    private String mOwner = "";

    private GridView mGridView;
    private ExpandableListView mListView;

    private String mFolderKey = "";
    private volatile Thread mNotifyThread = null;
    private volatile Hashtable<String, Integer> mNotifyCount = new Hashtable<String, Integer>();
    private Vector<Target> mTargetList = new Vector<Target>();  // 로딩 중인 Target 보관

    class ImageLoadTarget implements Target
    {
        private ZZGMasterGroup mGroup;
        private ZZGMasterItem mItem;
        public ImageLoadTarget(ZZGMasterGroup group)
        {
            mGroup = group;
            mItem = null;
        }
        public ImageLoadTarget(ZZGMasterItem item)
        {
            mGroup = null;
            mItem = item;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
        {
            mTargetList.remove(this);

            if (mGroup != null)
            {
                mGroup.setThumb(bitmap);
                mGroup.mIsThumbFailed = false;
                S_Define.postMessage(mHandler, LM_NOTIFY_DATA_SET, mGroup);
            }
            else if (mItem != null)
            {
                mItem.mThumb = bitmap;
                mItem.mIsThumbFailed = false;
                S_Define.postMessage(mHandler, LM_NOTIFY_DATA_SET, mGroup);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable)
        {
            mTargetList.remove(this);

            if (mGroup != null)
            {
                mGroup.mIsThumbFailed = true;
                S_Define.postMessage(mHandler, LM_NOTIFY_DATA_SET, mGroup);
            }
            else if (mItem != null)
            {
                mItem.mIsThumbFailed = true;
                S_Define.postMessage(mHandler, LM_NOTIFY_DATA_SET, mGroup);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable)
        {

        }
    }

    private Handler mHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case LM_REPRESH:
                    refresh();
                    break;

                case LM_NOTIFY_DATA_SET:
                    if (mIsGroupOne == true)
                    {
                        ZZGMasterGroup grp = (ZZGMasterGroup) msg.obj;
                        if (grp != null)
                            setGroupHolder(mViewOne, grp);
                    }
                    notifyDataSetChanged();
                    break;
            }
            return false;
        }
    });

    public static class ZZGMasterItem
    {
        public long mSeq = 0;
        public String mUID;
        public String mNick;
        public String mReply;
        public String mDate;

        public String mType;
        public String mKind;
        public String mKey;
        public String mFileKey;
        public String mUpFileKey;
        public String mCreate;
        public String mDuration;
        public String mFileUrl;
        public String mThumbUrl;

        public Bitmap mThumb = null;
        public boolean mIsThumbFailed = false;
        public boolean mIsNew = true;
        public String mOrgFileName = "";

        public ZZGMasterItem(long seq, String uid, String nick, String date, String reply)
        {
            mSeq = seq;
            mReply = reply;
            mUID = uid;
            mNick = nick;
            mDate = date;
        }
    }

    public class ReplyItemHolder
    {
        private View mThumbLayout;
        private ImageView mThumbImage;
        private ImageButton mPlayButton;
        private TextView mReply;
        private TextView mUser;
        private TextView mDate;
        private ProgressBar mThumbLoad;
    }

    public static class ZZGMasterGroup
    {
        private String mKey = null;
        private String mFileKey = null;

        private String mKind = "";
        private String mType = "";
        private String mMediaUrl = "";
        private String mThumbUrl = "";
        private String mDuration = "";
        private String mCreate = "";
        private String mSubTitle = "";
        private String mUser = "";
        private String mNick = "";

        private Bitmap mThumb = null; // for thumbnail
        private String mUploadFileKey = "";
        private boolean mIsHide = false;
        private boolean mIsThumbFailed = false;

        private long mLastReplySeq = 0;
        private long mLastReplySeqMax = 0;
        private boolean mIsNew = true;
        private String mFileExt = "";
        private String mOrgFileName = "";
        private String mLinkUrl = "";
        private String mLinkThumb = "";
        private String mLinkSender = "";
        private String mLinkDomain = "";
        private String mLinkKey = "";
        private String mLinkUser = "";
        private String mLinkNick = "";
        private String mLinkDate = "";
        private String mLinkDuration = "";
        private boolean mLinkValid = true;
        private int mCheckExists = 0;
        private boolean mComplete = true;

        public String getLinkDomain()
        {
            return mLinkDomain;
        }

        public String getLinkKey()
        {
            return mLinkKey;
        }

        public String getLinkUser()
        {
            return mLinkUser;
        }

        private ArrayList<ZZGMasterItem> mList = new ArrayList<ZZGMasterItem>();

        public ZZGMasterGroup(String key, String fileKey)
        {
            mKey = key;
            mFileKey = fileKey;
        }

        public boolean isLink()
        {
            return ! S_MjUtil.isEmpty(mLinkUrl);
        }

        public boolean isShare()
        {
            return (isLink() == false) && (S_MjUtil.isEmpty(mLinkKey) == false);
        }

        public int checkExists()
        {
            return mCheckExists;
        }

        public void checkExists(int nValue)
        {
            mCheckExists = nValue;
        }

        public boolean setLinkValid(boolean isValid)
        {
            boolean bRet = false;
            if (mLinkValid != isValid)
            {
                bRet = true;
                mLinkValid = isValid;
            }

            return bRet;
        }

        public boolean isLinkValid()
        {
            return mLinkValid;
        }

        public void setSubTitle(String strTitle)
        {
            mSubTitle = strTitle;
        }

        public String getSubTitle()
        {
            return mSubTitle;
        }

        public String getLink()
        {
            String strRet = "";
            if (S_MjUtil.isEmpty(mLinkUrl))
            {
                if (S_MjUtil.isEmpty(mLinkKey) == false)
                {
                    String strScheme = "icuc_link://";
                    strRet = strScheme + MasterGroup.mSelectedGroupDomain + "/" + mLinkKey + "?" +
                            String.format("id=%s&nick=%s&date=%s", mUser, mNick, mCreate);

                    if ("video".equals(mType) || "audio".equals(mType))
                    {
                        strRet += "&dur=" + mDuration;
                    }
                }
            }
            else
            {
                strRet = mLinkUrl;
            }

            return strRet;
        }

        public long lastReplySeqMax()
        {
            return mLastReplySeqMax;
        }

        public void setLastReplySeqMax(long nSeq)
        {
            if (nSeq > mLastReplySeqMax)
            {
                mLastReplySeqMax = nSeq;
            }
        }

        public boolean isThumbFailed()
        {
            return mIsThumbFailed;
        }

        public String getKey()
        {
            return mKey;
        }

        public String getFileKey()
        {
            return mFileKey;
        }

        public String getUniqueID()
        {
            String strRet = "";

            strRet = mKey + "::" + mFileKey;

            return strRet;
        }

        public void setLastReplySeq(long nSeq)
        {
            mLastReplySeq = nSeq;
        }

        public long getLastReplySeq()
        {
            return mLastReplySeq;
        }

        public void setIsNew(boolean bNew)
        {
            mIsNew = bNew;
        }

        public boolean isNew()
        {
            return mIsNew;
        }

        public boolean isHide()
        {
            return mIsHide;
        }

        public void setHide(boolean bHide)
        {
            mIsHide = bHide;
        }

        public String getKind()
        {
            return mKind;
        }

        public void setThumb(Bitmap bitmap)
        {
            mThumb = bitmap;
        }

        public Bitmap getThumb()
        {
            return mThumb;
        }

        public void setUploadFileKey(String strKey)
        {
            mUploadFileKey = strKey;
        }

        public String getUploadFileKey()
        {
            String strRet = "";

            if (S_MjUtil.isEmpty(mUploadFileKey) == false)
            {
                strRet = mUploadFileKey;
            }

            return strRet;
        }

        public void setOrgFileName(String strFileName)
        {
            mOrgFileName = strFileName;
        }

        public void setLinkKey(String strLinkKey)
        {
            mLinkKey = strLinkKey;
        }

        public void setLink(String strURL, String strValid, String strThumb, String strSender)
        {
            if (S_MjUtil.isEmpty(strURL))
            {
                mLinkValid = false;
                mLinkThumb = "";
                mLinkSender = "";
                mLinkUrl = "";
            }
            else
            {
                mLinkValid = "Y".equalsIgnoreCase(strValid);
                mLinkThumb = strThumb;
                mLinkSender = strSender;
                mLinkUrl = strURL;

                mThumbUrl = mLinkThumb; // 링크의 Thumb를 그대로 사용하도록 함
                parseLink(mLinkUrl);
            }
        }

        public void setComplete(boolean complete)
        {
            mComplete = complete;
        }

        public boolean isComplete()
        {
            return (mComplete && ! S_MjUtil.isEmpty(mMediaUrl));
        }

        private void parseLink(String strLinkURL)
        {
            String strURL = S_MjUtil.rightOf(strLinkURL, "://");
            String strLink = S_MjUtil.leftOf(strURL, "?");
            String strQuery = S_MjUtil.rightOf(strURL, "?");

            String strSep = "/";
            String[] strLinkList = S_MjUtil.getListFromText(strLink, strSep);
            strSep = "&";
            String[] strQueryList = S_MjUtil.getListFromText(strQuery, strSep);

            if (strLinkList.length >= 2 && strQueryList.length >= 3)
            {
                mLinkDomain = strLinkList[0];
                mLinkKey = strLinkList[1];

                mLinkUser = S_MjUtil.getValueOfKey(strQueryList, "id");
                mLinkNick = S_MjUtil.getValueOfKey(strQueryList, "nick");
                mLinkDate = S_MjUtil.getValueOfKey(strQueryList, "date");
                mLinkDuration = S_MjUtil.getValueOfKey(strQueryList, "dur");

                mUser = mLinkUser;
                mNick = mLinkNick;
                mCreate = mLinkDate;
                mDuration = mLinkDuration;
            }
            else
            {
                mLinkDomain = "";
                mLinkKey = "";
                mLinkUser = "";
                mLinkNick = "";
                mLinkDate = "";
                mLinkDuration = "";
            }
        }

        public String getOrgFileName()
        {
            return mOrgFileName;
        }

        public String availableThumb()
        {
            String strResultURL = null;

            if ("video".equalsIgnoreCase(mType) || "image".equalsIgnoreCase(mType))
            {
                // Thumbnail 이 사용가능하면 그냥
                if (! S_MjUtil.isEmpty(mThumbUrl))
                {
                    strResultURL = mThumbUrl;
                }
                else
                {
                    // Image인 경우, 원본을 Thumbnail로 사용함
                    if ("image".equalsIgnoreCase(mType) && ! S_MjUtil.isEmpty(mMediaUrl))
                        strResultURL = mMediaUrl;
                }
            }

            return strResultURL;
        }

        public void setKind(String strValue)
        {
            mKind = strValue;
        }

        public String getType()
        {
            return mType;
        }

        public void setType(String strValue)
        {
            mType = strValue;
        }

        public String getMediaUrl()
        {
            return mMediaUrl;
        }

        public void setMediaUrl(String strValue)
        {
            mMediaUrl = strValue;

            mFileExt = briberix.ebs.mjutil.FileUtils.getExtension(mMediaUrl);

            if (S_MjUtil.isEmpty(mFileExt))
                mFileExt = "";
        }

        public String getThumbUrl()
        {
            return mThumbUrl;
        }

        public void setThumbUrl(String strValue)
        {
            mThumbUrl = strValue;
        }

        public String getDuration()
        {
            return mDuration;
        }

        public void setDuration(String strValue)
        {
            mDuration = strValue;
        }

        public String getFileExt()
        {
            return mFileExt;
        }

        public String getCreate()
        {
            return mCreate;
        }

        public void setCreate(String strValue)
        {
            mCreate = strValue;
        }

        public void setUser(String strValue)
        {
            mUser = strValue;
        }

        public String getUser()
        {
            return mUser;
        }

        public void setNick(String strValue)
        {
            mNick = strValue;
        }

        public String getNick()
        {
            return mNick;
        }

        public ArrayList<ZZGMasterItem> getList()
        {
            return mList;
        }

        public void clearLinkReply()
        {
            for (int i = mList.size() - 1; i >= 0; i--)
            {
                if (mList.get(i).mSeq < 0)
                    mList.remove(i);
            }
        }

        public void clearReply()
        {
            for (int i = mList.size() - 1; i >= 0; i--)
            {
                if (mList.get(i).mSeq >= 0)
                    mList.remove(i);
            }
        }

        @Override
        public boolean equals(Object obj)
        {
            boolean bRet = false;
            if (obj instanceof ZZGMasterGroup)
            {
                bRet = equalKey(((ZZGMasterGroup)obj).mKey, ((ZZGMasterGroup)obj).mFileKey);
            }

            return bRet;
        }

        public boolean equalKey(String strKey, String strFileKey)
        {
            boolean bRet = false;

            bRet = mKey.equals(strKey) && mFileKey.equals(strFileKey);

            return bRet;
        }

        public int getCount()
        {
            return mList.size();
        }

        public void clearChild()
        {
            mList.clear();
        }

        public ZZGMasterItem getItem(Long nSeq, String strUser, String strNick, String strDate, String strReply)
        {
            ZZGMasterItem outItem = null;

            int nPosition = -1;

            for (ZZGMasterItem item : mList)
            {
                if (item.mSeq == nSeq)
                {
                    item.mUID = strUser;
                    item.mNick = strNick;
                    item.mDate = strDate;
                    item.mReply = strReply;

                    outItem = item;
                    break;
                }
            }

            if (outItem == null)
            {
                ZZGMasterItem per = new ZZGMasterItem(nSeq, strUser, strNick, strDate, strReply);

                for (int i = 0; i < mList.size(); i++)
                {
                    ZZGMasterItem item = mList.get(i);

                    if (item.mDate.compareTo(per.mDate) > 0)
                    {
                        nPosition = i;
                        break;
                    }
                }

                if (nPosition >= 0)
                    mList.add(nPosition, per);
                else
                    mList.add(per);

                outItem = per;
            }

            return outItem;
        }

        public boolean existsReply(Long nSeq)
        {
            boolean bRet = false;

            for (ZZGMasterItem item : mList)
            {
                if (item.mSeq == nSeq)
                {
                    bRet = true;
                    break;
                }
            }

            return bRet;
        }
    }

    public class GroupItemHolder
    {
        private boolean mIsAssigned = false;

        private ImageView mThumbImage;
        private TextView mText;
        private ProgressBar mThumbLoad;

        private TextView mSubtitle;

        private TextView mUser;
        private TextView mTag;
        private TextView mCreate;
        private TextView mDuration;

        private ImageButton mPlayButton;
        private ImageButton mExecuteButton;
    }

    public ZZGMasterAdapter(Context ctx, String strFolderKey, ArrayList<ZZGMasterGroup> groupList, View viewOne, ExpandableListView listView, GridView gridView)
    {
        mFolderKey = strFolderKey;
        mContext = ctx;
        mGroupList = groupList;
        mViewOne = viewOne;

        mGridView = gridView;
        mListView = listView;

        mListAdapter = new ZZGMasterListAdapter();
        mGridAdapter = new ZZGMasterGridAdapter();

        mListView.setAdapter(mListAdapter);
        mGridView.setAdapter(mGridAdapter);
    }

    public boolean isGroupHide()
    {
        return mIsGroupHide;
    }

    public boolean isGroupOne()
    {
        return mIsGroupOne;
    }

    public void setViewMode(String strMode)
    {
        mMode = strMode;

        if (!VIEW_MODE_GRID_SMALL.equals(mMode))
            mMode = VIEW_MODE_GRID_NORMAL;

        if (VIEW_MODE_GRID_NORMAL.equals(mMode))
            mGridView.setColumnWidth(S_Define.dp2pixel(160));
        else if (VIEW_MODE_GRID_SMALL.equals(mMode))
            mGridView.setColumnWidth(S_Define.dp2pixel(100));

        if (mIsGroupOne == true)
        {
            mListView.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
        }
        else
        {
            mListView.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
        }
    }

    public String getViewMode()
    {
        return mMode;
    }

    public void setGroupOption(boolean hide, boolean groupOne)
    {
        mIsGroupHide = hide;
        mIsGroupOne = groupOne;

        if (mIsGroupOne == true)
        {
            mListView.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
        }
        else
        {
            mListView.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
        }
    }

    public void setOwner(String strKey)
    {
        mOwner = strKey;
    }

    public String getOwner(String strKey)
    {
        return mOwner;
    }

    public ZZGMasterListAdapter getListAdapter()
    {
        return mListAdapter;
    }

    public ZZGMasterGridAdapter getGridAdapter()
    {
        return mGridAdapter;
    }

    public void setSortType(String strSortType)
    {
        mSortType = strSortType;
    }

    public String getSortType()
    {
        return mSortType;
    }

    public void sortTime(boolean bAsc)
    {
        if (bAsc)
            mSortType = SORT_TIME_ASCENDING;
        else
            mSortType = SORT_TIME_DESCENDING;

        List<ZZGMasterGroup> sortedList = new ArrayList<ZZGMasterGroup>();
        boolean isInserted = false;

        for (ZZGMasterGroup group : mGroupList)
        {
            isInserted  = false;
            for(int i=0; i<sortedList.size(); i++)
            {
                ZZGMasterGroup newGroup = sortedList.get(i);

                if (bAsc == true)
                {
                    if (newGroup.mCreate.compareTo(group.mCreate) > 0)
                    {
                        sortedList.add(i, group);
                        isInserted = true;
                        break;
                    }
                }
                else
                {
                    if (newGroup.mCreate.compareTo(group.mCreate) < 0)
                    {
                        sortedList.add(i, group);
                        isInserted = true;
                        break;
                    }
                }
            }

            if (isInserted != true)
            {
                sortedList.add(group);
            }
        }

        // clear and reset
        mGroupList.clear();
        for(int i=0; i<sortedList.size(); i++)
        {
            mGroupList.add(sortedList.get(i));
        }

        refresh();
    }

    public void sortName(boolean bAsc)
    {
        if (bAsc)
            mSortType = SORT_NAME_ASCENDING;
        else
            mSortType = SORT_NAME_DESCENDING;

        List<ZZGMasterGroup> sortedList = new ArrayList<ZZGMasterGroup>();
        boolean isInserted = false;

        for (ZZGMasterGroup group : mGroupList)
        {
            isInserted  = false;
            for(int i=0; i<sortedList.size(); i++)
            {
                ZZGMasterGroup newGroup = sortedList.get(i);

                if (bAsc == true)
                {
                    if (newGroup.mSubTitle.compareTo(group.mSubTitle) > 0)
                    {
                        sortedList.add(i, group);
                        isInserted = true;
                        break;
                    }
                }
                else
                {
                    if (newGroup.mSubTitle.compareTo(group.mSubTitle) < 0)
                    {
                        sortedList.add(i, group);
                        isInserted = true;
                        break;
                    }
                }
            }

            if (isInserted != true)
            {
                sortedList.add(group);
            }
        }

        // clear and reset
        mGroupList.clear();
        for(int i=0; i<sortedList.size(); i++)
        {
            mGroupList.add(sortedList.get(i));
        }

        refresh();
    }

    public void sort()
    {
        if (mSortType.equals(SORT_TIME_ASCENDING) == true)
            sortTime(true);
        else if (mSortType.equals(SORT_TIME_DESCENDING) == true)
            sortTime(false);
        else if (mSortType.equals(SORT_NAME_ASCENDING) == true)
            sortName(true);
        else if (mSortType.equals(SORT_NAME_DESCENDING) == true)
            sortName(false);
    }

    public void refresh()
    {
        notifyDataSetChanged();

        if (mNotifyThread == null)
        {
            mNotifyThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    Hashtable<String, Integer> notifyTable = new Hashtable<String, Integer>();
                    Cursor cursor = ZZGReadManager.gReadMan.getChatBlockNotifyCount(MasterGroup.mSelectedGroupDomain, MasterGroup.mSelectedGroupKey, mFolderKey);
                    try
                    {
                        if (cursor.moveToFirst())
                        {
                            do
                            {
                                String strChatBlockKey = cursor.getString(0);
                                int nCount = cursor.getInt(1);

                                notifyTable.put(strChatBlockKey, nCount);
                            } while (cursor.moveToNext());
                        }
                    }
                    finally
                    {
                        cursor.close();
                    }
                    mNotifyCount = notifyTable;

                    S_Define.postMessage(mHandler, LM_NOTIFY_DATA_SET, null);
                    mNotifyThread = null;
                }
            });
            mNotifyThread.start();
        }
    }

    public void notifyDataSetChanged()
    {
        if (mListView.getVisibility() == View.VISIBLE)
            mListAdapter.notifyDataSetChanged();

        if (mGridView.getVisibility() == View.VISIBLE)
            mGridAdapter.notifyDataSetChanged();
    }

    public interface OnItemClick
    {
        void onClick(Object obj);
    }

    private OnItemClick mOnChildLongClick;

    private OnItemClick mOnGroupClick = null;
    private OnItemClick mOnGroupLongClick = null;
    private OnItemClick mOnExecuteClick = null;

    private int notifyCount(String strFileKey)
    {
        int nRet = 0;

        Integer objChatBlockCount = mNotifyCount.get(strFileKey);
        if (objChatBlockCount != null)
        {
            nRet = objChatBlockCount.intValue();
        }

        return nRet;
    }

    public int getGroupCount()
    {
        return mGroupList.size();
    }

    public int getChildrenCount(int iGroupIndex)
    {
        ZZGMasterGroup grp = mGroupList.get(iGroupIndex);
        return (grp != null) ? grp.getCount() : 0;
    }

    public void setGroupHolder(View convertView, ZZGMasterGroup grp)
    {
        GroupItemHolder holder;

        if (mIsGroupOne)
            holder = mHolderOne;
        else
            holder = new GroupItemHolder();

        if (holder.mIsAssigned == false)
        {
            holder.mThumbImage = (ImageView) convertView.findViewById(R.id.image_thumb);
            holder.mText = (TextView) convertView.findViewById(R.id.text_noimage);
            holder.mThumbLoad = (ProgressBar) convertView.findViewById(R.id.thumb_load_progress);
            holder.mExecuteButton = (ImageButton) convertView.findViewById(R.id.button_execute);
            holder.mPlayButton = (ImageButton) convertView.findViewById(R.id.button_play);
            holder.mSubtitle = (TextView) convertView.findViewById(R.id.text_sub_title);
            holder.mUser = (TextView) convertView.findViewById(R.id.text_user);
            holder.mTag = (TextView) convertView.findViewById(R.id.text_tag);
            holder.mCreate = (TextView) convertView.findViewById(R.id.text_create);
            holder.mDuration = (TextView) convertView.findViewById(R.id.text_duration);
            holder.mIsAssigned = true;
        }

        holder.mCreate.setText(grp.mCreate);

        // 새 글 표시
        TextView txtNew = (TextView) convertView.findViewById(R.id.text_upload_new);

        // 펼치지 않았을 때, 하위에 새글의 개수 표시
        TextView txtChild = (TextView) convertView.findViewById(R.id.text_child_notify_count);

        // 채팅 개수 표시
        TextView txtChat = (TextView) convertView.findViewById(R.id.text_chat_count);

        // 링크 표시
        if (grp.isLink())
        {
            convertView.findViewById(R.id.image_link).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.image_share).setVisibility(View.GONE);

            if (grp.isLinkValid())
                ((ImageView) convertView.findViewById(R.id.image_link)).setImageResource(R.drawable.ic_link_white_96);
            else
                ((ImageView) convertView.findViewById(R.id.image_link)).setImageResource(R.drawable.ic_unlink_red_96);
        }
        else if (grp.isShare())
        {
            convertView.findViewById(R.id.image_link).setVisibility(View.GONE);
            convertView.findViewById(R.id.image_share).setVisibility(View.VISIBLE);
        }
        else
        {
            convertView.findViewById(R.id.image_link).setVisibility(View.GONE);
            convertView.findViewById(R.id.image_share).setVisibility(View.GONE);
        }

        // 새 파일 표시
        if (grp.isNew())
        {
            txtNew.setVisibility(View.VISIBLE);
        }
        else
        {
            txtNew.setVisibility(View.GONE);
        }

        // 펼치지 않았을 때, 하위에 새글의 개수 표시
        int nCount = notifyCount(grp.getFileKey());
        if (nCount == 0)
        {
            txtChild.setVisibility(View.GONE);
        }
        else if (nCount > 99)
        {
            txtChild.setVisibility(View.VISIBLE);
            txtChild.setText("99+");
        }
        else
        {
            txtChild.setVisibility(View.VISIBLE);
            txtChild.setText(S_MjUtil.int2str(nCount));
        }

        // 채팅 개수 표시
        if (grp.mList.size() > 99)
        {
            txtChat.setText("99+");
        }
        else
        {
            txtChat.setText(S_MjUtil.int2str(grp.mList.size()));
        }

        convertView.findViewById(R.id.layout_subtitle);

        if ("text".equals(grp.mType))
            holder.mText.setAutoLinkMask(Linkify.ALL);
        else
            holder.mText.setAutoLinkMask(0);

        if ("video".equals(grp.mType) || "audio".equals(grp.mType))
        {
            holder.mDuration.setVisibility(View.VISIBLE);
            holder.mDuration.setText(grp.mDuration);
            holder.mPlayButton.setVisibility(View.VISIBLE);

            if ("video".equals(grp.mType))
                holder.mPlayButton.setImageResource(R.drawable.ic_play_white_120);
            else if ("audio".equals(grp.mType))
                holder.mPlayButton.setImageResource(R.drawable.ic_audio_play_white_120);
        }
        else
        {
            holder.mDuration.setVisibility(View.GONE);
            holder.mPlayButton.setVisibility(View.GONE);
        }

        if (S_MjUtil.isEmpty(grp.mSubTitle))
            holder.mSubtitle.setText(R.string.default_no_title);
        else
            holder.mSubtitle.setText(grp.mSubTitle);

        holder.mUser.setText(grp.mNick);
        holder.mTag.setVisibility(View.GONE);

        holder.mThumbLoad.setVisibility(View.GONE);
        holder.mThumbImage.setVisibility(View.VISIBLE);

        View layoutFile = convertView.findViewById(R.id.layout_file);
        ImageView imgFile = (ImageView) convertView.findViewById(R.id.image_file);
        TextView txtFile = (TextView) convertView.findViewById(R.id.text_file);

        if ("video".equalsIgnoreCase(grp.mType) || "image".equalsIgnoreCase(grp.mType))
        {
            holder.mText.setVisibility(View.GONE);
            layoutFile.setVisibility(View.GONE);

            if (grp.mThumb != null)
            {
                holder.mThumbImage.setImageBitmap(grp.mThumb);
            }
            else
            {
                if (grp.mIsThumbFailed)
                {
                    holder.mThumbImage.setImageBitmap(null);
                }
                else
                {
                    holder.mThumbImage.setImageBitmap(null);
                    String strThumbURL = grp.availableThumb();

                    if (S_MjUtil.isEmpty(strThumbURL) == false)
                    {
                        ImageLoadTarget loadTarget = new ImageLoadTarget(grp);
                        mTargetList.add(loadTarget);

                        strThumbURL = S_Define.encodeUrl(strThumbURL);
                        Picasso.with(mContext).load(strThumbURL).centerCrop().transform(new MediaUtils.BitmapTransform(512, 512)).resize(512, 512).into(loadTarget);
                    }
                }
            }
        }
        else if ("audio".equalsIgnoreCase(grp.mType))
        {
            holder.mText.setVisibility(View.GONE);
            layoutFile.setVisibility(View.GONE);

            holder.mThumbImage.setImageResource(R.drawable.image_microphone_640);
        }
        else if ("file".equalsIgnoreCase(grp.mType))
        {
            holder.mText.setVisibility(View.GONE);
            layoutFile.setVisibility(View.VISIBLE);
            holder.mThumbImage.setImageBitmap(null);
            holder.mThumbImage.setVisibility(View.GONE);

            String strFileExt = grp.getFileExt().toLowerCase();
            int nFileImageID = S_Define.getFileIconResId(strFileExt);
            imgFile.setImageResource(nFileImageID);

            // 기본 아이콘이면 확장자를 글자로 표시
            if (nFileImageID == R.drawable.ic_app_file)
                txtFile.setText(strFileExt);
            else
                txtFile.setText("");
        }
        else
        {
            holder.mText.setVisibility(View.VISIBLE);
            layoutFile.setVisibility(View.GONE);
            holder.mThumbImage.setImageBitmap(null);

            if (S_MjUtil.isEmpty(grp.mSubTitle))
                holder.mText.setText(S_MjUtil.rightOfR(grp.mMediaUrl, "/"));
            else
                holder.mText.setText(grp.mSubTitle);
        }

        if (mIsGroupOne)
        {
            holder.mPlayButton.setTag(grp);
            holder.mPlayButton.setOnClickListener(mOnExecClicked);
            holder.mExecuteButton.setVisibility(View.GONE);
        }
        else
        {
            if ("video".equals(grp.mType))
                holder.mExecuteButton.setImageResource(R.drawable.ic_play_white_48);
            else if ("image".equals(grp.mType))
                holder.mExecuteButton.setImageResource(R.drawable.ic_picture_white_48);
            else if ("audio".equals(grp.mType))
                holder.mExecuteButton.setImageResource(R.drawable.ic_audio_play_white_48);
            else if ("file".equals(grp.mType))
                holder.mExecuteButton.setImageResource(R.drawable.ic_download_white_48);
            else if ("text".equals(grp.mType))
                holder.mExecuteButton.setImageResource(R.drawable.ic_text_white_48);

            holder.mExecuteButton.setVisibility(View.VISIBLE);
            holder.mExecuteButton.setTag(grp);
            holder.mExecuteButton.setOnClickListener(mOnExecClicked);

            holder.mPlayButton.setTag(grp);
            holder.mPlayButton.setOnClickListener(mOnExecClicked);
        }

        View.OnClickListener olcClick = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ZZGMasterGroup group = (ZZGMasterGroup) view.getTag();
                if (group != null && mOnGroupClick != null)
                    mOnGroupClick.onClick(group);
            }
        };

        View.OnLongClickListener olcLongClick = new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                ZZGMasterGroup group = (ZZGMasterGroup) view.getTag();
                if (group != null && mOnGroupLongClick != null)
                    mOnGroupLongClick.onClick(group);

                return true;
            }
        };

        convertView.setTag(grp);
        convertView.setOnClickListener(olcClick);
        convertView.setOnLongClickListener(olcLongClick);

        View subtitle = convertView.findViewById(R.id.layout_subtitle);
        subtitle.setTag(grp);
        subtitle.setOnClickListener(olcClick);
        subtitle.setOnLongClickListener(olcLongClick);

        holder.mText.setTag(grp);
        holder.mText.setOnClickListener(olcClick);
        holder.mText.setOnLongClickListener(olcLongClick);
    }

    public class ZZGMasterListAdapter extends BaseExpandableListAdapter
    {
        @Override
        public int getGroupCount()
        {
            return mGroupList.size();
        }

        @Override
        public int getChildrenCount(int i)
        {
            ZZGMasterGroup groupItem = mGroupList.get(i);
            return groupItem.getCount();
        }

        @Override
        public Object getGroup(int i)
        {
            return mGroupList.get(i);
        }

        @Override
        public Object getChild(int i, int i1)
        {
            return (i < mGroupList.size() && i1 < mGroupList.get(i).mList.size()) ? mGroupList.get(i).mList.get(i1) : null;
        }

        @Override
        public long getGroupId(int i)
        {
            return i;
        }

        @Override
        public long getChildId(int i, int i1)
        {
            return i1;
        }

        @Override
        public boolean hasStableIds()
        {
            return false;
        }

        @Override
        public View getGroupView(int iGroupPosition, boolean b, View view, ViewGroup viewGroup)
        {
            View convertView = null;

            ZZGMasterGroup groupItem = (ZZGMasterGroup) getGroup(iGroupPosition);
            if (groupItem != null)
            {
                LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (isGroupHide() == true)
                {
                    convertView = infalInflater.inflate(R.layout.expand_zzg_master_null, null);
                }
                else
                {
                    convertView = infalInflater.inflate(R.layout.expand_zzg_master_group, null);

                    if (mIsGroupOne)
                        convertView.setBackgroundResource(R.color.SpeechBackColor3);
                    else if (DomainList.gMyID.equalsIgnoreCase(groupItem.getUser()))
                        convertView.setBackgroundResource(R.color.SpeechBackColor2);
                    else
                        convertView.setBackgroundResource(R.color.SpeechBackColor1);

                    GroupItemHolder holder = new GroupItemHolder();

                    setGroupHolder(convertView, groupItem);
                }
            }

            return convertView;
        }

        @Override
        public View getChildView(int iGroupPosition, int iChildPosition, boolean b, View view, ViewGroup viewGroup)
        {
            ZZGMasterItem item = (ZZGMasterItem) getChild(iGroupPosition, iChildPosition);
            LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View convertView = null;

            ZZGMasterGroup grp = mGroupList.get(iGroupPosition);
            if (mIsGroupOne == false && (iChildPosition < (grp.getCount() - 3)))
            {
                convertView = infalInflater.inflate(R.layout.expand_zzg_master_null, null);
            }
            else
            {
                if (DomainList.gMyID.equals(item.mUID))
                {
                    convertView = infalInflater.inflate(R.layout.expand_zzg_master_item_me, null);
                }
                else
                {
                    convertView = infalInflater.inflate(R.layout.expand_zzg_master_item_other, null);
                }

                if (mIsGroupOne)
                    convertView.setBackgroundResource(R.color.SpeechBackColor3);
                else if (DomainList.gMyID.equalsIgnoreCase(grp.getUser()))
                    convertView.setBackgroundResource(R.color.SpeechBackColor2);
                else
                    convertView.setBackgroundResource(R.color.SpeechBackColor1);

                ReplyItemHolder holder = new ReplyItemHolder();
                holder.mThumbLayout = convertView.findViewById(R.id.reply_thumbnail);
                holder.mThumbImage = (ImageView)convertView.findViewById(R.id.reply_thumb_image);
                holder.mThumbLoad = (ProgressBar)convertView.findViewById(R.id.reply_thumb_progress);
                holder.mPlayButton = (ImageButton)convertView.findViewById(R.id.reply_play_button);
                holder.mReply = (TextView)convertView.findViewById(R.id.text_reply);
                holder.mUser = (TextView)convertView.findViewById(R.id.text_user);
                holder.mDate = (TextView)convertView.findViewById(R.id.text_reply_date);

                TextView txtNew = (TextView) convertView.findViewById(R.id.text_reply_new);

                // 새 파일 표시
                if (item.mIsNew == true && grp.isLink() == false)
                {
                    txtNew.setVisibility(View.VISIBLE);
                }
                else
                {
                    txtNew.setVisibility(View.GONE);
                }

                if (grp.isLink() && item.mSeq < 0)
                    convertView.findViewById(R.id.image_link_reply).setVisibility(View.VISIBLE);
                else
                    convertView.findViewById(R.id.image_link_reply).setVisibility(View.GONE);

                holder.mReply.setText(item.mReply);
                holder.mUser.setText(item.mNick);
                holder.mDate.setText(item.mDate);

                holder.mThumbLoad.setVisibility(View.GONE);
                holder.mPlayButton.setVisibility(View.VISIBLE);

                if ("video".equalsIgnoreCase(item.mType) || "image".equals(item.mType))
                {
                    holder.mThumbLayout.setVisibility(View.VISIBLE);

                    if ("video".equalsIgnoreCase(item.mType))
                        holder.mPlayButton.setImageResource(R.drawable.ic_play_white_120);
                    else
                        holder.mPlayButton.setImageBitmap(null);

                    if (item.mThumb != null)
                    {
                        holder.mThumbImage.setImageBitmap(item.mThumb);
                    }
                    else
                    {
                        if (item.mIsThumbFailed == true)
                        {
                            holder.mThumbImage.setImageBitmap(null);
                        }
                        else
                        {
                            holder.mThumbImage.setImageBitmap(null);
                            String strThumbURL = item.mThumbUrl;
                            if (S_MjUtil.isEmpty(strThumbURL) == false)
                            {
                                ImageLoadTarget loadTarget = new ImageLoadTarget(item);
                                mTargetList.add(loadTarget);

                                strThumbURL = S_Define.encodeUrl(strThumbURL);
                                Picasso.with(mContext).load(strThumbURL).centerCrop().transform(new MediaUtils.BitmapTransform(240, 240)).resize(240, 240).into(loadTarget);
                            }
                            else
                            {
                                item.mIsThumbFailed = true;
                                holder.mThumbImage.setImageBitmap(null);
                            }
                        }
                    }
                }
                else
                {
                    if ("audio".equalsIgnoreCase(item.mType))
                    {
                        holder.mThumbLayout.setVisibility(View.VISIBLE);
                        holder.mPlayButton.setImageResource(R.drawable.ic_audio_play_white_120);
                        holder.mThumbImage.setImageResource(R.drawable.image_headphones_480);
                    }
                    else if ("file".equalsIgnoreCase(item.mType))
                    {
                        holder.mThumbLayout.setVisibility(View.VISIBLE);
                        String strExtension = briberix.ebs.mjutil.FileUtils.getExtension(item.mFileUrl);
                        if(S_MjUtil.isEmpty(strExtension))
                        {
                            strExtension = "";
                        }
                        else
                        {
                            strExtension = strExtension.toLowerCase();
                        }

                        int nResID = S_Define.getFileIconResId(strExtension);

                        holder.mPlayButton.setImageResource(nResID);
                        holder.mThumbImage.setImageResource(R.drawable.image_binary_480);
                    }
                    else
                    {
                        holder.mThumbLayout.setVisibility(View.GONE);
                    }
                }

                // Long Click 처리
                View.OnLongClickListener olcLongClick = new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View view)
                    {
                        Object obj = view.getTag();
                        if (obj instanceof ZZGMasterItem && mOnChildLongClick != null)
                        {
                            mOnChildLongClick.onClick((ZZGMasterItem)obj);
                        }

                        return true;
                    }
                };

                holder.mPlayButton.setTag(item);
                holder.mPlayButton.setOnClickListener(mOnExecClicked);
                holder.mPlayButton.setOnLongClickListener(olcLongClick);

                holder.mThumbImage.setTag(item);
                holder.mThumbImage.setOnLongClickListener(olcLongClick);
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int iGroupPosition, int iChildPosition)
        {
            return false;
        }
    }

    public class ZZGMasterGridAdapter extends BaseAdapter
    {
        private int mColumnCount = 2;

        private void setColumnCount(int value)
        {
            if (mColumnCount != value)
            {
                mColumnCount = value;
                notifyDataSetChanged();
            }
        }

        private int getColumnCount()
        {
            return mColumnCount;
        }

        @Override
        public int getCount()
        {
            return mGroupList.size();
        }

        @Override
        public Object getItem(int i)
        {
            return mGroupList.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            View convertView = null;
            ZZGMasterGroup grp = mGroupList.get(i);

            if (grp == null)
            {
                convertView = null;
            }
            else
            {
                LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.grid_zzg_master_item, null);

                int colWidth = mGridView.getColumnWidth();
                int colHeight = colWidth * 3 / 4;

                convertView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colHeight));

                ImageView imgThumb = (ImageView) convertView.findViewById(R.id.image_thumb);
                ProgressBar pbProgress = (ProgressBar) convertView.findViewById(R.id.thumb_load_progress);
                ImageButton ibPlay = (ImageButton) convertView.findViewById(R.id.button_play);

                TextView txtSubtitle = (TextView) convertView.findViewById(R.id.text_sub_title);

                // 새 글 표시
                TextView txtNew = (TextView) convertView.findViewById(R.id.text_upload_new);

                // 펼치지 않았을 때, 하위에 새글의 개수 표시
                TextView txtChild = (TextView) convertView.findViewById(R.id.text_child_notify_count);

                // 채팅 개수 표시
                TextView txtChat = (TextView) convertView.findViewById(R.id.text_chat_count);

                // 링크 표시
                if (grp.isLink())
                {
                    convertView.findViewById(R.id.image_link).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.image_share).setVisibility(View.GONE);

                    if (grp.isLinkValid())
                        ((ImageView) convertView.findViewById(R.id.image_link)).setImageResource(R.drawable.ic_link_white_96);
                    else
                        ((ImageView) convertView.findViewById(R.id.image_link)).setImageResource(R.drawable.ic_unlink_red_96);
                }
                else if (grp.isShare())
                {
                    convertView.findViewById(R.id.image_link).setVisibility(View.GONE);
                    convertView.findViewById(R.id.image_share).setVisibility(View.VISIBLE);
                }
                else
                {
                    convertView.findViewById(R.id.image_link).setVisibility(View.GONE);
                    convertView.findViewById(R.id.image_share).setVisibility(View.GONE);
                }

                // 새 파일 표시
                if (grp.isNew())
                {
                    txtNew.setVisibility(View.VISIBLE);
                }
                else
                {
                    txtNew.setVisibility(View.GONE);
                }

                // 펼치지 않았을 때, 하위에 새글의 개수 표시
                int nCount = notifyCount(grp.getFileKey());
                if (nCount == 0)
                {
                    txtChild.setVisibility(View.GONE);
                }
                else if (nCount > 99)
                {
                    txtChild.setVisibility(View.VISIBLE);
                    txtChild.setText("99+");
                }
                else
                {
                    txtChild.setVisibility(View.VISIBLE);
                    txtChild.setText(S_MjUtil.int2str(nCount));
                }

                // 채팅 개수 표시
                int nChatCnt = grp.mList.size();
                if (nChatCnt > 99)
                {
                    txtChat.setText("99+");
                }
                else
                {
                    txtChat.setText(S_MjUtil.int2str(nChatCnt));
                }

                if ("video".equals(grp.mType) || "audio".equals(grp.mType) || "image".equals(grp.mType))
                {
                    if ("image".equals(grp.mType))
                    {
                        ibPlay.setVisibility(View.GONE);
                    }
                    else
                    {
                        ibPlay.setVisibility(View.VISIBLE);
                    }

                    if ("video".equals(grp.mType))
                        ibPlay.setImageResource(R.drawable.ic_play_white_120);
                    else if ("audio".equals(grp.mType))
                        ibPlay.setImageResource(R.drawable.ic_audio_play_white_120);
                }
                else
                {
                    ibPlay.setVisibility(View.GONE);
                }

                if (S_MjUtil.isEmpty(grp.mSubTitle))
                    txtSubtitle.setText(R.string.default_no_title);
                else
                    txtSubtitle.setText(grp.mSubTitle);

                pbProgress.setVisibility(View.GONE);
                imgThumb.setVisibility(View.VISIBLE);

                final ImageView imgFile = (ImageView) convertView.findViewById(R.id.image_file);
                if ("video".equalsIgnoreCase(grp.mType) || "image".equalsIgnoreCase(grp.mType))
                {
                    imgFile.setVisibility(View.GONE);

                    if (grp.mThumb != null)
                    {
                        imgThumb.setImageBitmap(grp.mThumb);
                    }
                    else
                    {
                        if (grp.mIsThumbFailed)
                        {
                            imgThumb.setImageBitmap(null);
                        }
                        else
                        {
                            imgThumb.setImageBitmap(null);
                            String strThumbURL = grp.availableThumb();

                            if (S_MjUtil.isEmpty(strThumbURL) == false)
                            {
                                ImageLoadTarget loadTarget = new ImageLoadTarget(grp);
                                mTargetList.add(loadTarget);

                                strThumbURL = S_Define.encodeUrl(strThumbURL);
                                Picasso.with(mContext).load(strThumbURL).centerCrop().transform(new MediaUtils.BitmapTransform(512, 512)).resize(512, 512).into(loadTarget);
                            }
                        }
                    }
                }
                else if ("audio".equalsIgnoreCase(grp.mType))
                {
                    imgFile.setVisibility(View.GONE);

                    imgThumb.setImageResource(R.drawable.image_microphone_640);
                }
                else if ("file".equalsIgnoreCase(grp.mType))
                {
                    imgFile.setVisibility(View.VISIBLE);
                    imgThumb.setImageBitmap(null);
                    imgThumb.setVisibility(View.GONE);

                    String strFileExt = grp.getFileExt().toLowerCase();

                    int nFileImageID = S_Define.getFileIconResId(strFileExt);
                    imgFile.setImageResource(nFileImageID);
                }
                else
                {
                    imgFile.setVisibility(View.GONE);
                }

                ibPlay.setTag(grp);
                ibPlay.setOnClickListener(mOnExecClicked);

                View.OnClickListener olcClick = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        ZZGMasterGroup group = (ZZGMasterGroup) view.getTag();
                        if (group != null && mOnGroupClick != null)
                            mOnGroupClick.onClick(group);
                    }
                };

                View.OnLongClickListener olcLongClick = new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View view)
                    {
                        ZZGMasterGroup group = (ZZGMasterGroup) view.getTag();
                        if (group != null && mOnGroupLongClick != null)
                            mOnGroupLongClick.onClick(group);

                        return true;
                    }
                };

                convertView.setTag(grp);

                convertView.setOnClickListener(olcClick);
                convertView.setOnLongClickListener(olcLongClick);

                View subtitle = convertView.findViewById(R.id.layout_subtitle);
                subtitle.setTag(grp);
                subtitle.setOnClickListener(olcClick);
                subtitle.setOnLongClickListener(olcLongClick);
            }

            return convertView;
        }
    }

    public void setOnGroupClick(OnItemClick onClick)
    {
        mOnGroupClick = onClick;
    }

    public void setOnGroupLongClick(OnItemClick onClick)
    {
        mOnGroupLongClick = onClick;
    }

    public void setOnChildLongClick(OnItemClick onClick)
    {
        mOnChildLongClick = onClick;
    }

    public void setOnExecuteClick(OnItemClick onClick)
    {
        mOnExecuteClick = onClick;
    }

    private View.OnClickListener mOnExecClicked = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (mOnExecuteClick != null)
            {
                mOnExecuteClick.onClick(view.getTag());
            }
        }
    };
}
