/*
 * Lets the user edit either the logo or the announcement of the selected domain, previewing the
 * image and title text before sending a request to the server. onCreate picks the starting mode,
 * and the click listener switches modes, steps through the domain's logo list and opens an image
 * picker whose result lands in onActivityResult. Previews come either from a local file through
 * ShowImage or from a URL through ShowURLImage, which caches the download in
 * S_Define.gInternalImageDir on a background task. StartUpload and the delete button read the
 * shared selection state (m_strSeletedFile, m_iLogoIndex, the radio buttons), send a "3002" or
 * "3003" message over the domain connection, and finish with RESULT_OK.
 */
package com.bradevo.zzikgo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bradevo.inframeeting.DomainList;
import com.bradevo.inframeeting.S_Define;
import com.bradevo.inframeeting.S_NewConnectionManager;
import com.bradevo.inframeeting.S_Version_Check;
import com.multiselect.ImagePickerActivity;

import bradevo.iseeusee.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;

import briberix.ebs.mjutil.FileUtils;
import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

public class LogoUploadEditActivity extends Activity {

	/**
	 * The two radio buttons are kept mutually exclusive by hand: each click case unchecks the
	 * other. StartUpload and the download task read m_rbAnnouncement and m_rbLogo to decide the
	 * mode and the scale type.
	 */
	private RadioButton m_rbLogo;
	private RadioButton m_rbAnnouncement;
	/**
	 * These arrows step through the domain's logo list. The click handler shows them only in logo
	 * mode and only when the list holds more than one entry.
	 */
	private ImageButton m_ibLogoLeft;
	private ImageButton m_ibLogoRight;

	private String mDomain = "";
	/**
	 * Looked up in onCreate for the current domain and possibly null. Every use checks it first,
	 * both for the public-domain size limit and when clearing callbacks in onDestroy.
	 */
	private S_NewConnectionManager mConnMan = null;
	private ImageView m_ivLogoImage;
	private TextView m_tvLogoTitle;
	private EditText mEditDescription;

	/**
	 * Cancelled and cleared in onDestroy when non-null.
	 */
	private Timer m_timer = null;

	/**
	 * Path of the gallery image chosen as a new upload. Empty means no new file, and StartUpload
	 * then sends a selection ("01") or announcement update ("12") instead of an upload. It is
	 * cleared on every mode switch and every arrow step.
	 */
	private String m_strSeletedFile = "";
	/**
	 * Position of the current logo in the key iteration order of getLogoList(), or -1 when the
	 * selected domain's logo name matches no key. The arrow handlers, onCreate and StartUpload all
	 * index keySet().toArray() with it, so they rely on the same key order.
	 */
	private int m_iLogoIndex = -1;

	private TextView mTxtTitle;
	
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 */
	private static final int REQUEST_OPEN_GALLERY = 102;
	private static final int REQUEST_OPEN_FILE = 103;
	private static final int REQUEST_UPLOAD = 104;


	private static final int SharedNone = 0;
	private static final int SharedSelect = 1;
	private static final int SharedAll = 2;
	
	public static final String TAKE_AUDIO = "audio";
	public static final String TAKE_FILE = "file";
	public static final String TAKE_GALLERY = "gallery";
	public static final String TAKE_TEXT = "text";
	public static final String TAKE_CAMERA = "camera";
	public static final String NEW_UPLOAD = "new_upload";
	public static final String EDIT_UPLOAD = "edit_upload";	

