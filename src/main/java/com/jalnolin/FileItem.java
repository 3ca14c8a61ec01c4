/*
 * Holds one row of the chooser: a name, preformatted size and date strings, an absolute path, and
 * a kind that is file, folder or parent entry. The constructor derives the icon resource and the
 * extension label from the kind and the name. compareTo orders items by name, ignoring case, for
 * Collections.sort.
 */
package com.jalnolin;

import com.bradevo.inframeeting.S_Define;

import bradevo.iseeusee.R;

import briberix.ebs.mjutil.S_MjUtil;

public class FileItem implements Comparable<FileItem> {
	public static final int FILE_TYPE_FILE = 1;
	public static final int FILE_TYPE_FOLDER = 2;
	public static final int FILE_TYPE_PARENT = 3;
	
	private String mFileName;
	private String mFileSize;
	private String mFileDate;
	private String mFilePath;
	private int mFileType;
	private int mImageID;
	private String mFileExt;
	
	public FileItem(String name, String size, String date, String path,
			int type) {
		mFileName = name;
		mFileSize = size;
		mFileDate = date;
		mFilePath = path;
		mFileType = type;
		
		if ( mFileType == FILE_TYPE_FILE ) {
			// The extension is the text S_MjUtil.rightOfR returns for the name and ".",
			// lower-cased and given a leading dot. An empty result gets the generic icon and the
			// label file.
			String ext = S_MjUtil.rightOfR(mFileName, ".");
			if ( !S_MjUtil.isEmpty(ext) ) {
				mFileExt = "."+ext.toLowerCase();
				mImageID = S_Define.getFileIconResId(mFileExt);
				// For the generic icon, labels of five or more characters become file: ".dat"
				// stays, while ".data" turns into file.
				if ( mImageID == R.drawable.ic_app_file ) {
					mImageID = R.drawable.ic_file_48;
					if ( mFileExt.length() >= 5 ) {
						mFileExt = "file";
					}
				}
			}
			else {
				mFileExt = "file";
				mImageID = R.drawable.ic_file_48;
			}
		}
		else if ( mFileType == FILE_TYPE_FOLDER ) {
			mImageID = R.drawable.ic_folder_48;
			mFileExt = "";
		}
		else if ( mFileType == FILE_TYPE_PARENT ) {
			mImageID = R.drawable.ic_parent_folder_48;
			mFileExt = "";
		}
		else {
			mImageID = -1;
			mFileExt = "";
		}
	}
	
	public String getFileName() {
		return mFileName;
	}
	public String getFileSize() {
		return mFileSize;
	}
	public String getFileDate() {
		return mFileDate;
	}
	public String getFilePath() {
		return mFilePath;
	}

	
	public String getFileExt() {
		return mFileExt;
	}
	
	public int getImageId() {
		return mImageID;
	}
	
	public int getFileType() {
		return mFileType;
	}
	
	@Override
	public int compareTo(FileItem o) {
		// Only the receiver's name is checked, and it must not be null.
		if ( mFileName == null ) {
			throw new IllegalArgumentException();
		}
		
		return mFileName.toLowerCase().compareTo(o.getFileName().toLowerCase());
	}

}
