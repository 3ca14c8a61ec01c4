package com.bradevo.zzikgo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bradevo.inframeeting.DomainList;
import com.bradevo.inframeeting.S_ActivityFavoriteAddress;
import com.bradevo.inframeeting.S_Define;
import com.bradevo.inframeeting.S_NewConnectionManager;
import com.bradevo.inframeeting.TCPFetchClient;
import com.bradevo.inframeeting.intf.OnNotifyDomain;
import com.multiselect.ImagePickerActivity;
import com.squareup.picasso.Picasso;

import bradevo.iseeusee.R;

import java.util.Hashtable;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

public class ZZGGroupEditActivity extends Activity {
	private static final int SharedNone = 0, SharedSelect = 1, SharedAll = 2;
	private static final int REQUEST_ADDRESS_BOOK = 100; 
	private static final int REQUEST_GROUP_THUMB  = 101; 
	public static final String EDIT_GROUP = "edit_group";
	public static final String NEW_GROUP = "new_group";
	private String mDomain = "";
	private S_NewConnectionManager mConnMan = null;
	private String mMode = "";
	private String mGroupTitle = "";
	private String mGroupKey = "";
	private String mUploadFileKey = "";
	private String mSelectThumbFile = "";
	private Bitmap mThumbnail = null;
	private String mThumbUrl = "";
	private boolean mIsPublic = false;
	private String mShare = "";
	private String mGroupMember = "";
	private Hashtable<String, String> mShareMembers = new Hashtable<String, String>();

	private TextView mTxtTitle;
	private EditText mEditGroupTitle;
	private RadioButton mRadioNone;
	private RadioButton mRadioAll;
	private RadioButton mRadioSelect;
	private TextView mTxtSelected;
	private ImageView mImageThumbnail;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.select_shared_none : {
				setShareMode(SharedNone);
				/**
				 * 비공개일 경우 개인 도메인을 사용한다.
				 */
				mDomain = DomainList.domainList().personalConn().domain();
		        mConnMan = DomainList.domainList().getConnMan(mDomain);
				break;
			}

			case R.id.select_shared_all : {
				/**
				 * 전체 공개일 경우 도메인을 사용한다.
				 */
				mDomain = DomainList.domainList().domainConn().domain();
		        mConnMan = DomainList.domainList().getConnMan(mDomain);
				setShareMode(SharedAll);
				break;
			}

			case R.id.select_shared_select : {
				/**
				 * 일부공개일 경우 도메인을 사용하고 공유 멤버를 선택한다.
				 */
				mDomain = DomainList.domainList().domainConn().domain();
		        mConnMan = DomainList.domainList().getConnMan(mDomain);
		        setShareMode(SharedSelect);
				Intent doInvite = new Intent(ZZGGroupEditActivity.this, S_ActivityFavoriteAddress.class);
				doInvite.putExtra("_option_", 1);
				doInvite.putExtra("_input_select_member_", getGroupShareMember());
				startActivityForResult(doInvite, REQUEST_ADDRESS_BOOK);
				break;
			}

			case R.id.button_select_group_image: {
			    Intent intent = new Intent(ZZGGroupEditActivity.this, ImagePickerActivity.class);
			    intent.putExtra("KIND", "IMAGE/VIDEO");
			    intent.putExtra("MULTI", false);
			    startActivityForResult(intent, REQUEST_GROUP_THUMB);
				break;
			}

			case R.id.button_delete_group_image: {
				mSelectThumbFile = "";
				mUploadFileKey = "";
				if (mThumbnail != null) {
					mThumbnail.recycle();
					mThumbnail = null;
				}
				setThumbnail(mThumbnail);
				break;
			}

			case R.id.title:
			case R.id.button_ok:
			case R.id.button_apply: {
				if (NEW_GROUP.equals(mMode)) {
					newGroup();
				} else {
					editGroup();
				}
				break;
			}
			
