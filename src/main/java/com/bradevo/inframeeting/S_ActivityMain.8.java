package com.bradevo.inframeeting;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.bradevo.zzikgo.MasterGroup;
import com.bradevo.zzikgo.MovieList;
import com.obvivio.SettingConfig;
import java.util.Vector;
import briberix.ebs.mjutil.S_MjUtil;

public class S_ActivityMain extends Activity {
	private MasterGroup mMasterGroup;
	private MovieList mMovieList;
	
	private View mPageMenu;

	private void showSettingsDialog(boolean bLogin)
	{
		LinearLayout ll = (LinearLayout) View.inflate(this, R.layout.setting_connectinfo, null);
		
		final RadioGroup layoutConnect = (RadioGroup)ll.findViewById(R.id.layout_select_connection);
		final View layoutDomain = (View)ll.findViewById(R.id.layout_domain);
		final View layoutHost = (View)ll.findViewById(R.id.layout_host);
		final View layoutLogin = (View)ll.findViewById(R.id.layout_login);
		final View layoutInternational =(View)ll.findViewById(R.id.layout_international_call);
		final View layoutWifi = (View)ll.findViewById(R.id.layout_wifi);
		final View layoutLink = (View)ll.findViewById(R.id.layout_link);

		final EditText c_domain = (EditText)ll.findViewById(R.id.edit_domain);
		final EditText c_host = (EditText)ll.findViewById(R.id.edit_host);
		final EditText c_port = (EditText)ll.findViewById(R.id.edit_port);
		final EditText c_id = (EditText)ll.findViewById(R.id.edit_id);
		final EditText c_password = (EditText)ll.findViewById(R.id.edit_password);
		final EditText c_nickname = (EditText)ll.findViewById(R.id.edit_nickname);
		TextView tvChangeNickDesc = (TextView)ll.findViewById(R.id.tvChangeNickDesc);
		
		if (S_Define.isMyMento() || S_Define.isCNT())
		{
			tvChangeNickDesc.setText(R.string.mymento_nick_change_desc);
			TextView tvNickName = (TextView)ll.findViewById(R.id.tvNickName);
			tvNickName.setText(R.string.mymento_name);
		}
		
		Button btChangePassword = (Button)ll.findViewById(R.id.button_change_password);
		btChangePassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shown password is emptied before the main handler is notified.
				c_password.setText("");
				S_Define.gMainHandler.sendEmptyMessage(49);
			}
		});
		
		Button btRegiMember = (Button)ll.findViewById(R.id.button_regi_member);
		btRegiMember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				
				Uri u;
				if (S_Define.isConDocu() || S_Define.isMyMento() || S_Define.isCNT() || S_Define.isViewSpot())
				{
					u = Uri.parse("http://www.service-one.example/register/");
				}
				else if (S_Define.isQMento())
				{
					u = Uri.parse("http://www.service-two.example/register/");
				}
				else
				{
					u = Uri.parse("http://www.service-three.example/register/");
				}
				
				i.setData(u);
				startActivity(i);
				
			}
		});
		
		final EditText c_International = (EditText)ll.findViewById(R.id.edit_international);
		final CheckBox c_wifi = (CheckBox)ll.findViewById(R.id.check_only_wifi);
		
		// Snapshot of the connect option taken before the radio listener can overwrite
		// S_Define.gConnectOption. The OK handler compares against it, so switching between HOST
		// and DOMAIN alone counts as a change that forces a logout.
		final String cOrgConnectOption = S_Define.gConnectOption;
		
		ImageButton c_selectDomain = (ImageButton)ll.findViewById(R.id.button_select_domain);
		c_selectDomain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vector<String> domainList = S_PopupMenuDialog.makeMenu(DomainList.domainList().getDomainList());
				
				S_PopupMenuDialog.showMenu(S_ActivityMain.this, domainList, null, new S_PopupMenuDialog.OnSelectPopupMenu(){
					@Override
					public void onSelectItem(int position, final String name) {
						c_domain.setText(name);
						
						// Built-in names disable the nickname field. Any other name takes that
						// domain's nickname with every '#' removed.
						if (name.equals("ISEEUSEE") == true || name.equals("CONDOCU") == true || name.equals("MYMENTO") == true
								|| name.equals("CNT") == true || name.equals("VIEWSPOT") == true || name.equals("QMENTO") == true)
						{
							c_nickname.setText("");
							c_nickname.setEnabled(false);
						}
						else
						{
							DomainList.Domain domain = DomainList.domainList().getDomain(name);
							String strNickName = domain.nickName().replace("#", "");
							c_nickname.setText(strNickName);
							c_nickname.setEnabled(true);	
						}
					}
				});
			}
		});
		
		layoutConnect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.select_host:
					S_Define.gConnectOption = "HOST";
					layoutDomain.setVisibility(View.GONE);
					layoutHost.setVisibility(View.VISIBLE);
					((RadioButton)layoutConnect.findViewById(R.id.select_host)).setChecked(true);
					layoutDomain.setVisibility(View.GONE);
					layoutHost.setVisibility(View.VISIBLE);
					c_host.setText(DomainList.domainList().serverHost());
					c_port.setText(DomainList.domainList().serverPort());
					c_wifi.setChecked(S_Define.gUploadOnlyWifi);
					break;
				case R.id.select_domain:
					S_Define.gConnectOption = "DOMAIN";
					layoutDomain.setVisibility(View.VISIBLE);
					layoutHost.setVisibility(View.GONE);
					layoutDomain.setVisibility(View.VISIBLE);
					layoutHost.setVisibility(View.GONE);
					
					// CBOARD and COHUB are the domains host mode selects, so they are never shown
					// in the domain field.
					if ("CBOARD".equalsIgnoreCase(DomainList.domainList().domain()) || "COHUB".equalsIgnoreCase(DomainList.domainList().domain()))
					{
						
						c_domain.setText("");
					}
					else if (!S_MjUtil.isEmpty(DomainList.domainList().domain())){
						// Login-type domains are shown as the matching built-in name for this
						// build, or as blank if no build flag matches.
						if(DomainList.domainList().domain() == "ICUC_LOGIN" || DomainList.domainList().domain() == "CONDOCU_LOGIN"
							|| DomainList.domainList().domain() == "MYMENTO_LOGIN" || DomainList.domainList().domain() == "CNT_LOGIN"
							|| DomainList.domainList().domain() == "VIEWSPOT_LOGIN" || DomainList.domainList().domain() == "QMENTO_LOGIN")
						{
							if (S_Define.isConDocu())
								c_domain.setText("CONDOCU");
							else if (S_Define.isMyMento())
								c_domain.setText("MYMENTO");
							else if (S_Define.isCNT())
								c_domain.setText("CNT");
							else if (S_Define.isIseeUsee())
								c_domain.setText("ISEEUSEE");
							else if (S_Define.isViewSpot())
								c_domain.setText("VIEWSPOT");
							else if (S_Define.isQMento())
								c_domain.setText("QMENTO");
							else
								c_domain.setText("");
						}
						else
						{
							c_domain.setText(DomainList.domainList().domain());
						}
					}
					else
					{
						if (S_Define.isConDocu())
							c_domain.setText("CONDOCU");
						else if (S_Define.isMyMento())
							c_domain.setText("MYMENTO");
						else if (S_Define.isCNT())
							c_domain.setText("CNT");
						else if (S_Define.isIseeUsee())
							c_domain.setText("ISEEUSEE");
						else if (S_Define.isViewSpot())
							c_domain.setText("VIEWSPOT");
						else if (S_Define.isQMento())
							c_domain.setText("QMENTO");
						else
							c_domain.setText("");
						
					}
					break;
				}
			}
		});
		
		// In these builds the connection choice and host fields are hidden. bLogin decides between
		// showing the login fields and showing domain selection.
		if (S_Define.isIseeUsee() || S_Define.isOnRecVideo() || S_Define.isConDocu() || S_Define.isMyMento() ||
				S_Define.isCNT() || S_Define.isViewSpot() || S_Define.isQMento())
		{
			layoutConnect.setVisibility(View.GONE);
			layoutHost.setVisibility(View.GONE);
			
			if (bLogin) {
				layoutDomain.setVisibility(View.GONE);
				layoutLogin.setVisibility(View.VISIBLE);
				layoutInternational.setVisibility(View.VISIBLE);
				layoutWifi.setVisibility(View.VISIBLE);
				layoutLink.setVisibility(View.VISIBLE);
			} else {
				layoutDomain.setVisibility(View.VISIBLE);
				layoutLogin.setVisibility(View.GONE);
				layoutInternational.setVisibility(View.GONE);
				layoutWifi.setVisibility(View.GONE);
				layoutLink.setVisibility(View.GONE);
			}
		}
		else
		{
			 // The radio listener is attached above, so checking a button here can fill the
			 // host/port or domain fields through it. The domain text is overwritten further down
			 // in any case.
			 layoutConnect.setVisibility(View.VISIBLE);
			 if (S_Define.isHostConnect()) {
				 ((RadioButton)layoutConnect.findViewById(R.id.select_host)).setChecked(true);
			 }else{
				 ((RadioButton)layoutConnect.findViewById(R.id.select_domain)).setChecked(true);
			 }
		}
		
		// Login mode shows Wi-Fi only outside the light version and the international field only
		// when PSTN is used. These override the visibility set above.
		if(bLogin) {
			// Light버전일때
			if (DomainList.domainList().isLightVersion()) {
				layoutWifi.setVisibility(View.GONE);
			} else {
				layoutWifi.setVisibility(View.VISIBLE);
			}

			if (DomainList.domainList().usePSTN()){
				layoutInternational.setVisibility(View.VISIBLE);
			}else{
				layoutInternational.setVisibility(View.GONE);
			}

		} else {
			
			// Outside login mode the nickname can only be focused and clicked while the MSG login
			// is up.
			if (DomainList.domainList().domainConn().isMSGLogined() == true)
			{
				c_nickname.setFocusable(true);
				c_nickname.setClickable(true);
			}
			else
			{
				c_nickname.setFocusable(false);
				c_nickname.setClickable(false);
			}
		}

		// With no current domain, the field defaults to this build's built-in name, or to blank.
		if ( DomainList.domainList().domain().isEmpty() ){
			if ( S_Define.isConDocu() )
				c_domain.setText("CONDOCU");
			else if ( S_Define.isMyMento() )
				c_domain.setText("MYMENTO");
			else if ( S_Define.isCNT() )
				c_domain.setText("CNT");
			else if ( S_Define.isViewSpot() )
				c_domain.setText("VIEWSPOT");
			else if ( S_Define.isQMento() )
				c_domain.setText("QMENTO");
			else if ( S_Define.isIseeUsee() )
				c_domain.setText("ISEEUSEE");
			else
				c_domain.setText("");
		} else {
			c_domain.setText(DomainList.domainList().domain());
		}
		

		c_id.setText(DomainList.gMyID);
		c_password.setText(DomainList.gMyPassword);
		c_International.setText(S_Define.gInternationalNumber);
		
		// Built-in domains have no editable nickname. For other domains the nickname is shown up
		// to the first '#'.
		if (c_domain.getText().toString().equals("ISEEUSEE") == true || c_domain.getText().toString().equals("CONDOCU") == true
				|| c_domain.getText().toString().equals("MYMENTO") == true || c_domain.getText().toString().equals("CNT") == true
				|| c_domain.getText().toString().equals("VIEWSPOT") == true || c_domain.getText().toString().equals("QMENTO") == true) {
			c_nickname.setText("");
			c_nickname.setEnabled(false);
		} else {
			if (S_MjUtil.ebsIn("#", DomainList.domainList().nickName()) == true)
			{
				c_nickname.setText(S_MjUtil.leftOf(DomainList.domainList().nickName(), "#"));
			}
			else
			{
				c_nickname.setText(DomainList.domainList().nickName());
			}
			c_nickname.setEnabled(true);
		}
		
		String strTitle = this.getString(R.string.Login);
		// The same dialog serves login and domain selection, and only the title differs.
		if (!bLogin)
			strTitle = this.getString(R.string.DomainSelect);
		
		new AlertDialog.Builder(this).setTitle(strTitle).setIcon(R.drawable.ic_iseeusee_share_64).setView(ll)
			.setPositiveButton(R.string.default_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
	
                	// Domain and user ID are upper-cased, so a hand-typed "mymento" matches the
                	// built-in "MYMENTO" and the stored upper-case domain.
                	final String cDomain = c_domain.getText().toString().toUpperCase().trim();
                	final String cHost = c_host.getText().toString().trim();
                	final String cPort = c_port.getText().toString().trim();
                	final String cUid = c_id.getText().toString().toUpperCase().trim();
                	final String cPwd = c_password.getText().toString().trim();
                	final String cNick = c_nickname.getText().toString().trim();
                	
                	// In host mode selectDomain runs before validation, so CBOARD or COHUB stays
                	// selected even when the empty host/port check below returns early.
                	if (S_Define.isHostConnect())
                	{
                		if (S_Define.isCBoard())
                		{
                			DomainList.domainList().selectDomain("CBOARD");
                		}
                		else if (S_Define.isCoHub())
                		{
                			DomainList.domainList().selectDomain("COHUB");
                		}
                		else
                		{
                			DomainList.domainList().selectDomain("CBOARD");
                		}
                		
                		if (S_MjUtil.isEmpty(cHost) || S_MjUtil.isEmpty(cPort) ) {
                			S_Define.showMessage(S_ActivityMain.this.getString(R.string.enter_host_and_port));
                			return ;
                		}
    	            	if (S_MjUtil.isEmpty(cUid) || S_MjUtil.isEmpty(cPwd) ) {
    	            		S_Define.showMessage(S_ActivityMain.this.getString(R.string.enter_id_and_pwd));
    	            		return ;
    	            	}
    	        	
    					// Only a changed host, port or connect option reconnects here. Otherwise
    					// the handler falls through to the Wi-Fi, international number and user ID
    					// handling at the end.
    					if (cHost.equals(DomainList.domainList().serverHost()) == false
    							|| cPort.equals(DomainList.domainList().serverPort()) == false
    							|| cOrgConnectOption.equalsIgnoreCase(S_Define.gConnectOption) == false) {
    						
    						DomainList.domainList().serverHost(cHost);
    						DomainList.domainList().serverPort(cPort);
    						
    						DomainList.gMyID = cUid;
    						DomainList.gMyPassword = cPwd;
    						
    						SettingConfig.saveUserConfig(S_Define.gMainActivity);
    						S_Define.gIsUserChange = true;

    						DomainList.domainList().domainConn().logout();
    						
    						S_Define.postMessage(S_Define.gMainHandler, 157, "");
    						return ;
    					}
                	}
                	else
                	{
                		
                		if ("CBOARD".equalsIgnoreCase(cDomain) || "COHUB".equalsIgnoreCase(cDomain))
                		{
                			c_domain.setText("");
                			S_Define.showMessage(S_ActivityMain.this.getString(R.string.domain_invalid));
                		}
                		
                		if (S_MjUtil.isEmpty(cDomain)) {
                			S_Define.showMessage(S_ActivityMain.this.getString(R.string.enter_domain));
                			return ;
                		}
    	            	if (S_MjUtil.isEmpty(cUid) || S_MjUtil.isEmpty(cPwd) ) {
    	            		S_Define.showMessage(S_Define.resString(R.string.enter_id_and_pwd));
    	            		return ;
    	            	}
    	            	
    	            	// 닉네임 check
                        S_Define.g_strChangeNickName = "";
    	            	// g_strChangeNickName is reset just above, so a value left from an earlier
    	            	// dialog never forces a relogin. The nickname is not checked in login mode
    	            	// or for built-in domains, whose field is disabled.
    	            	if (bLogin || (cDomain.equals("ISEEUSEE") == true || cDomain.equals("CONDOCU") == true 
    	            			|| cDomain.equals("MYMENTO") == true || cDomain.equals("CNT") == true
    	            			|| cDomain.equals("VIEWSPOT") == true || cDomain.equals("QMENTO") == true))
	            		{}
    	            	else
    	            	{
    	            		DomainList.Domain domain = DomainList.domainList().getDomain(cDomain);
    	            		// The stored nickname has every '#' removed, the same way the field is
    	            		// filled when a domain is picked from the menu. An unchanged nickname
    	            		// therefore compares equal.
    	            		String strNickName = domain.nickName().replace("#", "");
    	            		if (!cNick.equals(strNickName))
        	            	{
        	            		// Every ASCII punctuation mark except '-' and '_' is rejected.
        	            		// Letters, digits, spaces and non-ASCII characters pass.
        	            		if (cNick.contains("!") || cNick.contains("#") || cNick.contains("$") || cNick.contains("\"")
        	            			|| cNick.contains("%") || cNick.contains("&") || cNick.contains("'") || cNick.contains("(")
        	            			|| cNick.contains(")") || cNick.contains("*") || cNick.contains("+") || cNick.contains(",")
        	            			|| cNick.contains(".") || cNick.contains("/") || cNick.contains(":") || cNick.contains(";")
        	            			|| cNick.contains("<") || cNick.contains("=") || cNick.contains(">") || cNick.contains("?")
        	            			|| cNick.contains("@") || cNick.contains("[") || cNick.contains("\\") || cNick.contains("]")
        	            			|| cNick.contains("^") || cNick.contains("`") || cNick.contains("{") || cNick.contains("|")
        	            			|| cNick.contains("}") || cNick.contains("~"))
        	            		{
        	            			if (S_Define.isMyMento() || S_Define.isCNT())
        	            				S_Define.showMessage(S_Define.resString(R.string.mymento_nick_error));
        	            			else
        	            				S_Define.showMessage(S_Define.resString(R.string.nick_error));
        	            			return ;
        	            		}
        	            		else
        	            		{
        	            			S_Define.g_strChangeNickName = cNick;
        	            		}
        	            	}
    	            	}
    	            	
    	            	// A new domain, a new connect option or a new nickname each require
    	            	// logout, clearing both lists and selecting the domain again. The 500 ms
    	            	// sleep runs on the UI thread between logout and selectDomain.
    	            	if (cDomain.equals(DomainList.domainList().domain()) == false 
    							|| cOrgConnectOption.equalsIgnoreCase(S_Define.gConnectOption) == false
    							|| S_Define.g_strChangeNickName.isEmpty() == false)
    					{
    						DomainList.gMyID = cUid;
    						DomainList.gMyPassword = cPwd;
    						SettingConfig.saveUserConfig(S_Define.gMainActivity);
    						S_Define.gIsUserChange = true;

    						DomainList.domainList().domainConn().logout();
    						mMasterGroup.clear();
    						mMovieList.clear();
    						S_MjUtil.threadSleep(500);
    						DomainList.domainList().selectDomain(cDomain);
    						S_ActivityMain.this.showPage(mPageMenu);

    						// login domains go through the login page instead of a direct login
    						if (DomainList.domainList().domain() != "ICUC_LOGIN" && DomainList.domainList().domain() != "CONDOCU_LOGIN"
    								&& DomainList.domainList().domain() != "MYMENTO_LOGIN" && DomainList.domainList().domain() != "CNT_LOGIN"
    								&& DomainList.domainList().domain() != "VIEWSPOT_LOGIN" && DomainList.domainList().domain() != "QMENTO_LOGIN")
    						{
    							DomainList.domainList().domainConn().login();
    							return ;
    						}
    						// Login-type domains are sent to doLoginLogin instead of a direct
    						// domain login.
    						S_ActivityMain.this.doLoginLogin();
    						return ;
    					}
    					else
    					{
    						DomainList.domainList().selectDomain(cDomain);
    					}
                	}
                	
                	// These two settings are stored only on paths that reach this point. Every
                	// early return above skips them. They are set before any of the saveUserConfig
                	// calls below, so those calls persist them.
                	S_Define.gUploadOnlyWifi = c_wifi.isChecked();

                	S_Define.gInternationalNumber = c_International.getText().toString().trim();
                	
                	// The stored ID may carry a '#' suffix, and only the part before it is
                	// compared. For example, a stored "ABC#1" and an entered "abc" (upper-cased to
                	// "ABC") count as the same user.
                	String cOrgUid;
                	if(S_MjUtil.ebsIn("#", DomainList.gMyID)){
                		cOrgUid = S_MjUtil.leftOf(DomainList.gMyID,"#");
                	}else{
                		cOrgUid = DomainList.gMyID;
                	}
                	
    				// A different user tears down both connections and the whole domain list
    				// before posting 158 to the main handler. gIsUserChange is set so later code
    				// treats this as a user switch.
    				if(!cUid.equalsIgnoreCase(cOrgUid)){
    					
    					DomainList.gMyID = cUid;
    					DomainList.gMyPassword = cPwd;					
    					SettingConfig.saveUserConfig(S_Define.gMainActivity);
    					S_Define.gIsUserChange = true;

    					DomainList.domainList().personalConn().logout();
    					DomainList.domainList().domainConn().logout();
                    	mMasterGroup.clear();
                    	mMovieList.clear();
    					DomainList.domainList().clear();
    					S_MjUtil.threadSleep(500);
    					S_ActivityMain.this.showPage(mPageMenu);				
    					S_Define.postMessage(S_Define.gMainHandler, 158, "");
    					return ;
    				}else{	  				  
    					// For the same user with a new password, only the domain connection is
    					// cycled, and gIsUserChange is left untouched.
    					if (!cPwd.equals(DomainList.gMyPassword) ) {
    						DomainList.gMyID = cUid;
    						DomainList.gMyPassword = cPwd;					
    						SettingConfig.saveUserConfig(S_Define.gMainActivity);
    						
        					DomainList.domainList().domainConn().logout();
        					S_MjUtil.threadSleep(500);
    						DomainList.domainList().domainConn().login();
    					}else{
    						// Nothing changed for the account, but the settings are still saved so
    						// the Wi-Fi and international number edits persist.
    						SettingConfig.saveUserConfig(S_Define.gMainActivity);
    					}
    				}
                }
            })
            .setNegativeButton(R.string.default_cancel, null).show();
	}
	
}
