package com.bradevo.zzikgo;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.OctogonImageView;
import com.bradevo.inframeeting.DomainList;
import com.bradevo.inframeeting.S_Define;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import bradevo.iseeusee.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import briberix.ebs.mjutil.S_MjUtil;

public class MasterGroup {
	
	public static final String AccessPrivate = "private";
	public static final String AccessPublic = "public";
	
	public static String mSelectedGroupDomain = "";
	public static String mSelectedGroupKey = "";
	public static String mSelectedGroupTitle = "";
	public static String mSelectedGroupAccess = AccessPrivate;
	public static String mSelectedGroupOwner = "";
	
	private static MasterGroup		mInstance = null;
	private List<MasterGroupItem>	mGroupList = new ArrayList<>();
	private MasterGroupAdapter		mAdapter = new MasterGroupAdapter();
	private Context					mContext = null;
	/**
	 * Picasso holds targets only weakly. This list keeps each ImageLoadTarget reachable until its
	 * callback removes it.
	 */
	private Vector<Target>			mTargetList = new Vector<>();

	private static final int LM_REFRESH = 101;
	private static final int LM_NOTIFY_DATA_SET = 102;
	private volatile Thread mNotifyThread = null;
	private volatile Hashtable<String, Integer> mNotifyCount = new Hashtable<>();

	public static final String SORT_TIME_ASCENDING = "sort_group_time_asc";
	public static final String SORT_TIME_DESCENDING = "sort_group_time_desc";
	public static final String SORT_NAME_ASCENDING = "sort_group_name_asc";
	public static final String SORT_NAME_DESCENDING = "sort_group_name_desc";
	public static final String SORT_CUSTOM = "sort_group_custom";

	private ArrayList<String> mPublicSort = new ArrayList<>();
	private ArrayList<String> mPrivateSort = new ArrayList<>();
	private String mSortType = SORT_NAME_ASCENDING;
	
