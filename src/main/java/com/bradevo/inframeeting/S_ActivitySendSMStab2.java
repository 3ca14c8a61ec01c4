package com.bradevo.inframeeting;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.util.SortedMap;
import java.util.TreeMap;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

public class S_ActivitySendSMStab2  extends ListActivity {

    // 폰 중 주소록
    private SparseBooleanArray fCheckedItems;
    private Cursor fCursor;
    private String fAddressData;
    private TextWatcher fFilterWatcher;
    private ListView fListView;         //전화번호부 출력 리스트

    Button fBtn_selectOk;
    private SharedPreferences fPrefrence;

    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if(msg.what == 310){
                // 서버로부터 친구 어드레스를 수신
                getAddressFromServer((String)msg.obj);
            }
            else if(msg.what == 312){
                startView();
            }

	        return true;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        S_Define.gTab2SMSHandler = mHandler;

	    fPrefrence =  this.getSharedPreferences("FAVORITE", 0);

	    setContentView(R.layout.contacts_multi);

	    DomainList.domainList().domainConn().sendMsgServer("1300", DomainList.gMyID);

	    S_Define.displayMemory();
    }



    @Override
    protected void onStop() {
        super.onStop();

	    S_Define.gTab2SMSHandler = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

	    S_Define.gTab2SMSHandler = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

	    S_Define.gTopActivity = this;
	    S_Define.gTab2SMSHandler = mHandler;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handler = false;

        if(keyCode == KeyEvent.KEYCODE_BACK){
            handler = true;
            if (S_Define.gSendAppDownUrl){
                finish();
            }
            else{
                new AlertDialog.Builder(this).setTitle(R.string.close_invite_member)
                        .setMessage(R.string.stop_invite_member)
                        .setPositiveButton(R.string.default_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }}).setNegativeButton(R.string.default_cancel, null).show();
            }
        }

        return handler;
    }

    //번호부 정리
    private void getAddressFromServer(String xData){

        fAddressData = xData;
        fCursor = getContacts(xData);
        startView();
    }


    private Cursor getContacts(String AData){

        MatrixCursor newCursor = new MatrixCursor(new String[] {"_id","F_EMAIL","F_NICKNAME","F_HP","F_GOOGLEID","F_STATUS"});

	    String[]  sData = S_MjUtil.getListFromText(AData, S_Constant.x01);

	    //어드레스 정리
	    //먼저 이름으로 소트하여 보기좋게 출력한다.
	    SortedMap<String, String> oSortTable = new TreeMap<String,String>();
	    for (int i=0; i < sData.length; i++){
		    if (!S_MjUtil.trim(sData[i]).isEmpty()){
			    oSortTable.put(S_MjUtil.getListFromText(sData[i],  "\u0006")[1] + "\u0006" + i, sData[i] );
		    }
	    }

        int nID = -1;
        for (String s: oSortTable.values()) {
            String[] sRec = S_MjUtil.getListFromText( s,  "\u0006" );
            nID++;

            /*
                sRec[0] = F_EMAIL
                sRec[1] = F_NICKNAME
                sRec[2] = F_HP
                sRec[3] = registered flag ("1")
             */
            MatrixCursor.RowBuilder rowb = newCursor.newRow();
            rowb.add(nID);
            rowb.add(sRec[0]);
            rowb.add(sRec[1]);
            rowb.add(sRec[2]);
            if (sRec[3].equals("1")){
                rowb.add(getString(R.string.registered));
            }
            else{
                rowb.add("");
            }
            rowb.add("");
        }

	    S_Define.displayMemory();

	    return newCursor;
    }

    //각 주소록에서 아이템을 추출해서 표시한다..
    private Cursor extractContacts(String xSearch){

        MatrixCursor newCursor = new MatrixCursor(new String[] {"_id","F_EMAIL","F_NICKNAME","F_HP","F_GOOGLEID","F_STATUS"});
        Cursor oSource = getContacts(fAddressData);
        oSource.moveToFirst();
        while(oSource.isAfterLast() == false){
            String cName =  oSource.getString(2);
            String cTel =  oSource.getString(3);
            if ( (xSearch.isEmpty()) || (S_MjUtil.pos(xSearch, cName) > 0) ||  (S_MjUtil.pos(xSearch, cTel) > 0) ){
                MatrixCursor.RowBuilder rb = newCursor.newRow();
                int nColCount = oSource.getColumnCount();
                for (int i = 0; i<nColCount; i++) {
                    rb = rb.add( oSource.getString(i) );
                }
            }
            oSource.moveToNext();
        }
        oSource.close();
        S_Define.displayMemory();

        return newCursor;
    }
    private void startView(){

        if (fCursor != null){
            fCheckedItems = new SparseBooleanArray();

            fCursor.moveToFirst();

            final SimpleCursorAdapter  adapter = new SimpleCursorAdapter(
                    this,R.layout.name_tel_check_record, fCursor, getDisplayFieldList(),
                    new int[] { R.id.name_phone, R.id.tel_phone, R.id.check_phone });

            adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder(){
                public boolean setViewValue(View view, Cursor cursor,
                                            int columnIndex) {
                    view.setFocusable(true);
                    view.setClickable(true);

                    final int rowID = cursor.getInt(0);
                    if (view instanceof CheckBox){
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
                    else if (view instanceof TextView){
                    }
                    return false;
                }
            });
            adapter.setFilterQueryProvider(new FilterQueryProvider(){
                public Cursor runQuery(CharSequence constraint) {
                    Cursor cursor = extractContacts(constraint.toString());
                    return cursor;
                }
            });
            startManagingCursor(fCursor);

            EditText c_EditFilter = (EditText)findViewById(R.id.tel_filter);
            if (fFilterWatcher != null) {
                c_EditFilter.removeTextChangedListener(fFilterWatcher);
            }
            fFilterWatcher = new TextWatcher(){

                public void afterTextChanged(Editable s) {
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    adapter.getFilter().filter(s.toString());
                }
            };
            c_EditFilter.addTextChangedListener(fFilterWatcher);
            setListAdapter(adapter);

            fListView = getListView();
            fListView.setItemsCanFocus(false);
            fListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

            fBtn_selectOk  = (Button) findViewById(R.id.btn_selectok);
            fBtn_selectOk.setText(R.string.add_favorite);
            fBtn_selectOk.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    if (v.getId() == R.id.btn_selectok){

                        //선택된 사람들만 처리한다..
                        SharedPreferences.Editor oPrefrenceEdit = fPrefrence.edit();
                        for ( int k = 0; k < fCheckedItems.size(); k++){
                            if (fCheckedItems.valueAt(k) == true){
                                int nRow = fCheckedItems.keyAt(k);
                                if(fCursor.moveToPosition(nRow)){
                                    String cEmail = fCursor.getString(1);
                                    String cNickName = fCursor.getString(2);
                                    String cHP = fCursor.getString(3);
                                    String cGoogleId = fCursor.getString(4);
                                    if (cGoogleId.equals(getString(R.string.registered))){
                                        cGoogleId = "1";
                                    }
                                    else{
                                        cGoogleId = "0";
                                    }
                                    oPrefrenceEdit.putString(cEmail, cNickName + "\u0006" + cHP + ";" + cEmail + ";" + cGoogleId);

                                }
                            }
                        }
                        oPrefrenceEdit.commit();

                        S_Define.gTabSMSHostHandler.sendEmptyMessage(140);
                    }
                }
            });
	        S_Define.displayMemory();
            fListView.requestFocus();
        }

    }

    //보여질 이름을 얻을 수 있음..

    private String[] getDisplayFieldList(){
        String[] aResult;
        if (S_Define.gInviteTool.equals("EMAIL")){
            aResult = new String[] {"F_NICKNAME","F_EMAIL","F_STATUS"};
        }
        else if (S_Define.gInviteTool.equals("CALL") || S_Define.gInviteTool.equals("MEMBER")){
            aResult = new String[] {"F_NICKNAME","F_GOOGLEID","F_STATUS"};
        }
        else{
            aResult = new String[] {"F_NICKNAME","F_HP","F_STATUS"};
        }
        return aResult;
    }
}
