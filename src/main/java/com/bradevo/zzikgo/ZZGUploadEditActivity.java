package com.bradevo.zzikgo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnolin.FileChooser;
import com.bradevo.inframeeting.DomainList;
import com.bradevo.inframeeting.S_Define;
import com.bradevo.inframeeting.S_NewConnectionManager;
import com.bradevo.inframeeting.TCPFetchClient;
import com.bradevo.inframeeting.intf.OnNotifyDomain;
import com.multiselect.ImagePickerActivity;

import bradevo.iseeusee.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import briberix.ebs.mjutil.FileUtils;
import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

public class ZZGUploadEditActivity extends Activity {
	public static final String NEW_UPLOAD = "new_upload";
	public static final String EDIT_UPLOAD = "edit_upload";

	public static final String TAKE_GALLERY = "gallery";
	public static final String TAKE_CAMERA = "camera";
	public static final String TAKE_FILE = "file";
	public static final String TAKE_AUDIO = "audio";
	public static final String TAKE_TEXT = "text";


	private String mDomain = "";
	private S_NewConnectionManager mConnMan = null;
	private String mMode = "";
	private String mKey = "";
	private String mFileKey = "";
	private String mUploadFileKey = "";

	private MovieList mMovieList;
	private String mFolderTitle = "";
	private String mFolderOwner = "";
	private String mFolderOwnerNick = "";

	private View mLayoutPreview;
	private View mLayoutThumbnail;
	private View mLayoutButtons;
	private UploadEdit mUploadEdit = new UploadEdit();

	private ArrayList<String> mFileList = new ArrayList<String>();
	private int mFileIndex = -1;

	private static final int REQUEST_OPEN_GALLERY = 102;
	private static final int REQUEST_OPEN_FILE = 103;
	private static final int REQUEST_UPLOAD = 104;

	private FolderAdapter mFolderAdapter;
	private TextView mTxtTitle;
	private EditText mEditDescription;
	private TextView mTxtDescription;
	private TextView mTxtCreate;
	private TextView mTxtDuration;
	private Spinner mFolderSpinner;
	private ImageView mImageThumb;
	private ImageButton mButtonThumb;
	private ImageButton mButtonPlay;
	private RadioButton mRadioNone;
	private RadioButton mRadioAll;
	private RadioButton mRadioSelect;
	private TextView mTxtSelected;
	private boolean mIsFolderSelected = false;
	private ArrayList<MemberItem> mFolderMembers = new ArrayList<MemberItem>();
	private HashSet<String> mUploadMember = new HashSet<String>();

	private static final int SharedNone = 0;
	private static final int SharedSelect = 1;
	private static final int SharedAll = 2;
	private boolean m_bSending = false;

	public static class MemberItem {
		public boolean isSelect = false;
		public String ID = "";
		public String Nick = "";
	}

	public static class MemberListAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<MemberItem> mList;
		private boolean mIsEnabled = true;

		public MemberListAdapter(Context context, ArrayList<MemberItem> members) {
			super();
			mContext = context;
			mList = members;
		}

		private void setEnabled(boolean enabled) {
			mIsEnabled = enabled;
			notifyDataSetChanged();
		}