	private MasterGroup(Context context) {
		super();
		
		mContext = context;
	}
	/**
	 * Only the context from the first call is kept; later arguments are ignored until
	 * freeInstance().
	 */
	public static MasterGroup getInstance(Context context) {
		if(mInstance == null) {
			mInstance = new MasterGroup(context);
		}
		return mInstance;
	}
	/**
	 * The next getInstance builds a new empty instance with the context it is given.
	 */
	public static void freeInstance() {
		mInstance = null;
	}
	public List<MasterGroupItem> getList() {
		return mGroupList;
	}
	public BaseAdapter getAdapter() {
		return mAdapter;
	}
	public void clear() {
		mGroupList.clear();
	}
	public int size() {
		return mGroupList.size();
	}
	public void remove(int pos) {
		mGroupList.remove(pos);
	}
	public void remove(MasterGroupItem item) {
		mGroupList.remove(item);
	}
	public void setPublicSort(String publicSort) {
		// Empty entries are dropped, so the custom order holds only non-empty group keys.
		String[] sortList = S_MjUtil.getListFromText(publicSort, ";");
		mPublicSort.clear();
		for (String groupKey : sortList) {
			if (!S_MjUtil.isEmpty(groupKey)) {
				mPublicSort.add(groupKey);
			}
		}
	}
	public void setPrivateSort(String privateSort) {
		String[] sortList = S_MjUtil.getListFromText(privateSort, ";");
		mPrivateSort.clear();
		for (String groupKey : sortList) {
			if (!S_MjUtil.isEmpty(groupKey)) {
				mPrivateSort.add(groupKey);
			}
		}
	}
	public void setSortType(String sortType) {
		mSortType = sortType;
	}
	public String getSortType() {
		return mSortType;
	}
	/**
	 * Splits the list into groups whose domain equals gMyID exactly (case-sensitive) and all
	 * others, sorts each by creation date as a string, then puts the first group ahead of the
	 * second. Ties keep their earlier relative order, so the sort is stable.
	 */
	public void sortTime(boolean isAscending) {
		if (isAscending) {
			mSortType = SORT_TIME_ASCENDING;
		} else {
			mSortType = SORT_TIME_DESCENDING;
		}

		// Private 중 기본 폴더, public 순으로 재배치하도록...
		List<MasterGroupItem> privateArray = new ArrayList<>();
		List<MasterGroupItem> publicArray = new ArrayList<>();

		MasterGroupItem defaultItem = null;

		boolean emptyOrDefaultFolder = false;

		for (MasterGroupItem item : mGroupList) {

			List<MasterGroupItem> targetArray;
			if (item.mDomain.equals(DomainList.gMyID)) {
				targetArray = privateArray;
			} else {
				targetArray = publicArray;
			}

			boolean isAdded = false;
			for (int i = 0; i < targetArray.size(); i++) {
				MasterGroupItem current = targetArray.get(i);

				if (isAscending) {
					// Inserting before the first strictly greater entry puts equal dates after
					// those already placed. An insertion sort like this costs O(n²) comparisons.
					if (current.mCreateDate.compareTo(item.mCreateDate) > 0) {
						targetArray.add(i, item);
						isAdded = true;
						break;
					}
				} else {
					if (current.mCreateDate.compareTo(item.mCreateDate) < 0) {
						targetArray.add(i, item);
						isAdded = true;
						break;
					}
				}
			}

			if (!isAdded) {
				targetArray.add(item);
			}
		}

		// mGroupList can be cleared and refilled only after the loop, because the loop above
		// iterates over it.
		mGroupList.clear();

		if (emptyOrDefaultFolder) {
			mGroupList.add(defaultItem);
		}

		for (int idx = 0; idx < privateArray.size(); idx++) {
			mGroupList.add(privateArray.get(idx));
		}
		for (int idx = 0; idx < publicArray.size(); idx++) {
			mGroupList.add(publicArray.get(idx));
		}
		privateArray.clear();
		publicArray.clear();

		// refresh() rebinds the adapter so the new order is shown.
		refresh();
	}
	/**
	 * Same as sortTime, but compares titles with String.compareTo, which is case-sensitive.
	 * Private here means isPrivate(), which ignores case.
	 */
	public void sortName(boolean isAscending) {
		if (isAscending) {
			mSortType = SORT_NAME_ASCENDING;
		} else {
			mSortType = SORT_NAME_DESCENDING;
		}

		// Private 중 기본 폴더, public 순으로 재배치하도록...
		List<MasterGroupItem> privateArray = new ArrayList<>();
		List<MasterGroupItem> publicArray = new ArrayList<>();

		MasterGroupItem defaultItem = null;

		boolean emptyOrDefaultFolder = false;

		for (MasterGroupItem item : mGroupList) {

			List<MasterGroupItem> targetArray;
			if (item.isPrivate()) {
				targetArray = privateArray;
			} else {
				targetArray = publicArray;
			}

			boolean isAdded = false;
			for (int i = 0; i < targetArray.size(); i++) {
				MasterGroupItem current = targetArray.get(i);

				if (isAscending) {
					if (current.mGroupTitle.compareTo(item.mGroupTitle) > 0) {
						targetArray.add(i, item);
						isAdded = true;
						break;
					}
				} else {
					if (current.mGroupTitle.compareTo(item.mGroupTitle) < 0) {
						targetArray.add(i, item);
						isAdded = true;
						break;
					}
				}
			}

			if (!isAdded) {
				targetArray.add(item);
			}
		}

		mGroupList.clear();

		if (emptyOrDefaultFolder) {
			mGroupList.add(defaultItem);
		}

		for (int idx = 0; idx < privateArray.size(); idx++) {
			mGroupList.add(privateArray.get(idx));
		}
		for (int idx = 0; idx < publicArray.size(); idx++) {
			mGroupList.add(publicArray.get(idx));
		}
		privateArray.clear();
		publicArray.clear();

		refresh();
	}

	private MasterGroupItem getGroupItem(String groupKey) {
		MasterGroupItem groupItem = null;

		for (MasterGroupItem group : mGroupList) {
			if (group.getGroupKey().equals(groupKey)) {
				groupItem = group;
				break;
			}
		}

		return groupItem;
	}

