/*
 * Binds the entries of an UploadList to list rows, showing a thumbnail or file extension, the
 * name, user, capture time, a duration for videos and an upload progress bar. getView reuses rows
 * through an UploadItemHolder stored as the view tag, hands the holder to the item, and calls the
 * holder's refresh to fill the row. Missing thumbnails are loaded in the background by
 * AsyncLoadThumb, which stores the bitmap on the item and calls the item's refresh. With no list
 * set, the adapter reports zero rows.
 */
package com.bradevo.zzikgo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import bradevo.iseeusee.R;

public class UploadListAdapter extends BaseAdapter {

	private Context mContext = null;

	private int mUpload = 0;
	private boolean mChecked = false;
	private LayoutInflater mInflater;
	private String mDate;
	private String mTitle;

	private UploadList mUploadList = null;
	
	private int mListMode = 1;
	
	public UploadListAdapter(Context context) {
		this.mContext = context;
	}

	public void setUploadList(UploadList xList) {
		mUploadList = xList;
	}

	@Override
	public int getCount() {
		return mUploadList == null ? 0 : mUploadList.size();
	}

	@Override
	public Object getItem(int position) {
		return mUploadList == null ? null : mUploadList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the row positions, so an id follows the position, not the item, if the list
		// changes.
		return position;
	}

	/**
	 * refresh starts one of these each time it finds an image or video item without a thumbnail;
	 * doInBackground runs off the UI thread and onPostExecute on it.
	 */
	private static class AsyncLoadThumb extends AsyncTask<UploadList.UploadItem, Void, Bitmap> {

		private UploadList.UploadItem mItem;

		@Override
		protected Bitmap doInBackground(UploadList.UploadItem... params) {
			Bitmap bmp =null;
			
			if( params.length == 0) {
			} else {
				mItem = params[0];
				// Only images and videos get a task, so anything that is not an image is treated
				// as a video.
				if( mItem.isImage() ) {
					bmp = MediaUtils.getImageThumbMini(mItem.getFileName());					
				} else {
					bmp = MediaUtils.getVideoThumbMicro(mItem.getFileName());
				}
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			
			// A null bitmap leaves the item without a thumbnail, so the next refresh of its row
			// starts another load.
			if( result != null ) {
				if( mItem != null ) {
					mItem.setThumbnail(result);
					mItem.refresh();
				}
			}
		}
	}
	
	public static class UploadItemHolder {
		public ImageView mThumbnail;
		public TextView mThumbText;
		public ImageView mVideoIcon;
		public ImageView mPhotoIcon;
		public ImageView mFileIcon;
		public TextView mTitle;
		public TextView mUserInfo;
		public TextView mCreateDate;
		public TextView mCount;
		public ProgressBar mProgress;
		
		private UploadList.UploadItem mItem = null;
		
		/**
		 * The row's background colour, or 0 when the background is null or not a ColorDrawable.
		 */
		public int mBackgroundColor = 0;

		public UploadList.UploadItem getItem() { return mItem; }
		public void setItem(UploadList.UploadItem xItem) { mItem = xItem; }
		
		public void setBackgroundColor(Drawable xBackGround) {
			if (xBackGround instanceof ColorDrawable) {
				mBackgroundColor = ((ColorDrawable) xBackGround).getColor();
			} else {
				mBackgroundColor = 0;
			}
		}

