/*
 * Holds one video or photo entry, either built from server fields by create or made locally as an
 * uploading entry by createLocal, and reports its changes to one OnChangeListener. The value
 * setters compare the old and new value and call doChange only on a real change, while
 * setThumbnail always calls it. doChange either fires onChange at once or, between beginUpdate and
 * endUpdate, only counts, so endUpdate can deliver one onChange for a batch of changes. Thumbnail
 * progress is kept as a three-state int beside the bitmap.
 */
package com.bradevo.zzikgo;

import android.graphics.Bitmap;

import com.bradevo.inframeeting.S_Define;

import bradevo.iseeusee.R;

import java.util.Calendar;

import briberix.ebs.mjutil.S_MjUtil;

public class MovieItem {
    public interface OnChangeListener {
        public void onChange(MovieItem item);
    }
    private OnChangeListener mOnChangeListener;

    /**
     * Stays -1 for entries made by createLocal, which never set it.
     */
    private long mSeq = -1;
    private String mKey = "";
    private String mFileKey = "";
    private String mUID = "";
    private String mDomain = "";
    private String mNickname = "";
    private String mTag = "";
    private String mTitle = "";
    private String mFileUrl = "";
    private String mThumbUrl = "";
    private String mFileName = "";
    /**
     * Also written back to this zero value when the entry stops being a video or becomes a photo.
     */
    private String mDuration = "00:00:00";
    private String mCreateTime = "";
    private int mReplyCount = 0;
    private int mUploadCount = 0;
    private boolean mIsUploading = false;
    private boolean mIsVideo = true;
    private boolean mIsPhoto = false;
    private long mFileSize = 0;
    private long mUploadSize = 0;
    private Bitmap mThumbnail = null;

    /**
     * Batching state: mUpdate is true between beginUpdate and endUpdate, and mUpdateCount holds
     * how many changes are still unreported.
     */
    private boolean mUpdate = false;
    private int mUpdateCount = 0;
    /**
     * 0 means loading started, -1 failed and 1 succeeded; see the thumb loading methods below.
     */
    private int mThumbLoading = 0;
    private boolean mIsNew = true;
    private int mChildCount = 0;
    private String mUploadFileKey = "";

    private MovieItem() {

    }
    /**
     * Joins domain and key with "::", so domain "a" and key "b" give "a::b".
     */
    public String getUniqueID() {
        return mDomain+"::"+mKey;
    }

    public void setIsNew(boolean bValue) {
        mIsNew = bValue;
    }
    public boolean isNew() {
        return mIsNew;
    }

    public int getChildCount() {
        return mChildCount;
    }

    public void setChildCount(int nValue) {
        mChildCount = nValue;
    }

    public void setOnChangeListener(OnChangeListener o) {
        mOnChangeListener = o;
    }

    public void beginUpdate() {
        mUpdate = true;
    }

    /**
     * Fires only if changes were counted and a listener is set; with no listener the count is kept
     * for a later endUpdate.
     */
    public void endUpdate() {
        mUpdate = false;
        if (mUpdateCount > 0 && mOnChangeListener != null) {
            mOnChangeListener.onChange(this);
            mUpdateCount = 0;
        }
    }

    // notifies the listener now, or counts the change while an update is in progress
    private void doChange() {
        // Changes made with no listener are counted too, so after setOnChangeListener the next
        // endUpdate reports them. For example, beginUpdate, then setTitle and setTag with new
        // values, then endUpdate gives a single onChange instead of two.
        if (mUpdate || mOnChangeListener == null) {
            mUpdateCount += 1;
        } else {
            mOnChangeListener.onChange(this);
            mUpdateCount = 0;
        }
    }

    public void refresh() {

    }

    public Bitmap getThumbnail() {
        return mThumbnail;
    }

    /**
     * Notifies even when the same bitmap is passed again; a null bitmap leaves mThumbLoading as it
     * was.
     */
    public void setThumbnail( Bitmap thumbnail) {
        if (mThumbnail != null) {
            mThumbnail = null;
        }
        mThumbnail = thumbnail;
        if (mThumbnail != null) {
            successThumbLoading();
        }
        doChange();
    }

    public void setThumbLoading(int value) {
        mThumbLoading = value;
    }

    public int getThumbLoading() {
        return mThumbLoading;
    }

