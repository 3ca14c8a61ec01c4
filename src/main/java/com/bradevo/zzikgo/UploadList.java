/*
 * Keeps an in-memory list of upload entries that mirrors the rows of the SQLite table tbz_upload,
 * sorted by _ORDER, and reports list changes by posting numbered messages to a Handler. The single
 * shared instance comes from getList. setDB must be called before load or any method that writes,
 * because every insert, update and delete goes through that database. UploadItem holds one row and
 * writes each field change back to that row, while beginUpdate and endUpdate batch several changes
 * into one write. A separate static queue of UploadPrepareItem objects, locked on the list itself,
 * carries pending upload requests between the code that adds them and the code that takes them.
 */
package com.bradevo.zzikgo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Handler;

import com.bradevo.inframeeting.DomainList;
import com.bradevo.inframeeting.S_Define;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadList
{
    /**
     * Shared with every UploadItem this list creates or loads. It is null until setDB runs, and
     * isOpen tests exactly that.
     */
    private SQLiteDatabase mDB;
    /**
     * Receiver of the list-change messages, set through setHanlder; it stays null until then.
     */
    private Handler mHandler = null;

    /**
     * Entries in _ORDER order after load. New entries are appended, so the last entry holds the
     * highest order number.
     */
    private List<UploadList.UploadItem> mList;
    /**
     * Lazily created single instance. UploadItem.create and UploadItem.countSibling read this
     * field directly, so getList must have run before any item is created.
     */
    private static UploadList mUploadList;

    private UploadList()
    {
        mList = new ArrayList<>();
    }

    public static UploadList getList()
    {
        if (mUploadList == null)
        {
            mUploadList = new UploadList();
        }
        return mUploadList;
    }

    public void setDB(SQLiteDatabase db)
    {
        mDB = db;
    }

    public boolean isOpen()
    {
        return mDB != null;
    }

    /**
     * Rebuilds the list from scratch by clearing it and then reading every row sorted by _ORDER.
     * When no database has been set it does nothing, and the old contents stay.
     */
    public void load()
    {
        if (isOpen())
        {
            // Clearing first keeps rows from being listed twice when load runs again.
            mList.clear();
            Cursor c = mDB.query("tbz_upload", null, null, null, null, null, "_ORDER");
            Cursor2List(c);
            c.close();
            // The message carries the live list object, not a copy, so its receiver also sees any
            // later changes to it.
            S_Define.postMessage(mHandler, 10201, mList);
        }
    }

    public void setHanlder(Handler handler)
    {
        mHandler = handler;
    }

    /**
     * Builds each entry from its key pair and then copies every other column straight into its
     * fields. This bypasses the setters, so loading writes nothing back and leaves _MODIFY and
     * _SYNC at their stored values.
     */
    private void Cursor2List(Cursor cursor)
    {
        while (cursor.moveToNext())
        {
            String wKey = cursor.getString(cursor.getColumnIndex("F_KEY"));
            String wFileKey = cursor.getString(cursor.getColumnIndex("F_FILE_KEY"));
            // initItem fills domain and server with empty strings; the lines below replace them
            // from the row.
            UploadList.UploadItem item = UploadItem.initItem(mDB, wKey, wFileKey);
            if (item != null)
            {
                item.mDomain = cursor.getString(cursor.getColumnIndex("F_DOMAIN"));
                // Replaces the UID the constructor took from DomainList.gMyID with the one stored
                // in the row.
                item.mUID = cursor.getString(cursor.getColumnIndex("F_UID"));
                item.mZZGServer = cursor.getString(cursor.getColumnIndex("F_ZZG_SERVER"));
                item.mLatitude = cursor.getString(cursor.getColumnIndex("F_LATITUDE"));
                item.mLongitude = cursor.getString(cursor.getColumnIndex("F_LONGITUDE"));
                item.mAddress = cursor.getString(cursor.getColumnIndex("F_ADDRESS"));
                item.mKind = cursor.getString(cursor.getColumnIndex("F_KIND"));
                item.mFileType = cursor.getString(cursor.getColumnIndex("F_FILE_TYPE"));
                item.mFileUrl = cursor.getString(cursor.getColumnIndex("F_FILE_URL"));
                item.mShortUrl = cursor.getString(cursor.getColumnIndex("F_SHORT_URL"));
                item.mThumbUrl = cursor.getString(cursor.getColumnIndex("F_THUMB_URL"));
                item.mFileName = cursor.getString(cursor.getColumnIndex("F_FILE_NAME"));
                item.mFileSize = cursor.getLong(cursor.getColumnIndex("F_FILE_SIZE"));
                item.mDuration = cursor.getInt(cursor.getColumnIndex("F_DURATION"));
                item.mBookmark = cursor.getString(cursor.getColumnIndex("F_BOOKMARK"));
                item.mCaptureStart = cursor.getString(cursor.getColumnIndex("F_CAPTURE_START"));
                item.mCaptureEnd =  cursor.getString(cursor.getColumnIndex("F_CAPTURE_END"));
                item.mCaptureProg = cursor.getString(cursor.getColumnIndex("F_CAPTURE_PROG"));
                item.mUploadStart = cursor.getString(cursor.getColumnIndex("F_UPLOAD_START"));
                item.mUploadEnd = cursor.getString(cursor.getColumnIndex("F_UPLOAD_END"));
                item.mUploadProg = cursor.getString(cursor.getColumnIndex("F_UPLOAD_PROG"));
                item.mUploadSize = cursor.getLong(cursor.getColumnIndex("F_UPLOAD_SIZE"));
                item.mUploadStop = cursor.getInt(cursor.getColumnIndex("F_UPLOAD_STOP"));
                item.mMemo = cursor.getString(cursor.getColumnIndex("F_MEMO"));
                // Restoring _ORDER, _MODIFY and _SYNC keeps later order numbering and the isModify
                // check consistent with what was saved.
                item.mOrder = cursor.getInt(cursor.getColumnIndex("_ORDER"));
                item.mModify = cursor.getInt(cursor.getColumnIndex("_MODIFY"));
                item.mSync = cursor.getInt(cursor.getColumnIndex("_SYNC"));

                mList.add(item);
            }
        }
    }

    public int size()
    {
        return mList.size();
    }

    public UploadList.UploadItem get(int location)
    {
        return mList.get(location);
    }

    /**
     * Linear search for the first entry whose key and upload file key both match; returns null if
     * there is none. Both arguments must be non-null, because equals is called on them.
     */
    public UploadList.UploadItem get(String key, String fileKey)
    {
        UploadItem USelect = null;
        for (UploadItem p : mList)
        {
            if (key.equals(p.getKey()) && fileKey.equals(p.getUpFileKey()))
            {
                USelect = p;
                break;
            }
        }
        return USelect;
    }

    /**
     * Picks the first entry in list order that still has a usable file and is not finished in both
     * capture and upload, so entries earlier in _ORDER are served first. Returns null if there is
     * none. Each isInvalid check touches the file system.
     */
    public UploadList.UploadItem getUploadValid()
    {
        UploadItem USelect = null;
        for (UploadItem p : mList)
        {
            if (p.isInvalid() == false && p.isComplete() == false)
            {
                USelect = p;
                break;
            }
        }
        return USelect;
    }

    /**
     * A position outside the list throws IndexOutOfBoundsException from ArrayList.get.
     */
    public void remove(int location)
    {
        remove(get(location));
    }

    /**
     * Posts message 10205 first, then deletes the row matched by the item's key pair and drops the
     * entry from the list. A null item does nothing. The file on disk is left in place;
     * UploadItem.delete is what removes it.
     */
    public void remove(UploadItem item)
    {
        if (item != null)
        {
            S_Define.postMessage(mHandler, 10205, item);
            mDB.delete("tbz_upload", "F_KEY=? AND F_FILE_KEY=?", item.mItemKey);
            mList.remove(item);
        }
    }

    public void cancel(int location)
    {
        cancel(get(location));
    }

    /**
     * Deletes the entry the same way as remove. The difference is that an item whose upload
     * progress is "S" is announced with message 10204 instead of 10205.
     */
    public void cancel(UploadItem item)
    {
        if (item != null)
        {
            if ("S".equals(item.getUploadProg()))
                S_Define.postMessage(mHandler, 10204, item);
            else
                S_Define.postMessage(mHandler, 10205, item);

            mDB.delete("tbz_upload", "F_KEY=? AND F_FILE_KEY=?", item.mItemKey);
            mList.remove(item);
        }
    }

    /**
     * Returns null on an empty list instead of throwing.
     */
    public UploadList.UploadItem first()
    {
        return (mList.size() > 0 ? get(0) : null);
    }

    public UploadList.UploadItem last()
    {
        return (mList.size() > 0 ? get(size()-1) : null);
    }

    public int indexOf(UploadList.UploadItem item)
    {
        return mList.indexOf(item);
    }

    /**
     * Inserts the row through UploadItem.create and appends the entry only when the insert worked,
     * which keeps the list and the table in step. Returns null otherwise.
     */
    private UploadItem newItem(String domain, String zzgServer, String key, String fileKey, String kind, String type, String path, int orient)
    {
        UploadList.UploadItem item = UploadList.UploadItem.create(mDB, domain, zzgServer, key, fileKey, kind, type, path, orient);
        if (item != null)
            mList.add(item);

        return item;
    }

    /**
     * Kind is "real", and create appends the orientation to it, so orient 90 gives "real/90".
     * Capture progress "S" is set inside beginUpdate and endUpdate, which ends in one updateAll
     * write. Message 10202 then announces the new entry.
     */
    public UploadItem newRealItem(String domain, String zzgServer, String key, String fileKey, String path, int orient)
    {
        String kind = "real";
        UploadList.UploadItem item = newItem(domain, zzgServer, key, fileKey, kind, MediaUtils.getType(path), path, orient);
        if (item != null)
        {
            item.beginUpdate();
            try
            {
                item.setCaptureProg("S");
            }
            finally
            {
                item.endUpdate();
            }
            S_Define.postMessage(mHandler, 10202, item);
        }
        return item;
    }

    /**
     * Registers an existing file for upload. If the path piece that rightOfR returns for "/"
     * contains "." according to ebsIn, the kind becomes what rightOfR returns after "." in the
     * path; otherwise the kind is "file". An empty upFileKey is replaced by a fresh UUID from
     * newUploadFileKey, and orientation -1 keeps the kind without a suffix.
     */
    public UploadItem newLocalFile(String domain, String zzgServer, String key, String path, String upFileKey)
    {
        String kind = S_MjUtil.rightOfR(path, "/");
        if (S_MjUtil.ebsIn(".", kind))
            kind = S_MjUtil.rightOfR(path, ".");
        else
            kind = "file";

        UploadList.UploadItem item = newItem(domain, zzgServer, key, S_MjUtil.isEmpty(upFileKey) ? newUploadFileKey():upFileKey, kind, MediaUtils.getType(path), path, -1);
        if (item != null)
        {
            item.beginUpdate();
            try
            {
                // Every setter below runs while the item is locked, so none of them writes on its
                // own. endUpdate in the finally block stores them all in one updateAll, even if
                // reading the metadata throws.
                HashMap<String, String> meta = MediaUtils.getMeta(path);

                // The default 0 is supplied for when str2longDef cannot use the "size" value; a
                // zero size makes getUploadRate return 0.
                item.setFileSize(S_MjUtil.str2longDef(meta.get("size"), 0L));
                // Coordinates are stored only as a pair, so metadata never gives an entry just one
                // of them.
                if (meta.containsKey("latitude") && meta.containsKey("longitude"))
                {
                    item.setLatitude(meta.get("latitude"));
                    item.setLongitude(meta.get("longitude"));
                }
                item.setCaptureProg("F"); // always complete capture
                if (meta.containsKey("date"))
                    item.setCaptureStart(meta.get("date"));

                if (meta.containsKey("duration"))
                    item.setDuration(S_MjUtil.str2int(meta.get("duration")));
            }
            finally
            {
                item.endUpdate();
            }
            S_Define.postMessage(mHandler, 10202, item);
        }
        return item;
    }

    /**
     * Same steps as newLocalFile, except that kind and file type are fixed to "jpg" and "image".
     * upFileKey is used as given, even when it is empty.
     */
    public UploadItem newLocalThumb(String domain, String zzgServer, String key, String upFileKey, String path)
    {
        String kind = "jpg";   // Local File는 thumb 파일이기 때문에 jpg로 설정하여 List UploadItem 인스턴스를 만든다.
        UploadList.UploadItem item = newItem(domain, zzgServer, key, upFileKey, kind, "image", path, -1);
        if (item != null)
        {
            item.beginUpdate();
            try
            {
                HashMap<String, String> meta = MediaUtils.getMeta(path);

                item.setFileSize(S_MjUtil.str2longDef(meta.get("size"), 0L));
                if (meta.containsKey("latitude") && meta.containsKey("longitude"))
                {
                    item.setLatitude(meta.get("latitude"));
                    item.setLongitude(meta.get("longitude"));
                }
                item.setCaptureProg("F"); // always complete capture
                if (meta.containsKey("date"))
                    item.setCaptureStart(meta.get("date"));

                if (meta.containsKey("duration"))
                    item.setDuration(S_MjUtil.str2int(meta.get("duration")));
            }
            finally
            {
                item.endUpdate();
            }
            S_Define.postMessage(mHandler, 10202, item);
        }
        return item;
    }


    public boolean existsLocalFile(String path)
    {
        return false;
    }

    /**
     * Joins the user ID, "_" and the current time in milliseconds written in base 36 in upper
     * case. For example, a time of 1000 ms gives "RS" after the underscore, since 1000 = 27 × 36 +
     * 28.
     */
    public static final String newKey()
    {
        String cNow = DomainList.gMyID + "_" + Long.toString(System.currentTimeMillis(), 36).toUpperCase();
        return cNow;
    }

    /**
     * Formats the current time with the S_Constant.YMD_HHNNSS pattern. It appends "_" and nOrder
     * only when nOrder is positive: nOrder 3 gives the stamp plus "_3", while 0 or a negative
     * value gives the bare stamp.
     */
    public static final String newFileKey(int nOrder)
    {
        String cNow = String.format(S_Constant.YMD_HHNNSS, System.currentTimeMillis());
        if (nOrder > 0)
            cNow += "_" + String.valueOf(nOrder);

        return cNow;
    }

    public static final String newFileKey()
    {
        return newFileKey(0);
    }

    /**
     * Random UUID string, independent of time and user. It serves as the upload file key when none
     * is supplied.
     */
    public static final String newUploadFileKey()
    {
        String cNow = UUID.randomUUID().toString();
        return cNow;
    }

    /**
     * Takes an item out of the shared prepare queue. With an empty key it removes and returns the
     * oldest item; otherwise it removes and returns the first item whose m_strKey equals the key.
     * Returns null when the queue is empty or nothing matches. Any exception inside is caught and
     * also yields null, for example a null key on a non-empty queue.
     */
    public static synchronized UploadList.UploadPrepareItem GetUploadPrepareItem(String strKey)
    {
        UploadList.UploadPrepareItem RetItem = null;

        // Holding the list's lock makes search and removal one step with respect to
        // AddUploadPrepareItem.
        synchronized (g_alUploadPrepare)
        {
            try
            {
                if (g_alUploadPrepare.size() > 0)
                {
                    if (strKey.isEmpty() == false)
                    {
                        for (int i = 0; i < g_alUploadPrepare.size(); i++)
                        {
                            if (strKey.equals(g_alUploadPrepare.get(i).m_strKey))
                            {
                                RetItem = g_alUploadPrepare.get(i);
                                // The removal is followed directly by break, so the loop never
                                // visits the shifted indices.
                                g_alUploadPrepare.remove(i);

                                break;
                            }
                        }
                    }
                    else
                    {
                        RetItem = g_alUploadPrepare.get(0);
                        g_alUploadPrepare.remove(0);
                    }
                }
            }
            catch (Exception e)
            {
            }
        }

        return RetItem;
    }

    /**
     * Appends under the same lock GetUploadPrepareItem takes, so the queue keeps arrival order for
     * the empty-key case.
     */
    public static void AddUploadPrepareItem(UploadList.UploadPrepareItem Item)
    {
        synchronized (g_alUploadPrepare)
        {
            g_alUploadPrepare.add(Item);
        }
    }

    /**
     * Counts entries that share the key, including the one asking. With entries (A,1), (A,2) and
     * (B,3), countChild("A") is 2.
     */
    public int countChild(String key)
    {
        int count = 0;
        for (UploadItem p : mList)
        {
            if (p.getKey().equals(key))
                count++;
        }
        return count;
    }

    /**
     * Counts entries with the same key but a different upload file key, that is, the other members
     * of the group. With (A,1), (A,2) and (B,3), countSibling("A","1") is 1.
     */
    public int countSibling(String key, String fileKey)
    {
        int count = 0;
        for (UploadItem p : mList)
        {
            if (p.getKey().equals(key) && p.getUpFileKey().equals(fileKey)==false)
                count++;
        }
        return count;
    }

    public static int GetUploadPrepareItemCount()
    {
        return g_alUploadPrepare.size();
    }

    /**
     * Process-wide queue shared by every caller of the static prepare methods. It is initialized
     * when the class loads, before any of those methods can run.
     */
    private static ArrayList<UploadList.UploadPrepareItem> g_alUploadPrepare = new ArrayList<UploadList.UploadPrepareItem>();

    /**
     * Plain data carrier for one pending upload request; its string fields start as empty strings
     * rather than null.
     */
    public static class UploadPrepareItem
    {
        public String m_strFolderOwner = "";
        public String m_strFolderOwnerNick = "";
        public String m_strSelectedGroupKey = "";
        public String m_strFolderTitle = "";
        public String m_strDomain = "";
        public String m_strSendMsg  = "";
        public String m_strMode  = "";
        public String m_strUploadFileKey = ""; // 업로드 파일키..
        /**
         * GetUploadPrepareItem matches on this field when a non-empty key is requested.
         */
        public String m_strKey  = "";
        public String m_strFileKey  = "";
        public String m_strFilePath  = "";
        public String m_strSelectMember  = "";
        public String m_strPushMember  = "";
        public ZZGUploadEditActivity.UploadEdit m_UploadEdit = null;
        public boolean m_bReal = false;
    }

    /**
     * One upload entry backed by the tbz_upload row found by F_KEY and F_FILE_KEY. Each setter
     * stores its value and, unless beginUpdate is in effect, writes that one column. Every write
     * also bumps _MODIFY, which isModify compares against _SYNC.
     */
    public static class UploadItem
    {
        private static final String KEY_WHERE_CLAUSE = "F_KEY=? AND F_FILE_KEY=?";
        private SQLiteDatabase mDB;
        /**
         * Where-arguments for KEY_WHERE_CLAUSE, built once from the key and file key. Those two
         * have no setters, so the array always names this entry's row.
         */
        private String[] mItemKey;
        /**
         * Adapter view holder bound to this entry; refresh and refreshUpload do nothing while it
         * is null.
         */
        private UploadListAdapter.UploadItemHolder mHolder;

        private String mDomain = "";
        private String mZZGServer = "";
        private String mUID = "";
        private String mKey = "";
        private String mFileKey = "";

        private String mMemo = "";              // 첨부파일에 설명을 붙일수 있다.

        private String mLatitude = "";
        private String mLongitude = "";
        private String mAddress = "";
        private String mKind = "";
        private String mFileType = "";          // image, video, audio, file
        private String mFileUrl = "";
        private String mShortUrl = "";
        private String mThumbUrl = "";
        private String mFileName = "";          // 실제 파일명
        private long mFileSize = 0;
        private int mDuration = 0;              // 동영상 또는 오디오의 녹화수행시간
        private String mBookmark = "";          // 북마크는 여러개를 ","로 병합하여 저장한다. sec(녹화경과시간)기준임
        private String mCaptureStart = "";
        private String mCaptureEnd = "";
        private String mCaptureProg = "";
        private String mUploadStart = "";
        private String mUploadEnd = "";
        private String mUploadProg = "";        // S : 처리중, F : 처리완료
        private long mUploadSize = 0;
        /**
         * Position in upload order; -1 until create assigns one or load reads the stored value.
         */
        private int mOrder = -1;
        private int mUploadStop = 0;            // 업로드 중지 여부
        /**
         * Counter that every update(ContentValues) bumps; mSync records the value it had at the
         * last setSync.
         */
        private int mModify = 0;
        private int mSync = 0;
        private Bitmap mThumbnail = null;

        /**
         * Nesting depth of beginUpdate calls. While it is above zero, single-column updates are
         * kept in memory only.
         */
        private int mLockCount = 0;

        /**
         * Takes the UID from DomainList.gMyID; entries read by load overwrite it with the stored
         * value.
         */
        private UploadItem(SQLiteDatabase db, String domain, String key, String fileKey, String zzgServer)
        {
            mDB = db;

            mKey = key;
            mFileKey = fileKey;
            mUID = DomainList.gMyID;
            mDomain = domain;
            mZZGServer = zzgServer;

            mItemKey = new String[]{mKey, mFileKey};
        }

        public String getMemo()
        {
            return mMemo;
        }

        public void setMemo(String memo)
        {
            mMemo = memo;
            update("F_MEMO", mMemo);
        }

        /**
         * Delegates to the shared list and returns 0 if that list has not been created.
         */
        public int countSibling()
        {
            return (UploadList.mUploadList == null ? 0:UploadList.mUploadList.countSibling(mKey, mFileKey));
        }

        public void setHolder(UploadListAdapter.UploadItemHolder holder)
        {
            mHolder = holder;
        }
        public UploadListAdapter.UploadItemHolder getHolder()
        {
            return mHolder;
        }

        /**
         * Returns null without touching the database when type is empty, and also returns null
         * when the insert reports no row id. An orientation other than -1 is appended to kind:
         * "real" with orient 270 gives "real/270". The row starts with _MODIFY 1 and _SYNC 0. The
         * entry is not added to any list here.
         */
        private static UploadList.UploadItem create(SQLiteDatabase db, String domain, String zzgServer, String key, String fileKey, String kind, String type, String path, int orient)
        {
            UploadList.UploadItem item = null;

            if (type.isEmpty() == false)
            {
                item = new UploadList.UploadItem(db, domain, key, fileKey, zzgServer);
                if (orient == -1)
                    item.mKind = kind;
                else
                    item.mKind = kind + "/" + orient;

                item.mFileType = type;
                item.mFileName = path;

                ContentValues values = new ContentValues();
                values.put("F_KEY", item.mKey);
                values.put("F_FILE_KEY", item.mFileKey);
                values.put("F_DOMAIN", item.mDomain);
                values.put("F_ZZG_SERVER", item.mZZGServer);
                values.put("F_UID", item.mUID);

                values.put("F_KIND", item.mKind);
                values.put("F_FILE_TYPE", item.mFileType);  // image, video, audio, file

                values.put("F_FILE_NAME", item.mFileName);

                // The new order is one more than that of the last list entry, or 1 for an empty
                // list, so a last order of 7 gives 8. This reads the singleton, so it throws
                // NullPointerException if getList has never run.
                UploadList.UploadItem last = UploadList.mUploadList.last();
                item.mOrder = (last == null ? 1 : last.mOrder+1);
                values.put("_ORDER", item.mOrder);

                values.put("_MODIFY", 1);
                values.put("_SYNC", 0);

                long wKey = item.mDB.insert("tbz_upload", null, values);
                if (wKey <= 0)
                    item = null;
            }
            return item;
        }

        /**
         * Sets only the key pair, with empty domain and server, and writes no database row, so
         * load can fill the fields from an existing row.
         */
        private static UploadList.UploadItem initItem(SQLiteDatabase db, String key, String fileKey)
        {
            return new UploadList.UploadItem(db, "", key, fileKey, "");
        }

        public boolean isImage()
        {
            return "image".equalsIgnoreCase(mFileType);
        }

        /**
         * True only for images whose directory part, as leftOfR takes it from the file name,
         * equals S_Define.gInternalThumbDir.
         */
        public boolean isInternalThumb()
        {
            if(isImage())
            {
                String dir = S_MjUtil.leftOfR(mFileName, "/");
                if (dir.equals(S_Define.gInternalThumbDir))
                {
                    return true;
                }
            }

            return false;
        }

        /**
         * Deletes only the file on disk and returns File.delete's result. The tbz_upload row and
         * the list entry stay until remove or cancel.
         */
        public boolean delete()
        {
            File f = new File(mFileName);
            return f.delete();
        }

        public boolean isAudio()
        {
            return "audio".equalsIgnoreCase(mFileType);
        }
        public boolean isVideo()
        {
            return "video".equalsIgnoreCase(mFileType);
        }
        public boolean isFileExists()
        {
            File f = new File(mFileName);
            return (f.exists());
        }
        public boolean isInvalid()
        {
            // Invalid when the file is missing, or when a video has finished capture yet is under
            // 4096 bytes with a duration below 1. A 2000-byte captured video with duration 0 is
            // invalid; the same file with duration 5 is not. A video still being captured is never
            // judged by its size.
            return (isFileExists() == false || (isVideo() && isCaptureComplete() && getFileSize() < 4096 && getDuration() < 1));
        }
        public boolean isUploading()
        {
            return ("S".equals(mUploadProg));
        }
        public boolean needAddress()
        {
            // True when both coordinates are present but no address has been stored yet.
            return (S_MjUtil.isEmpty(mLongitude)==false && S_MjUtil.isEmpty(mLatitude)==false && S_MjUtil.isEmpty(mAddress));
        }
        public boolean isComplete()
        {
            // Needs both capture and upload progress to be "F"; "S" or an empty string counts as
            // unfinished.
            return isCaptureComplete() && isUploadComplete();
        }
        public boolean isCaptureComplete()
        {
            return ("F".equals(mCaptureProg));
        }
        public boolean isUploadComplete()
        {
            return ("F".equals(mUploadProg));
        }
        /**
         * Calls may nest, and each must be matched by an endUpdate, best placed in a finally block
         * as the newRealItem, newLocalFile and newLocalThumb callers do.
         */
        public void beginUpdate()
        {
            mLockCount++;
        }
        /**
         * Only the outermost endUpdate writes, and it writes every column through updateAll, not
         * just the changed ones. With begin, begin, setter, end, the count is 1 and nothing is
         * written; the next end brings it to 0 and triggers one write. An unmatched call is
         * clamped back to 0 and still writes.
         */
        public void endUpdate()
        {
            mLockCount--;
            if (mLockCount <= 0)
            {
                mLockCount = 0;
                updateAll();
            }
        }
        public void update(String columnName, int nValue)
        {
            update(columnName, String.valueOf(nValue));
        }
        public void update(String columnName, long lValue)
        {
            update(columnName, String.valueOf(lValue));
        }
        /**
         * Skipped entirely while the item is locked. The caller has already set the field, so
         * updateAll picks the value up at endUpdate.
         */
        public void update(String columnName, String columnValue)
        {
            if (mLockCount <= 0)
            {
                ContentValues values = new ContentValues();
                values.put(columnName, columnValue);
                update(values);
            }
        }
        /**
         * The lock does not apply here, so setLocation and direct callers write even inside
         * beginUpdate. The method adds _MODIFY, _SYNC and _ORDER to the caller's ContentValues,
         * which changes that object. mModify is incremented first, so the stored _MODIFY is the
         * new value.
         */
        public void update(ContentValues values)
        {
            mModify++;
            values.put("_MODIFY", mModify);
            values.put("_SYNC", mSync);
            values.put("_ORDER", mOrder);

            mDB.update("tbz_upload", values, KEY_WHERE_CLAUSE, mItemKey);
        }
        /**
         * Writes only the bookkeeping columns and leaves mModify unchanged, so setSync and
         * setOrder do not make the entry look modified.
         */
        private void sysUpdate()
        {
            ContentValues values = new ContentValues();
            values.put("_MODIFY", mModify);
            values.put("_SYNC", mSync);
            values.put("_ORDER", mOrder);

            mDB.update("tbz_upload", values, KEY_WHERE_CLAUSE, mItemKey);
        }
        /**
         * Writes all mutable columns in one row update and one _MODIFY step.
         */
        public void updateAll()
        {
            // Leaves out the key columns and the ones fixed at creation: domain, UID, server,
            // kind, file type and file name. update adds _MODIFY, _SYNC and _ORDER.
            ContentValues values = new ContentValues();
            values.put("F_LATITUDE", mLatitude);
            values.put("F_LONGITUDE", mLongitude);
            values.put("F_ADDRESS", mAddress);
            values.put("F_FILE_URL", mFileUrl);
            values.put("F_SHORT_URL", mShortUrl);
            values.put("F_THUMB_URL", mThumbUrl);
            values.put("F_FILE_SIZE", mFileSize);
            values.put("F_DURATION", mDuration);
            values.put("F_BOOKMARK", mBookmark);
            values.put("F_CAPTURE_START", mCaptureStart);
            values.put("F_CAPTURE_END", mCaptureEnd);
            values.put("F_CAPTURE_PROG", mCaptureProg);
            values.put("F_UPLOAD_START", mUploadStart);
            values.put("F_UPLOAD_END", mUploadEnd);
            values.put("F_UPLOAD_PROG", mUploadProg);
            values.put("F_UPLOAD_SIZE", mUploadSize);
            values.put("F_UPLOAD_STOP", mUploadStop);
            values.put("F_MEMO", mMemo);

            update(values);
        }

        public boolean isModify()
        {
            // True when a write has happened since the last setSync. For example, mModify 4 with
            // mSync 3 gives true, and setSync then makes both 4.
            boolean bModify = (mModify > mSync);
            return bModify;
        }
        public int getModify()
        {
            return mModify;
        }
        public void setSync()
        {
            // Copies mModify into mSync and stores it without bumping mModify, so the entry counts
            // as unmodified afterwards.
            mSync = mModify;
            sysUpdate();
        }
        public int getSync()
        {
            return mSync;
        }
        /**
         * Integer percent, truncated toward zero: 512 of 2048 bytes gives 25. Returns 0 when
         * either size is zero or negative. A sent size above the file size yields more than 100.
         */
        public int getUploadRate()
        {
            // Multiplying before dividing keeps whole-percent precision, and doing it in long
            // avoids int overflow for large sizes.
            if (mFileSize > 0 && mUploadSize > 0)
                return (int) ((mUploadSize * 100)/mFileSize);
            else
                return 0;
        }

        public String getKey()
        {
            return mKey;
        }
        public String getUpFileKey()
        {
            return mFileKey;
        }
        public String getDomain()
        {
            return mDomain;
        }
        public String getZZGServer()
        {
            return mZZGServer;
        }
        public String getUID()
        {
            return mUID;
        }
        public String getKind()
        {
            return mKind;
        }
        public String getFileType()
        {
            return mFileType;
        }
        public String getFileName()
        {
            return mFileName;
        }
        public String getFileExt()
        {
            // Lower-casing makes extensions that differ only in case compare equal.
            return FileUtils.getFileExt(mFileName).toLowerCase();
        }
        public String getShortFileName()
        {
            return S_MjUtil.rightOfR(mFileName, "/");
        }

        public String getLatitude()
        {
            return mLatitude;
        }
        /**
         * String.valueOf on a null Double stores the text "null".
         */
        public void setLatitude(Double d)
        {
            setLatitude(String.valueOf(d));
        }
        public void setLatitude(String latitude)
        {
            mLatitude = latitude;
            update("F_LATITUDE", mLatitude);
        }

        public String getLongitude()
        {
            return mLongitude;
        }
        public void setLongitude(Double d)
        {
            setLongitude(String.valueOf(d));
        }
        public void setLongitude(String longitude)
        {
            mLongitude = longitude;
            update("F_LONGITUDE", mLongitude);
        }

        public String getAddress()
        {
            return mAddress;
        }
        public void setAddress(String address)
        {
            mAddress = address;
            update("F_ADDRESS", mAddress);
        }
        /**
         * Changes only the parts given as non-null and writes them in a single update; with all
         * three null it does nothing. Unlike the single setters, this write is not held back by
         * beginUpdate.
         */
        public void setLocation(String lat, String lng, String addr)
        {
            ContentValues values = new ContentValues();
            if (lat != null)
            {
                mLatitude = lat;
                values.put("F_LATITUDE", lat);
            }
            if (lng != null)
            {
                mLongitude = lng;
                values.put("F_LONGITUDE", lng);
            }
            if (addr != null)
            {
                mAddress = addr;
                values.put("F_ADDRESS", addr);
            }
            if (values.size() > 0)
            {
                update(values);
            }
        }

        public String getFileUrl()
        {
            return mFileUrl;
        }

        public void setFileUrl(String fileUrl)
        {
            mFileUrl = fileUrl;
            update("F_FILE_URL", mFileUrl);
        }

        public String getShortUrl()
        {
            return mShortUrl;
        }

        public void setShortUrl(String url)
        {
            mShortUrl = url;
            update("F_SHORT_URL", mShortUrl);
        }

        public String getThumbUrl()
        {
            return mThumbUrl;
        }

        public void setThumbUrl(String url)
        {
            mThumbUrl = url;
            update("F_THUMB_URL", mThumbUrl);
        }

        public long getFileSize()
        {
            return mFileSize;
        }
        public void setFileSize(long fileSize)
        {
            mFileSize = fileSize;
            update("F_FILE_SIZE", mFileSize);
        }

        public int getDuration()
        {
            return mDuration;
        }
        public String strDuration()
        {
            return S_Define.ms2dur(mDuration);
        }
        public void setDuration(int duration)
        {
            mDuration = duration;
            update("F_DURATION", mDuration);
        }
        /**
         * Appends the value and a trailing comma, so bookmarks at 12 and 30 leave "12,30,". Once
         * any bookmark exists, the string always ends in a comma.
         */
        public void addBookmark(int ndur)
        {
            mBookmark += String.valueOf(ndur) + ",";
            update("F_BOOKMARK", mBookmark);
        }
        public String getBookmark()
        {
            return mBookmark;
        }
        public String getCaptureStart()
        {
            return mCaptureStart;
        }
        /**
         * Converts milliseconds to text with S_Define.ms2date before storing it.
         */
        public void setCaptureStart(long ms)
        {
            setCaptureStart(S_Define.ms2date(ms));
        }
        public void setCaptureStart(String captureStart)
        {
            mCaptureStart = captureStart;
            update("F_CAPTURE_START", mCaptureStart);
        }
        public String getCaptureEnd()
        {
            return mCaptureEnd;
        }
        public void setCaptureEnd(long ms)
        {
            mCaptureEnd = S_Define.ms2date(ms);
            update("F_CAPTURE_END", mCaptureEnd);
        }
        public String getCaptureProg()
        {
            return mCaptureProg;
        }
        public void setCaptureProg(String captureProg)
        {
            mCaptureProg = captureProg;
            update("F_CAPTURE_PROG", mCaptureProg);
        }
        /**
         * Same test as isCaptureComplete.
         */
        public boolean isCaptureFinish()
        {
            return ("F".equals(mCaptureProg));
        }
        public String getUploadStart()
        {
            return mUploadStart;
        }
        public void setUploadStart(long ms)
        {
            mUploadStart = S_Define.ms2date(ms);
            update("F_UPLOAD_START", mUploadStart);
        }
        public String getUploadEnd()
        {
            return mUploadEnd;
        }
        public void setUploadEnd(long ms)
        {
            mUploadEnd = S_Define.ms2date(ms);
            update("F_UPLOAD_END", mUploadEnd);
        }
        public String getUploadProg()
        {
            return mUploadProg;
        }
        public void setUploadProg(String uploadProg)
        {
            mUploadProg = uploadProg;
            update("F_UPLOAD_PROG", mUploadProg);
        }
        public long getUploadSize()
        {
            return mUploadSize;
        }
        public void setUploadSize(long uploadSize)
        {
            mUploadSize = uploadSize;
            update("F_UPLOAD_SIZE", mUploadSize);
        }
        public int getOrder()
        {
            return mOrder;
        }
        /**
         * Order changes go through sysUpdate, so reordering neither bumps _MODIFY nor waits for
         * endUpdate.
         */
        public void setOrder(int uploadOrder)
        {
            mOrder = uploadOrder;
            sysUpdate();
        }

        public int getUploadStop()
        {
            return mUploadStop;
        }

        public void setUploadStop(int mUploadStop)
        {
            this.mUploadStop = mUploadStop;
            update("F_UPLOAD_STOP", this.mUploadStop);
        }

        /**
         * Recycles the bitmap held before and keeps the new one, so the old bitmap must not be
         * drawn after this call.
         */
        public void setThumbnail(Bitmap bmp)
        {
            if (mThumbnail != null)
            {
                mThumbnail.recycle();
                mThumbnail = null;
            }
            mThumbnail = bmp;
        }
        public Bitmap getThumbnail()
        {
            return mThumbnail;
        }

        public void refresh()
        {
            if (mHolder != null)
                mHolder.refresh(this);
        }
        public void refreshUpload()
        {
            if (mHolder != null)
                mHolder.refreshUpload(this);
        }

        /**
         * Builds a JSON copy of the row's descriptive columns; _ORDER, _MODIFY, _SYNC, F_MEMO and
         * F_UPLOAD_STOP are not included. Returns null if any put throws JSONException.
         */
        public JSONObject getJson()
        {
            JSONObject newBody = new JSONObject();
            try
            {
                newBody.put("F_DOMAIN", mDomain);
                newBody.put("F_UID", mUID);
                newBody.put("F_KEY", mKey);
                newBody.put("F_FILE_KEY", mFileKey);
                newBody.put("F_ZZG_SERVER", mZZGServer);
                newBody.put("F_LATITUDE", mLatitude);
                newBody.put("F_LONGITUDE", mLongitude);
                newBody.put("F_ADDRESS", mAddress);

                newBody.put("F_KIND", mKind);
                newBody.put("F_FILE_TYPE", mFileType);  // image, video, audio, file

                newBody.put("F_FILE_URL", mFileUrl);
                newBody.put("F_SHORT_URL", mShortUrl);
                newBody.put("F_THUMB_URL", mThumbUrl);
                newBody.put("F_FILE_NAME", mFileName);
                newBody.put("F_FILE_SIZE", mFileSize);

                newBody.put("F_DURATION", mDuration);
                newBody.put("F_BOOKMARK", mBookmark);
                newBody.put("F_CAPTURE_START", mCaptureStart);
                newBody.put("F_CAPTURE_END", mCaptureEnd);
                newBody.put("F_CAPTURE_PROG", mCaptureProg);
                newBody.put("F_UPLOAD_START", mUploadStart);
                newBody.put("F_UPLOAD_END", mUploadEnd);
                newBody.put("F_UPLOAD_PROG", mUploadProg);
                newBody.put("F_UPLOAD_SIZE", mUploadSize);

            }
            catch (JSONException je)
            {
                newBody = null;
                je.printStackTrace();
            }

            return newBody;
        }
    }
}