	/**
	 * Builds this order: private keys in mPrivateSort order, the remaining private items, public
	 * keys in mPublicSort order, then all other non-private items. Unknown keys are skipped. A key
	 * listed twice is placed once, because the first match is removed from mGroupList.
	 */
	public void sortCustom() {
		mSortType = SORT_CUSTOM;
		List<MasterGroupItem> groupList = new ArrayList<>();

		for (String sortKey : mPrivateSort) {
			MasterGroupItem groupItem = getGroupItem(sortKey);
			if (groupItem != null) {
				groupList.add(groupItem);
				mGroupList.remove(groupItem);
			}
		}

		// This loop stops at the first item from another domain. It expects the remaining private
		// items to lead mGroupList, as the time and name sorts leave them.
		for (MasterGroupItem group : mGroupList) {
			if (!group.mDomain.equals(DomainList.gMyID)) {
				break;
			}
			groupList.add(group);
		}

		for (String sortKey : mPublicSort) {
			MasterGroupItem groupItem = getGroupItem(sortKey);
			if (groupItem != null) {
				groupList.add(groupItem);
				mGroupList.remove(groupItem);
			}
		}

		// Every non-private item not already placed is appended here, in its current order.
		for (MasterGroupItem group : mGroupList) {
			if (!group.mDomain.equals(DomainList.gMyID)) {
				groupList.add(group);
			}
		}

		mGroupList.clear();

		for (MasterGroupItem groupItem : groupList) {
			mGroupList.add(groupItem);
		}

		refresh();
	}
	/**
	 * Reapplies the last chosen order. Call it after setItem, because new items are only appended.
	 */
	public void sort() {
		if (mSortType.equals(SORT_TIME_ASCENDING)) {
			sortTime(true);
		} else if (mSortType.equals(SORT_TIME_DESCENDING)) {
			sortTime(false);
		} else if (mSortType.equals(SORT_NAME_ASCENDING)) {
			sortName(true);
		} else if (mSortType.equals(SORT_NAME_DESCENDING)) {
			sortName(false);
		} else if (mSortType.equals(SORT_CUSTOM)) {
			sortCustom();
		}
	}

	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == LM_REFRESH) {
				refresh();
			} else if(msg.what == LM_NOTIFY_DATA_SET) {
				mAdapter.notifyDataSetChanged();
			}
			return false;
		}
	});
	/**
	 * Only one background reload runs at a time. While one is running, a call just re-notifies the
	 * adapter with the counts already held.
	 */
	public void refresh() {
		if (mNotifyThread == null) {

			// Reload the per-group notify counts in the background, then update the list
			mNotifyThread = new Thread(new Runnable() {

				@Override
				public void run() {

					Hashtable<String, Integer> notifyTable = new Hashtable<>();
					// Column 0 is the group key and column 1 its count.
					Cursor cursor = ZZGReadManager.gReadMan.getGroupNotifyCount(DomainList.domainList().domain());
					if (cursor.moveToFirst()) {
						do {
							String groupKey = cursor.getString(0);
							int count = cursor.getInt(1);
							notifyTable.put(groupKey, count);
						} while (cursor.moveToNext());
					}
					cursor.close();
					mNotifyCount = notifyTable;
					// The adapter is notified through mHandler, which is bound to the looper of
					// the thread that built this instance. This keeps list updates off the worker
					// thread.
					S_Define.postMessage(mHandler, LM_NOTIFY_DATA_SET, null);
					// Clearing this field at the very end lets the next refresh() start a fresh
					// reload.
					mNotifyThread = null;
				}
			});
			mNotifyThread.start();
		} else {
			S_Define.postMessage(mHandler, LM_NOTIFY_DATA_SET, null);
		}
	}
	/**
	 * A group with no row in the last reload counts as 0.
	 */
	private int notifyCount(String groupKey) {
		Integer count = mNotifyCount.get(groupKey);
		if (count == null) {
			return 0;
		} else {
			return count.intValue();
		}
	}
	/**
	 * A random UUID string, 36 characters with hyphens.
	 */
	public static String newGroupKey() {
		return UUID.randomUUID().toString();
	}
	/**
	 * Updates the item with this key, or appends a new one at the end without sorting. Every field
	 * is overwritten on each call.
	 */
	public void setItem(	String domain,
									long groupSeq,
									String groupKey,
									String groupTitle,
									String ownerID,
									String ownerNick,
									String uploadFileKey,
									String thumbUrl,
									String createDate,
									String access) {
		
		MasterGroupItem item = getItem(groupKey);
		if(item == null) {
			item = new MasterGroupItem(groupKey);
			mGroupList.add(item);
		}
		
		item.mDomain = domain;
		item.mSeq = groupSeq;
		// The group whose domain and key both equal gMyID gets a localized title in place of the
		// one passed in.
		if (	DomainList.gMyID.equals(domain) &&
				DomainList.gMyID.equals(groupKey)) {
			item.mGroupTitle = mContext.getString(R.string.my_group);
		} else {
			item.mGroupTitle = groupTitle;
		}
		item.mOwnerID = ownerID;
		item.mOwnerNick = ownerNick;
		item.mUploadFileKey = uploadFileKey;
		item.mThumbUrl = thumbUrl;
		item.mCreateDate = createDate;
		item.mAccess = access;

		// An item is new only the first time its key is unknown to the read manager. It is marked
		// read at once, so the next setItem for the same key reports it as not new.
		item.mIsNew = !ZZGReadManager.gReadMan.isExistsID(item.getUniqueID());
		if (item.mIsNew) {
			ZZGReadManager.gReadMan.setReadKey(item.getUniqueID());
		}
	}
	public boolean isExists(String groupKey) {
		MasterGroupItem item = getItem(groupKey);
		if(item != null) {
			return true;
		}
		return false;
	}
	public MasterGroupItem getItem(String groupKey) {
		for(MasterGroupItem item : mGroupList) {
			if(item.getGroupKey().equals(groupKey)) {
				return item;
			}
		}
		return null;
	}
	public MasterGroupItem getItem(int pos) {
		return mGroupList.get(pos);
	}

	static public Bitmap drawOctagonShapedBitmap(Bitmap source) {
		Bitmap res = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Path p = new Path();
		final int numOfSides = 8;
		boolean reverse = false;
		float d = 1.6843176E07F;
		float a = 0.7853982F * (reverse ? -1 : 1);
		p.moveTo(d, 0.0f);
		for(int i = 1; i < numOfSides; i++) {
			p.lineTo((float)Math.cos(i*a) * d, (float)Math.sin(i*a) * d);
		}
		p.close();

		Canvas canvas = new Canvas(res);
		Paint mPaint = new Paint();
		BitmapShader mBitmapShader = new BitmapShader(source,Shader.TileMode.CLAMP,Shader.TileMode.CLAMP);
		mPaint.setAntiAlias(true);
		mPaint.setShader(mBitmapShader);


		canvas.drawPath(p, mPaint);
		return res;
	}
	class ImageLoadTarget implements Target {

		private MasterGroupItem mItem = null;

		public ImageLoadTarget(MasterGroupItem item) {
			mItem = item;
		}
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			mTargetList.remove(this);

			mItem.mThumbnail = bitmap;

			S_Define.postMessage(mHandler, LM_NOTIFY_DATA_SET, "");
		}
		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			mTargetList.remove(this);
			mItem.mIsFailedThumbLoading = true;
			S_Define.postMessage(mHandler, LM_NOTIFY_DATA_SET, "");
		}
		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {

		}
	}
	
	public class MasterGroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mGroupList.size();
		}

		@Override
		public Object getItem(int position) {
			return mGroupList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they change whenever the list is re-sorted.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MasterGroupItem item = mGroupList.get(position);
			
			LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = li.inflate(R.layout.grid_folder_group, null);
			
			ImageView groupThumb = (ImageView)v.findViewById(R.id.image_group_thumb);
			OctogonImageView groupThumbOct = (OctogonImageView)v.findViewById(R.id.image_group_thumb_oct);
			TextView groupTitle = (TextView)v.findViewById(R.id.text_group_title);
			TextView groupCreate = (TextView)v.findViewById(R.id.text_group_create);
			TextView groupOwner = (TextView) v.findViewById(R.id.text_group_owner);
			TextView childCount = (TextView) v.findViewById(R.id.text_group_child_count);
			TextView lblNewItem = (TextView) v.findViewById(R.id.text_group_new);

			if (item.mIsNew) {
				lblNewItem.setVisibility(View.VISIBLE);
			} else {
				lblNewItem.setVisibility(View.GONE);
			}

			groupCreate.setText(item.mCreateDate);
			if (item.isPrivate()) {
				v.findViewById(R.id.image_private).setVisibility(View.VISIBLE);
				groupOwner.setText("");
				groupOwner.setVisibility(View.GONE);
				groupTitle.setText(item.mGroupTitle);
				if (DomainList.gMyID.equals(item.getGroupKey())) {
					v.findViewById(R.id.image_private).setBackgroundResource(R.drawable.shape_circle_lock_blue);
				} else {
					v.findViewById(R.id.image_private).setBackgroundResource(R.drawable.shape_circle_lock_red);
				}
			} else {
				v.findViewById(R.id.image_private).setVisibility(View.GONE);
				groupOwner.setText(String.format("by %s", item.mOwnerNick));
				groupOwner.setVisibility(View.VISIBLE);
				groupTitle.setText(item.mGroupTitle);
			}

			// Badge rule: 0 hides the badge, 1 to 99 is shown as is, and anything above shows
			// "99+" (for example, 150 shows "99+").
			item.mChildCount = notifyCount(item.getGroupKey());
			if (item.mChildCount == 0) {
				childCount.setVisibility(View.GONE);
				childCount.setText("0");
			} else {
				if (item.mChildCount > 99) {
					childCount.setVisibility(View.VISIBLE);
					childCount.setText("99+");
				} else {
					childCount.setVisibility(View.VISIBLE);
					childCount.setText(S_MjUtil.int2str(item.mChildCount));
				}
			}

			// The octagon frame is chosen by an "@" in the domain, not by isPrivate().
			boolean isPrivate = false;
			if (item.mDomain.contains("@")) {
				isPrivate = true;
			}

			if (isPrivate) {
				groupThumb.setVisibility(View.INVISIBLE);
				groupThumbOct.setVisibility(View.VISIBLE);
			} else {
				groupThumb.setVisibility(View.VISIBLE);
				groupThumbOct.setVisibility(View.INVISIBLE);
			}

			if(item.mThumbnail != null) {
				RoundedBitmapDrawable bitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), item.mThumbnail);
				// Half the longer side rounds the image into a circle or capsule. For example, 512
				// by 512 gives a radius of 256.
				float cornerRadius = Math.max(item.mThumbnail.getWidth(), item.mThumbnail.getHeight()) / 2.0f;
				if (isPrivate) {
					groupThumbOct.setImageBitmap(item.mThumbnail);
					groupThumbOct.invalidate();
				} else {
					bitmapDrawable.setCornerRadius(cornerRadius);
					bitmapDrawable.setAntiAlias(true);
					groupThumb.setImageDrawable(bitmapDrawable);
					groupThumb.invalidate();
				}
			} else {
				if(S_MjUtil.isEmpty(item.mThumbUrl)) {
					if (isPrivate) {
						groupThumbOct.setImageResource(R.drawable.medium_aqua_marine);
					} else {
						groupThumb.setImageBitmap(null);
					}
				} else {
					// After a failed load only the placeholder is shown, and no new request is
					// made.
					if(item.mIsFailedThumbLoading) {
						if (isPrivate) {
							groupThumbOct.setImageResource(R.drawable.medium_aqua_marine);
						} else {
							groupThumb.setImageBitmap(null);
						}
					} else {
						if (isPrivate) {
							groupThumbOct.setImageResource(R.drawable.medium_aqua_marine);
						} else {
							groupThumb.setImageBitmap(null);
						}

						// Load the thumbnail asynchronously; the target refreshes the list when done
						final ImageLoadTarget target = new ImageLoadTarget(item);
						mTargetList.add(target);

						String url = S_Define.encodeUrl(item.mThumbUrl);
						// The image is cropped and scaled to 512 by 512 before it reaches the
						// target.
						Picasso.with(mContext).load(url).centerCrop()
								.transform(new MediaUtils.BitmapTransform(512, 512))
								.resize(512, 512).into(target);
					}
				}
			}
			
			return v;
		}
		
	}
	public class MasterGroupItem {
		public String		mDomain = "";
		public long			mSeq = 0;
		public String		mCreateDate;
		public String		mOwnerID;
		public String		mOwnerNick;
		public String		mGroupTitle;
		private String		mGroupKey;
		public String		mUploadFileKey;
		public String		mThumbUrl;
		public Bitmap		mThumbnail;
		public int 			mChildCount = 0;
		public boolean		mIsFailedThumbLoading = false;
		public boolean		mIsNew = true;
		public String		mAccess = "";
		
		public MasterGroupItem(String groupKey) {
			super();
			mGroupKey = groupKey;
		}
		public String getGroupKey() {
			return mGroupKey;
		}
		public String getOwner() {
			return mOwnerID;
		}
		public String getAccess() {
			return mAccess;
		}
		public String getGroupTitle() {
			return mGroupTitle;
		}
		/**
		 * The unique id is the group key, so read state is tracked per key across domains.
		 */
		public String getUniqueID() {
			return mGroupKey;
		}
		/**
		 * The comparison ignores case, unlike the exact domain checks in sortTime and sortCustom.
		 */
		public boolean isPrivate() {
			if (mDomain.equalsIgnoreCase(DomainList.gMyID)) {
				return true;
			} else {
				return false;
			}
		}
		public boolean isPublic() {
			return !isPrivate();
		}
	}
}