			case R.id.button_cancel:
			case R.id.button_close: {
				setResult(RESULT_CANCELED);
				finish();
				break;
			}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zzggroup_edit);
		mTxtTitle = (TextView)findViewById(R.id.title);
		mEditGroupTitle = (EditText)findViewById(R.id.edit_group_title);
		mRadioNone = (RadioButton)findViewById(R.id.select_shared_none);
		mRadioSelect = (RadioButton)findViewById(R.id.select_shared_select);
		mRadioAll = (RadioButton)findViewById(R.id.select_shared_all);
		mTxtSelected = (TextView)findViewById(R.id.text_selected_member);
		
		/**
		 *  none, select 버튼을 빼고 select, none 순서로 다시 붙인다.
		 */
		((LinearLayout)findViewById(R.id.layout_share)).removeView(mRadioNone);
		((LinearLayout)findViewById(R.id.layout_share)).removeView(mRadioSelect);
		((LinearLayout)findViewById(R.id.layout_share)).addView(mRadioSelect);			
		((LinearLayout)findViewById(R.id.layout_share)).addView(mRadioNone);			

		mImageThumbnail = (ImageView)findViewById(R.id.image_thumbnail);

		mRadioAll.setOnClickListener(mOnClickListener);
		mRadioSelect.setOnClickListener(mOnClickListener);
		mRadioNone.setOnClickListener(mOnClickListener);
		findViewById(R.id.button_select_group_image).setOnClickListener(mOnClickListener);
		findViewById(R.id.button_delete_group_image).setOnClickListener(mOnClickListener);
		findViewById(R.id.button_ok).setOnClickListener(mOnClickListener);
		findViewById(R.id.button_cancel).setOnClickListener(mOnClickListener);
		findViewById(R.id.button_close).setOnClickListener(mOnClickListener);
		findViewById(R.id.button_apply).setOnClickListener(mOnClickListener);
		findViewById(R.id.title).setOnClickListener(mOnClickListener);

		mMode = getIntent().getStringExtra("MODE");
		
		/**
		 * 그룹 편집 콜백, 공개/비공개 여부와 상관 없이 무조건 두 연결에 건다.
		 */
	    DomainList.domainList().domainConn().setOnZZikGoEditMasterGroup(mOnEditMasterGroup);
	    DomainList.domainList().personalConn().setOnZZikGoEditMasterGroup(mOnEditMasterGroup);

		if (NEW_GROUP.equals(mMode)) {
			mGroupKey = MasterGroup.newGroupKey();
			setActivityTitle(S_Define.resString(R.string.make_new_group));
			mIsPublic = true;
			/**
			 * 개인은 비공개고 관리자는 전체공개.
			 */
			if (DomainList.domainList().iamAdmin()) {
				mRadioAll.setChecked(true);
				mRadioSelect.setChecked(false);
				mRadioNone.setChecked(false);
				mRadioAll.callOnClick();
			} else {
				mRadioAll.setChecked(false);
				mRadioSelect.setChecked(false);
				mRadioNone.setChecked(true);
				mRadioNone.callOnClick();
			}
			enableRadioButton(mRadioAll, DomainList.domainList().iamAdmin());
			enableRadioButton(mRadioSelect, DomainList.domainList().iamAdmin());
			enableRadioButton(mRadioNone, true);
		} else {
			/**
			 * 모드가 아닌 경우는 그냥 그룹편집(수정)이다. 우선 모드를 EDIT_GROUP으로 변경
			 */
			mMode = EDIT_GROUP;
			mDomain = getIntent().getStringExtra("DOMAIN");
	        mConnMan = DomainList.domainList().getConnMan(mDomain);
	        mGroupKey = getIntent().getStringExtra("GROUP_KEY");
			mGroupTitle = getIntent().getStringExtra("GROUP_TITLE");
			mUploadFileKey = getIntent().getStringExtra("UP_FILE_KEY");
			mThumbUrl = getIntent().getStringExtra("GROUP_THUMB");
			mIsPublic = "public".equalsIgnoreCase(getIntent().getStringExtra("ACCESS"));
			if (DomainList.gMyID.equals(mGroupKey)) {
				mEditGroupTitle.setText(this.getString(R.string.my_group));
				mEditGroupTitle.setFocusable(false);
				mEditGroupTitle.setClickable(false);
			} else {
				mEditGroupTitle.setText(mGroupTitle);
				mEditGroupTitle.setFocusable(true);
				mEditGroupTitle.setClickable(true);
			}
			setActivityTitle(mGroupTitle+"*");
			requestGroupInfo();
	        if (S_Define.gSelectThumbnail != null) {
	        	setThumbnail(S_Define.gSelectThumbnail);
	        	S_Define.gSelectThumbnail = null;
	        } else {
	        	if(S_MjUtil.isEmpty(mThumbUrl) == false) {
	        		String thumbUrl = S_Define.encodeUrl(mThumbUrl);
	        		if(S_MjUtil.isEmpty(thumbUrl) == false) {
	    				Picasso.with(this)
	    				.load(thumbUrl)
	    				.resize(512, 512)
	    				.centerCrop()
	    				.into(mImageThumbnail);
	        		}
	        	}
	        }
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void onDestroy() {
	    DomainList.domainList().domainConn().setOnZZikGoEditMasterGroup(null);
	    DomainList.domainList().personalConn().setOnZZikGoEditMasterGroup(null);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_ADDRESS_BOOK : {
				if (resultCode == RESULT_OK) {
				    mGroupMember = data.getStringExtra("_result_select_member_");
				    parseGroupMember(mGroupMember);
				    refreshGroupMember();
				}
				break;
			}
				
			case REQUEST_GROUP_THUMB : {
			    if (resultCode == Activity.RESULT_OK) {
			        Parcelable[] parcelableUris = data.getParcelableArrayExtra("TAG_IMAGE_URI");
			        Uri[] aFiles = new Uri[parcelableUris.length];
			        System.arraycopy(parcelableUris, 0, aFiles, 0, parcelableUris.length);
			        mThumbUrl = "";
			        for(Uri oUri : aFiles) {
			        	String cFilePath = briberix.ebs.mjutil.FileUtils.getPath(this, oUri);
			        	mSelectThumbFile = cFilePath;
			        }
			        if(S_MjUtil.isEmpty(mSelectThumbFile) == false) {
			        	if(mThumbnail != null) {
			        		mThumbnail.recycle();
			        		mThumbnail = null;
			        	}
				        if(MediaUtils.getType(mSelectThumbFile) == "video") {
							mThumbnail = MediaUtils.getVideoThumbMini(mSelectThumbFile);
				        } else 
				        if(MediaUtils.getType(mSelectThumbFile) == "image") {
					        mThumbnail = MediaUtils.getImageThumbSize(mSelectThumbFile, 512);
				        }
						setThumbnail(mThumbnail);
			        }
			    }
				break;
			}
		}
	}

	private void enableRadioButton(RadioButton radio, boolean enabled) {
		radio.setEnabled(enabled);
		if (enabled) {
			radio.setTextColor(getResources().getColor(R.color.Black));
		} else {
			radio.setTextColor(getResources().getColor(R.color.DarkGray));
		}
	}

	private void setActivityTitle(String cTitle) {
		mTxtTitle.setText(cTitle);
		if (!S_MjUtil.isEmpty(cTitle)) {
			if (getActionBar() != null) {
				getActionBar().setTitle(cTitle);
			}
		}
	}
	
	private OnNotifyDomain mOnEditMasterGroup = new OnNotifyDomain() {
		@Override
		public void onNotify(String domain, String msg) {
			String cResult = S_MjUtil.leftOf(msg, S_Constant.x01);
			String cAction = S_MjUtil.rightOf(msg, S_Constant.x01);
			if ("OK".equalsIgnoreCase(cResult)) {
				if (cAction.equalsIgnoreCase("new")) {
					S_Define.showMessage(getString(R.string.success_new_group) + mGroupTitle);
				} else if (cAction.equalsIgnoreCase("modify")) {
					S_Define.showMessage(getString(R.string.success_modify_group) + mGroupTitle);
				} else if (cAction.equalsIgnoreCase("delete")) {
					S_Define.showMessage(getString(R.string.success_delete_group) + mGroupTitle);
				}
				setResult(RESULT_OK);
				finish();
			} else {
				S_Define.showMessage(getString(R.string.failed_group_edit) + mGroupTitle);
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	};
	
	private void requestGroupInfo() {
		mShareMembers.clear();
		if (!S_MjUtil.isEmpty(mDomain) && (mConnMan != null) && !S_MjUtil.isEmpty(mGroupKey)) {
			TCPFetchClient.newInstance()
			.domain(mConnMan.domain(), mConnMan.ip(), mConnMan.tcpPort())
			.result(new TCPFetchClient.OnFetchResult() {
				@Override
				public void onResult(String domain, String cmd, boolean ok, String result) {
					String cInfo = S_MjUtil.leftOf(result, S_Constant.x01);
					String cMember = S_MjUtil.rightOf(result, S_Constant.x01);
					String [] oList =  S_MjUtil.getListFromText(cInfo, "\u0006");
					/*
					 * - group_key				그룹키
					 * - group_title			그룹명
					 * - group_thumbnail_url	썸네일 이미지 URL
					 * - upload_file_key		업로드 파일 키
					 * - access					그룹접근모드
					 * - share					전체이면 *, 구성원이면 "명단", 그렇지 않으면 "public|private"
					 * - "owner_user_id			그룹 생성자 아이디"
					 * - "owner_user_nick		그룹 생성자 명"
					 */
					if (oList.length>= 8) {
						mIsPublic = "public".equalsIgnoreCase(oList[4]);
						mShare = oList[5];
						parseGroupMember(cMember);
						if (mIsPublic) { /** 공개그룹 */
							enableRadioButton(mRadioNone, false);
							enableRadioButton(mRadioSelect, true);
							enableRadioButton(mRadioAll, true);
							if ("*".equals(mShare)) { /** 전체공개 */
								mRadioNone.setChecked(false);
								mRadioSelect.setChecked(false);
								mRadioAll.setChecked(true);
							} else {/** 일부공개 */
								mRadioNone.setChecked(false);
								mRadioSelect.setChecked(true);
								mRadioAll.setChecked(false);
							}
						} else { /** 개인그룹 */
							enableRadioButton(mRadioNone, true);
							enableRadioButton(mRadioSelect, false);
							enableRadioButton(mRadioAll, false);
							mRadioNone.setChecked(true);
							mRadioSelect.setChecked(false);
							mRadioAll.setChecked(false);
						}
						refreshGroupMember();
					}
					
				}

				@Override
				public void onError(String domain, String cmd, String result) {
				}
			}).fetch("1738", S_MjUtil.concat(S_Constant.x01, DomainList.gMyID, mGroupKey));
		}
	}
	
	private String getGroupShareMember() {
		String cMember = DomainList.gMyID + "\u0006";
		for (String cID:mShareMembers.keySet()) {
			if (!DomainList.gMyID.equals(cID))
				cMember += cID + "\u0006" ;
		}
		return S_MjUtil.deleteLastChar(cMember);
	}
	
	private void setShareMode(int nMode) {
		if (mIsPublic) {
			if (nMode == SharedNone) {
				mRadioNone.setChecked(true);
				mRadioAll.setChecked(false);
				mRadioSelect.setChecked(false);
				mShareMembers.clear();
			} else if (nMode == SharedAll) {
				mRadioNone.setChecked(false);
				mRadioAll.setChecked(true);
				mRadioSelect.setChecked(false);
			} else if (nMode == SharedSelect) {
				mRadioNone.setChecked(false);
				mRadioAll.setChecked(false);
				mRadioSelect.setChecked(true);
			}
		} else {
			mRadioNone.setChecked(true);
			mRadioAll.setChecked(false);
			mRadioSelect.setChecked(false);
			mShareMembers.clear();
		}
		refreshGroupMember();
	}
	
	private void parseGroupMember(String cMember) {
		/**
		 * 앞에는 회원ID, 뒤에는 닉네임으로 되어 있다. 
		 */
		String[] oMembers = S_MjUtil.getListFromText(cMember, S_Constant.x01);
		mShareMembers.clear();
		for (String cItem : oMembers) {
			if (!S_MjUtil.isEmpty(cItem)) {
				String cID = S_MjUtil.leftOf(cItem, "\u0006");
				String  cNick = S_MjUtil.rightOf(cItem, "\u0006");
				if (!S_MjUtil.isEmpty(cID) && !S_MjUtil.isEmpty(cNick)) {
					mShareMembers.put(cID, cNick);
				}
			}
		}
		/**
		 * 그룹멤버는 무조건 이 그룹의 소유자가 포함되어야 한다. 포함여부를 체크하고 빠져 있으면 넣는다.
		 * - 단, 도메인 그룹은 그 도메인의 회원아이디 즉 이 프로그램을 실행한 그 사용자의 그 도메인의 아이디와 닉네임으로 한다.  
		 * - 또한 연결된 접속도메인에서만 해당한다.
		 */
		if (!mShareMembers.containsKey(DomainList.gMyID) && (mConnMan != null)) {
			mShareMembers.put(DomainList.gMyID, mConnMan.originalNick());
		}
	}
	
	private void refreshGroupMember() {
		if (mRadioNone.isChecked()) {
			mTxtSelected.setText(R.string.admin_create_public);
		} else if (mRadioAll.isChecked()) {
			mTxtSelected.setText(R.string.shared_all);
		} else {
			/**
			 * 그룹멤버는 무조건 이 그룹의 소유자가 포함되어야 한다. 포함여부를 체크하고 빠져 있으면 넣는다.
			 * - 단, 도메인 그룹은 그 도메인의 회원아이디 즉 이 프로그램을 실행한 그 사용자의 그 도메인의 아이디와 닉네임으로 한다. 
			 * - 또한 연결된 접속도메인에서만 해당한다.
			 */
			if (!mShareMembers.containsKey(DomainList.gMyID) && (mConnMan != null)) {
				mShareMembers.put(DomainList.gMyID, mConnMan.originalNick());
			}

			String cNick = "";
			for (String strKey : mShareMembers.keySet()) {
				cNick += " <"+ mShareMembers.get(strKey) + "> ";
			}
			mTxtSelected.setText(cNick);
		}
	}

	private void newGroup() {
		if (!S_MjUtil.isEmpty(mGroupKey)) {
			mGroupTitle = mEditGroupTitle.getText().toString().trim();
			if (S_MjUtil.isEmpty(mGroupTitle)) {
				S_Define.showMessage(getString(R.string.enter_group_title));
			} else {
				String cUpFileKey = uploadThumbnail();
				String cAccess;
				if (mRadioNone.isChecked()) {
					cAccess = "private";
				} else {
					cAccess = "public";
				}

		        if (mRadioNone.isChecked()) {
					DomainList.domainList().personalConn().sendMsgServer("1723", 
							S_MjUtil.concat(S_Constant.x01, "action=new"
									, "group_key="+mGroupKey
									, "user="+ DomainList.gMyID
									, "title="+ mGroupTitle
									, "access="+ cAccess
									, "share="
									, "upload_file_key="+ cUpFileKey));

		        } else {
					DomainList.domainList().domainConn().sendMsgServer("1723", 
							S_MjUtil.concat(S_Constant.x01, "action=new"
									, "group_key="+mGroupKey
									, "user="+ DomainList.gMyID
									, "title="+ mGroupTitle
									, "access="+ cAccess
									, "share="+ (mRadioAll.isChecked() ? "*" : getGroupShareMember())
									, "upload_file_key="+ cUpFileKey));
		        }
			}
		}
	}
	
	private void editGroup() {
		if (!S_MjUtil.isEmpty(mGroupKey)) {
			mGroupTitle = mEditGroupTitle.getText().toString().trim();
			if (S_MjUtil.isEmpty(mGroupTitle)) {
				S_Define.showMessage(getString(R.string.enter_group_title));
			} else {
				String cUpFileKey = uploadThumbnail();
				if (S_MjUtil.isEmpty(cUpFileKey)) {
					cUpFileKey = mUploadFileKey;
				}
				if (mConnMan != null) {
					mConnMan.sendMsgServer("1723", 
							S_MjUtil.concat(S_Constant.x01, "action=modify"
									, "group_key="+ mGroupKey
									, "user="+ DomainList.gMyID
									, "title="+ mGroupTitle
									, "share="+ (mRadioNone.isChecked() ? "" : (mRadioAll.isChecked() ? "*" : getGroupShareMember())) 
									, "upload_file_key="+ cUpFileKey));
				}
			}
		}
		
	}
	
	private String uploadThumbnail() {
		String cUploadFileKey = "";
		if ((mThumbnail != null) && !S_MjUtil.isEmpty(mSelectThumbFile)) {
			if (mConnMan == null) {
				cUploadFileKey = "";
			} else {
				S_Define.postMessage(S_Define.gMainHandler, 610, mGroupKey);
				byte[] oJpegData = MediaUtils.bitmap2JPEG(mThumbnail, 60);
				String cFileKey = UploadList.newUploadFileKey();
				String cFilePath = MediaUtils.internalThumbPath(cFileKey);
				MediaUtils.saveImage(cFilePath, oJpegData);
				UploadList.UploadItem oItem = UploadList.getList().newLocalThumb(mDomain, mConnMan.zzikgoUrl(), mGroupKey, cFileKey, cFilePath);
				cUploadFileKey = oItem.getUpFileKey();
				S_Define.postMessage(S_Define.gServiceHandler, 10219, null);
			}
		}
		return cUploadFileKey;
	}
	
	private void setThumbnail(Bitmap thumb) {
		if (thumb == null) {
			mImageThumbnail.setImageBitmap(null);
		} else {
		   Bitmap squareBmp = MediaUtils.cropSquare(thumb, Math.min(thumb.getWidth(), thumb.getHeight()));
		   RoundedBitmapDrawable roundedImageBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources()
		   , squareBmp);
		   roundedImageBitmapDrawable.setCornerRadius((float) Math.max(squareBmp.getWidth(), squareBmp.getHeight()) / 2.0f);
		   roundedImageBitmapDrawable.setAntiAlias(true);
		   mImageThumbnail.setImageDrawable(roundedImageBitmapDrawable);
		   mImageThumbnail.invalidate();
		}
	}

	private RoundedBitmapDrawable createRoundedBitmapDrawableWithBorder(Bitmap bitmap){
		 int bitmapWidth = bitmap.getWidth();
		 int bitmapHeight = bitmap.getHeight();
		 int borderWidthHalf = 10; 

		 int bitmapRadius = Math.min(bitmapWidth,bitmapHeight)/2;
		 int bitmapSquareWidth = Math.min(bitmapWidth,bitmapHeight);
		 int newBitmapSquareWidth = bitmapSquareWidth+borderWidthHalf;

		 Bitmap roundedBitmap = Bitmap.createBitmap(newBitmapSquareWidth,newBitmapSquareWidth,Bitmap.Config.ARGB_8888);
		 Canvas canvas = new Canvas(roundedBitmap);

		 canvas.drawColor(Color.RED);
		 int x = borderWidthHalf + bitmapSquareWidth - bitmapWidth;
		 int y = borderWidthHalf + bitmapSquareWidth - bitmapHeight;
		 canvas.drawBitmap(bitmap, x, y, null);

		 Paint borderImagePaint = new Paint();
		 borderImagePaint.setStyle(Paint.Style.STROKE);
		 borderImagePaint.setStrokeWidth(20);
		 borderImagePaint.setColor(Color.WHITE);
		 canvas.drawCircle(canvas.getWidth()/2, canvas.getWidth()/2, newBitmapSquareWidth/2, borderImagePaint);

		 RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), roundedBitmap);
		 roundedBitmapDrawable.setCornerRadius(bitmapRadius);
		 roundedBitmapDrawable.setAntiAlias(true);
		 return roundedBitmapDrawable;
	}
}
