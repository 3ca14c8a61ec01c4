/*
 * Shows a list of favorite contacts kept in a private SharedPreferences store, lets the user tick
 * rows, and then invites, calls or adds members depending on the global invite mode. Control comes
 * mostly through mHandler, which is published in a global while the screen is visible: 311
 * replaces the stored favorites from a text payload and redraws, 312 redraws, 313 uploads the
 * stored keys, and 100 checks the selection and posts 101, which runs the call or member action.
 * startView builds fCursor and fCheckedItems, which the selection and row lookup code reads.
 * Cursor row positions are the keys of the checked-item map.
 */
package com.bradevo.inframeeting;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

public class S_ActivitySendSMStab1 extends ListActivity {
	/**
	 * Built by getContacts with columns _id, F_KEY, F_EMAIL, F_NICKNAME, F_HP, F_GOOGLEID,
	 * F_STATUS; each row fills only the first five, and the F_HP column holds the mode-dependent
	 * display text, not always a phone number.
	 */
	private Cursor fCursor = null;
	private ListView fListView;
	/**
	 * Keys are an email or, for private entries, a nickname; values have the form name + "\006" +
	 * "hp;email;googleid", as written by getFavoriteData and parsed by getContacts.
	 */
	private SharedPreferences fPrefrence;

	Button fBtn_delete;
	Button fBtn_selectOk;
	/**
	 * Maps a cursor row position to its checkbox state; unticking stores false rather than
	 * removing the entry.
	 */
	private SparseBooleanArray fCheckedItems;
	
	/**
	 * Set only in MEMBER mode, with "\006" on both ends so a substring test matches whole entries:
	 * extra "a@x\006b@y" becomes "\006a@x\006b@y\006", which contains "\006b@y\006" but not
	 * "\006@y\006".
	 */
	private String fMemberSelected = null;
	
	/**
	 * Urgency field placed in the call message; reset to "2" on each confirm press.
	 */
	String fUrgent = "2";
	
