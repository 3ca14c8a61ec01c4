/*
 * Binds the shared MovieList to either a ListView or a GridView, with only one shown at a time,
 * and reorders that list by time, title or a saved key order. Each cell shows a title, a new-item
 * badge, a per-item notification count and a thumbnail that Picasso loads asynchronously. Counts
 * come from a database query on a worker thread that swaps in a whole new table. The thumbnail
 * callbacks and the count thread both reach the UI by posting to mHandler, which calls
 * notifyDataSetChanged. Each sort rebuilds the list in place and ends with refresh, which reloads
 * the counts.
 */
package com.bradevo.zzikgo;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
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

public class MovieListAdapter extends BaseAdapter
{
	/**
	 * 뷰 모드
	 */
	public static final String VIEW_MODE_LIST = "zzg_folder_list";
	public static final String VIEW_MODE_GRID_NORMAL = "zzg_folder_grid_normal";
	public static final String VIEW_MODE_GRID_SMALL = "zzg_folder_grid_small";
	
	// 정렬 모드
	public static final String SORT_TIME_ASCENDING = "sort_folder_time_asc";
	public static final String SORT_TIME_DESCENDING = "sort_folder_time_desc";

	public static final String SORT_NAME_ASCENDING = "sort_folder_name_asc";
	public static final String SORT_NAME_DESCENDING = "sort_folder_name_desc";
	
	/**
	 * Uses the key order given to setCustomSort.
	 */
	public static final String SORT_CUSTOM = "sort_folder_custom";
	
	private Context mContext = null;
	private String mDate;
	private String mTitle;
	private int mUpload = 0;
	private boolean mChecked = false;
	private MovieList mMovieList = null;
	private int mListMode = 1;
	private LayoutInflater mInflater;
	/**
	 * Non-null while a count query runs; refresh checks it so it does not start a second query.
	 */
	private volatile Thread mNotifyThread = null;
	
	/**
	 * Maps a master key to its child notification count. The count thread replaces the whole table
	 * instead of editing it, so getView always reads one complete table.
	 */
	private volatile Hashtable<String, Integer> mNotifyCount 
			= new Hashtable<String, Integer>();
	
	/**
	 * Picasso targets whose load has not finished. Each target stays referenced here until its
	 * callback removes it, and isLoadingThumb scans this list so an item has at most one load
	 * pending.
	 */
	private Vector<Target> mTargetList = new Vector<Target>();
	
	/**
	 * Item keys in the order set by setCustomSort, with empty keys dropped.
	 */
	private ArrayList<String> mSortList = new ArrayList<String>();

	private static final int LM_REFRESH_THUMB = 100;
	private static final int LM_REPRESH = 101;
	private static final int LM_NOTIFY_DATA_SET = 102;
	
	private ListView mListView;
	private GridView mGridView;
	private String mViewMode = VIEW_MODE_GRID_SMALL;
	private String mSortType = SORT_TIME_ASCENDING;
	
	/**
	 * Built when the adapter is built, so messages run on that thread's looper, and the view calls
	 * need that to be the UI thread. Returning false lets Handler.handleMessage run as well, which
	 * does nothing on a plain Handler.
	 */
	private Handler mHandler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			if (msg.what == LM_REFRESH_THUMB) {
				ImageView v = (ImageView)msg.obj;
				v.invalidate();
			}
			else if (msg.what == LM_REPRESH) {
				refresh();
			}
			else if (msg.what == LM_NOTIFY_DATA_SET) {
				notifyDataSetChanged();
			}

