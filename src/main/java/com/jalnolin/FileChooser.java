/*
 * Lets the user browse device storage, collect a set of files and return their paths to the
 * calling activity. The top list shows the current folder, or the storage roots from loadHome, and
 * the bottom list shows the chosen files. Both lists are FileArrayAdapter views over mFileList and
 * mSelectFileList. Tapping a folder or the parent entry calls fill to relist, tapping a file
 * toggles it in the selection, and a long press in the bottom list offers deselection. After any
 * selection change both adapters are refreshed, because the top list's markers read the selected
 * list.
 */
package com.jalnolin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bradevo.inframeeting.S_Define;
import com.bradevo.inframeeting.S_PopupMenuDialog;
import com.bradevo.inframeeting.S_PopupMenuDialog.OnSelectPopupMenu;

import bradevo.iseeusee.R;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

public class FileChooser extends ActionBarActivity {
	private File mCurrentDir;
	/**
	 * Path that back navigation opens; empty means the storage roots are showing, and back then
	 * leaves the activity.
	 */
	private String mParentDir = "";
	
	private FileArrayAdapter mAdapter;
	private FileArrayAdapter mSelectAdapter;
	private TextView mCurrentFolder;
	private ListView mListView;
	private ListView mSelectListView;
	
	/**
	 * Backing list of mAdapter; fill and loadHome rebuild it in place so the adapter keeps the
	 * same list object.
	 */
	private List<FileItem> mFileList = new ArrayList<FileItem>();
	/**
	 * Backing list of mSelectAdapter, also read by mAdapter to decide which rows show the selected
	 * marker.
	 */
	private List<FileItem> mSelectFileList = new ArrayList<FileItem>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_chooser);
		
		mCurrentFolder = (TextView)findViewById(R.id.text_current_folder);
		mListView = (ListView)findViewById(R.id.list_files);
		mSelectListView = (ListView)findViewById(R.id.list_select_files);
		
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FileItem fileItem = mAdapter.getItem(position);
				
				if ( fileItem.getFileType() == FileItem.FILE_TYPE_FOLDER ||
						fileItem.getFileType() == FileItem.FILE_TYPE_PARENT ) {
					mCurrentDir = new File(fileItem.getFilePath());
					fill(mCurrentDir);
				}
				else {
					onFileClick(fileItem);
				}
			}
		});

		mSelectListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final FileItem fileItem = mSelectAdapter.getItem(position);
				
				if ( fileItem.getFileType() == FileItem.FILE_TYPE_FILE ) {
					String[] menu = { getString(R.string.deselect) };
					
					S_PopupMenuDialog.showMenu(FileChooser.this,
							S_PopupMenuDialog.makeMenu(menu), null,
							new OnSelectPopupMenu() {
								
								@Override
								public void onSelectItem(int position, String menu) {
									// Removing through the adapter edits mSelectFileList; the item
									// was taken from that list, so the removal finds it. mAdapter
									// is refreshed so the browse row loses its marker.
									if ( menu.equals(getString(R.string.deselect)) ) {
										mSelectAdapter.remove(fileItem);
										mSelectAdapter.notifyDataSetChanged();
										mAdapter.notifyDataSetChanged();
									}
								}
							});
				}
				
				return false;
			}
		});
		
		// Both adapters must exist before loadHome runs below, because it calls
		// mAdapter.notifyDataSetChanged.
		mAdapter = new FileArrayAdapter(FileChooser.this, R.layout.file_explorer_item, mFileList, mSelectFileList);
		mSelectAdapter = new FileArrayAdapter(FileChooser.this, R.layout.file_explorer_item, mSelectFileList, null);
		
		mListView.setAdapter(mAdapter);
		mSelectListView.setAdapter(mSelectAdapter);
		
		Button btnOk = (Button)findViewById(R.id.button_ok);
		Button btnCancel = (Button)findViewById(R.id.button_cancel);
		
		btnOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ( mSelectFileList.size() == 0 ) {
					S_Define.showMessage(getString(R.string.no_files_selected));
				}
				else {
					// Each path is followed by S_Constant.x01, then S_MjUtil.deleteLastChar is
					// applied to the joined text before it goes into the FILE_LIST extra.
					String files = "";
					for ( FileItem item : mSelectFileList ) {
						files += item.getFilePath()+S_Constant.x01;
					}
					files = S_MjUtil.deleteLastChar(files);
					
					Intent data = new Intent();
					data.putExtra("FILE_LIST", files);
					
					setResult(Activity.RESULT_OK, data);
					finish();
				}
			}
		});
		
		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		
		loadHome();
		
	}

	private void addFolder(List<FileItem> fileList, String filePath, String fileName) {
		File ff = new File(filePath);
		Date lastModDate = new Date(ff.lastModified());
		DateFormat formater = DateFormat.getDateTimeInstance();
		String date_modify = formater.format(lastModDate);
		File[] fbuf = ff.listFiles();
		// Stays 0 when listFiles returns null, which it does for a path that is not a directory or
		// on an I/O error.
		int buf = 0;
		
		if ( fbuf != null ) {
			buf = fbuf.length;
		}
		String num_item = String.valueOf(buf);
		// A count of 1 uses the file_item string and any other count file_items, e.g. 1 gives "1"
		// + file_item and 3 gives "3" + file_items.
		if(buf == 1) {
			 num_item = num_item + getString(R.string.file_item);
		}
		else {
			num_item = num_item + getString(R.string.file_items);
		}
		
		fileList.add(new FileItem(fileName, num_item, date_modify, ff.getAbsolutePath(), FileItem.FILE_TYPE_FOLDER));
	}
	
	private void addFile(List<FileItem> fileList, String filePath) {
		File ff = new File(filePath);
		Date lastModDate = new Date(ff.lastModified());
		DateFormat formater = DateFormat.getDateTimeInstance();
		String date_modify = formater.format(lastModDate);
		
		// Size is the raw byte count, so 2048 bytes becomes "2048 Byte".
		fileList.add(new FileItem(ff.getName(), ff.length() + " Byte",
				date_modify, ff.getAbsolutePath(), FileItem.FILE_TYPE_FILE));
	}
	
	/**
	 * Lists the storage roots plus the Download folder and clears mParentDir, so back leaves the
	 * activity from this view.
	 */
	private void loadHome() {
		mFileList.clear();
		mCurrentFolder.setText(R.string.home);
		mParentDir = "";
		
		ArrayList<String> oDirs = StorageUtils.getStorageDirectories();
		
		for ( int i=0; i<oDirs.size(); i++ ){
			if ( i == 0 ) {
				addFolder(mFileList, oDirs.get(i), getString(R.string.internal_storage));
			}
			else {
				// External volumes are numbered only when there are two or more of them. For three
				// roots the labels are internal, external 1 and external 2.
				if ( oDirs.size() > 2 ) {
					addFolder(mFileList, oDirs.get(i), getString(R.string.external_storage)+" "+i);
				}
				else {
					addFolder(mFileList, oDirs.get(i), getString(R.string.external_storage));
				}
			}
		}
		
		// With at most one root found, getExternalDirs is tried instead, and its entries are
		// numbered from 0 when there are several.
		if ( oDirs.size() <= 1 ) {
			oDirs = StorageUtils.getExternalDirs();
			for ( int i=0; i<oDirs.size(); i++ ){
				if ( oDirs.size() > 1 ) {
					addFolder(mFileList, oDirs.get(i), getString(R.string.external_storage)+" "+i);
				}
				else {
					addFolder(mFileList, oDirs.get(i), getString(R.string.external_storage));
				}
			}
		}
		
		File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		if ( download != null ) {
			addFolder(mFileList, download.getAbsolutePath(), getString(R.string.download));
		}
		
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		int result_id = item.getItemId();
		if ( result_id == R.id.action_file_chooser_home ) {
			loadHome();
			result = true;
		}
		else {
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.file_chooser_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	private void fill(File f) {
		// Folders go straight into mFileList and files into fls. Each list is sorted by name
		// ignoring case, then the files are appended, so folders come first. If listFiles returns
		// null, the loop's exception lands in the catch and no entries are added.
		File[] dirs = f.listFiles();
		
		mCurrentFolder.setText(getString(R.string.directory)+ f.getName());
		mFileList.clear();
		List<FileItem> fls = new ArrayList<FileItem>();
		try {
			for ( File ff : dirs ) {
				if ( ff.isDirectory() ) {
					addFolder(mFileList, ff.getAbsolutePath(), ff.getName());
				}
				else {
					addFile(fls, ff.getAbsolutePath());
				}
			}
		} catch ( Exception e) { }
		
		Collections.sort(mFileList);
		Collections.sort(fls);
		mFileList.addAll(fls);
		// No parent entry is added for a folder named sdcard or for the root, whose getName is
		// empty, and mParentDir is cleared there so back exits.
		if ( !f.getName().equalsIgnoreCase("sdcard") &&
				!f.getName().equalsIgnoreCase("/") &&
				!f.getName().equalsIgnoreCase("") ) {
			mParentDir = f.getParent();
			// The parent entry sits at index 0, above the sorted folders.
			mFileList.add(0, new FileItem("..", getString(R.string.parent_directory), "", f.getParent(),	FileItem.FILE_TYPE_PARENT));
		}
		else {
			mParentDir = "";
		}
		mAdapter.notifyDataSetChanged();
	}
	
	private void onFileClick(FileItem fileItem) {
		// Toggles by path: a file already selected is removed, otherwise it is added.
		int idx = indexOfSelectFiles(fileItem);
		if ( idx >= 0 ) {
			mSelectFileList.remove(idx);
		}
		else {
			mSelectFileList.add(fileItem);
		}
		
		mSelectAdapter.notifyDataSetChanged();
		mAdapter.notifyDataSetChanged();
	}
	
	private int indexOfSelectFiles(FileItem o) {
		int result = -1;
		
		for ( int i=0; i<mSelectFileList.size(); i++ ) {
			FileItem item = mSelectFileList.get(i);
			if ( item.getFilePath().equals(o.getFilePath()) ) {
				result = i;
				break;
			}
		}
		
		return result;
	}

	@Override
	public void onBackPressed() {
		// Back climbs one folder while a parent is known, otherwise the activity handles it as
		// usual.
		if (!S_MjUtil.isEmpty(mParentDir)) {
			mCurrentDir = new File(mParentDir);
			fill(mCurrentDir);
		} else {
			super.onBackPressed();
		}
	}
}