	/**
	 * Called when the activity is first created.
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_sendsms);

		// onStop and onDestroy clear this global, and onResume sets it again.
		S_Define.gTab1SMSHandler = mHandler;
		fPrefrence = getSharedPreferences("FAVORITE", Context.MODE_PRIVATE); // favorite list

		// Button
		fBtn_selectOk= (Button) findViewById(R.id.btn_selectok);

		// A missing extra gives an empty string, so no row is preselected; outside MEMBER mode the
		// field stays null and getContacts never reads it.
		if (S_Define.gInviteTool.equals("MEMBER")) {
			String select = getIntent().getStringExtra("MEMBER_SELECT");
			if (select == null)
				fMemberSelected = "";
			else
				fMemberSelected = "\006" + select + "\006";
		}
		
	}

	@Override
	protected void onStop() {
		super.onStop();

		S_Define.gTab1SMSHandler = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		S_Define.gTab1SMSHandler = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		S_Define.gTopActivity = this;

		S_Define.gTab1SMSHandler = mHandler;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean result = false;
		// Back is always consumed. In MEMBER mode the host handler gets 143 instead of the screen
		// closing; in download-link mode it closes at once; otherwise a dialog asks before finish.
		if(keyCode ==KeyEvent.KEYCODE_BACK) {
			result = true;
			
			if (S_Define.gInviteTool.equals("MEMBER"))
				S_Define.postMessage(S_Define.gTabSMSHostHandler, 143, "");
			else
			{
				if (S_Define.gSendAppDownUrl)
				   finish();
				else
				{
					new AlertDialog.Builder(S_ActivitySendSMStab1.this)
					.setTitle(R.string.close_invite_member)
					.setMessage(R.string.stop_invite_member)
					.setPositiveButton(R.string.default_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							}).setNegativeButton(R.string.default_cancel, null)
							.show();
				}
			}
		} 
		// Other keys return false without calling the superclass.
		return result;
	}
	
	public Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 100) {
				// MEMBER mode goes on to 101 even with nothing ticked; other modes stop with a
				// notice.
				if (getSelectedNo() == 0 && !S_Define.gInviteTool.equals("MEMBER"))
				{
					new AlertDialog.Builder(S_ActivitySendSMStab1.this)
					.setTitle(R.string.notice)
					.setMessage(R.string.select_member)
					.setPositiveButton(R.string.default_ok, null)
					.show();	
				}
				else
				{			
					S_Define.postMessage(mHandler, 101, 0);
				}
			} 
			else if (msg.what == 101) {
				// Modes other than CALL and MEMBER do nothing on 101 here.
				if (S_Define.gInviteTool.equals("CALL"))
				  sendCall();
				else if (S_Define.gInviteTool.equals("MEMBER"))
				  addMember();
			}
			
			else if (msg.what == 312) {
				startView();
			} 
			else if (msg.what == 311) {
				// The payload must be a String of records in the format getFavoriteData parses.
				String cData = (String) msg.obj;
				getFavoriteData(cData);
			} 
			else if (msg.what == 313) {
				saveFavoriteData();
			} 

			return true;
		}
	});

	private void startView() {
		if (S_Define.gInviteTool.equals("CALL"))
		   fBtn_selectOk.setText(R.string.send_sms_call);
		else if (S_Define.gInviteTool.equals("MEMBER"))
		   fBtn_selectOk.setText(R.string.apply_view_member);
		else if (S_Define.gInviteTool.equals("EMAIL")) {
			if (S_Define.gSendAppDownUrl)
			   fBtn_selectOk.setText(R.string.send_download_email); // download
			else
			   fBtn_selectOk.setText(R.string.send_invite_email);
		}
		else {
			if (S_Define.gSendAppDownUrl)
			   fBtn_selectOk.setText(R.string.send_download_sms);
			else
			   fBtn_selectOk.setText(R.string.send_invite_sms);
		}
		
		// Selections are reset before getContacts runs, because in MEMBER mode getContacts
		// pre-ticks rows into this same map.
		if (fCheckedItems != null)
			fCheckedItems.clear();
		else
			fCheckedItems = new SparseBooleanArray();

		if (fCursor != null) {
			fCursor.close();
			fCursor = null;
		}
		fCursor = getContacts();
		fCursor.moveToFirst();

		SimpleCursorAdapter adapter = new SimpleCursorAdapter(
			this, 
		    R.layout.name_tel_check_record,
		    fCursor,
		    new String[]{"F_NICKNAME", "F_HP", "F_STATUS"},
		    new int[]{R.id.name_phone, R.id.tel_phone, R.id.check_phone}
		);
        // For a checkbox, the old listener is removed before setChecked, so a recycled view does
        // not write its previous state into the map under the new row; the new listener captures
        // this row's _id. Returning false leaves text binding to the adapter for every view, the
        // checkbox included.
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
        	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        	    view.setFocusable(true);
        	    view.setClickable(true);
        	    // Column 0 is _id, which getContacts numbers from 0, so it equals the row position
        	    // used as the map key.
        	    final int rowID = cursor.getInt(0);
        	    if (view instanceof CheckBox) {
        	    	final CheckBox oCheck = (CheckBox) view;
        	    	oCheck.setOnCheckedChangeListener(null);
        	    	oCheck.setChecked(fCheckedItems.get(rowID));
        	    	oCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			            @Override
			            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				            fCheckedItems.put(rowID, isChecked);
				        }
		            });
        	    }
        	    else
        	    if (view instanceof TextView) {
        	    }
        	    return false;
        	}
		});

		startManagingCursor(fCursor);
		setListAdapter(adapter);

		fListView = getListView();
		fListView.setItemsCanFocus(false);
		// Multiple-choice mode is set, but the checkboxes record the selection in fCheckedItems.
		fListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		fBtn_delete= (Button) findViewById(R.id.btn_delete);
		fBtn_delete.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the store entries of ticked rows by their F_KEY column, notifies the
				// host with 1421, and posts 313 so the remaining keys are uploaded.
				if (v.getId() == R.id.btn_delete) {
					SharedPreferences.Editor oPrefrenceEdit = fPrefrence.edit();
		
					for (int k = 0; k < fCheckedItems.size(); k++) {
						if (fCheckedItems.valueAt(k)) {
							String cKey = getKeyOfRowNo(fCheckedItems.keyAt(k));
							oPrefrenceEdit.remove(cKey);
						}
					}
					oPrefrenceEdit.commit();

					S_Define.gTabSMSHostHandler.sendEmptyMessage(1421);
     				S_Define.postMessage(S_Define.gTab1SMSHandler, 313, ""); // 313 -> saveFavoriteData()
				}
			}
		});

		fBtn_selectOk.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.btn_selectok) {
					fUrgent = "2";
					mHandler.sendEmptyMessage(100);
				}
			}
		});

		fListView.requestFocus();

		S_Define.displayMemory(); // memory usage
	}

	/**
	 * Counts true entries only; the map's size would also include rows that were ticked and then
	 * unticked.
	 */
	private int getSelectedNo() {
		int nCount = 0;
		for (int k = 0; k < fCheckedItems.size(); k++) {
			if (fCheckedItems.valueAt(k)) nCount++;
		}
		return nCount;
	}

