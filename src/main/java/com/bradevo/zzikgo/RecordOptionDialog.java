/*
 * Builds an AlertDialog around one layout that holds a text field, three groups of three option
 * radio buttons and two button groups, and reports the user's choice through OnDialogResult. The
 * three static helpers pick which sections are visible and whether standard OK/Cancel buttons are
 * added. OK and Cancel report the raw text with a confirm flag. The modify, remove, play and
 * cancel buttons report an action word joined to the text by S_Constant.x01 and then close the
 * dialog. The back key dismisses the dialog without any callback.
 */
package com.bradevo.zzikgo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import bradevo.iseeusee.R;

import briberix.ebs.mjutil.S_Constant;

public class RecordOptionDialog {
	
	/**
	 * Recording setup: the text and the option groups are visible, with OK/Cancel.
	 */
	public static void showDialog(Context context, String title, String description, OnDialogResult onResult) {
		RecordOptionDialog dialog = new RecordOptionDialog(context, title, description, true);
        dialog.mRecordOption.setVisibility(View.VISIBLE);
        dialog.mUploadGroup.setVisibility(View.GONE);
        dialog.mMovieGroup.setVisibility(View.GONE);
		dialog.setOnDialogResult(onResult);
		dialog.show();
	}
	
	/**
	 * Only the text field is shown, with OK/Cancel.
	 */
	public static void showTitleDialog(Context context, String title, String description, OnDialogResult onResult) {
		RecordOptionDialog dialog = new RecordOptionDialog(context, title, description, true);
        dialog.mRecordOption.setVisibility(View.GONE);
        dialog.mUploadGroup.setVisibility(View.GONE);
        dialog.mMovieGroup.setVisibility(View.GONE);
		dialog.setOnDialogResult(onResult);
		dialog.show();
	}
	
	/**
	 * Item editing has no OK/Cancel; its action buttons report through mOnButtonClick, and the
	 * upload group appears only when isUpload is true.
	 */
	public static void showModifyDialog(Context context, String title, String description, boolean isUpload, OnDialogResult onResult) {
		RecordOptionDialog dialog = new RecordOptionDialog(context, title, description, false);
        dialog.mRecordOption.setVisibility(View.GONE);
        dialog.mUploadGroup.setVisibility(isUpload ? View.VISIBLE : View.GONE);
        dialog.mMovieGroup.setVisibility(View.VISIBLE);
		dialog.setOnDialogResult(onResult);
		dialog.show();
	}
	
	private String mResolution = "SD", mQuality = "STD";
	private int mFrameRate = 24;

	private Context mContext;
	private AlertDialog mDialog;
	private AlertDialog.Builder mBuilder;
	private OnDialogResult mOnResult;
	private View mRecordOption, mUploadGroup, mMovieGroup;
	private EditText mEdtText;
	private RadioButton mResolutionSD, mResolutionHD, mResolutionFHD;
	private RadioButton mQualityLow, mQualityStd, mQualityHigh;
	private RadioButton mFrameLow, mFrameStd, mFrameHigh;
	private Button mModify, mRemove, mPlay, mCancel;
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.radio_Resolution_sd:
            case R.id.radio_Resolution_hd:
            case R.id.radio_Resolution_fhd:
            	// Each group of three is kept single-choice by hand: the clicked button is checked
            	// and its two siblings are unchecked.
            	mResolutionSD.setChecked(v.getId() == mResolutionSD.getId());
            	mResolutionHD.setChecked(v.getId() == mResolutionHD.getId());
            	mResolutionFHD.setChecked(v.getId() == mResolutionFHD.getId());
                break;

            case R.id.radio_Quality_low:
            case R.id.radio_Quality_std:
            case R.id.radio_Quality_high:
            	mQualityLow.setChecked(v.getId() == mQualityLow.getId());
            	mQualityStd.setChecked(v.getId() == mQualityStd.getId());
            	mQualityHigh.setChecked(v.getId() == mQualityHigh.getId());
                break;