		private boolean isEnabled() {
			return mIsEnabled;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MemberItem member = mList.get(position);

			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v;
			v = mInflater.inflate(R.layout.member_select_item, null);

			CheckBox selectedName = (CheckBox) v
					.findViewById(R.id.check_nickname);
			TextView text1 = (TextView) v.findViewById(R.id.text_description);

			selectedName.setText(member.Nick);
			selectedName.setChecked(member.isSelect);
			text1.setText(member.ID);

			selectedName.setEnabled(mIsEnabled);
			selectedName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					member.isSelect = ((CheckBox) v).isChecked();
				}
			});

			return v;
		}
	}

	class FolderAdapter extends BaseAdapter {
		private Context mContext;

		public FolderAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mMovieList.size();
		}

		@Override
		public Object getItem(int position) {
			return mMovieList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final MovieItem movie = mMovieList.get(position);

			if (convertView == null) { // if it's not recycled, initialize some
										// attributes
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(R.layout.spinner_folder_item,
						null);
			}
			TextView text_folder_name = (TextView) convertView
					.findViewById(R.id.text_folder_name);

			TextView text_user = (TextView) convertView
					.findViewById(R.id.text_user);
			if (mIsFolderSelected) {
				text_folder_name.setText(movie.getTitle());
				text_user.setText(movie.getNickname());
			} else {
				text_folder_name.setText(R.string.please_select_folder);
				text_user.setText("");
			}
			return convertView;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			final MovieItem movie = mMovieList.get(position);
			if (convertView == null) { // if it's not recycled, initialize some
										// attributes
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(R.layout.spiner_folder_list,
						null);
			}

			ImageView mThumbnail = (ImageView) convertView
					.findViewById(R.id.thumbnail_image);
			TextView mThumbText = (TextView) convertView
					.findViewById(R.id.thumbnail_text);
			TextView mTitle = (TextView) convertView.findViewById(R.id.title);
			TextView mUserInfo = (TextView) convertView
					.findViewById(R.id.user_info);
			TextView mCreateDate = (TextView) convertView
					.findViewById(R.id.create_date);

			if (movie.getThumbnail() != null) {
				mThumbnail.setVisibility(View.VISIBLE);
				mThumbText.setVisibility(View.GONE);
				mThumbnail.setImageBitmap(movie.getThumbnail());
				mThumbnail.invalidate();
			} else if (S_MjUtil.isEmpty(movie.availableThumbUrl())) {
				mThumbnail.setVisibility(View.GONE);
				mThumbText.setVisibility(View.VISIBLE);
				mThumbText.setText(R.string.no_thumb);
			} else {
				mThumbnail.setVisibility(View.VISIBLE);
				mThumbText.setVisibility(View.GONE);
				mThumbnail.setImageBitmap(null);
			}
			if (S_MjUtil.isEmpty(movie.getTitle())) {
				mTitle.setText(S_Define
						.resString(R.string.default_no_title));
			} else {
				mTitle.setText(movie.getTitle());
			}
			mUserInfo.setText(movie.getNickname());
			mCreateDate.setText(movie.getCreateTimeString());

			return convertView;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_zzgupload_edit);

		mMovieList = MovieList.getInstance();

		mFolderAdapter = new FolderAdapter(this);

		mLayoutPreview = (View) findViewById(R.id.layout_preview);
		mLayoutThumbnail = (View) findViewById(R.id.layout_thumbnail);
		mLayoutButtons = (View) findViewById(R.id.layout_buttons);
		mFolderSpinner = (Spinner) findViewById(R.id.spinner_folder_list);
		mRadioNone = (RadioButton) findViewById(R.id.select_shared_none);
		mRadioAll = (RadioButton) findViewById(R.id.select_shared_all);
		mRadioSelect = (RadioButton) findViewById(R.id.select_shared_select);
		mTxtTitle = (TextView) findViewById(R.id.title);
		mTxtSelected = (TextView) findViewById(R.id.text_selected_member);
		mEditDescription = (EditText) findViewById(R.id.edit_description);
		mTxtDescription = (TextView) findViewById(R.id.text_description);
		mImageThumb = (ImageView) findViewById(R.id.image_thumb);
		mButtonThumb = (ImageButton) findViewById(R.id.button_small_thumb);

		mButtonPlay = (ImageButton) findViewById(R.id.button_play);
		mTxtCreate = (TextView) findViewById(R.id.text_create);
		mTxtDuration = (TextView) findViewById(R.id.text_duration);

		mRadioNone.setOnClickListener(mOnClickListener);
		mRadioAll.setOnClickListener(mOnClickListener);
		mRadioSelect.setOnClickListener(mOnClickListener);
		mButtonPlay.setOnClickListener(mOnClickListener);
		mButtonThumb.setOnClickListener(mOnClickListener);

		findViewById(R.id.button_close).setOnClickListener(mOnClickListener);
		findViewById(R.id.button_take_camera)
				.setOnClickListener(mOnClickListener);
		findViewById(R.id.button_take_gallery).setOnClickListener(
				mOnClickListener);

		findViewById(R.id.button_take_audio)
				.setOnClickListener(mOnClickListener);

		findViewById(R.id.button_take_file).setOnClickListener(
				mOnClickListener);
		findViewById(R.id.button_take_text).setOnClickListener(
				mOnClickListener);

		findViewById(R.id.text_take_camera).setOnClickListener(
				mOnClickListener);
		findViewById(R.id.text_take_gallery).setOnClickListener(
				mOnClickListener);
		findViewById(R.id.text_take_audio)
				.setOnClickListener(mOnClickListener);

		findViewById(R.id.text_take_file)
				.setOnClickListener(mOnClickListener);
		findViewById(R.id.text_take_text)
				.setOnClickListener(mOnClickListener);

		findViewById(R.id.button_take_text_ok).setOnClickListener(
				mOnClickListener);

		findViewById(R.id.button_cancel).setOnClickListener(mOnClickListener);
		findViewById(R.id.button_ok).setOnClickListener(mOnClickListener);

		findViewById(R.id.button_apply).setOnClickListener(mOnClickListener);
		findViewById(R.id.title).setOnClickListener(mOnClickListener);

		((LinearLayout) findViewById(R.id.layout_share)).removeView(mRadioNone);
		((LinearLayout) findViewById(R.id.layout_share))
				.removeView(mRadioSelect);

		((LinearLayout) findViewById(R.id.layout_share)).addView(mRadioSelect);
		((LinearLayout) findViewById(R.id.layout_share)).addView(mRadioNone);

		mRadioSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			}
		});

		if ("private".equalsIgnoreCase(MasterGroup.mSelectedGroupAccess)) {
			setRadioEnabled(mRadioNone, true);
			setRadioEnabled(mRadioAll, false);
			setRadioEnabled(mRadioSelect, false);
		} else {
			setRadioEnabled(mRadioNone, true);
			setRadioEnabled(mRadioAll, true);
			setRadioEnabled(mRadioSelect, true);
		}

		mIsFolderSelected = false;
		mFolderSpinner.setAdapter(mFolderAdapter);
		mFolderSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView,
							View view, int i, long l) {
						if (mIsFolderSelected) {
							MovieItem movie = mMovieList.get(i);
							String cKey = movie.getKey();

							if (!cKey.equals(mKey)) {
								mFolderOwner = "";
								mFolderOwnerNick = "";
								mKey = cKey;

								getFolderInfo();
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
						mKey = "";
					}
				});
		mFolderSpinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (!mIsFolderSelected) {
					mIsFolderSelected = true;
					if (mMovieList.size() > 0) {
						mKey = mMovieList.get(0).getKey();

						getFolderInfo();
					}
					mFolderAdapter.notifyDataSetChanged();
				}
				return false;
			}
		});

		mDomain = getIntent().getStringExtra("DOMAIN");
		mMode = getIntent().getStringExtra("MODE");
		mKey = getIntent().getStringExtra("KEY");
		mConnMan = DomainList.domainList().getConnMan(mDomain);

		if (EDIT_UPLOAD.equals(mMode)) {
			setActivityTitle(getString(R.string.edit_upload));
			mFileKey = getIntent().getStringExtra("FILE_KEY");

			if (ZZGMasterAdapter.mSelectUploadItem != null) {
				mUploadEdit.assigned(ZZGMasterAdapter.mSelectUploadItem);

				ZZGMasterAdapter.mSelectUploadItem = null;
				setUploadContent(mUploadEdit);
			}
			ZZGMasterAdapter.mSelectUploadItem = null;
			mLayoutPreview.setVisibility(View.VISIBLE);
			mLayoutThumbnail.setVisibility(View.GONE);
			mLayoutButtons.setVisibility(View.GONE);
			mFolderSpinner.setEnabled(false);
			mEditDescription.setLines(10);
		} else {
			setActivityTitle(S_Define.resString(R.string.new_upload));
			mFileKey = "";

			if (S_Define.isConDocu() 
					|| S_Define.isMyMento()
					|| S_Define.isCNT()
					|| S_Define.isViewSpot()
					|| S_Define.isQMento()) {
				setShareMode(SharedAll);
			} else {
				setShareMode(SharedNone);
			}

			mLayoutPreview.setVisibility(View.GONE);
			mLayoutButtons.setVisibility(View.VISIBLE);
			mFolderSpinner.setEnabled(true);
			mEditDescription.setLines(3);
		}

		mIsFolderSelected = !S_MjUtil.isEmpty(mKey);
		if (mIsFolderSelected) {
			int pos = mMovieList.indexOf(mKey);
			mFolderSpinner.setSelection(pos);
		}
		mFolderAdapter.notifyDataSetChanged();

		if (mConnMan != null) {
			mConnMan.setOnZZikGoMasterInfo(mOnZZGMasterInfo);
			mConnMan.setOnZZikGoUploadInfo(mOnZZGUploadInfo);
		}
		getFolderInfo();

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_UPLOAD:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		case REQUEST_OPEN_GALLERY:
			if (RESULT_OK == resultCode) {
				m_bSending = true;
				Parcelable[] parcelableUris = data
						.getParcelableArrayExtra("TAG_IMAGE_URI");

				// Java doesn't allow array casting, this is a little hack
				Uri[] aFiles = new Uri[parcelableUris.length];
				System.arraycopy(parcelableUris, 0, aFiles, 0,
						parcelableUris.length);

				mFileIndex = 0;
				mFileList.clear();
				for (Uri oUri : aFiles) {
					String cFilePath = FileUtils.getPath(this, oUri);

					if (!S_MjUtil.isEmpty(cFilePath)) {
						if (mConnMan != null) {
							if (S_Define.gPublicDomain.contains(
									mConnMan.domain()) && !mConnMan.iamAdmin()) {
								long lFileSize = MediaUtils.getFileSize(cFilePath);
								if (lFileSize >= S_Define.gPublicMaxFileSize) {
									S_Define.showMessage(getString(R.string.public_domain_upload_file_limits));
									mFileList.clear();
									break;
								}
							}

							mFileList.add(cFilePath);
							mUploadEdit.assigned(cFilePath);
							if (mUploadEdit.isAssigned) {
								editUpload(mFileIndex++, cFilePath);
							}
						}
					}
				}
				
				S_Define.postMessage(S_Define.gMainHandler, 620, "");
				
				setResult(RESULT_OK);
				finish();
			}
			break;
		case REQUEST_OPEN_FILE:
			if (RESULT_OK == resultCode) {
				m_bSending = true;
				String in = data.getStringExtra("FILE_LIST");

				String oFileArr[] = S_MjUtil.getListFromText(in,
						S_Constant.x01);
				mFileIndex = 0;
				mFileList.clear();
				for (String cFilePath : oFileArr) {

					if (!S_MjUtil.isEmpty(cFilePath)) {
						if (mConnMan != null) {
							if (S_Define.gPublicDomain.contains(
									mConnMan.domain()) && !mConnMan.iamAdmin()) {
								long lFileSize = MediaUtils.getFileSize(cFilePath);
								if (lFileSize >= S_Define.gPublicMaxFileSize) {
									S_Define.showMessage(getString(R.string.public_domain_upload_file_limits));
									mFileList.clear();
									break;
								}
							}
							mFileList.add(cFilePath);
							mUploadEdit.assigned(cFilePath);
							if (mUploadEdit.isAssigned) {
								editUpload(mFileIndex++, cFilePath);
							}
						}
					}
				}
				
				S_Define.postMessage(S_Define.gMainHandler, 620, "");

				setResult(RESULT_OK);
				finish();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (mConnMan != null) {
			mConnMan.setOnZZikGoMasterInfo(null);
			mConnMan.setOnZZikGoUploadInfo(null);
		}
		super.onDestroy();
	}

	private boolean editUpload(int index, String strFilePath) {
		boolean fResult = false;

		mUploadEdit.updateThis();
		if (mUploadEdit.isAssigned) {
			if (TAKE_TEXT.equals(mUploadEdit.mType)
					&& S_MjUtil.isEmpty(mUploadEdit.mDescription)) {
				S_Define.showMessage(getString(R.string.enter_description));
			} else {

				if (EDIT_UPLOAD.equals(mMode)) {
					if (S_MjUtil.isEmpty(mKey) || S_MjUtil.isEmpty(mFileKey)
							|| !mUploadEdit.isAssigned) {
						return fResult;
					}

					mUploadFileKey = "";
					AddUploadPrepareItem("1718",
							strFilePath, mUploadEdit.mDescription);
				} else {
					if (S_MjUtil.isEmpty(mKey) || !mUploadEdit.isAssigned) {
						return fResult;
					}
					String cDescription = "";
					if (!S_MjUtil.isEmpty(mUploadEdit.mDescription)
							&& index > 0) {
						cDescription = String
								.format("%s (%d)",
										mUploadEdit.mDescription,
										index);
					} else {
						cDescription = mUploadEdit.mDescription;
					}

					if (cDescription.isEmpty()) {
						if (mUploadEdit.m_strFileName.isEmpty()) {
							cDescription = getString(R.string.no_title);
						} else {
							cDescription = DomainList.domainList()
									.nickName();
						}
					}

					if (TAKE_TEXT.equals(mUploadEdit.mType)) {
						mFileKey = UploadList.newFileKey();
						AddUploadPrepareItem(
								"1715", strFilePath,
								cDescription);
					} else {
						mUploadFileKey = UploadList.newUploadFileKey();
						mFileKey = UploadList.newFileKey(index);

						AddUploadPrepareItem(
								"1715", strFilePath,
								cDescription);
					}
				}
				fResult = true;
			}
		}
		return fResult;
	}

	private void AddUploadPrepareItem(String strMsg, String strFilePath,
			String strDescription) {
		UploadList.UploadPrepareItem oUpload = new UploadList.UploadPrepareItem();

		oUpload.m_strFolderOwner = mFolderOwner;
		oUpload.m_strFolderOwnerNick = mFolderOwnerNick;
		oUpload.m_strFilePath = strFilePath;
		oUpload.m_strDomain = mDomain;
		oUpload.m_strFolderTitle = mFolderTitle;
		oUpload.m_strSelectedGroupKey = MasterGroup.mSelectedGroupKey;
		oUpload.m_strMode = mMode;
		oUpload.m_strSendMsg = strMsg;
		oUpload.m_strKey = mKey;
		oUpload.m_strFileKey = mFileKey;
		oUpload.m_strUploadFileKey = mUploadFileKey;

		oUpload.m_strSelectMember = selectMember();
		oUpload.m_strPushMember = getPushMember();

		oUpload.m_UploadEdit = mUploadEdit.Clone();
		if (!strDescription.isEmpty()) {
			oUpload.m_UploadEdit.mDescription = strDescription;
		}

		UploadList.AddUploadPrepareItem(oUpload);
	}

	private String selectMember() {
		String strSelectMember = "";
		
		if (mRadioAll.isChecked()) {
			strSelectMember = "*";
		} else {
			strSelectMember = DomainList.gMyID + "\u0006";
			if (!DomainList.gMyID.equalsIgnoreCase(mFolderOwner)) {
				strSelectMember += mFolderOwner + "\u0006";
			}
			for (String member : mUploadMember) {
				if (!member.equals(DomainList.gMyID) && !member.equals(mFolderOwner))
					strSelectMember += member + "\u0006";
			}
			strSelectMember = S_MjUtil.deleteLastChar(strSelectMember);
		}
		
		return strSelectMember;
	}

	private void showTakeUpload(int resId) {
		if (S_MjUtil.isEmpty(mKey)) {
			S_Define.showMessage(getString(R.string.select_first_folder));
		} else if(m_bSending) {
			Toast.makeText(getApplicationContext(),
					R.string.data_is_sending_msg, Toast.LENGTH_LONG).show();
		} else {
			switch (resId) {
			case R.id.button_take_gallery:
			case R.id.text_take_gallery:
				Intent intent = new Intent(this, ImagePickerActivity.class);
				intent.putExtra("KIND", "IMAGE/VIDEO");
				intent.putExtra("MULTI", true);
				startActivityForResult(intent, REQUEST_OPEN_GALLERY);
				break;
			case R.id.button_take_camera:
			case R.id.text_take_camera: {
				Intent i = new Intent(this, RecordCameraActivity.class);
				i.putExtra("DOMAIN", mDomain);
				i.putExtra("KEY", mKey);
				i.putExtra("MEMBER", selectMember());
				i.putExtra("DESC", mEditDescription.getText().toString().trim());

				startActivityForResult(i, REQUEST_UPLOAD);
			}
				break;
			case R.id.button_take_audio:
			case R.id.text_take_audio: {
				Intent i = new Intent(this, RecordAudioActivity.class);
				i.putExtra("DOMAIN", mDomain);
				i.putExtra("KEY", mKey);
				i.putExtra("MEMBER", selectMember());
				i.putExtra("DESC", mEditDescription.getText().toString().trim());

				startActivityForResult(i, REQUEST_UPLOAD);
			}
				break;
			case R.id.button_take_file:
			case R.id.text_take_file:
				Intent intent2 = new Intent(this, FileChooser.class);
				startActivityForResult(intent2, REQUEST_OPEN_FILE);
				break;
			default:
				break;
			}
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title:
			case R.id.button_apply:
				if (mUploadEdit.isAssigned) {
					findViewById(R.id.button_ok).callOnClick();
				} else {
					findViewById(R.id.button_take_text_ok).callOnClick();
				}

				break;
			case R.id.button_cancel:
				if (EDIT_UPLOAD.equals(mMode)) {
					setResult(RESULT_CANCELED);
					finish();
				} else {
					mLayoutPreview.setVisibility(View.GONE);
					mLayoutButtons.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.button_ok: {
				String strFilePath = "";
				if (mFileList.size() > 0) {
					strFilePath = mFileList.get(0);
				}

				if (!editUpload(0, strFilePath)) {
					break;
				}
				
				S_Define.postMessage(S_Define.gMainHandler, 620, "");

				setResult(RESULT_OK);
				finish();
			}
				break;
			case R.id.button_close:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.button_take_gallery:
			case R.id.text_take_gallery:
			case R.id.button_take_camera:
			case R.id.text_take_camera:
			case R.id.button_take_audio:
			case R.id.text_take_audio:
			case R.id.button_take_file:
			case R.id.text_take_file:
				showTakeUpload(v.getId());
				break;
			case R.id.select_shared_none:
				setShareMode(SharedNone);
				break;
			case R.id.select_shared_all:
				setShareMode(SharedAll);
				break;
			case R.id.select_shared_select:
				setShareMode(SharedSelect);
				showMemberList();
				break;
			case R.id.button_play:
				if (mUploadEdit.isAssigned) {
					if ("video".equals(mUploadEdit.mType)) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(S_Define
										.encodeUrl(mUploadEdit.mFileUrl)));
						intent.setDataAndType(Uri.parse(S_Define
										.encodeUrl(mUploadEdit.mFileUrl)),
								"video/*");
						startActivity(intent);
						break;
					}
					if ("image".equals(mUploadEdit.mType)) {
						Intent intent = new Intent(ZZGUploadEditActivity.this,
								ZZGImageViewerActivity.class);
						intent.putExtra("URL", mUploadEdit.mFileUrl);
						intent.putExtra("TITLE", mUploadEdit.mDescription);
						startActivity(intent);
						break;
					}
					if ("audio".equals(mUploadEdit.mType)) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(S_Define
										.encodeUrl(mUploadEdit.mFileUrl)));
						intent.setDataAndType(Uri.parse(S_Define
										.encodeUrl(mUploadEdit.mFileUrl)),
								"audio/*");
						startActivity(intent);
						break;
					}
					if ("file".equals(mUploadEdit.mType)) {
						if (!FileUtils.isLocal(mUploadEdit.mFileUrl)) {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(S_Define
											.encodeUrl(mUploadEdit.mFileUrl)));
							startActivity(intent);
						}
						break;
					}
				}
				break;
			case R.id.button_small_thumb:
				if (mLayoutThumbnail.getVisibility() == View.VISIBLE) {
					mLayoutThumbnail.setVisibility(View.GONE);
					mEditDescription.setLines(10);
				} else {
					mLayoutThumbnail.setVisibility(View.VISIBLE);
					mEditDescription.setLines(3);
				}
				break;
			case R.id.button_take_text_ok:
				if (S_MjUtil.isEmpty(mKey)) {
					S_Define.showMessage(getString(R.string.select_first_folder));
				} else {
					if(m_bSending) {
						Toast.makeText(getApplicationContext(),
								R.string.data_is_sending_msg, Toast.LENGTH_LONG).show();
					} else {
						mUploadEdit.assignedText();
						findViewById(R.id.button_ok).callOnClick();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private void setUploadContent(UploadEdit item) {
		if (item.isAssigned) {
			mEditDescription.setText(item.mDescription);

			mTxtCreate.setVisibility(View.VISIBLE);
			mTxtDuration.setVisibility(View.VISIBLE);

			mTxtCreate.setText(item.mCreate);
			if ("video".equals(item.mType)
					|| "audio".equals(item.mType)) {
				mTxtDuration.setVisibility(View.VISIBLE);
				mTxtDuration.setText(item.mDuration);
			} else {
				mTxtDuration.setVisibility(View.GONE);
			}

			if ("video".equalsIgnoreCase(item.mType)
					|| "image".equalsIgnoreCase(item.mType)) {
				mTxtDescription.setVisibility(View.GONE);
				if (item.mThumbnail != null) {
					mImageThumb.setImageBitmap(item.mThumbnail);
					mButtonThumb.setImageBitmap(item.mThumbnail);
				} else if (item.mIsThumbLoadFail) {
					mImageThumb.setImageBitmap(null);
					mButtonThumb.setImageBitmap(null);
				} else {
					mImageThumb.setImageBitmap(null);
					mButtonThumb.setImageBitmap(null);
				}
				mButtonThumb.setVisibility(View.VISIBLE);

				mButtonPlay.setVisibility(View.VISIBLE);

				if ("video".equalsIgnoreCase(item.mType)) {
					mButtonPlay
							.setImageResource(R.drawable.ic_play_white_120);
					mTxtCreate.setText("");
				} else {
					mButtonPlay
							.setImageResource(R.drawable.ic_picture_white_120);
				}
			} else if ("audio".equalsIgnoreCase(item.mType)) {
				mImageThumb
						.setImageResource(R.drawable.image_microphone_640);
				mButtonThumb
						.setImageResource(R.drawable.image_microphone_640);
				mButtonThumb.setVisibility(View.VISIBLE);
				mTxtDescription.setVisibility(View.GONE);
				mButtonPlay.setVisibility(View.VISIBLE);
				mButtonPlay
						.setImageResource(R.drawable.ic_audio_play_white_120);
			} else if ("file".equalsIgnoreCase(item.mType)) {
				mButtonPlay.setVisibility(View.VISIBLE);

				String cFileExt = FileUtils.getExtension(item.mFileUrl);
				if (S_MjUtil.isEmpty(cFileExt)) {
					cFileExt = "";
				} else {
					cFileExt = cFileExt.toLowerCase();
				}
				mButtonPlay
						.setImageResource(S_Define.getFileIconResId(cFileExt));

				mButtonThumb.setVisibility(View.VISIBLE);
				mButtonThumb
						.setImageResource(S_Define.getFileIconResId(cFileExt));

				mTxtDescription.setVisibility(View.VISIBLE);
				mImageThumb.setImageResource(R.drawable.image_binary_480);
				if (FileUtils.isLocal(item.mFileUrl)) {
					mTxtDescription.setText("file://"
							+ item.mFileUrl);
				} else {
					mTxtDescription.setText(S_MjUtil.rightOfR(
							item.mFileUrl, "/"));
				}
			} else {
				mButtonPlay.setVisibility(View.GONE);

				mTxtDescription.setVisibility(View.VISIBLE);
				mImageThumb.setImageBitmap(null);
				mButtonThumb.setImageBitmap(null);
				mButtonThumb.setVisibility(View.GONE);
				if (S_MjUtil.isEmpty(item.mDescription)) {
					mTxtDescription.setText(S_MjUtil.rightOfR(
							item.mFileUrl, "/"));
				} else {
					mTxtDescription.setText(item.mDescription);
				}
			}
			if (EDIT_UPLOAD.equals(mMode)) {
				((Button) findViewById(R.id.button_cancel))
						.setText(getString(R.string.default_cancel));
			} else {
				((Button) findViewById(R.id.button_cancel))
						.setText(getString(R.string.cancel_selected));
			}
			mLayoutPreview.setVisibility(View.VISIBLE);
			mLayoutButtons.setVisibility(View.GONE);
		}
	}

	private void showMemberList() {
		if (!mIsFolderSelected) {
			S_Define.showMessage(getString(R.string.please_select_folder));
		} else {
			LayoutInflater inflater = LayoutInflater.from(this);
			View entryView = inflater.inflate(R.layout.dialog_select_member,
					null);

			ListView listMember = (ListView) entryView
					.findViewById(R.id.list_member);
			final MemberListAdapter adapter = new MemberListAdapter(this,
					mFolderMembers);

			setMemberSelect();
			listMember.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			entryView.findViewById(R.id.button_select_all).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setMemberSelectAll(true);
							adapter.notifyDataSetChanged();
						}
					});
			entryView.findViewById(R.id.button_deselect_all)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setMemberSelectAll(false);
							adapter.notifyDataSetChanged();
						}
					});
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(this,
							dji.midware.R.style.AppBaseTheme));

			builder.setTitle(R.string.select_upload_share_member)
					.setIcon(R.drawable.ic_share_green_64)
					.setView(entryView)
					.setPositiveButton(R.string.default_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									getMemberSelect();
									refreshUploadMember();
								}
							})
					.setNegativeButton(R.string.default_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									setMemberSelect();
									refreshUploadMember();
								}
							}).show();
		}
	}

	private OnNotifyDomain mOnZZGMasterInfo = new OnNotifyDomain() {
		@Override
		public void onNotify(String domain, String data) {
			String cFolderInfoString = S_MjUtil.leftOf(data,
					S_Constant.x01);
			String cMemberString = S_MjUtil.rightOf(data,
					S_Constant.x01);

			String[] oInfo = S_MjUtil.getListFromText(cFolderInfoString,
					"\u0006");

			if (oInfo.length >= 7) {
				mFolderOwner = oInfo[1];
				mFolderOwnerNick = oInfo[2];
				mFolderTitle = oInfo[4];
				refreshUploadMember();
			}

			String[] oList = S_MjUtil.getListFromText(cMemberString,
					S_Constant.x01);
			mFolderMembers.clear();

			for (String cItemString : oList) {
				if (!S_MjUtil.isEmpty(cItemString)) {
					String strID = S_MjUtil.leftOf(cItemString,
							"\u0006");
					String strNick = S_MjUtil.rightOf(cItemString,
							"\u0006");
					if (S_MjUtil.isEmpty(strID) || S_MjUtil.isEmpty(strNick)) {
						continue;
					}
					MemberItem member = new MemberItem();
					member.ID = strID;
					member.Nick = strNick;

					mFolderMembers.add(member);
				}
			}

			getUploadInfo();
		}
	};

	private OnNotifyDomain mOnZZGUploadInfo = new OnNotifyDomain() {
		@Override
		public void onNotify(String domain, String data) {
			String cUploadInfoString = S_MjUtil.leftOf(data,
					S_Constant.x01);
			String cMemberString = S_MjUtil.rightOf(data,
					S_Constant.x01);

			String[] oInfo = S_MjUtil.getListFromText(cUploadInfoString,
					"\u0006");
			if (oInfo.length >= 14) {
				String cFilePath = oInfo[4];
				String cFileName = oInfo[5];
				String cShared = oInfo[13];
				setMemberSelectAll(false);
				if (!"*".equals(cShared)) {
					String[] oList = S_MjUtil.getListFromText(cMemberString,
							"\u0006");
					mUploadMember.clear();
					for (String id : oList) {
						addUploadMember(id);
					}
					setMemberSelect();
				}

				if ("*".equals(cShared)) {
					setShareMode(SharedAll);
				} else {
					int nMode = SharedSelect;
					if (DomainList.gMyID.equals(mFolderOwner)) {
						if (mUploadMember.size() == 1
								&& mUploadMember.contains(DomainList.gMyID)) {
							nMode = SharedNone;
						} else {
							nMode = SharedSelect;
						}
					} else {
						if (mUploadMember.size() == 2
								&& mUploadMember.contains(DomainList.gMyID)
								&& mUploadMember.contains(mFolderOwner)) {
							nMode = SharedNone;
						} else {
							nMode = SharedSelect;
						}
					}
					setShareMode(nMode);
				}
			}
		}
	};

	private void refreshUploadMember() {
		if (mRadioNone.isChecked()) {
			mUploadMember.clear();
			
			if (mConnMan != null) {
				if(!DomainList.gMyID.equals(mFolderOwner) && !S_MjUtil.isEmpty(mFolderOwner)){
					mTxtSelected.setText(" <"
							+ mConnMan.originalNick() + ">  <" + mFolderOwnerNick + "> ");
				} else {
					mTxtSelected.setText(" <"
							+ mConnMan.originalNick() + "> ");
				}
			}
		} else if (mRadioAll.isChecked()) {
			mTxtSelected.setText(R.string.all_folder_shared_members);
		} else {
			addUploadMember(DomainList.gMyID);
			addUploadMember(mFolderOwner);

			String strMembers = "";
			for (String id : mUploadMember) {

				String cNick = getMemberNick(id);
				if (!S_MjUtil.isEmpty(cNick)) {
					strMembers += " <" + cNick + "> ";
				}
			}
			mTxtSelected.setText(strMembers);
		}
	}

	private String getMemberNick(String id) {
		String cNick = "";
		for (MemberItem member : mFolderMembers) {
			if (member.ID.equals(id)) {
				cNick = member.Nick;
				break;
			}
		}

		return cNick;
	}

	private void setMemberSelect() {
		for (MemberItem member : mFolderMembers) {
			member.isSelect = mUploadMember.contains(member.ID);
		}
	}

	private void getMemberSelect() {
		mUploadMember.clear();
		for (MemberItem member : mFolderMembers) {
			if (member.isSelect) {
				addUploadMember(member.ID);
			}
		}
	}

	private void setMemberSelectAll(boolean isSelect) {
		for (MemberItem member : mFolderMembers) {
			member.isSelect = isSelect;
		}
	}

	private void setShareMode(int nMode) {
		if ("private".equalsIgnoreCase(MasterGroup.mSelectedGroupAccess)) {
			mRadioNone.setChecked(true);
			mRadioAll.setChecked(false);
			mRadioSelect.setChecked(false);

			mUploadMember.clear();
		} else {
			if (nMode == SharedNone) {
				mRadioNone.setChecked(true);
				mRadioAll.setChecked(false);
				mRadioSelect.setChecked(false);

				mUploadMember.clear();
			} else if (nMode == SharedAll) {
				mRadioNone.setChecked(false);
				mRadioAll.setChecked(true);
				mRadioSelect.setChecked(false);
			} else if (nMode == SharedSelect) {
				mRadioNone.setChecked(false);
				mRadioAll.setChecked(false);
				mRadioSelect.setChecked(true);
			}
		}
		refreshUploadMember();
	}
	
	private void setActivityTitle(String cTitle) {
		mTxtTitle.setText(cTitle);

		if (!S_MjUtil.isEmpty(cTitle)) {
			if (getActionBar() != null) {
				getActionBar().setTitle(cTitle);
			}
		}
	}

	private String getPushMember() {
		String cPushMember = "";

		if (mDomain.equals(DomainList.gMyID)) {
			// 개인 ID로 들어온 정보는 누구에게도 받도록 하지 않는다.
			cPushMember = "";
		} else {
			if (mRadioAll.isChecked()) {
				cPushMember= "";
				for (MemberItem member : mFolderMembers) {
					if (!DomainList.gMyID.equalsIgnoreCase(member.ID)) {
						cPushMember += member.ID + "\u0006";
					}
				}
				cPushMember = S_MjUtil.deleteLastChar(cPushMember);
			} else if (mRadioSelect.isChecked()) {
				cPushMember = "";
				for (String member : mUploadMember) {
					if (!DomainList.gMyID.equalsIgnoreCase(member)) {
						cPushMember += member + "\u0006";
					}
				}
				cPushMember = S_MjUtil.deleteLastChar(cPushMember);
			} else {
				cPushMember = "";
			}
		}
		return cPushMember;
	}

	private void sendPush(boolean isNewPost) {
		String cPushMember = getPushMember();
		
		if(!S_MjUtil.isEmpty(cPushMember)) {
			String cPush = "";
			cPush = S_MjUtil.concat("\u0006",
					"action=chat",
					"domain=" + mDomain,
					"group_key=" + MasterGroup.mSelectedGroupKey,
					"key=" + mKey, 
					"file_key=" + mFileKey, 
					"is_new=" + (isNewPost ? "true" : "false"), 
					"uid=" + DomainList.gMyID,
					"nick=" + mConnMan.originalNick(),
					"tag=", 
					"title=" + mFolderTitle, 
					"memo=" + mUploadEdit.mDescription);

			
			TCPFetchClient.newInstance()
					.domain(DomainList.domainList().loginConn().domain(),
							DomainList.domainList().loginConn().ip(),
							DomainList.domainList().loginConn().tcpPort())
					.fetch("1733",
							S_MjUtil.concat(S_Constant.x01,
									mDomain, DomainList.gMyID, cPush, cPushMember));
		}
	}
	
	private void addUploadMember(String id) {
		if (!S_MjUtil.isEmpty(id)) {
			if (!mUploadMember.contains(id)) {
				mUploadMember.add(id);
			}
		}
	}
	
	private void setRadioEnabled(RadioButton button, boolean fEnable) {
		button.setEnabled(fEnable);
		if(fEnable) {
			button.setTextColor(getResources().getColor(R.color.Black));
		} else {
			button.setTextColor(getResources().getColor(R.color.DarkGray));
		}
	}

	private void getFolderInfo() {
		if (!S_MjUtil.isEmpty(mKey) && mConnMan != null) {
			mConnMan.sendMsgServer(
					"1714",
					S_MjUtil.concat(S_Constant.x01,
							DomainList.gMyID, mKey));
		}
	}

	private void getUploadInfo() {
		if (!S_MjUtil.isEmpty(mKey)
				&& !S_MjUtil.isEmpty(mFileKey)
				&& mMode.equals(ZZGUploadEditActivity.EDIT_UPLOAD)
				&& mConnMan != null) {
			mConnMan.sendMsgServer(
					"1719",
					S_MjUtil.concat(S_Constant.x01,
							DomainList.gMyID, mKey, mFileKey));
		}
	}

	public class UploadEdit {
		public String mDescription = "";
		public String mFileUrl = "";
		public String mThumbUrl = "";
		public String mCreate = "";
		public String mDuration = "";
		public String mType = "";
		public String mKind = "";
		public String m_strFileName = "";
		public boolean mIsThumbLoadFail = false;
		public Bitmap mThumbnail = null;

		public boolean isAssigned = false;

		public UploadEdit() {
			clear();
		}

		public UploadEdit Clone() {
			UploadEdit ue = new UploadEdit();

			ue.mDescription = mDescription;
			ue.mFileUrl = mFileUrl;
			ue.mThumbUrl = mThumbUrl;
			ue.mCreate = mCreate;
			ue.mDuration = mDuration;
			ue.mType = mType;
			ue.mKind = mKind;
			ue.m_strFileName = m_strFileName;
			ue.mIsThumbLoadFail = mIsThumbLoadFail;
			if (mThumbnail != null) {
				ue.mThumbnail = mThumbnail.copy(mThumbnail.getConfig(), true);
			}

			ue.isAssigned = isAssigned;

			return ue;
		}

		public void assigned(ZZGMasterAdapter.ZZGMasterGroup group) {
			clear();

			mDescription = group.getSubTitle();
			mFileUrl = group.getMediaUrl();
			mThumbUrl = group.getThumbUrl();
			mCreate = group.getCreate();
			mDuration = group.getDuration();
			mType = group.getType();
			mKind = group.getKind();
			mThumbnail = group.getThumb();
			mIsThumbLoadFail = group.isThumbFailed();

			isAssigned = true;
		}

		public void assigned(String fileUrl) {
			clear();

			if (!S_MjUtil.isEmpty(fileUrl)) {
				File file = new File(fileUrl);
				if (file.exists()) {
					mFileUrl = fileUrl;

					mDescription = mEditDescription
							.getText().toString().trim();
					m_strFileName = S_Define.getFileName(mFileUrl) + "."
							+ S_Define.getFileExt(mFileUrl);
					if (S_MjUtil.isEmpty(mDescription)) {
						mDescription = S_Define.getFileName(mFileUrl);
					}

					mType = MediaUtils.getType(mFileUrl);
					if ("image".equals(mType) || "video".equals(mType)) {
						HashMap<String, String> mediaMeta = MediaUtils.getMeta(mFileUrl);
						mCreate = mediaMeta.get("date");
						mDuration = S_Define.ms2dur(S_MjUtil.str2intDef(mediaMeta.get("duration"), 0));
						if ("image".equals(mType)) {
							mThumbnail = MediaUtils.getImageThumbSize(mFileUrl, 512);
						} else {
							mThumbnail = MediaUtils.getVideoThumbMini(mFileUrl);
						}
						if (mThumbnail == null) {
							mIsThumbLoadFail = true;
						} else {
							mIsThumbLoadFail = false;
						}
					} else {
						mCreate = String.format(S_Constant.YMD_HHNNSS_NRML, file.lastModified());
						mIsThumbLoadFail = false;
					}
					isAssigned = true;
				}
			}
		}

		public void assignedText() {
			clear();

			mDescription = mEditDescription.getText().toString().trim();
			if (!S_MjUtil.isEmpty(mDescription)) {
				mFileUrl = "";
				mThumbUrl = "";
				mCreate = String.format(S_Constant.YMD_HHNNSS_NRML,
						System.currentTimeMillis());
				mDuration = "";
				mType = "text";
				mKind = "text";
				mThumbnail = null;
				mIsThumbLoadFail = false;

				isAssigned = true;
			}
		}

		public void updateThis() {
			if (isAssigned) {
				mDescription = mEditDescription.getText().toString()
						.trim();
			}
		}

		public void clear() {
			isAssigned = false;

			mDescription = null;
			mFileUrl = null;
			mThumbUrl = null;
			mCreate = null;
			mDuration = null;
			mType = null;
			mKind = null;

			mThumbnail = null;
			mIsThumbLoadFail = false;
		}
	}
}