	private void addMember()
	{
	   StringBuilder oMemberList = new StringBuilder();

	   // Collects the emails of ticked rows with a nonempty email, each followed by "\006".
	   for (int k = 0; k < fCheckedItems.size(); k++) {
			if (fCheckedItems.valueAt(k)) {
				final String cEmail = getEmailOfRowNo(fCheckedItems.keyAt(k));
				getHPofRowNo(fCheckedItems.keyAt(k));
				getNameOfRowNo(fCheckedItems.keyAt(k));
				
			    if (!S_MjUtil.isEmpty(cEmail))
					oMemberList.append(cEmail).append("\006");
			 }
	   }
		
      final String cTargetEmail = S_MjUtil.deleteLastChar(S_MjUtil.trimNull(oMemberList.toString()));

      // The joined list goes to the host handler as message 142.
      S_Define.postMessage(S_Define.gTabSMSHostHandler, 142, cTargetEmail);
	}
	
	private void sendCall()
	{
   	   StringBuilder oSendList = new StringBuilder();
   	  
	   // collect the e-mails of the selected registered members
       for (int k = 0; k < fCheckedItems.size(); k++) {
			if (fCheckedItems.valueAt(k)) {
				final String cEmail = getEmailOfRowNo(fCheckedItems.keyAt(k));
				final String cGoogleId = getHPofRowNo(fCheckedItems.keyAt(k));

			    // In CALL mode the F_HP column holds the "registered" label only for rows whose
			    // google id is "1", so every other row is skipped.
			    if (!cGoogleId.equalsIgnoreCase(getString(R.string.registered))) continue;
				
				if (!S_MjUtil.isEmpty(cEmail))
				   oSendList.append(cEmail).append("\006");
			}
	   }

	   final String cTargetEmail = S_MjUtil.deleteLastChar(S_MjUtil.trimNull(oSendList.toString()));
	   // If no ticked row qualified, only a message is shown and nothing is sent.
	   if (cTargetEmail.isEmpty())
		   S_Define.showMessage(getString(R.string.select_valid_registerd_member));
	   else
	   {
	   	   // Fields are domain, room id, room password, urgency and nickname joined by "\006"; the
	   	   // target list follows after S_Constant.x01 in the "1302" message.
	   	   final String cMsg = DomainList.domainList().domain() + "\006" + S_Define.gCurRoomId+ "\006" + S_Define.gCurRoomPassword +
    				"\006" + fUrgent + "\006" + DomainList.domainList().nickName();
       	   DomainList.domainList().domainConn().sendMsgServer("1302", cMsg + S_Constant.x01 + cTargetEmail);

	      S_Define.gTabSMSHostHandler.sendEmptyMessage(141);
	   }   
	}

	private Cursor getContacts() {
		MatrixCursor newCursor = new MatrixCursor(new String[] { "_id","F_KEY","F_EMAIL", "F_NICKNAME", "F_HP", "F_GOOGLEID", "F_STATUS"});

		// Every stored value is read as a String.
		Map<String, String> oFavoriteTable = (Map<String, String>) fPrefrence.getAll();
		SortedMap<String, String> oSortTable = new TreeMap<String, String>();

		for (String xEmail : oFavoriteTable.keySet()) {
			final String xRowData = oFavoriteTable.get(xEmail);
			
			if (xRowData.trim().isEmpty()) continue;

			// The value is split into the name and the "hp;email;googleid" part, so it must
			// contain a "\006".
			final String[] oList = S_MjUtil.getListFromText(xRowData, "\006");
			final String cName = oList[0];
			final String cData = oList[1];
			
			final String oKey = cName + "\006" + xEmail; // sort key

			final String oData = xEmail + "\006"
					+ cName + "\006"
					+ cData
					;

			// The TreeMap orders rows by name. Entries sharing a name are kept apart by their key.
			oSortTable.put(oKey, oData);
		}

		// Starts at -1 and is raised just before each row is added, so skipped entries leave no
		// gap and ids run 0, 1, 2 in step with cursor positions.
		int nID = -1;
		for (String xData : oSortTable.values()) {
			if (xData.trim().isEmpty()) continue;

			final String[] oList = S_MjUtil.getListFromText(xData, "\006");
			
			final String cKey = oList[0];
			final String cName = oList[1];
			final String cData = oList[2];
			
			// Example: "555;a@x;1" gives phone "555", email "a@x" and google id "1"; a missing
			// email or id stays empty.
			final String[] sField = S_MjUtil.getListFromText(cData, ";"); 
			String cHP = sField[0];

			String cEmail = "";
			if (sField.length > 1 && !sField[1].isEmpty())
			  cEmail = sField[1];
			
			String cGoogleID = "";
			if (sField.length > 2)
			  cGoogleID = sField[2];
			
			String cDisplay = "";

			// Display text by mode: EMAIL shows the email only if it contains "@"; CALL and MEMBER
			// show the registered label when the google id is "1"; any other mode shows the phone.
			if (S_Define.gInviteTool.equals("EMAIL"))
			{
				if (S_MjUtil.ebsIn("@", cEmail))
					cDisplay = cEmail;
			} else {
			  if (S_Define.gInviteTool.equals("CALL") || S_Define.gInviteTool.equals("MEMBER")) {
					if (cGoogleID.equals("1")) cDisplay = getString(R.string.registered);
			  } else
					cDisplay = cHP;
			}

			nID++;
			final MatrixCursor.RowBuilder rowb = newCursor.newRow();
		    rowb.add(nID);
		    rowb.add(cKey);
		    rowb.add(cEmail);
		    rowb.add(cName);
		    rowb.add(cDisplay);

		    // In MEMBER mode, rows whose email is in the selection passed to the screen start
		    // ticked.
		    if (S_Define.gInviteTool.equals("MEMBER") && S_MjUtil.ebsIn("\006" + cEmail + "\006", fMemberSelected))
			    fCheckedItems.put(nID, true);
		}
		
		S_Define.displayMemory();	
		
		return newCursor;
	}