            case R.id.radio_Frame_low:
            case R.id.radio_Frame_std:
            case R.id.radio_Frame_high:
            	mFrameLow.setChecked(v.getId() == mFrameLow.getId());
            	mFrameStd.setChecked(v.getId() == mFrameStd.getId());
            	mFrameHigh.setChecked(v.getId() == mFrameHigh.getId());
                break;
            }
        }
    };
    private View.OnClickListener mOnButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String action;
			switch (v.getId()) {
			case R.id.btn_modify:
				// The result is the action word, the x01 separator, then the current text, for
				// example "remove" + x01 + "Memo".
				action = "modify" + S_Constant.x01 + mEdtText.getText().toString();
				break;
			case R.id.btn_remove:
				action = "remove" + S_Constant.x01 + mEdtText.getText().toString();
				break;
			case R.id.btn_play:
				action = "play" + S_Constant.x01 + mEdtText.getText().toString();
				break;
			// Unknown ids fall through to cancel, so an action word is always sent.
			case R.id.btn_cancel:
			default:
				action = "cancel" + S_Constant.x01 + mEdtText.getText().toString();
				break;
			}
			// confirm is true for every action, cancel included; callers tell them apart by the
			// word before the separator.
			if (mOnResult != null)
				mOnResult.onResult(action, true);
			close();
		}
    };

	/**
	 * Inflates the layout and wires every listener but shows nothing until show is called;
	 * defaultButton adds the OK/Cancel pair.
	 */
	public RecordOptionDialog(Context context, String title, String description, boolean defaultButton) {
		mContext = context;

		View view = LayoutInflater.from(context).inflate(R.layout.dialog_record_option, null);
		mRecordOption = view.findViewById(R.id.recording_option);
		mUploadGroup = view.findViewById(R.id.upload_button_group);
		mMovieGroup = view.findViewById(R.id.movie_button_group);
		mEdtText = (EditText) view.findViewById(R.id.edit_text);
		mEdtText.setText(description);
		mResolutionSD = (RadioButton) view.findViewById(R.id.radio_Resolution_sd);
		mResolutionHD = (RadioButton) view.findViewById(R.id.radio_Resolution_hd);
		mResolutionFHD = (RadioButton) view.findViewById(R.id.radio_Resolution_fhd);
		mQualityLow = (RadioButton) view.findViewById(R.id.radio_Quality_low);
		mQualityStd = (RadioButton) view.findViewById(R.id.radio_Quality_std);
		mQualityHigh = (RadioButton) view.findViewById(R.id.radio_Quality_high);
		mFrameLow = (RadioButton) view.findViewById(R.id.radio_Frame_low);
		mFrameStd = (RadioButton) view.findViewById(R.id.radio_Frame_std);
		mFrameHigh = (RadioButton) view.findViewById(R.id.radio_Frame_high);
		
		mResolutionSD.setOnClickListener(mOnClickListener);
		mResolutionHD.setOnClickListener(mOnClickListener);
		mResolutionFHD.setOnClickListener(mOnClickListener);
		
		mQualityLow.setOnClickListener(mOnClickListener);
		mQualityStd.setOnClickListener(mOnClickListener);
		mQualityHigh.setOnClickListener(mOnClickListener);
		
		mFrameLow.setOnClickListener(mOnClickListener);
		mFrameStd.setOnClickListener(mOnClickListener);
		mFrameHigh.setOnClickListener(mOnClickListener);
		
		mModify = (Button) view.findViewById(R.id.btn_modify);
		mRemove = (Button) view.findViewById(R.id.btn_remove);
		mPlay = (Button) view.findViewById(R.id.btn_play);
		mCancel = (Button) view.findViewById(R.id.btn_cancel);
		
		mModify.setOnClickListener(mOnButtonClick);
		mRemove.setOnClickListener(mOnButtonClick);
		mPlay.setOnClickListener(mOnButtonClick);
		mCancel.setOnClickListener(mOnButtonClick);

		mBuilder = new AlertDialog.Builder(context);
		mBuilder.setTitle(title);
		mBuilder.setView(view);
		if (defaultButton) {
			// Cancel reports the edited text with confirm false; AlertDialog dismisses itself
			// after either standard button.
			mBuilder.setNegativeButton(R.string.default_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mOnResult != null)
						mOnResult.onResult(mEdtText.getText().toString(), false);
				}
			});

			mBuilder.setPositiveButton(R.string.default_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mOnResult != null)
						mOnResult.onResult(mEdtText.getText().toString(), true);
				}
			});
		}

		// Back is consumed here and only dismisses the dialog, so no result is reported for it.
		mBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});
	}

	public void show() {
		// A new AlertDialog is created from the builder on each call, and mDialog keeps only the
		// latest one for close.
		mDialog = mBuilder.create();
		mDialog.show();
	}

	public void close() {
		// Does nothing if show has not run yet.
		if (mDialog != null)
			mDialog.dismiss();
	}

	public interface OnDialogResult {
		public void onResult(String description, boolean confirm);
	}

	/**
	 * The listener is read at click time, so it may be set any time before a click; without one,
	 * the action buttons still close the dialog but report nothing.
	 */
	public void setOnDialogResult(OnDialogResult onResult) {
		mOnResult = onResult;
	}
}
