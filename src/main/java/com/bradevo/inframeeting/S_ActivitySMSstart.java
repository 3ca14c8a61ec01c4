/*
 * Shows an incoming meeting invitation as a small dialog-styled window that keeps the screen on.
 * When the activity is started with an "SMS" extra, it alerts the user by vibration or
 * notification sound according to the ringer mode. It then builds a title from the room name and
 * host parsed out of that text and asks for confirmation. Both buttons act through mHandler:
 * accepting posts 37 with the invitation text, which opens S_ActivityMain and closes this
 * activity, while cancelling sends 38, which only closes it. Without the extra, no alert plays and
 * no dialog appears.
 */
package com.bradevo.inframeeting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Window;
import android.view.WindowManager;

import briberix.ebs.mjutil.S_MjUtil;

public class S_ActivitySMSstart extends Activity {
	String fsmsMessage;
	
	/**
	 * Handles the two dialog outcomes on the main thread; any other what value is ignored but
	 * still reported as handled by returning true.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			if(msg.what == 38){
				finish();
			}else if (msg.what == 37 ){
				String cMsg = (String)msg.obj;
				Intent doAct = new Intent(S_ActivitySMSstart.this, S_ActivityMain.class);
				// The invitation text is forwarded unchanged under the same "SMS" key that onStart
				// reads it from.
				doAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				doAct.putExtra("SMS", cMsg);
				startActivity(doAct);
				finish();
			}
			return true;
		}
	});

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		S_Define.setAppVersion(this);
			
		// requestWindowFeature has to come before any content is set, and no content view is ever
		// set here; assigning flags outright replaces the window's existing flags with
		// KEEP_SCREEN_ON alone.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams params=getWindow().getAttributes();
		params.height = 400;
		params.width = 1000;
		params.flags=WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

		params.format=PixelFormat.TRANSPARENT;
		getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);

    }

	@Override
	protected void onResume() {
		super.onResume();
		
		// Records this as the current foreground activity in shared S_Define state.
		S_Define.gTopActivity = this;
	}
    
    @Override
	protected void onStart() {
    	super.onStart();
    	
		// Because this work is in onStart rather than onCreate, the alert and a new dialog repeat
		// each time the activity becomes visible again with the same intent.
		Bundle extras = getIntent().getExtras();
		if ( extras != null ) {
			fsmsMessage = extras.getString("SMS");

			S_MjUtil.firstChar(S_MjUtil.rightOf(fsmsMessage, "="));
			
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			// Silent mode plays nothing, vibrate mode buzzes for 500 ms, and normal mode plays the
			// default notification sound only if a ringtone could be loaded.
			switch (am.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				v.vibrate(500);
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone r = RingtoneManager.getRingtone(this, notification);
				if (r != null)
					r.play();
				break;
			}
			
			String strTitle;
			String cRoomName = S_Define.getRoomNameFromInviteUrl(fsmsMessage);
			String cBossNickName = S_Define.getRoomBossFromInviteUrl(fsmsMessage);
			
			// isMyMento or isCNT takes precedence over isViewSpot, and call_meeting is the
			// fallback; each template receives the room name and then the host nickname as format
			// arguments.
			if ( S_Define.isMyMento() || S_Define.isCNT()) {
				strTitle = getString ( R.string.mymento_call_meeting,  cRoomName, cBossNickName);
				
			}else{
				if (S_Define.isViewSpot()) {
					strTitle = getString ( R.string.viewspot_call_meeting,  cRoomName, cBossNickName);
				} else {
					strTitle = getString ( R.string.call_meeting,  cRoomName, cBossNickName);
				}
					
			}
			
			new AlertDialog.Builder(this).setTitle(strTitle)
					.setMessage(R.string.are_you_sure).setPositiveButton(
					R.string.default_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The launch is deferred to mHandler through message 37, which carries
							// the whole invitation text rather than the parsed parts.
							S_Define.postMessage(mHandler, 37, fsmsMessage);
						}
					}).setNegativeButton(R.string.default_cancel,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							mHandler.sendEmptyMessage(38);
						}
					}).show();
		}
		
    }
}