			return false;
		}
	});

	
	public boolean isListMode()
	{
		return mViewMode.equals(VIEW_MODE_LIST) ? true : false;
	}
	
	/**
	 * Any value other than the two grid modes, null included, selects the list. Grid column width
	 * is 160 dp for normal and 100 dp for small, converted by S_Define.dp2pixel. mListView and
	 * mGridView must be non-null.
	 */
	public void setViewMode(String mode)
	{
		if (VIEW_MODE_GRID_NORMAL.equals(mode)) {
			mViewMode = VIEW_MODE_GRID_NORMAL;
			mGridView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mGridView.setColumnWidth(S_Define.dp2pixel(160));
		}
		else if (VIEW_MODE_GRID_SMALL.equals(mode)) {
			mViewMode = VIEW_MODE_GRID_SMALL;
			mGridView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mGridView.setColumnWidth(S_Define.dp2pixel(100));
		}	
		else {
			mViewMode = VIEW_MODE_LIST;
			mGridView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);			
		}

		// getView picks its layout from mViewMode, so this redraw rebuilds every cell in the new
		// layout.
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces the saved order with the non-empty keys from strList split at ';'; the list is not
	 * reordered until sortCustom runs.
	 */
	public void setCustomSort(String strList)
	{
		String[] list = S_MjUtil.getListFromText(strList, ";");
		mSortList.clear();
		for (String key : list) {
			if (!S_MjUtil.isEmpty(key)) {
				mSortList.add(key);
			}
		}
		
	}
	/**
	 * Insertion sort: each item goes before the first placed item that is strictly later
	 * (ascending) or strictly earlier (descending), otherwise at the end, so equal times keep
	 * their original order. Example, ascending with A=2, B=1, C=2: [A]; then B goes before A,
	 * giving [B, A]; then C finds nothing later and is appended, giving [B, A, C].
	 */
	public void sortTime(boolean asc_desc)
	{
		
		if (asc_desc)
			mSortType = SORT_TIME_ASCENDING;
		else
			mSortType = SORT_TIME_DESCENDING;
		
		List<MovieItem> newList = new ArrayList<MovieItem>();
		for (MovieItem e : mMovieList.getList()) {
			
			for (int idx = 0; idx < newList.size(); idx++) {
				boolean insert = false;
				MovieItem item = newList.get(idx);
				if (asc_desc) {
					insert = item.getCreateTime().compareTo(e.getCreateTime()) > 0 ? true : false;
				} else {
					insert = item.getCreateTime().compareTo(e.getCreateTime()) < 0 ? true : false;
				}
				if (insert) {
					newList.add(idx, e);
					e = null;
					break;
				}
				
			}
			
			if (e != null) {
				newList.add(e);
			}
		}
		
		// clear also resets the last sequence number. Items are re-added through getList, so no
		// onAddItem callbacks fire; refresh then reloads the counts and redraws.
		mMovieList.clear();
		for (int i = 0; i <  newList.size(); i++) {
			mMovieList.getList().add(newList.get(i));
		}
		refresh();
		
	}
	
	/**
	 * The same stable insertion as sortTime, comparing getTitle values instead of create times.
	 */
	public void sortName(boolean asc_desc)
	{
		if (asc_desc)
			mSortType = SORT_NAME_ASCENDING;
		else
			mSortType = SORT_NAME_DESCENDING;
			
		List<MovieItem> newList = new ArrayList<MovieItem>();
		for (MovieItem e : mMovieList.getList()) {
			
			for (int idx = 0; idx < newList.size(); idx++) {
				boolean insert = false;
				MovieItem item = newList.get(idx);
				if (asc_desc) {
					insert = item.getTitle().compareTo(e.getTitle()) > 0 ? true : false;
				} else {
					insert = item.getTitle().compareTo(e.getTitle()) < 0 ? true : false;
				}
				if (insert) {
					newList.add(idx, e);
					e = null;
					break;
				}
				
			}
			
			if (e != null) {
				newList.add(e);
			}
		}
		
		mMovieList.clear();
		for (int i = 0; i <  newList.size(); i++) {
			mMovieList.getList().add(newList.get(i));
		}
		refresh();
	
	}
	
	/**
	 * Items whose keys appear in mSortList come first, in that order, and the rest follow in their
	 * current order. Each matched item is taken out with MovieList.remove, which fires
	 * onRemoveItem, and the rebuild adds it back without onAddItem. A repeated key matches nothing
	 * the second time because its item is already gone.
	 */
	public void sortCustom()
	{
		
		mSortType = SORT_CUSTOM;
		
		List<MovieItem> newList = new ArrayList<MovieItem>();

		for (String key : mSortList) {
			MovieItem item = mMovieList.get(key);
			if (item != null) {
				newList.add(item);
				mMovieList.remove(item);
			}
		}
		for (MovieItem e : mMovieList.getList()) {
			newList.add(e);
		}

		mMovieList.clear();
		for (int i = 0; i <  newList.size(); i++) {
			mMovieList.getList().add(newList.get(i));
		}
		refresh();
		
	}
	
	/**
	 * Reapplies the current sort type; any other value leaves the order unchanged.
	 */
	public void sort()
	{
		if (mSortType.equals(SORT_TIME_ASCENDING))
			sortTime(true);
		else if (mSortType.equals(SORT_TIME_DESCENDING))
			sortTime(false);
		else if (mSortType.equals(SORT_NAME_ASCENDING))
			sortName(true);
		else if (mSortType.equals(SORT_NAME_DESCENDING))
			sortName(false);
		else if (mSortType.equals(SORT_CUSTOM))
			sortCustom();
	}
	
	public String getSortType()
	{
		return mSortType;
	}
	
	/**
	 * Only stores the type; call sort to apply it.
	 */
	public void setSortType(String sortType)
	{
		mSortType = sortType;
	}
	
	public MovieListAdapter(Context context, ListView listView, GridView gridView)
	{
		mContext = context;
		mListView = listView;
		mGridView = gridView;

	}

	public void setMovieList(MovieList xList)
	{
		mMovieList = xList;
	}
	
	/**
	 * While a count query is running, this only redraws with the counts already held; otherwise it
	 * starts a query. The thread swaps in the new table, posts LM_NOTIFY_DATA_SET so
	 * notifyDataSetChanged runs on the handler's thread, and then clears mNotifyThread so the next
	 * refresh can query again.
	 */
	public void refresh()
	{
		// 자식 항목 카운터 쓰레드 부분
		if (mNotifyThread != null) {
			notifyDataSetChanged();
			return;
		}
		
		mNotifyThread = new Thread(new Runnable() {

			@Override
			public void run()
			{
				Hashtable<String, Integer> notifyTable = new Hashtable<String, Integer>();
				// The current domain and MasterGroup.mSelectedGroupKey choose which counts are
				// read; each row holds a master key in column 0 and its count in column 1.
				Cursor c = ZZGReadManager.gReadMan.getFolderNotifyCount(DomainList.domainList().domain(), MasterGroup.mSelectedGroupKey);
				if (c.moveToFirst() == true) {
					do {
						String masterKey = c.getString(0);
						int count = c.getInt(1);
						
						notifyTable.put(masterKey, count);
					} while (c.moveToNext() == true);
				}
				c.close();
				// Publishing a fresh table in one assignment means readers never see a half-filled
				// one.
				mNotifyCount = notifyTable;
				
				S_Define.postMessage(mHandler, LM_NOTIFY_DATA_SET, null);
				
				mNotifyThread = null;
			} //run
		});
		
		mNotifyThread.start();
	}
	
	/**
	 * A key with no row counts as 0.
	 */
	private int notifyCount(String masterKey)
	{
		Integer nCount = mNotifyCount.get(masterKey);
		return (nCount == null) ? 0 : nCount.intValue();
	}

	/**
	 * Compares by identity, so a different MovieItem object with the same key is not treated as
	 * loading. The loop holds the Vector's lock, so a callback cannot remove a target while the
	 * list is being walked.
	 */
	private boolean isLoadingThumb(MovieItem movie)
	{
		synchronized (mTargetList) {
			for (Target t : mTargetList) {
				if (((ImageLoadTarget)t).mMovie == movie)
					return true;
			}
		}
		return false;
	}

	@Override
	public int getCount()
	{
		return (mMovieList == null) ? 0 : mMovieList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return (mMovieList == null) ? null : mMovieList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position serves as the id, so ids change whenever the list is reordered.
		return position;
	}


	/**
	 * Ties one Picasso request to one MovieItem and records the outcome on that item, so the next
	 * getView shows the bitmap, the failure text or the loading text.
	 */
	class ImageLoadTarget implements Target
	{
		private MovieItem mMovie;
		
		public ImageLoadTarget(MovieItem movie)
		{
			mMovie = movie;
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
		{
			mTargetList.remove(this);
			mMovie.setThumbnail(bitmap);
			S_Define.postMessage(mHandler, LM_NOTIFY_DATA_SET, "");
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable)
		{
			// Once the item is marked failed, getView shows the failure text and never requests it
			// again, because that check comes before the one that starts a load.
			mTargetList.remove(this);
			
			// 로딩이 실패하였음을 시스템에 알려주어야 한다.
			mMovie.failedThumbLoading();
			
			// 뷰를 업데이트해준다.
			S_Define.postMessage(mHandler, LM_NOTIFY_DATA_SET, "");
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable)
		{
			// 로딩이 올바르게 시작되었음을 알린다.
			mMovie.startThumbLoading();

			// 뷰를 업데이트해준다.
			S_Define.postMessage(mHandler, LM_NOTIFY_DATA_SET, "");
		}
		
	} //class ImageLoadTarget


	/**
	 * Inflates a new cell on every call rather than reusing convertView; if no list is set,
	 * convertView is returned unchanged.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		MovieItem map = null;

		if (mMovieList != null) {
			map = mMovieList.get(position);
			
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			if (mViewMode.equals(VIEW_MODE_LIST)) {
				convertView = inflater.inflate(R.layout.movie_list_record, null);
				ImageView  mThumbnail = (ImageView)convertView.findViewById(R.id.thumbnail_image);
				TextView   mThumbText = (TextView) convertView.findViewById(R.id.thumbnail_text);
				TextView   mTag  = (TextView)  convertView.findViewById(R.id.tag);
				TextView   mTitle    = (TextView)  convertView.findViewById(R.id.title);
				TextView   mUserInfo = (TextView)  convertView.findViewById(R.id.user_info);
				TextView   mCreateDate = (TextView)  convertView.findViewById(R.id.create_date);
				TextView   mCount    = (TextView)  convertView.findViewById(R.id.upload_count);
				TextView   mReplyCount = (TextView)  convertView.findViewById(R.id.reply_count);
				
				TextView  mNewItem = (TextView)  convertView.findViewById(R.id.text_master_new);
				if (map.isNew())
					mNewItem.setVisibility(View.VISIBLE);
				else 
					mNewItem.setVisibility(View.GONE);
				
				TextView noti = (TextView)convertView.findViewById(R.id.text_child_notify_count);			
				// The count is taken from the latest table on every bind. 0 hides the badge, 1 to
				// 99 is shown as is (e.g. 42), and anything higher, e.g. 150, shows "99+".
				map.setChildCount(notifyCount(map.getKey()));
				int nChildCount = map.getChildCount();
				
				if (nChildCount == 0) {
					noti.setVisibility(View.GONE);
				}
				else {
					if (nChildCount > 99) {
						noti.setVisibility(View.VISIBLE);
						noti.setText("99+");
					}
					else {
						noti.setVisibility(View.VISIBLE);
						noti.setText(S_MjUtil.int2str(nChildCount));									
					}
				}

				
				int bkColor = 0;
				if (convertView.getBackground() instanceof ColorDrawable) {
					bkColor = ((ColorDrawable)convertView.getBackground()).getColor();
				}
	
				// 썸네일 설정
				if (map.getThumbnail() != null) {
					mThumbnail.setVisibility(View.VISIBLE);
					mThumbText.setVisibility(View.GONE);
					mThumbnail.setImageBitmap(map.getThumbnail());
					mThumbnail.invalidate();
				}
				else {				
					// Check order matters: no URL gives the no-thumbnail text, a failed load gives
					// the failure text, and only otherwise is a load shown and started.
					if (S_MjUtil.isEmpty(map.availableThumbUrl())) {
						mThumbnail.setVisibility(View.GONE);
						mThumbText.setVisibility(View.VISIBLE);
						mThumbText.setText(R.string.no_thumb);
					} 
					else if (map.isFailedThumbLoading()) {
						mThumbnail.setVisibility(View.GONE);
						mThumbText.setVisibility(View.VISIBLE);
						mThumbText.setTextColor(mContext.getResources().getColor(R.color.White));
						mThumbText.setText(R.string.load_failed);
					}
					else {
						mThumbnail.setVisibility(View.GONE);
						mThumbText.setVisibility(View.VISIBLE);
						mThumbText.setTextColor(Color.GRAY);
						mThumbText.setText(R.string.loading);
						
						// Starts a load only if none is pending for this item, since getView runs
						// on every redraw, including those the callbacks post. The URL goes
						// through S_Define.encodeUrl, and the image is center-cropped and resized
						// to 80 by 80.
						if (!isLoadingThumb(map)) {
						ImageLoadTarget t =  new ImageLoadTarget(map);
						mTargetList.add(t);
						
						String url = S_Define.encodeUrl(map.availableThumbUrl());
						
						Picasso.with(mContext).load(url).centerCrop().
																transform(new MediaUtils.BitmapTransform(80, 80)).
																resize(80, 80).into(t);			
						}
					}
				}
				
				mTag.setVisibility(View.GONE);
				
				// An empty title falls back to the default no-title string.
				if (S_MjUtil.isEmpty(map.getTitle()))
					mTitle.setText(S_Define.resString(R.string.default_no_title));
				else
					mTitle.setText(map.getTitle());
				mUserInfo.setText(map.getNickname());
				mReplyCount.setText(S_MjUtil.int2str(map.getReplyCount()));
				mCreateDate.setText(map.getCreateTimeString());
				mCount.setText(S_MjUtil.int2str(map.getUploadCount()));
	
				if (map.isUploading()) {
				} else {
				}
			}
			
			else if (mViewMode.equals(VIEW_MODE_GRID_NORMAL) ||
				     mViewMode.equals(VIEW_MODE_GRID_SMALL)) {
				
				// The two grid sizes differ only in layout file. Both bind the badge, count,
				// thumbnail and title the same way as the list, without the user, date and count
				// fields.
				if (mViewMode.equals(VIEW_MODE_GRID_NORMAL))
					convertView = inflater.inflate(R.layout.movie_grid_normal, null);
				else
					convertView = inflater.inflate(R.layout.movie_grid_small, null);
				
				ImageView  mThumbnail = (ImageView)convertView.findViewById(R.id.thumbnail_image);
				TextView   mThumbText = (TextView) convertView.findViewById(R.id.thumbnail_text);
				TextView   mTitle    = (TextView)  convertView.findViewById(R.id.title);
				
				TextView  mNewItem = (TextView)  convertView.findViewById(R.id.text_master_new);
				if (map.isNew())
					mNewItem.setVisibility(View.VISIBLE);
				else 
					mNewItem.setVisibility(View.GONE);
				
				TextView noti = (TextView)convertView.findViewById(R.id.text_child_notify_count);			
				map.setChildCount(notifyCount(map.getKey()));
				int nChildCount = map.getChildCount();
				
				if (nChildCount == 0) {
					noti.setVisibility(View.GONE);
				}
				else {
					if (nChildCount > 99) {
						noti.setVisibility(View.VISIBLE);
						noti.setText("99+");
					}
					else {
						noti.setVisibility(View.VISIBLE);
						noti.setText(S_MjUtil.int2str(nChildCount));									
					}
				}

				
				// 썸네일 설정
				if (map.getThumbnail() != null) {
					mThumbnail.setVisibility(View.VISIBLE);
					mThumbText.setVisibility(View.GONE);
					mThumbnail.setImageBitmap(map.getThumbnail());
					mThumbnail.invalidate();
				}
				else {				
					if (S_MjUtil.isEmpty(map.availableThumbUrl())) {
						mThumbnail.setVisibility(View.GONE);
						mThumbText.setVisibility(View.VISIBLE);
						mThumbText.setText(R.string.no_thumb);
					} 
					else if (map.isFailedThumbLoading()) {
						mThumbnail.setVisibility(View.GONE);
						mThumbText.setVisibility(View.VISIBLE);
						mThumbText.setTextColor(mContext.getResources().getColor(R.color.White));
						mThumbText.setText(R.string.load_failed);
					}
					else {
						mThumbnail.setVisibility(View.GONE);
						mThumbText.setVisibility(View.VISIBLE);
						mThumbText.setTextColor(Color.GRAY);
						mThumbText.setText(R.string.loading);
						
						if (!isLoadingThumb(map)) {
						ImageLoadTarget t =  new ImageLoadTarget(map);
						mTargetList.add(t);
						
						String url = S_Define.encodeUrl(map.availableThumbUrl());
						
						Picasso.with(mContext).load(url).centerCrop().
																transform(new MediaUtils.BitmapTransform(80, 80)).
																resize(80, 80).into(t);			
						}
					}
				}
				
				if (S_MjUtil.isEmpty(map.getTitle()))
					mTitle.setText(S_Define.resString(R.string.default_no_title));
				else
					mTitle.setText(map.getTitle());

			}
		}
		
		return convertView;
	}
	
}