    public void startThumbLoading() {
        mThumbLoading = 0;
    }

    public void failedThumbLoading() {
        mThumbLoading = -1;
    }

    public void successThumbLoading() {
        mThumbLoading = 1;
    }

    public boolean isFailedThumbLoading() {
        return mThumbLoading == -1;
    }

    public boolean isSuccessThumbLoading() {
        // Success needs both the flag and a bitmap, so a cleared thumbnail counts as not loaded
        // even after successThumbLoading.
        return mThumbLoading == 1 && mThumbnail != null;
    }

    /**
     * Local entries start as uploading videos with mSeq left at -1, and an empty title is replaced
     * by the default no-title string.
     */
    private static MovieItem createLocal(String strKey, String strFileKey, String strDomain, String strTitle,
                                        String strUID, String strNickname, String strFile) {
        MovieItem item = new MovieItem();
        item.mKey = strKey;
        item.mFileKey = strFileKey;
        item.mDomain = strDomain;
        item.mTitle = S_MjUtil.isEmpty(strTitle) ? S_Define.resString(R.string.default_no_title) : strTitle;
        item.mUID = strUID;
        item.mNickname = strNickname;
        item.mIsUploading = true;
        item.mIsVideo = true;
        item.mIsPhoto = false;
        item.mFileName = strFile;
        return item;
    }

    public static MovieItem create(long nSeq, String strDomain, String strUID, String strNickname, String strKey, String strFileKey, String strTag,
                                   String strTitle, String strFileUrl, String strThumbUrl, long nSize, long nDuration , String strTime,
                                   int nReplyCount, int nUploadCount, String strUploadFileKey) {
        MovieItem item = new MovieItem();
        item.mSeq = nSeq;
        item.mDomain = strDomain;
        item.mUID = strUID;
        item.mNickname = strNickname;
        item.mKey = strKey;
        item.mFileKey = strFileKey;
        item.mTag = strTag;
        item.mTitle = strTitle;
        item.mFileUrl = strFileUrl;
        item.mThumbUrl = strThumbUrl;
        item.mFileSize = nSize;
        // The duration arrives in milliseconds and is stored as the text from S_Define.ms2dur.
        item.mDuration = S_Define.ms2dur(nDuration);
        item.mCreateTime = strTime;
        item.mReplyCount = nReplyCount;
        item.mUploadCount = nUploadCount;
        item.mUploadFileKey = strUploadFileKey;
        // Both flags come from the file URL's media type; a type other than "video" or "image"
        // leaves both false.
        item.mIsVideo = "video".equals(MediaUtils.getType(item.getFileUrl())) ? true : false;    
        item.mIsPhoto = "image".equals(MediaUtils.getType(item.getFileUrl())) ? true : false;
        return item;
    }

    public long getSeq() {
        return mSeq;
    }

    public String getKey() {
        return mKey;
    }

    public String getFileKey() {
        return mFileKey;
    }

    public String getUID() {
        return mUID;
    }

    public String getDomain() {
        return mDomain;
    }

    public String getNickname() {
        return mNickname;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String strValue) {
        // A null current value always takes the new value and notifies; an equal value is ignored
        // without a notification.
        if (mTag == null || !mTag.equals(strValue)) {
            mTag = strValue;
            doChange();
        }
    }

    public int getReplyCount() {
        return mReplyCount;
    }

    public void setReplyCount(int nValue) {
        if (mReplyCount != nValue) {
            mReplyCount = nValue;
            doChange();
        }
    }

    public int getUploadCount() {
        return mUploadCount;
    }

