/*
 * Shows an AlertDialog holding one EditText pre-filled with the given text, and reports the edited
 * text to an OnDialogResult callback. The constructor sets everything up on an
 * AlertDialog.Builder; show creates and displays the dialog, and close dismisses it. OK and Cancel
 * both pass the current text, with a flag telling which button was pressed.
 */
package com.bradevo.zzikgo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import bradevo.iseeusee.R;

public class TextInputDialog {

	public interface OnDialogResult {
		public void onResult(String xInputText, boolean xPositive);
	}

	private Context mContext;
	private AlertDialog.Builder mBuilder;
	private AlertDialog mDialog;
	private EditText mEdtText;
	private OnDialogResult mOnResult;
	
	public TextInputDialog(Context xContext, String xTitle, String xText) {
		mContext = xContext;

		LayoutInflater factory = LayoutInflater.from(mContext);
		View textEntryView = factory.inflate(R.layout.dialog_text_input, null);
		
		mEdtText = (EditText) textEntryView.findViewById(R.id.edit_text);
		
		mEdtText.setText(xText);
		
		mBuilder = new AlertDialog.Builder(mContext);
		mBuilder.setTitle(xTitle);
		mBuilder.setView(textEntryView);
		mBuilder.setNegativeButton(R.string.default_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The callback is read at click time, so setOnDialogResult can be called
						// after construction; with none set, the click only closes the dialog.
						if (mOnResult != null) {
							mOnResult.onResult(mEdtText.getText().toString(), false);
						}
					}
				});

		mBuilder.setPositiveButton(R.string.default_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mOnResult != null) {
							mOnResult.onResult(mEdtText.getText().toString(), true);
						}
					}
				});

		mBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean rc = false;
				// Back dismisses the dialog without calling the callback, unlike Cancel. Returning
				// true consumes the key, and other keys pass through.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					rc = true;
				}
				return rc;
			}
		});

	}

	public void show() {
		// Each call creates a new dialog from the builder; close affects only the most recently
		// shown one and does nothing before show.
		mDialog = mBuilder.create();
		mDialog.show();
	}

	public void close() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	public void setOnDialogResult(OnDialogResult xOnResult) {
		mOnResult = xOnResult;
	}

	public static void showDialog(Context xContext, String xTitle, String xText, OnDialogResult xOnResult) {
		TextInputDialog dlg = new TextInputDialog(xContext, xTitle, xText);
		dlg.setOnDialogResult(xOnResult);
		dlg.show();
	}
	
}
