package com.bradevo.zzikgo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradevo.inframeeting.S_Define;

import bradevo.iseeusee.R;

import java.util.ArrayList;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

public class MovieFilterDialog {
	public interface OnFiltering {
		public void onFiltering(String strTitle, String strTag, String strMember);
	}

	private static MovieFilterDialog dialog = null;
	private Context mContext = null;
	private EditText mTitleEdit;
	private Spinner mTagSpinner;
	private ArrayList<String> mTagList = new ArrayList<String>();
	private ArrayAdapter<String> mTagAdapter = null;
	private Spinner mMemberSpinner;
	private ArrayList<String> mMemberList = new ArrayList<String>();
	private ArrayAdapter<String> mMemberAdapter = null;
	private ArrayList<String> mMemberIDList = new ArrayList<String>();

	private String mSelectedGroupDomain = "";

	private String mOrgTitle = "";
	private String mOrgTag = "";
	private String mOrgMember = "";
	private String mSelectTitle = "";
	private String mSelectTag = "";
	private String mSelectMember = "";

	private boolean isShowing = false;

	private OnFiltering mOnFiltering = null;

	private MovieFilterDialog() {

	}

	public static MovieFilterDialog dialog() {
		if (dialog == null) {
			dialog = new MovieFilterDialog();
		}
		return dialog;
	}

	private void showDialog() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View inputView = inflater.inflate(R.layout.dialog_filter_input, null);
		mTitleEdit = (EditText) inputView.findViewById(R.id.edit_master_title);
		mTagSpinner = (Spinner) inputView.findViewById(R.id.tag_list);
		if(S_Define.isMyMento() || S_Define.isCNT()){
			TextView tvMasterTitle = (TextView) inputView.findViewById(R.id.tvMasterTitle);
			tvMasterTitle.setText(R.string.mymento_filter_input_search_title);
		}
		TextView tvSearchMember = (TextView)inputView.findViewById(R.id.tvSearchMember);
		mMemberSpinner = (Spinner)inputView.findViewById(R.id.member_list);

		// member filtering is hidden for domains containing '@'
		if(mSelectedGroupDomain.contains("@") ){
			tvSearchMember.setVisibility(View.INVISIBLE);
			mMemberSpinner.setVisibility(View.INVISIBLE);
			
		}else {
			tvSearchMember.setVisibility(View.VISIBLE);
			mMemberSpinner.setVisibility(View.VISIBLE);
			
		}
		
		mTagList.clear();
		mMemberList.clear(); mMemberIDList.clear();
		mTagList.add(mContext.getString(R.string.empty_tag));
		mMemberList.add(mContext.getString(R.string.empty_member));
		mMemberIDList.add("");
		
		mTagAdapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, mTagList);
		mTagAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mTagSpinner.setAdapter(mTagAdapter);
		mMemberAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, mMemberList);
		mMemberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMemberSpinner.setAdapter(mMemberAdapter);
		isShowing = true;
		mTagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								if (position <= 0) {
									mSelectTag = "";
								} else {
									mSelectTag = mTagList.get(position);
								}
							}
							
							@Override
							public void onNothingSelected(AdapterView<?> parent) {
								mSelectTag = "";
							}
						});
		mMemberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(position<=0){
					mSelectMember = "";
				}else{
					
					mSelectMember = mMemberIDList.get(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				mSelectMember = "";
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.filter_input);
		builder.setView(inputView);
		builder.setNegativeButton(R.string.default_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mSelectTitle = mOrgTitle;
						mSelectTag = mOrgTag;
						mSelectMember = mOrgMember;
						dialog.dismiss();
					}
				});
		builder.setNeutralButton(R.string.default_clear,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mSelectTitle = "";
						mSelectTag = "";
						mSelectMember="";
						if (mOnFiltering != null) {
							mOnFiltering.onFiltering(mSelectTitle, mSelectTag,mSelectMember);
						}
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.default_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mSelectTitle = mTitleEdit.getText().toString().trim();
						if (mOnFiltering != null) {
							mOnFiltering.onFiltering(mSelectTitle, mSelectTag ,mSelectMember);
						}
						dialog.dismiss();
					}
				});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean bReturn = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					mSelectTitle = mOrgTitle;
					mSelectTag = mOrgTag;
					mSelectMember = mOrgMember;
					dialog.dismiss();
					bReturn = true;
				}
				return bReturn;
			}
		});
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				isShowing = false;
				mTagList.clear();
				mMemberList.clear(); mMemberIDList.clear();
				mContext = null;
				mTitleEdit = null;
				mTagSpinner = null;
				mMemberSpinner = null;
				mTagAdapter = null;
				mMemberAdapter = null;
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public static MovieFilterDialog showDialog(Context context,
			OnFiltering onFiltering) {
		MovieFilterDialog _dialog = dialog();
		_dialog.mContext = context;
		_dialog.mOnFiltering = onFiltering;
		_dialog.showDialog();
		return _dialog;
	}

	public void setFilterTag(String strTag) {
		mOrgTag = strTag;
		mSelectTag = strTag;
	}

	public boolean isFilterChange() {
		return !(mSelectMember.equals(mOrgMember) 
				&& mSelectTag.equals(mOrgTag)
						&& mSelectTitle.equals(mOrgTitle));
	}

	public boolean isFilter() {
		return !S_MjUtil.isEmpty(mSelectMember) 
				|| !S_MjUtil.isEmpty(mSelectTag)
				|| !S_MjUtil.isEmpty(mSelectTitle);
	}

	public String getFilterTag() {
		return mSelectTag;
	}

	public String getFilterTitle() {
		return mSelectTitle;
	}
	public String getFilterMember() {
		return mSelectMember;
	}
	public boolean isShowing() {
		return isShowing;
	}

	public void setTagList(String strValue, String strSelectedTag) {
		if(!isShowing)
			return;
		mOrgTag = strSelectedTag;
		mSelectTag = strSelectedTag;
		String[] oList = S_MjUtil.getListFromText(strValue,
				S_Constant.x01);
		mTagList.clear();
		mTagList.add(mContext.getString(R.string.empty_tag));
		for (String strTag : oList) {
			if (!S_MjUtil.isEmpty(strTag)) {
				mTagList.add(strTag);
			}
		}
		mTagAdapter.notifyDataSetChanged();
		if (S_MjUtil.isEmpty(mSelectTag)) {
			mTagSpinner.setSelection(0);
		} else {
			int tagSelect = mTagList.indexOf(mSelectTag);
			if (tagSelect >= 1) {
				mTagSpinner.setSelection(tagSelect);
			}
		}
	}
	public void setMemberList(String strValue, String strSelectedMember){
		if(!isShowing){
			return;
		}
		mOrgMember = strSelectedMember;
		mSelectMember = strSelectedMember;
		
		String[] oList = S_MjUtil.getListFromText(strValue, S_Constant.x01);
		mMemberList.clear(); mMemberIDList.clear();
		mMemberList.add(mContext.getString(R.string.empty_member));
		mMemberIDList.add("");

		for(String strTemp:oList){
			// each row: uid, nickname, ... separated by \u0006
			String[] oRow = S_MjUtil.getListFromText(strTemp, "\006");
			if(oRow.length >= 4){
				String strUID = oRow[0].trim();
				String strNickname = oRow[1].trim();
				if (S_MjUtil.isEmpty(strUID) || S_MjUtil.isEmpty(strNickname)) {
					continue;
				}
				mMemberIDList.add(strUID);
				mMemberList.add(strNickname);
			}
		}
		mMemberAdapter.notifyDataSetChanged();
		if(S_MjUtil.isEmpty(mSelectMember)){	
			mMemberSpinner.setSelection(0);
		}else{
			int memberSelect = mMemberIDList.indexOf(mSelectMember);
			if(memberSelect >= 1){
				mMemberSpinner.setSelection(memberSelect);
			}
		}
	}
	public void setTitle(String strTitle) {
		if(!isShowing)
			return;
		mOrgTitle = strTitle;
		mSelectTitle = strTitle;
		mTitleEdit.setText(strTitle);
	}
	public void setSelectedGroupDomain(String strDomain){
		mSelectedGroupDomain = strDomain;
	}
}
