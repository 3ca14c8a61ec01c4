/*
 * Offers to share the current meeting's invitation through the helper held in kakaoLink, first
 * asking whether the invitation is urgent. If the helper reports its intent unavailable, the
 * activity just finishes. Otherwise a three-button dialog sets fUrgent to "1" for emergency or "2"
 * for normal and calls sendMsgKakaotalk. That method builds the invite URL from the current
 * domain, nickname, room id and password in S_Define and then finishes. The cancel button finishes
 * without sending.
 */
package com.bradevo.inframeeting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class S_ActivitySendKakao extends Activity{
	private uKakaoLink kakaoLink;
	/**
	 * Urgency code sent with the invitation; "2" is the starting value and is overwritten by
	 * whichever send button is pressed.
	 */
	private String fUrgent = "2";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        kakaoLink = new uKakaoLink(this);
        
        // ----------------------------------------------------------------
        // 카카오링크 사용가능 상태 (카카오톡 미설치 상태일 수 있음)
        // ----------------------------------------------------------------
        if(!kakaoLink.isAvailableIntent()) {
        	// No return is needed after finish, because the dialog is built only in the else
        	// branch.
        	finish();
        }else{

			// Alert 창에 표출될 항목들
			new AlertDialog.Builder(this).setTitle(R.string.select_class).setMessage(R.string.select_emergency_class).setNegativeButton(R.string.emergency,
				new DialogInterface.OnClickListener(){
	
					// Emergency sits in the negative slot, normal in the neutral slot and cancel
					// in the positive slot, so their on-screen order follows those slots rather
					// than their meaning.
					public void onClick(DialogInterface dialog, int which) {
						fUrgent = "1";
						sendMsgKakaotalk();
						S_Define.displayMemory();
					}
				}).setNeutralButton(R.string.normal,
				new DialogInterface.OnClickListener(){
	
						public void onClick(DialogInterface dialog, int which) {
							fUrgent = "2";
							sendMsgKakaotalk();
							S_Define.displayMemory();
					}
				}).setPositiveButton(R.string.default_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
							S_Define.displayMemory();
						}
					}).show();
			
			S_Define.displayMemory();
        }
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		
		S_Define.gTopActivity = this;
		S_Define.displayMemory();
	}
	
	// ----------------------------------------------------------------
	// 카카오톡 to Kakaotalk
	// ----------------------------------------------------------------
	public void sendMsgKakaotalk() {
		// getPackageInfo is the call here that throws the checked NameNotFoundException; on that
		// error the message is printed, logged and shown to the user.
		try {
			// The URL depends on S_Define.gCurRoomId and gCurRoomPassword, so a room must already
			// be current; "%s" turns a null result into the text "null".
			String cInvite = String.format("%s", S_Define.getInviteUrlforKAKAO ( fUrgent, DomainList.domainList().nickName(), DomainList.domainList().domain(), S_Define.gCurRoomId, S_Define.gCurRoomPassword));
			
			/*[STEP 1] 데이터 설정*/
			kakaoLink.openKakaoLink(this,
			cInvite,												// 메세지
			"실시간 회의 참석요청",									// 메세지 
			getPackageName(),										// 앱등록시 사용한 패키지명
			getPackageManager().getPackageInfo(getPackageName(), 0).versionName,
			S_Define.appName(),										// 앱등록시 사용한 명칭
			"UTF-8");
		} catch (PackageManager.NameNotFoundException e) {
			String errMsg = String.format("%s : %s", "카카오톡전송오류", e.getMessage());
			e.printStackTrace();
			System.out.println(errMsg);
			S_Define.showMessage (errMsg);
		}
		
		// Finishing happens whether or not the package lookup failed.
		this.finish();
	}

}
