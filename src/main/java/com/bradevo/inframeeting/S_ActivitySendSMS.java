/*
 * Hosts the invitation and member screens as tabs, each one a child activity run through a
 * LocalActivityManager that follows this activity's create, pause, resume and destroy.
 * S_Define.gInviteTool decides the layout: "CALL" and "MEMBER" give member tabs Tab1 and Tab2, and
 * any other value gives email and SMS tabs Tab3 and Tab4. Tab3 and Tab4 both run
 * S_ActivitySendSMStab3, and the tab listener sets gInviteTool to "EMAIL" or "SMS" to match. Child
 * tabs reach this activity through mHandler, published as S_Define.gTabSMSHostHandler, and it
 * reaches them through the handlers they publish in S_Define. On stop and destroy it reports
 * itself with 301 and 302 to the launcher handler, or to the main handler if no launcher handler
 * is set.
 */
package com.bradevo.inframeeting;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TextView;

public class S_ActivitySendSMS extends Activity {
	TabHost ftabHost;

	/**
	 * Owns the tab child activities; each lifecycle call of this activity is forwarded to it so
	 * the children follow along.
	 */
	LocalActivityManager fLocalActivityManager;

	/**
	 * 140 posts 313 to Tab1's handler and then shows the first tab; 141 closes; 142 returns
	 * msg.obj as "RESULT" with RESULT_OK; 143 returns RESULT_CANCELED; 1421 posts 312 to Tab1 only
	 * if its handler exists; other codes are ignored.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			if(msg.what == 140 ){
				
				S_Define.postMessage(S_Define.gTab1SMSHandler, 313, "");
				
				// The tab switch is queued behind the current message instead of being run inline.
				mHandler.post(new Runnable() {
					public void run() {
						ftabHost.setCurrentTab(0);
					}
				});				
				
			}else if(msg.what == 141 ){
				finish();
				
			}else if (msg.what == 142 ){
				Intent intent = new Intent();
				// msg.obj must be a String here, or the cast throws.
				intent.putExtra("RESULT", (String)msg.obj);
				   //Intent를 통해서 값 전달
				   S_ActivitySendSMS.this.setResult(RESULT_OK, intent);
				   S_ActivitySendSMS.this.finish();
					
			}else if (msg.what == 143 ){
				   Intent intent = new Intent();
				   S_ActivitySendSMS.this.setResult(RESULT_CANCELED);
				   S_ActivitySendSMS.this.finish();
			}else if(msg.what == 1421 && S_Define.gTab1SMSHandler != null){
				S_Define.postMessage(S_Define.gTab1SMSHandler, 312, "");
			}
			return true;
		}
	});
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Published before any tab is added, so child activities started by addTab can already
		// reach this handler.
		S_Define.gTabSMSHostHandler = mHandler;
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		
		// dispatchCreate comes before setup, because TabHost.setup takes this manager to start the
		// tab activities.
		fLocalActivityManager = new LocalActivityManager(this, false);
		fLocalActivityManager.dispatchCreate(savedInstanceState);
		setContentView(R.layout.tab_selecttel);

		ftabHost = (TabHost) findViewById(R.id.tab_host);
		ftabHost.setup(fLocalActivityManager);
				
		// gInviteTool must be non-null, since equals is called on it.
		if ( S_Define.gInviteTool.equals("CALL") ){
			setTitle(getString(R.string.call_members));
			
			TabHost.TabSpec tabSpec1 = ftabHost.newTabSpec("Tab1");
			tabSpec1.setIndicator("Favorite");
			tabSpec1.setContent(new Intent(this, S_ActivitySendSMStab1.class));
			ftabHost.addTab(tabSpec1);
			
			TabHost.TabSpec tabSpec2 = ftabHost.newTabSpec("Tab2");
			tabSpec2.setIndicator("Select from '" + DomainList.domainList().domain() + "'");
			tabSpec2.setContent(new Intent(this, S_ActivitySendSMStab2.class));
			ftabHost.addTab(tabSpec2);
			
		}else if ( S_Define.gInviteTool.equals("MEMBER") ){
			setTitle(getString(R.string.view_members));
			
			TabHost.TabSpec tabSpec1 = ftabHost.newTabSpec("Tab1");
			tabSpec1.setIndicator("Favorite");
			
			// The optional MEMBER_SELECT extra is forwarded to Tab1 only when it is present.
			String select = getIntent().getStringExtra("MEMBER_SELECT");
			
			Intent intent = new Intent(this, S_ActivitySendSMStab1.class);
			if(select != null){
				intent.putExtra("MEMBER_SELECT", select);
			}
			
			tabSpec1.setContent(intent);
			ftabHost.addTab(tabSpec1);
			
			TabHost.TabSpec tabSpec2 = ftabHost.newTabSpec("Tab2");
			tabSpec2.setIndicator("Select from '" + DomainList.domainList().domain() + "'");
			tabSpec2.setContent(new Intent(this, S_ActivitySendSMStab2.class));
			ftabHost.addTab(tabSpec2);
			
		}else{
			
			if ( S_Define.gSendAppDownUrl ) {
				setTitle(R.string.send_app_download_url);
			} else {
				setTitle(R.string.send_invite_message);
			}
			
			
			// Both tabs launch the same child class; here they differ only in the gInviteTool
			// value the listener sets.
			TabHost.TabSpec tabSpec3 = ftabHost.newTabSpec("Tab3");
			tabSpec3.setIndicator(getString(R.string.send_email));
			tabSpec3.setContent(new Intent(this, S_ActivitySendSMStab3.class));
			ftabHost.addTab(tabSpec3);

			TabHost.TabSpec tabSpec4 = ftabHost.newTabSpec("Tab4");
			tabSpec4.setIndicator(getString(R.string.send_sms));
			tabSpec4.setContent(new Intent(this, S_ActivitySendSMStab3.class));
			ftabHost.addTab(tabSpec4);
		}
		
		// Tab 0 is selected before the listener is attached, so no listener call happens for it;
		// setTabColor paints the initial state directly.
		ftabHost.setCurrentTab(0);
		
		setTabColor();

		ftabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				// Tab1 is asked to refresh with 312 if its handler exists; Tab3 and Tab4 switch
				// gInviteTool and send 312 with "FORCE" to the shared Tab3 handler; Tab2 is only
				// recolored.
				if (tabId.equals("Tab1")) {
					
					if(S_Define.gTab1SMSHandler != null){
						S_Define.postMessage(S_Define.gTab1SMSHandler, 312, "");
					}
					
					S_Define.displayMemory();
					
				} else if (tabId.equals("Tab3")) {
					S_Define.gInviteTool = "EMAIL";
					
					if(S_Define.gTab3SMSHandler != null){
						S_Define.postMessage(S_Define.gTab3SMSHandler, 312, "FORCE");
					}
					
					S_Define.displayMemory();
					
				} else if (tabId.equals("Tab4")) {
					S_Define.gInviteTool = "SMS";
					
					if(S_Define.gTab3SMSHandler != null){
						S_Define.postMessage(S_Define.gTab3SMSHandler, 312, "FORCE");
					}
					
					S_Define.displayMemory();
					
				}
				
				setTabColor();
				
				
			}
		});

		// With gSendAppDownUrl set, this switch to the second tab runs the listener now attached;
		// in the email/SMS layout that is Tab4, so gInviteTool becomes "SMS".
		if ( S_Define.gSendAppDownUrl) {
			ftabHost.setCurrentTab(1);
		}
		
		S_Define.displayMemory();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// isFinishing tells the manager whether the children should finish as well.
		fLocalActivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		S_Define.gTopActivity = this;
		
		fLocalActivityManager.dispatchResume();
		
		// Each resume sends code 1301 with the user's id over the current domain's server
		// connection.
		DomainList.domainList().domainConn().sendMsgServer("1301", DomainList.gMyID);
		
		S_Define.displayMemory();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Reports 301 with this class to one handler only, preferring the launcher's.
		if(S_Define.gLauncherHandler != null){
			S_Define.postMessage(S_Define.gLauncherHandler, 301, S_ActivitySendSMS.class);
		}else if(S_Define.gMainHandler != null){
			S_Define.postMessage(S_Define.gMainHandler, 301, S_ActivitySendSMS.class);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		fLocalActivityManager.dispatchDestroy(isFinishing());
		
		// Resetting the flag keeps a later opening of this screen from jumping to the second tab.
		S_Define.gSendAppDownUrl = false;
		
		// Clears the shared top-activity reference only if no other activity has replaced it.
		if(S_Define.gTopActivity == this) {
			S_Define.gTopActivity = null;
		}
		
		if(S_Define.gLauncherHandler != null){
			S_Define.postMessage(S_Define.gLauncherHandler, 302, S_ActivitySendSMS.class);
		}else if(S_Define.gMainHandler != null){
			S_Define.postMessage(S_Define.gMainHandler, 302, S_ActivitySendSMS.class);
		}
	}

	// ----------------------------------------------------------------
	// Tab Color 적용
	// ----------------------------------------------------------------
	private void setTabColor() {
		// Paints every tab as unselected, then repaints the current one; each indicator view must
		// contain android.R.id.title, as the default text indicators used above do.
		for (int i = 0; i < ftabHost.getTabWidget().getChildCount(); i++) {

			ftabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#7392B5")); // unselected

			((TextView) ftabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(Color.BLACK); // unselected

		}

		ftabHost.getTabWidget().getChildAt(ftabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#4E4E9C")); // selected

		((TextView) ftabHost.getTabWidget().getChildAt(ftabHost.getCurrentTab()).findViewById(android.R.id.title)).setTextColor(Color.YELLOW); // selected
	}


}