		public void refresh(UploadList.UploadItem xItem) {
			
			// A stored thumbnail is shown at once; otherwise the image is cleared first, so a
			// reused row does not keep showing the previous item's picture while loading.
			if( xItem.getThumbnail() != null ) {
				mThumbnail.setImageBitmap(xItem.getThumbnail());
			} else {
				mThumbnail.setImageDrawable(null);
				if( xItem.isVideo() || xItem.isImage() ) {
					AsyncLoadThumb tLoad = new AsyncLoadThumb();
					tLoad.execute(xItem);
				} else {
					// Files that are neither image nor video show their extension as text in place
					// of a picture.
					mThumbText.setText(xItem.getFileExt());
				}
			}
			
			mTitle.setText( xItem.getShortFileName() );
			mUserInfo.setText( xItem.getUID() );
			mCreateDate.setText( xItem.getCaptureStart() ); ;
			
			// Exactly one of the three type icons is made visible, and the duration text is shown
			// only for videos.
			if( xItem.isVideo() ) {
				mThumbnail.setVisibility(View.VISIBLE);
				mThumbText.setVisibility(View.GONE);
				mCount.setVisibility(View.VISIBLE);
				mCount.setText(  xItem.strDuration() );
				mVideoIcon.setVisibility(View.VISIBLE);
				mPhotoIcon.setVisibility(View.GONE);
				mFileIcon.setVisibility(View.GONE);
				
			} else if( xItem.isImage() ) {
				mThumbnail.setVisibility(View.VISIBLE);
				mThumbText.setVisibility(View.GONE);
				mCount.setVisibility(View.GONE);
				mVideoIcon.setVisibility(View.GONE);
				mPhotoIcon.setVisibility(View.VISIBLE);
				mFileIcon.setVisibility(View.GONE);
				
			} else {
				mThumbnail.setVisibility(View.GONE);
				mThumbText.setVisibility(View.VISIBLE);
				mCount.setVisibility(View.GONE);
				mVideoIcon.setVisibility(View.GONE);
				mPhotoIcon.setVisibility(View.GONE);
				mFileIcon.setVisibility(View.VISIBLE);
			}
			
			mProgress.setVisibility(View.VISIBLE);
			// The bar runs from 0 to 100, and its value comes from getUploadRate.
			mProgress.setMax(100);
			mProgress.incrementProgressBy(5);
			mProgress.setProgress(xItem.getUploadRate());
			
		}

		/**
		 * Lighter than refresh: it touches only the progress bar and leaves the text and icons as
		 * they are.
		 */
		public void refreshUpload(UploadList.UploadItem xItem) {

			mProgress.setVisibility(View.VISIBLE);
			mProgress.setMax(100);
			mProgress.incrementProgressBy(5);
			mProgress.setProgress(xItem.getUploadRate());
			
		}
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		UploadItemHolder itemHolder = null;
		// 현재 view에 보여지는 상황이 아니라면, view를 전개
		if (mUploadList != null) {
			// A new row is inflated and its views are looked up once; a reused row gets its holder
			// back from the tag.
			if (convertView == null) {
				itemHolder = new UploadItemHolder();
				LayoutInflater inflater;
				inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate( R.layout.upload_list_record, null);

				itemHolder.mThumbnail = (ImageView) convertView.findViewById(R.id.thumbnail_image);
				itemHolder.mThumbText = (TextView) convertView.findViewById(R.id.thumbnail_text);
				itemHolder.mVideoIcon = (ImageView) convertView.findViewById(R.id.video_icon);
				itemHolder.mPhotoIcon = (ImageView) convertView.findViewById(R.id.photo_icon);
				itemHolder.mFileIcon = (ImageView) convertView.findViewById(R.id.file_icon);
				itemHolder.mTitle = (TextView) convertView.findViewById(R.id.title);
				itemHolder.mUserInfo = (TextView) convertView.findViewById(R.id.user_info);
				itemHolder.mCreateDate = (TextView) convertView.findViewById(R.id.create_date);
				itemHolder.mCount = (TextView) convertView.findViewById(R.id.upload_count);
				itemHolder.mProgress = (ProgressBar) convertView.findViewById(R.id.upload_progress);

				itemHolder.setBackgroundColor(convertView.getBackground());
				
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (UploadItemHolder) convertView.getTag();
			}

			UploadList.UploadItem tItem = mUploadList.get(position);
			// Rows are recycled, so the same holder can be handed to a different item on a later
			// call.
			tItem.setHolder(itemHolder);

			itemHolder.mProgress.setVisibility(View.VISIBLE);
			itemHolder.refresh(tItem);

		}

		// When no list is set, convertView is returned unchanged, and it may be null.
		return convertView;
	}

		
}