    public void setUploadCount(int nValue) {
        if (mUploadCount != nValue) {
            mUploadCount = nValue;
            doChange();
        }
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String strValue) {
        if (mTitle == null || !mTitle.equals(strValue)) {
            mTitle = strValue;
            doChange();
        }
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    public void setFileUrl(String strValue) {
        if (mFileUrl == null || !mFileUrl.equals(strValue)) {
            mFileUrl = strValue;
            doChange();
        }
    }

    public String getThumbUrl() {
        return mThumbUrl;
    }

    /**
     * Order of choice: the thumb URL if set, else the file URL for photos only, else "". A photo
     * with no thumb URL returns its file URL, while a video with none returns "".
     */
    public String availableThumbUrl() {
        if (!S_MjUtil.isEmpty(mThumbUrl)) {
            return mThumbUrl;
        } else if (isPhoto() && !S_MjUtil.isEmpty(mFileUrl)) {
            return mFileUrl;
        }
        return "";
    }

    public void setThumbUrl(String strValue) {
        if (mThumbUrl == null || !mThumbUrl.equals(strValue)) {
            mThumbUrl = strValue;
            doChange();
        }
    }

    public String getFileName() {
        return mFileName;
    }

    public String getDuration() {
        return mDuration;
    }

    public void setDuration(String strValue) {
        if (mDuration == null || !mDuration.equals(strValue)) {
            mDuration = strValue;
            doChange();
        }
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String strValue) {
        if (mCreateTime == null || !mCreateTime.equals(strValue)) {
            mCreateTime = strValue;
            doChange();
        }
    }

    /**
     * Takes the date part before the space, strips '/' and '-' so "YYYY-MM-DD" becomes "YYYYMMDD",
     * and compares it with today and yesterday from getLocalDay. A match gives "Today (time)" or
     * "Yesterday (time)"; anything else returns mCreateTime unchanged.
     */
    public String getCreateTimeString() {
        String strResult = "";
        if (S_MjUtil.isEmpty(mCreateTime)) {
            return strResult;
        }
        String strToday = getLocalDay(0);
        String strYestarday = getLocalDay(-1);
        String strTwoDay = getLocalDay(-2);
        String strDay = S_MjUtil.leftOf(mCreateTime, " ");
        String strTime = S_MjUtil.rightOf(mCreateTime, " ");
        String strCmp = S_MjUtil.replaceText(strDay, "/", "");
        strCmp = S_MjUtil.replaceText(strCmp, "-", "");
        if (strToday.equals(strCmp)) {
            strResult = "Today (" + strTime + ")";
        } else if (strYestarday.equals(strCmp)) {
            strResult = "Yesterday (" + strTime + ")";
        } else {
            strResult = mCreateTime;
        }
        return strResult;
    }

    // returns the local date shifted by nDays as yyyyMMdd
    private String getLocalDay(int nDays) {
        // Uses the device's default time zone, and Calendar.MONTH is zero-based, hence the + 1
        // below; adding negative days rolls back across month and year ends.
        Calendar temp = Calendar.getInstance();
        StringBuffer strCmp = new StringBuffer();
        temp.add(Calendar.DAY_OF_MONTH, nDays);
        strCmp.append(String.format("%04d", temp.get(Calendar.YEAR)))
                .append(String.format("%02d",temp.get(Calendar.MONTH) + 1))
                .append(String.format("%02d", temp.get(Calendar.DAY_OF_MONTH)));
        return strCmp.toString();
    }

    public boolean isUploading() {
        return mIsUploading;
    }

    public void setIsUploading(boolean bValue) {
        if (mIsUploading != bValue) {
            mIsUploading = bValue;
            doChange();
        }
    }

    public boolean isVideo() {
        return mIsVideo;
    }

    public boolean isPhoto() {
        return mIsPhoto;
    }

    /**
     * Turning video off resets the duration through setDuration, which can notify on its own, so
     * one call can give two onChange calls outside an update. Turning it on clears the photo flag.
     */
    public void setVideo(boolean bValue) {
        if (mIsVideo != bValue) {
            mIsVideo = bValue;
            if (!isVideo()) {
                setDuration("00:00:00");
            } else {
                mIsPhoto = false;
            }
            doChange();
        }
    }

    public void setPhoto(boolean bValue) {
        // True only when the flag is actually changing. Becoming a photo clears the video flag and
        // resets the duration; clearing the photo flag leaves mIsVideo as it is.
        if (mIsPhoto == !bValue) {
            mIsPhoto = bValue;
            if (isPhoto()) {
                mIsVideo = false;
                setDuration("00:00:00");
            }
            doChange();
        }
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setFileSize(long nValue) {
        if (mFileSize != nValue) {
            mFileSize = nValue;
            doChange();
        }
    }

    public String getUploadFileKey() {
        return this.mUploadFileKey;
    }

    public long getUploadSize() {
        return mUploadSize;
    }

    public void setUploadSize(long nValue) {
        if (mUploadSize != nValue) {
            mUploadSize = nValue;
            doChange();
        }
    }
}
