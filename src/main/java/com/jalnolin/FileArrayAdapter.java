/*
 * Renders FileItem rows for a list view and marks each row whose path also appears in a second,
 * optional list of selected items. FileChooser builds two instances over its own lists. One shows
 * the folder being browsed and checks it against the selected list. The other shows the selected
 * list itself and is given null, so its marker stays hidden. Each row shows the item's icon, name,
 * size and date, and for files with a generic icon an extension label.
 */
package com.jalnolin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bradevo.iseeusee.R;

import java.util.List;

public class FileArrayAdapter extends ArrayAdapter<FileItem> {
	
	private Context mContext;
	private int mLayoutId;
	/**
	 * This is the same list handed to ArrayAdapter, which keeps and edits that list, so remove
	 * calls on the adapter change the caller's list as well.
	 */
	private List<FileItem> mFileItems;
	/**
	 * May be null, and then no row shows the selected marker.
	 */
	private List<FileItem> mSelectedList;
	
	public FileArrayAdapter(Context context, int textViewResourceId,
			List<FileItem> original, List<FileItem> selected) {
		super(context, textViewResourceId, original);
		mContext = context;
		mLayoutId = textViewResourceId;
		mFileItems = original;
		mSelectedList = selected;
	}
	
	public FileItem getItem(int i) {
		return mFileItems.get(i);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		// A recycled row is reused as it is, and only a missing one is inflated.
		if ( v == null ) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(mLayoutId, null);
		}
		
		final FileItem o = mFileItems.get(position);
		if ( o != null ) {
			
			View selected = v.findViewById(R.id.text_selected);
			TextView fileName = (TextView)v.findViewById(R.id.text_file_name);
			TextView fileSize = (TextView)v.findViewById(R.id.text_file_size);
			TextView fileDate = (TextView)v.findViewById(R.id.text_file_date);
			TextView fileExt = (TextView)v.findViewById(R.id.text_file_ext);
			ImageView imageCity = (ImageView)v.findViewById(R.id.image_file_icon);
			
			if ( existsSelectFiles(o) ) {
				selected.setVisibility(View.VISIBLE);
			}
			else {
				selected.setVisibility(View.INVISIBLE);
			}
			
			imageCity.setImageResource(o.getImageId());
			if ( fileName != null ) {
				fileName.setText(o.getFileName());
			}
			if ( fileSize != null ) {
				fileSize.setText(o.getFileSize());
			}
			if ( fileDate != null ) {
				fileDate.setText(o.getFileDate());
			}
			
			// Only file rows with a generic file icon show the extension as a label, while folders
			// and the parent entry hide it.
			if ( o.getFileType() == FileItem.FILE_TYPE_FILE ) {
				if ( R.drawable.ic_app_file == o.getImageId() ||
						R.drawable.ic_file_48 == o.getImageId()) {
					fileExt.setVisibility(View.VISIBLE);
					fileExt.setText(o.getFileExt());
				}
				else {
					fileExt.setVisibility(View.GONE);
					fileExt.setText(o.getFileExt());
				}
			}
			else {
				fileExt.setVisibility(View.GONE);
			}
		}
		
		return v;
	}
	
	/**
	 * Matches by path string rather than by object, so a FileItem rebuilt by a later listing of
	 * the same folder still counts as selected.
	 */
	private boolean existsSelectFiles(FileItem o) {
		boolean exist = false;
		
		if ( mSelectedList != null ) {
			for ( int i=0; i<mSelectedList.size();  i++ ) {
				FileItem item = mSelectedList.get(i);
				if ( item.getFilePath().equals(o.getFilePath()) ) {
					exist = true;
					break;
				}
			}
		}
		
		return exist;
	}

}