	/**
	 * These getters move the shared cursor and return "" when the position is out of range.
	 */
	private String getKeyOfRowNo(int xRowNo) {
		return fCursor.moveToPosition(xRowNo) ? fCursor.getString(1) : "";
	}

	private String getEmailOfRowNo(int xRowNo) {
		return fCursor.moveToPosition(xRowNo) ? fCursor.getString(2) : "";
	}

	private String getNameOfRowNo(int xRowNo) {
		return fCursor.moveToPosition(xRowNo) ? fCursor.getString(3) : "";
	}

	private String getHPofRowNo(int xRowNo) {
		return fCursor.moveToPosition(xRowNo) ? fCursor.getString(4) : "";
	}

    private void getFavoriteData(String xData) 
    {	
    	// The store is emptied and committed first, so entries missing from the payload are
    	// dropped.
    	fPrefrence.edit().clear().commit();

		// Records are separated by S_Constant.y01, and within a record fields are split by
		// S_Constant.x01 and found by name.
		final String[] sList = S_MjUtil.getListFromText(xData, S_Constant.y01);
		final SharedPreferences.Editor oPrefrenceEdit = fPrefrence.edit();

		for (String cRec : sList) {
			if (cRec.trim().isEmpty()) continue;

			final String[] sRec = S_MjUtil.getListFromText(cRec, S_Constant.x01);

			final String cPrivate = S_MjUtil.trim(S_MjUtil.getValueOfKey(sRec, "F_PRIVATE"));
			final String cEmail = S_MjUtil.trim(S_MjUtil.getValueOfKey(sRec, "F_EMAIL"));
			final String cNickName = S_MjUtil.getValueOfKey(sRec, "F_NICKNAME");
			final String cHP = S_MjUtil.getValueOfKey(sRec, "F_HP");
			final String cGoogleID = S_MjUtil.getValueOfKey(sRec, "F_GOOGLEID");
			
			String cKey;
			// Private entries are keyed by nickname and others by email; two records with the same
			// key leave only the later one.
			if (cPrivate.equals("YES"))
				cKey = cNickName;
			else
				cKey = cEmail;

			oPrefrenceEdit.putString(cKey, cNickName + "\006" + cHP + ";" + cEmail + ";" + cGoogleID);
    	}
		oPrefrenceEdit.commit();

    	// Redraws the list from the rewritten store.
    	startView();
    }

	private void saveFavoriteData() 
	{	
		// Uploads only the stored keys joined by "\006", not their values, in a "331" message with
		// the user id and "F_FAVORITE".
		StringBuilder oData = new StringBuilder();
		
		Map<String, String> oFavoriteTable = (Map<String, String>) fPrefrence.getAll();

		for (String xKey : oFavoriteTable.keySet()) {
			final String xRowData = oFavoriteTable.get(xKey);
			
			if (xRowData.trim().isEmpty()) continue;
		
			oData.append(xKey).append("\006");
		}

		String cData = S_MjUtil.deleteLastChar(S_MjUtil.trimNull(oData.toString()));

		DomainList.domainList().domainConn().sendMsgServer("331", DomainList.gMyID + S_Constant.x01 + "F_FAVORITE" + S_Constant.x01 + cData);
	}
}
