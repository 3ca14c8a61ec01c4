package com.bradevo.inframeeting;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

public class S_ActivitySendSMStab3 extends ListActivity {
    private SharedPreferences fPrefrence;
    private Hashtable<String, String> fResultSet;
    private Cursor fCursor;
    private PendingIntent fsentPI;
    private PendingIntent fdeliverPI;
    private SparseBooleanArray fCheckedItems;
    private ListView fListView;
    private Button fBtn_selectOk;
    private static Context gSmsReceiverContext;
    private TextWatcher fFilterWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.contacts_multi);
        S_Define.gTab3SMSHandler = this.mHandler;
        fResultSet = new Hashtable<String, String>();
        fCheckedItems = new SparseBooleanArray();
        fPrefrence = getSharedPreferences("FAVORITE", 0);

        startView();
    }

    private void startView() {
        fCheckedItems.clear();

        fCursor = getContacts();
        fCursor.moveToFirst();
        Cursor oCursor = extractContacts("");
        fCursor.close(); // 사용하던 것이므로 close
        fCursor = oCursor;
        oCursor = extractContacts(""); // list copy; fCursor stays the filter source

        final SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.name_tel_check_record, oCursor,
                this.getDisplayFieldList(), new int[] { R.id.name_phone, R.id.tel_phone, R.id.check_phone });
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

                view.setFocusable(true);
                view.setClickable(true);
                final int rowID = cursor.getInt(0);

                if (view instanceof CheckBox) {
                    CheckBox oCheck = (CheckBox) view;
                    oCheck.setOnCheckedChangeListener(null);
                    oCheck.setChecked(fCheckedItems.get(rowID));
                    oCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            fCheckedItems.put(rowID, isChecked);
                        }
                    });

                } else if (view instanceof TextView) {

                }
                return false;
            }
        });
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            public Cursor runQuery(CharSequence constraint) {
                Cursor cursor = extractContacts(constraint.toString());
                return cursor;
            }
        });

        this.startManagingCursor(oCursor);

        EditText c_EditFilter = (EditText) this.findViewById(R.id.tel_filter);
        if (fFilterWatcher != null) {
            c_EditFilter.removeTextChangedListener(fFilterWatcher);
        }
        fFilterWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s.toString());
            }
        };
        c_EditFilter.addTextChangedListener(fFilterWatcher);

        this.setListAdapter(adapter);

        fListView = this.getListView();
        fListView.setItemsCanFocus(false);
        fListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        fBtn_selectOk = (Button) findViewById(R.id.btn_selectok);
        if (S_Define.gSendAppDownUrl) {
            fBtn_selectOk.setText(R.string.send_app_download_message);
        } else {
            fBtn_selectOk.setText(R.string.send_invite_message);
        }
        fBtn_selectOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_selectok) {
                    String cHP, cEmail, cName, cKey;
                    int nRowId;

                    SharedPreferences.Editor oPrefrenceEdit = fPrefrence.edit();
                    for (int k = 0; k < fCheckedItems.size(); k++) {
                        if (fCheckedItems.valueAt(k)) {

                            nRowId = fCheckedItems.keyAt(k);
                            cHP = S_MjUtil.trim(getHPOfRowNo(nRowId));
                            cEmail = S_MjUtil.trim(getEmailOfRowNo(nRowId));

                            if (!cHP.isEmpty()) {
                                cName = S_MjUtil.leftOf(cHP, S_Constant.x01);
                                cHP = S_MjUtil.rightOf(cHP, S_Constant.x01);
                                cEmail = S_MjUtil.rightOf(cEmail, S_Constant.x01);

                                cKey = S_MjUtil.int2str(nRowId); // rowId 를 여기에...
                                oPrefrenceEdit.putString(cKey, cName + "\u0006" + cHP + ";" + cEmail + ";" + "0" + ";");
                            }
                        }
                    }
                    oPrefrenceEdit.commit();
                    S_Define.postMessage(mHandler, 100, 0);
                }
            }
        });
        Intent sentIntent = new Intent("SENT_SMS_ACTION");
        fsentPI = PendingIntent.getBroadcast(this, 0, sentIntent, 0);

        Intent deliveryIntent = new Intent("DELIVERED_SMS_ACTION");
        fdeliverPI = PendingIntent.getBroadcast(this, 0, deliveryIntent, 0);

        // Once on the application: the screen closes before the SMS is reported, and each tab switch runs startView again.
        if (gSmsReceiverContext != getApplicationContext()) {
            gSmsReceiverContext = getApplicationContext();
            gSmsReceiverContext.registerReceiver(new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    switch (getResultCode()) {
                    case RESULT_OK:
                        S_Define.showMessage(getString(R.string.start_ok));
                        break;
                    default:
                        break;
                    }
                }
            }, new IntentFilter("SENT_SMS_ACTION"));

            gSmsReceiverContext.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    switch (getResultCode()) {
                    case RESULT_OK:
                        S_Define.showMessage(getString(R.string.received_ok));
                        break;
                    default:
                        break;
                    }
                }
            }, new IntentFilter("DELIVERED_SMS_ACTION"));
        }
        S_Define.displayMemory();
        fListView.requestFocus();
    }

    protected void onResume() {

        super.onResume();
        S_Define.gTopActivity = this;
    }

    // 획득
    private Cursor getContacts() {
        // Run query
        Uri uri = ContactsContract.Data.CONTENT_URI;
        String selection = null;
        String[] selectionArgs = null;
        if (S_Define.gInviteTool.equals("EMAIL")) {
            selection = ContactsContract.CommonDataKinds.Email.DATA + " LIKE ?";
            selectionArgs = new String[] { "%@%" };
        }
        else {
            selection = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " = 1 AND " + "( "
                    + ContactsContract.CommonDataKinds.Phone.TYPE + " = " + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
                    + " OR " + ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE '010%' ) AND "
                    + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'";
            selectionArgs = null;
        }
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID, (Build.VERSION.SDK_INT >= 11) ? ContactsContract.Contacts.DISPLAY_NAME
                        : ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.DATA,
                ContactsContract.CommonDataKinds.Phone.CONTACT_STATUS };

        String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

        Cursor cursor = getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        return cursor;

    }

    private synchronized Cursor extractContacts(String xSearch) {
        MatrixCursor newCursor = new MatrixCursor(this.getMatrixFieldList());

        String cName, cTel;
        boolean bMapCheck = false;
        Vector<String> xMap = new Vector<String>();

        fCursor.moveToFirst();
        while (!fCursor.isAfterLast()) {

            cName = fCursor.getString(1);
            cTel = fCursor.getString(2);
            if (!S_MjUtil.ebsIn("@", cTel)) {
                cTel = S_MjUtil.replaceText(cTel, "-", "");
                cTel = S_MjUtil.replaceText(cTel, "(", "");
                cTel = S_MjUtil.replaceText(cTel, ")", "");
                cTel = S_MjUtil.replaceText(cTel, " ", "");
            }

            if (!xSearch.isEmpty()) { // 검색이 있으면 검색이 일치하는 것만 등록하자.
                if (S_MjUtil.ebsIn(xSearch, cName) || S_MjUtil.ebsIn(xSearch, cTel)) {
                    ;
                } else {
                    fCursor.moveToNext(); // 포함하지 않는다.
                    continue;
                }
            }

            bMapCheck = xMap.contains(cTel);
            if (bMapCheck) { // 연락처 기록중에 동일전화번호가 있다.
                fCursor.moveToNext();
                continue;
            } else {
                xMap.add(cTel);
            }

            MatrixCursor.RowBuilder rb = newCursor.newRow();
            for (int i = 0; i < fCursor.getColumnCount(); i++) {
                if (i == 2) {
                    if (!S_MjUtil.ebsIn("@", cTel)) {
                        cTel = PhoneNumberUtils.formatNumber(cTel);
                    }
                    rb = rb.add(cTel);
                } else {
                    rb = rb.add(fCursor.getString(i));
                }
            }
            fCursor.moveToNext();
        }
        S_Define.displayMemory();
        return newCursor;
    }

    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        fCursor.close();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (S_Define.gSendAppDownUrl) {
                finish();
            } else {
                AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
                alert_confirm.setTitle(R.string.close_invite_member).setMessage(R.string.stop_invite_member)
                        .setPositiveButton(R.string.default_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setNegativeButton(R.string.default_cancel, null).show();
            }
            return true;
        }
        return false;
    }

    private String[] getMatrixFieldList() {
        String[] aResult;

        if (S_Define.gInviteTool.equals("EMAIL")) {
            aResult = new String[] { BaseColumns._ID, (Build.VERSION.SDK_INT >= 11) ? ContactsContract.Contacts.DISPLAY_NAME
                    : ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.DATA,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_STATUS };

        } else {
            aResult = new String[] { BaseColumns._ID, (Build.VERSION.SDK_INT >= 11) ? ContactsContract.Contacts.DISPLAY_NAME
                    : ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_STATUS };
        }
        return aResult;
    }

    private String[] getDisplayFieldList() {

        String[] aResult;

        if (S_Define.gInviteTool.equals("EMAIL")) {
            aResult = new String[] { ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.DATA,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_STATUS };

        } else {
            aResult = new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_STATUS };
        }
        return aResult;
    }

    private String getHPOfRowNo(int xRowId) {
        Cursor cursor = getContentResolver()
                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER },
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + xRowId, null, null);

        int phoneType;

        String cHP = "";
        String cName = "";

        while (cursor.moveToNext()) {
            phoneType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
            if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                cName = cursor.getString(0);
                cHP = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                break;
            }
        }
        cursor.close();

        return cName + S_Constant.x01 + cHP;
    }

    private String getEmailOfRowNo(int xRowId) {
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.DATA },
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + xRowId, null, null);

        String cEmail = "";
        String cName = "";

        if (cursor.moveToFirst()) {
            cName = cursor.getString(0);
            cEmail = cursor.getString(1);
        }
        cursor.close();

        return cName + S_Constant.x01 + cEmail;
    }

    public Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 312) {
                if (((String) msg.obj).equals("FORCE")) {
                    startView();
                }

            } else if (msg.what == 100) {

                if (S_Define.gSendAppDownUrl) {
                    if (S_Define.gInviteTool.equals("EMAIL")) {
                        sendDownloadEmail();
                    } else {
                        sendDownloadSMS();

                    }
                } else {
                    if (S_Define.gInviteTool.equals("EMAIL")) {
                        sendEmail();

                    } else {
                        sendSMS();

                    }
                }
                S_Define.displayMemory();
            }
            return true;
        }
    });

    private void sendEmail() {
        String cEmail;
        String cMailMsg;
        Vector<String> oSendList = new Vector<String>();
        for (int k = 0; k < fCheckedItems.size(); k++) {
            if (fCheckedItems.valueAt(k)) {

                cEmail = getEmailOfRowNo(fCheckedItems.keyAt(k));
                cEmail = S_MjUtil.rightOf(cEmail, S_Constant.x01);

                if (cEmail.length() > 0 && S_MjUtil.ebsIn("@", cEmail)) {
                    oSendList.add(cEmail);
                }
            }
        }

        if (oSendList.size() == 0) {
            S_Define.showMessage(getString(R.string.select_valid_email));
        } else {
            String[] aSendList = new String[oSendList.size()];
            oSendList.toArray(aSendList);

            cMailMsg = S_Define.getInviteUrlforSMS("2", DomainList.domainList().nickName(), DomainList.domainList().domain(),
                    S_Define.gCurRoomId, S_Define.gCurRoomPassword);
            cMailMsg += S_Constant.CRLF + S_Constant.CRLF + S_Define.getDownloadUrlforInstall();
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("plain/text");
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, aSendList);
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    "[" + S_Define.appName() + "] " + DomainList.domainList().nickName() + " recommends " + S_Define.appName()
                            + " as conference solution");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, cMailMsg);
            startActivity(intent);

            S_Define.gTabSMSHostHandler.sendEmptyMessage(141);
        } // else item count
    }

    private void sendDownloadEmail() {
        String cEmail;
        String cMailMsg;
        Vector<String> oSendList = new Vector<String>();
        for (int k = 0; k < fCheckedItems.size(); k++) {
            if (fCheckedItems.valueAt(k)) {

                cEmail = getEmailOfRowNo(fCheckedItems.keyAt(k));
                cEmail = S_MjUtil.rightOf(cEmail, S_Constant.x01);

                if (cEmail.length() > 0 && S_MjUtil.ebsIn("@", cEmail)) {
                    oSendList.add(cEmail);
                }
            }
        }

        if (oSendList.size() == 0) {
            S_Define.showMessage(getString(R.string.select_valid_email));
        } else {
            String[] aSendList = new String[oSendList.size()];
            oSendList.toArray(aSendList);

            cMailMsg = "";
            cMailMsg += S_Constant.CRLF + S_Constant.CRLF + S_Define.getDownloadUrlforInstall();
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("plain/text");
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, aSendList);
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    "[" + S_Define.appName() + "] " + DomainList.domainList().nickName() + " recommends " + S_Define.appName()
                            + " as conference solution");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, cMailMsg);
            startActivity(intent);

            S_Define.gTabSMSHostHandler.sendEmptyMessage(141);
        } // else item count
    }

    private void sendSMS() {
        int k, nCount = 0;
        for (k = 0; k < fCheckedItems.size(); k++) {
            if (fCheckedItems.valueAt(k)) {
                String cTel = getHPOfRowNo(fCheckedItems.keyAt(k));
                if (S_MjUtil.rightOf(cTel, S_Constant.x01).length() > 0) {
                    nCount = 1;
                    break;
                }
            }
        }
        if (nCount == 0) {
            S_Define.showMessage(getString(R.string.select_valid_phone));
        } else {
            String fUrgent = "2";
            String cMsg;

            SmsManager smsManager = SmsManager.getDefault();
            cMsg = String.format("%s", S_Define.getInviteUrlforSMS(fUrgent, DomainList.domainList().nickName(), DomainList.domainList().domain(),
                    S_Define.gCurRoomId, S_Define.gCurRoomPassword));

            ArrayList<String> aParts = smsManager.divideMessage(cMsg); // SMS Message가 길때...

            for (k = 0; k < fCheckedItems.size(); k++) {
                if (fCheckedItems.valueAt(k)) {
                    String cTel = getHPOfRowNo(fCheckedItems.keyAt(k));

                    cTel = S_MjUtil.rightOf(cTel, S_Constant.x01);
                    if (cTel.length() > 0) {
                        smsManager.sendMultipartTextMessage(cTel, null, aParts, new ArrayList<>(Collections.nCopies(aParts.size(), fsentPI)),
                                new ArrayList<>(Collections.nCopies(aParts.size(), fdeliverPI)));
                    }
                }
            }

            S_Define.gTabSMSHostHandler.sendEmptyMessage(141);
        }
    }

    private void sendDownloadSMS() {
        int k, nCount = 0;
        for (k = 0; k < fCheckedItems.size(); k++) {
            if (fCheckedItems.valueAt(k)) {
                String cTel = getHPOfRowNo(fCheckedItems.keyAt(k));
                if (S_MjUtil.rightOf(cTel, S_Constant.x01).length() > 0) {
                    nCount = 1;
                    break;
                }
            }
        }
        if (nCount == 0) {
            S_Define.showMessage(getString(R.string.select_valid_phone));
        } else {
            SmsManager smsManager = SmsManager.getDefault();

            for (k = 0; k < fCheckedItems.size(); k++) {
                if (fCheckedItems.valueAt(k)) {
                    String cTel = getHPOfRowNo(fCheckedItems.keyAt(k));

                    cTel = S_MjUtil.rightOf(cTel, S_Constant.x01);
                    if (cTel.length() > 0) {
                        smsManager.sendTextMessage(cTel, null, S_Define.getDownloadUrlforInstall(), fsentPI, fdeliverPI);
                    }
                }
            }

            S_Define.gTabSMSHostHandler.sendEmptyMessage(141);
        }
    }
}