	/**
	 * A single listener serves every clickable view and dispatches on the view id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.btDelete:
				// Deleting sends "3003" with the user ID, domain and delete target joined by
				// S_Constant.x01, then closes with RESULT_OK.
				if (m_rbLogo.isChecked()) {
					// With no logo name and no user logo URL there is nothing to delete. The break
					// leaves the switch before setResult, so the activity stays open.
					if (DomainList.domainList().selectDomain().GetLogoName().isEmpty()
							&& DomainList.domainList().selectDomain().GetUserLogoURL().isEmpty()) {
						S_Define.showMessage(getString(R.string.no_delete_logo_data));
						break;
					}
					// A user logo URL takes priority: if it is non-empty the target is "00", even
					// when a logo name is also set. Only a bare logo name gives "01".
					if (!DomainList.domainList().selectDomain().GetUserLogoURL().isEmpty())
						DomainList.domainList().selectDomain().SetDeleteTarget("00");
					else
						DomainList.domainList().selectDomain().SetDeleteTarget("01");

					DomainList.domainList()
							.domainConn()
							.sendMsgServer(
									"3003",
									S_MjUtil.concat(S_Constant.x01, DomainList.gMyID,
											DomainList.domainList().domain(), DomainList.domainList()
													.selectDomain().GetDeleteTarget()));
				} else if (m_rbAnnouncement.isChecked()) {
					// The target "1" is stored on the domain before the emptiness check, so it is
					// kept even when no message is sent.
					DomainList.domainList().selectDomain().SetDeleteTarget("1");
					if (DomainList.domainList().selectDomain().GetAnnouncementURL().isEmpty()) {
						S_Define.showMessage(getString(R.string.no_delete_announcement_data));
						break;
					}
					DomainList.domainList()
							.domainConn()
							.sendMsgServer(
									"3003",
									S_MjUtil.concat(S_Constant.x01, DomainList.gMyID,
											DomainList.domainList().domain(), DomainList.domainList()
													.selectDomain().GetDeleteTarget()));
				}
				// Reached after either branch. If neither radio is checked, the activity closes
				// without sending anything.
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.btOK:
				StartUpload();
				break;
			case R.id.button_take_gallery:
			case R.id.text_take_gallery:
				// The previous selection is dropped before the picker opens, so cancelling the
				// picker leaves no file selected.
				m_strSeletedFile = "";
				showTakeUpload(v.getId());
				break;
			case R.id.rbLogo:
				// Runs only when switching away from the announcement; clicking an already-checked
				// logo radio changes nothing.
				if (m_rbAnnouncement.isChecked()) {
					m_rbAnnouncement.setChecked(false);
					m_strSeletedFile = "";

					if (DomainList.domainList().getLogoList().size() > 1) {
						m_ibLogoLeft.setVisibility(View.VISIBLE);
						m_ibLogoRight.setVisibility(View.VISIBLE);
					}

					ChangeLogoText(0);
					// Same preference as onCreate: the user logo URL first, then the default logo
					// URL.
					String strUrl = DomainList.domainList().selectDomain().GetUserLogoURL();
					if (strUrl.isEmpty())
						strUrl = DomainList.domainList().selectDomain().GetLogoURL();

					if (!strUrl.isEmpty()) {
						// Only an already cached copy, named by rightOfR of the URL inside
						// gInternalImageDir, is shown here. Nothing is downloaded; a missing file
						// shows the placeholder, stretched with FIT_XY for the logo.
						File file = new File(S_Define.gInternalImageDir, S_MjUtil.rightOfR(strUrl, "/"));
						String strLocalUrl = file.getAbsolutePath();
						if (file.exists()) {
							ShowImage(strLocalUrl, true);
						} else {
							m_ivLogoImage.setImageResource(R.drawable.image_binary_480);
							m_ivLogoImage.setScaleType(ScaleType.FIT_XY);
						}
					} else {
						m_ivLogoImage.setImageResource(R.drawable.image_binary_480);
						m_ivLogoImage.setScaleType(ScaleType.FIT_XY);
					}
				}
				break;
			case R.id.rbAnnouncement:
				if (m_rbLogo.isChecked()) {
					m_rbLogo.setChecked(false);
					m_strSeletedFile = "";

					if (DomainList.domainList().getLogoList().size() > 1) {
						m_ibLogoLeft.setVisibility(View.GONE);
						m_ibLogoRight.setVisibility(View.GONE);
					}

					// Switches the title styling and the edit box to the announcement's
					// 8-character limit. The placeholder then uses FIT_CENTER instead of FIT_XY.
					ChangeLogoText(1);
					String strUrl = DomainList.domainList().selectDomain().GetAnnouncementURL();

					if (!strUrl.isEmpty()) {
						File file = new File(S_Define.gInternalImageDir, S_MjUtil.rightOfR(strUrl, "/"));
						String strLocalUrl = file.getAbsolutePath();
						if (file.exists()) {
							ShowImage(strLocalUrl, false);
						} else {
							m_ivLogoImage.setImageResource(R.drawable.image_binary_480);
							m_ivLogoImage.setScaleType(ScaleType.FIT_CENTER);
						}
					} else {
						m_ivLogoImage.setImageResource(R.drawable.image_binary_480);
						m_ivLogoImage.setScaleType(ScaleType.FIT_CENTER);
					}
				}
				break;

			case R.id.button_close:
				setResult(RESULT_CANCELED);
				finish();
				break;

			case R.id.ibLogoLeft:
				// Browsing needs at least two logos. Decrementing wraps to the last entry: with 3
				// logos, index 0 becomes -1 and then 2, and a not-found index of -1 becomes -2 and
				// also wraps to 2.
				if (DomainList.domainList().getLogoList().size() <= 1)
					break;
				m_iLogoIndex--;
				if (m_iLogoIndex < 0)
					m_iLogoIndex = DomainList.domainList().getLogoList().size() - 1;

				String strUrl = DomainList.domainList().getLogoList()
						.get(DomainList.domainList().getLogoList().keySet().toArray()[m_iLogoIndex]);
				// Clearing the file afterwards makes StartUpload send the browsed logo's name
				// rather than a previously picked image.
				ShowURLImage(strUrl);
				m_strSeletedFile = "";
				break;
			case R.id.ibLogoRight:
				if (DomainList.domainList().getLogoList().size() <= 1)
					break;
				// Incrementing wraps to the first entry: with 3 logos, index 2 becomes 3, which is
				// greater than 2, so it resets to 0. A not-found index of -1 becomes 0.
				m_iLogoIndex++;
				if (m_iLogoIndex > DomainList.domainList().getLogoList().size() - 1)
					m_iLogoIndex = 0;

				strUrl = DomainList.domainList().getLogoList()
						.get(DomainList.domainList().getLogoList().keySet().toArray()[m_iLogoIndex]);
				ShowURLImage(strUrl);
				m_strSeletedFile = "";
				break;
			default:
				break;
			}
		}
	};

	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.activity_logoupload_edit);	

		m_rbLogo = (RadioButton) findViewById(R.id.rbLogo);
		m_rbAnnouncement = (RadioButton) findViewById(R.id.rbAnnouncement);
		m_ibLogoLeft = (ImageButton) findViewById(R.id.ibLogoLeft);
		m_ibLogoRight = (ImageButton) findViewById(R.id.ibLogoRight);
		
		mTxtTitle = (TextView) findViewById(R.id.title); 
		
		mEditDescription = (EditText) findViewById(R.id.etDesc);
		// The initial title is set before the watcher is added, so this setText does not trigger
		// it.
		mEditDescription.setText(DomainList.domainList().selectDomain().GetLogoTitle());

		// The watcher writes to m_tvLogoTitle, which is only assigned further down, so no text
		// change may happen between registering it and that assignment.
		mEditDescription.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(final Editable s) {
			}

			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			}

			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
				// Each edit is mirrored live into the preview title.
				m_tvLogoTitle.setText(mEditDescription.getText());
			}
		});

		m_rbLogo.setOnClickListener(mOnClickListener);
		m_rbAnnouncement.setOnClickListener(mOnClickListener);

		findViewById(R.id.button_close).setOnClickListener(mOnClickListener);
		findViewById(R.id.button_take_gallery).setOnClickListener(mOnClickListener);
		findViewById(R.id.text_take_gallery).setOnClickListener(mOnClickListener);

		findViewById(R.id.btDelete).setOnClickListener(mOnClickListener);
		findViewById(R.id.btOK).setOnClickListener(mOnClickListener);
		findViewById(R.id.ibLogoLeft).setOnClickListener(mOnClickListener);
		findViewById(R.id.ibLogoRight).setOnClickListener(mOnClickListener);

		findViewById(R.id.button_apply).setOnClickListener(mOnClickListener);
		findViewById(R.id.title).setOnClickListener(mOnClickListener);		
		
		setRadioEnabled(m_rbLogo, true);
		setRadioEnabled(m_rbAnnouncement, true);

		// Logo mode is the default. The announcement check below overrides it when an announcement
		// URL exists.
		m_rbLogo.setChecked(true);

		mDomain = DomainList.domainList().domain();
		mConnMan = DomainList.domainList().getConnMan(mDomain);
		m_ivLogoImage = (ImageView) findViewById(R.id.ivLogoImage);
		m_tvLogoTitle = (TextView) findViewById(R.id.tvLogoTitle);

		// Finds the selected logo name among the list keys. For example, keys A, B, C with the
		// name B give index 1; no match leaves -1.
		m_iLogoIndex = -1;
		int i = 0;
		for (String str : DomainList.domainList().getLogoList().keySet()) {
			if (DomainList.domainList().selectDomain().GetLogoName().equals(str)) {
				m_iLogoIndex = i;
				break;
			}
			i++;
		}

		// The arrows start hidden and are shown only once a logo image request has started below.
		m_ibLogoLeft.setVisibility(View.GONE);
		m_ibLogoRight.setVisibility(View.GONE);

		String strUrl = DomainList.domainList().selectDomain().GetAnnouncementURL();
		// An announcement takes precedence over the logo. ShowURLImage returns true as soon as a
		// non-empty URL starts a download task, not when the image actually arrives.
		if (ShowURLImage(strUrl)) {
			m_rbLogo.setChecked(false);
			m_rbAnnouncement.setChecked(true);
			ChangeLogoText(1);
		} else {
			ChangeLogoText(0);
			// Logo fallback order: the user logo URL, then the default logo URL, then the first
			// entry of the logo list, with the index reset to 0.
			if (!DomainList.domainList().selectDomain().GetUserLogoURL().isEmpty())
				strUrl = DomainList.domainList().selectDomain().GetUserLogoURL();
			else {
				strUrl = DomainList.domainList().selectDomain().GetLogoURL();
				if (strUrl.isEmpty() && DomainList.domainList().getLogoList().size() > 0) {
					m_iLogoIndex = 0;
					strUrl = DomainList.domainList().getLogoList()
							.get(DomainList.domainList().getLogoList().keySet().toArray()[m_iLogoIndex]);
				}
			}
			// Unlike the click handler, this shows both arrows whenever a logo URL was found,
			// whatever the list size.
			if (ShowURLImage(strUrl)) {
				m_rbLogo.setChecked(true);
				m_rbAnnouncement.setChecked(false);
				m_ibLogoLeft.setVisibility(View.VISIBLE);
				m_ibLogoRight.setVisibility(View.VISIBLE);
			}
		}


		
		// Shows the activity full screen, hiding the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Decodes a local file through MediaUtils.getImageThumbSize with 1280 as the size argument,
	 * posted to the UI thread so it can be called from any thread. bStretch chooses FIT_XY for the
	 * logo or FIT_CENTER for the announcement. A decode exception is printed and the previous
	 * image stays.
	 */
	private void ShowImage(String strFile, boolean bStretch) {
		final String strPath = strFile;
		runOnUiThread(new Runnable() {
			@SuppressLint("NewApi")
			public void run() {
				try {
					try {
						Bitmap oBitmap = MediaUtils.getImageThumbSize(strPath, 1280);
						m_ivLogoImage.setImageBitmap(oBitmap);
						if (bStretch)
							m_ivLogoImage.setScaleType(ScaleType.FIT_XY);
						else
							m_ivLogoImage.setScaleType(ScaleType.FIT_CENTER);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Throwable e) {
					throw e;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case REQUEST_OPEN_GALLERY:
			if(resultCode == RESULT_OK){
				 // The picker returns its URIs as a Parcelable array under "TAG_IMAGE_URI". It is
				 // copied element by element because a Parcelable[] cannot be cast to Uri[].
				 Parcelable[] parcelableUris = data.getParcelableArrayExtra("TAG_IMAGE_URI");

		            Uri[] uris = new Uri[parcelableUris.length];
		            System.arraycopy(parcelableUris, 0, uris, 0, parcelableUris.length);
		             
		             
		           String cFilePath = "";
		            // Each URI is resolved to a file path, and the loop keeps the last one. In a
		            // public domain, a non-admin's file at or above gPublicMaxFileSize clears the
		            // path and stops the loop, so nothing is selected.
		            for (Uri oUri : uris) {
		            	cFilePath = FileUtils.getPath(this, oUri);
		            	if (!S_MjUtil.isEmpty(cFilePath)) {
							if (mConnMan != null && S_Define.gPublicDomain.contains(mConnMan.domain())
									&& !mConnMan.iamAdmin()) {
								long lSize = MediaUtils.getFileSize(cFilePath);
								if (lSize >= S_Define.gPublicMaxFileSize) {
									S_Define.showMessage(getString(R.string.public_domain_upload_file_limits));
									// a file over the limit is not selected
									cFilePath = "";
									break;
								}
							}
						}
		            	
		            }
		                         
		           // Only a non-empty path replaces the selection; m_strSeletedFile was already
		           // cleared before the picker opened.
		           if (!cFilePath.isEmpty()) {  
						m_strSeletedFile = cFilePath;
						ShowImage(m_strSeletedFile, true);
					}
		            
		
			}
			break;

		case REQUEST_UPLOAD:
			// A successful upload result is passed on to the caller and this activity closes.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;	

		default:
			break;
		}
	}

	/**
	 * Chooses the message type from the mode and whether a file was picked. Announcement with a
	 * file sends "1" plus the announcement key; announcement alone sends "12". Logo with a file
	 * sends "00" plus the logo key; logo alone sends "01" with the name at m_iLogoIndex. For
	 * example, in logo mode on domain "d" with a file picked, the prefix is "d_LOGO_" and the logo
	 * key is that prefix plus newUploadFileKey().
	 */
	private void StartUpload() {

		String strLogoName = "";
		String strFileKey = "";
		String strLogoUplodFileKey = "";
		String strAnouncementUploadFileKey = "";
		String strType = "";

		if (m_rbAnnouncement.isChecked()) {
			if (!m_strSeletedFile.isEmpty()) {
				strFileKey = DomainList.domainList().domain() + "_ANNOUNCEMENT_";
				strAnouncementUploadFileKey = strFileKey + UploadList.newUploadFileKey();
				strType = "1";
			} else {
				strType = "12";
			}
		} else {
			if (!m_strSeletedFile.isEmpty()) {
				strFileKey = DomainList.domainList().domain() + "_LOGO_";
				strLogoUplodFileKey = strFileKey + UploadList.newUploadFileKey();
				strType = "00";
			} else {
				// The logo name stays empty when the list is empty or no index was found.
				if (DomainList.domainList().getLogoList().size() > 0 && m_iLogoIndex > -1)
					strLogoName = (String) DomainList.domainList().getLogoList()
							.keySet().toArray()[m_iLogoIndex];
				strType = "01";
			}
		}

		// The picked path and the key prefix, without the newUploadFileKey suffix, are stored on
		// the selected domain. Both are empty strings when no file was picked.
		DomainList.domainList().selectDomain().SetUploadLocalFile(m_strSeletedFile);
		DomainList.domainList().selectDomain().SetFileKey(strFileKey);

		String strText = mEditDescription.getText().toString().trim();

		// Fields are joined by S_Constant.x01 in this order: user ID, domain, type, logo name,
		// logo upload key, announcement upload key, trimmed title text. Unused fields are sent as
		// empty strings.
		DomainList
				.domainList()
				.domainConn()
				.sendMsgServer(
						"3002",
						S_MjUtil.concat(S_Constant.x01, DomainList.gMyID,
								DomainList.domainList().domain(), strType, strLogoName, strLogoUplodFileKey,
								strAnouncementUploadFileKey, strText));

		// The activity closes right after sending, without waiting for a reply.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The four upload-related callbacks on the connection manager are cleared before the
		// activity goes away.
		if (mConnMan != null) {
			mConnMan.setOnZZikGoPrepareUpload(null);
			mConnMan.setOnZZikGoModifyUpload(null);
			mConnMan.setOnZZikGoMasterInfo(null);
			mConnMan.setOnZZikGoUploadInfo(null);
		}
		
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
		super.onDestroy();
	}

	/**
	 * Type 0 styles the title as a logo: a 12-character limit, bold size 30, dark red on white.
	 * Any other value styles it as an announcement: an 8-character limit, normal size 40, yellow
	 * on dark gray.
	 */
	private void ChangeLogoText(int iType) {
		if (iType == 0) {
			// The filter is set before setText, and TextView applies input filters to setText, so
			// a stored title longer than the limit is shortened in the edit box.
			mEditDescription.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
			m_tvLogoTitle.setTypeface(null, Typeface.BOLD);
			m_tvLogoTitle.setTextSize(30);
			m_tvLogoTitle.setTextColor(Color.rgb(162, 37, 19));
			m_tvLogoTitle.setBackgroundColor(Color.rgb(255, 255, 255));
			mEditDescription.setText(DomainList.domainList().selectDomain().GetLogoTitle());
			// The preview is then set from the full stored title, overwriting what the watcher
			// mirrored from the edit box.
			m_tvLogoTitle.setText(DomainList.domainList().selectDomain().GetLogoTitle());
		} else {
			mEditDescription.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
			m_tvLogoTitle.setTypeface(null, Typeface.NORMAL);
			m_tvLogoTitle.setTextSize(40);
			m_tvLogoTitle.setTextColor(Color.rgb(255, 255, 0));
			m_tvLogoTitle.setBackgroundColor(Color.rgb(51, 51, 51));
			mEditDescription.setText(DomainList.domainList().selectDomain().GetAnnouncementTitle());
			m_tvLogoTitle.setText(DomainList.domainList().selectDomain().GetAnnouncementTitle());
		}
	}


	/**
	 * Only the gallery button, gallery text and audio text ids open the single-image picker; any
	 * other id does nothing.
	 */
	private void showTakeUpload(int resId) {
		Intent intent = null;
		switch (resId) {
		case R.id.button_take_gallery:
		case R.id.text_take_gallery:
		case R.id.text_take_audio:
			intent = new Intent(LogoUploadEditActivity.this, ImagePickerActivity.class);
			intent.putExtra("KIND", "IMAGE");
			intent.putExtra("MULTI", false);
			startActivityForResult(intent, REQUEST_OPEN_GALLERY);
			
			break;
	
		default:
			break;

		}

	}
	
	/**
	 * Always sets the in-layout title. The action bar title is set only for a non-empty title and
	 * only when an action bar exists.
	 */
	private void setActivityTitle(final String title) {
		mTxtTitle.setText(title);
		
		if (S_MjUtil.isEmpty(title))
			return;
		if (getActionBar() != null) {
			getActionBar().setTitle(title);
		}
	}

	/**
	 * Enabled radios get black text and disabled ones dark gray.
	 */
	private void setRadioEnabled(final RadioButton button, final boolean enable) {
		button.setEnabled(enable);
		if (enable) {
			button.setTextColor(getResources().getColor(R.color.Black));
		} else {
			button.setTextColor(getResources().getColor(R.color.DarkGray));
		}
	}
	
	
	 /**
	  * Returns true whenever a download task was started, which means only that the URL was
	  * non-empty.
	  */
	 private boolean ShowURLImage(String strUrl)
	 {
		boolean bRet = false; 
		if (!strUrl.isEmpty()) { 
			new ProcessLogoTask().execute(strUrl); 
			bRet = true;
		}
		return bRet;
	 }

	/**
	 * Shows a URL image, downloading it first when its cached file, named by rightOfR of the URL
	 * in gInternalImageDir, is missing. While downloading, the placeholder and a "downloading"
	 * title are shown. The image is then decoded on the UI thread.
	 */
	private class ProcessLogoTask extends AsyncTask<String, Void, Void> {
		@SuppressWarnings("resource")
		@Override
		protected Void doInBackground(String... param) {
			HttpURLConnection connection = null;
			try {
				String strUrl = param[0];
				try {
					String strFile = S_MjUtil.rightOfR(strUrl, "/");
					final File file = new File(S_Define.gInternalImageDir, strFile);
					final String strDownFile = file.getAbsolutePath();

					if (!file.exists()) {
						runOnUiThread(new Runnable() {
							@SuppressLint("NewApi")
							public void run() {
								m_ivLogoImage.setImageResource(R.drawable.image_binary_480);
								m_tvLogoTitle.setText(getText(R.string.logo_downloading));
							}
						});

						URL url = new URL(S_Define.encodeUrl(strUrl));

						HttpURLConnection c = (HttpURLConnection) url.openConnection();
						connection = c;

						c.setRequestMethod("GET");
						c.connect();

						// The stream is written straight into the cache file, so a partial
						// download must be removed before anything treats it as cached.
						FileOutputStream fos = new FileOutputStream(file);
						InputStream is = null;
						boolean bComplete = false;
						try {

						int len1 = 0;

						is = c.getInputStream();
						c.getContentLength();
						long downLength = 0;

						// Reads 1 KB chunks and counts bytes in downLength.
						byte[] buffer = new byte[1024];
						while ((len1 = is.read(buffer)) != -1) {

							downLength += len1;

							fos.write(buffer, 0, len1);

							// Cancellation is checked after each chunk. Breaking out leaves len1
							// at a positive count, which marks the download as incomplete.
							if (S_Define.gAppClose || S_Version_Check.mIsDownloadCancel) {
								break;
							}

						}

						// The download is complete only when read returned -1. For example,
						// cancelling after three chunks leaves len1 at 1024, so bComplete is false
						// and the file is deleted.
						bComplete = (len1 == -1);
						} finally {
							fos.close();
							if (is != null)
								is.close();
							// Deleting the partial file keeps a later file.exists() check from
							// showing it as a cached image.
							if (!bComplete)
								file.delete();
						}
						if (!bComplete)
							return null;
					}

					runOnUiThread(new Runnable() {
						public void run() {
							try {
								
								Bitmap oBitmap = MediaUtils.getImageThumbSize(strDownFile, 1280);
								m_ivLogoImage.setImageBitmap(oBitmap);
	
								// The scale type follows the radio state when the image arrives,
								// not when the request started.
								if (m_rbLogo.isChecked())
									m_ivLogoImage.setScaleType(ScaleType.FIT_XY);
								else
									m_ivLogoImage.setScaleType(ScaleType.FIT_CENTER);
								// Replaces the "downloading" text with the current edit box text.
								m_tvLogoTitle.setText(mEditDescription.getText());
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});

				} catch (Exception e1) {
					e1.printStackTrace();
					// On any failure the title is restored from the edit box, and the image stays
					// on whatever was last shown.
					runOnUiThread(new Runnable() {
						public void run() {
							m_tvLogoTitle.setText(mEditDescription.getText());
						}
					});
				} finally {
					// The connection is disconnected whether the download succeeded, failed or was
					// skipped.
					if (connection != null)
						connection.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
	}
}
