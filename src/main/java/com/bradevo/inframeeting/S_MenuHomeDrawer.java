/*
 * Builds the left navigation drawer of the main activity. The constructor finds the DrawerLayout
 * and its ListView, and initMenu fills the item list, attaches the adapter and the click listener
 * (both share that list) and sets a drawer toggle. The toggle works out whether the drawer is open
 * from the slide offset, keeps the result in fisDrawerOpen and asks the activity to rebuild its
 * options menu when that state changes. initMenu must follow the constructor, because it uses
 * fDrawLayout both for the toggle and for the string resources.
 */
package com.bradevo.inframeeting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class S_MenuHomeDrawer {
	private S_MenuHomeAdapter fAdapter;
	/**
	 * Public so that the click listener can close the drawer through the main activity.
	 */
	public DrawerLayout fDrawLayout = null;
	/**
	 * Set by onDrawerSlide; public so other code can read whether the drawer counts as open.
	 */
	public boolean fisDrawerOpen = false;
	public ListView fDrawLeftMenu = null;
	public ActionBarDrawerToggle fDToggle = null;
	
	/**
	 * This list is passed to both the adapter and the click listener, so positions in the list and
	 * in the menu match.
	 */
	private ArrayList<HomeMenuItem> fMenuItems;
	
	public S_MenuHomeDrawer(Activity xAct) {
		fDrawLayout = (DrawerLayout) xAct.findViewById(R.id.broad_drawer_layout);
		fDrawLeftMenu = (ListView) xAct.findViewById(R.id.broad_left_drawer);
		fMenuItems = new ArrayList<HomeMenuItem>();
	}
	
	@SuppressLint("NewApi")
	public void initMenu() {
		setOnlyMainMenu(); // 이것은 메인메뉴만 만든다.
      // drawer의 선택 이벤트를 처리, ArrayAdapter에 데이터 추가 및 설정
        fAdapter = new S_MenuHomeAdapter(fMenuItems);
        fDrawLeftMenu.setAdapter(fAdapter);
        fDrawLeftMenu.setOnItemClickListener(new S_MenuHomeItemClickListener(fAdapter, fMenuItems));
		
        // ActionBarDrawerToggle 생성
		fDToggle = new ActionBarDrawerToggle(S_Define.gMainActivity, fDrawLayout, R.drawable.bnt_title_menu,
				R.string.abc_draw_open, R.string.abc_draw_close) {
			/** Called when a drawer has settled in a completely closed state. */
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}
	
			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
	
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Two thresholds leave a gap: an offset of 0.005 changes nothing, so small jitter
				// near one value does not flip the state or rebuild the menu again and again.
				if (slideOffset > 0.0055) {
					if (!fisDrawerOpen) {
						// invalidateOptionsMenu exists only from API level 11, so older versions
						// skip it.
						if (S_Define.gAndroidVersion >= 11)
							S_Define.gMainActivity.invalidateOptionsMenu();
						fisDrawerOpen = true;
					}
				} else if (slideOffset < 0.0045) {
					if (fisDrawerOpen) {
						if (S_Define.gAndroidVersion >= 11)
							S_Define.gMainActivity.invalidateOptionsMenu();
						
						fisDrawerOpen = false;
					}
				}
			}
	    };
	    
		// Set the drawer toggle as the DrawerListener
		fDrawLayout.setDrawerListener(fDToggle);
	
		// actionbar를 눌렀을 때
		if ((S_Define.gAndroidVersion >= 11) && (S_Define.gMainActivity.getActionBar() != null))
			S_Define.gMainActivity.getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void setOnlyMainMenu() {
		// Clearing first keeps repeated calls from duplicating entries.
		fMenuItems.clear();
		
		HomeMenuItem oItem;
		
		// The clock entry is the only one built with 1 as its first value, which the adapter reads
		// as fType and shows with the clock layout.
		oItem = new HomeMenuItem(1, -1, "Clock", -1, S_MenuHomeItemClickListener.MenuItem_Clock);
		fMenuItems.add(oItem);
		
		oItem = new HomeMenuItem(0, R.drawable.ic_login_white_64, fDrawLayout.getContext().getString(R.string.Login), -1, S_MenuHomeItemClickListener.MenuItem_Login);
		fMenuItems.add(oItem);

		oItem = new HomeMenuItem(0, R.drawable.ic_domain_white_64, fDrawLayout.getContext().getString(R.string.DomainSelect), -1, S_MenuHomeItemClickListener.MenuItem_SelectDomain);
		fMenuItems.add(oItem);
		
		oItem = new HomeMenuItem(0, R.drawable.ic_cloud_white_64, fDrawLayout.getContext().getString(R.string.send_app_download_url),
				-1, S_MenuHomeItemClickListener.MenuItem_SendUrl);
		fMenuItems.add(oItem);

		oItem = new HomeMenuItem(0, R.drawable.ic_user_white_64, fDrawLayout.getContext().getString(R.string.main_menu_address),
				-1, S_MenuHomeItemClickListener.MenuItem_Address);
		fMenuItems.add(oItem);

		if (S_Define.isQMento()) {
			oItem = new HomeMenuItem(0, R.drawable.ic_cloud_upload_white_64, fDrawLayout.getContext().getString(R.string.upload_wait_list),
					-1, S_MenuHomeItemClickListener.MenuItem_UploadWait);
			fMenuItems.add(oItem);
		}
		
		// Because && binds tighter than ||, this holds either for an admin when isQMento is true
		// or whenever the domain equals the literal, whatever the flavour.
		if (S_Define.isQMento() && DomainList.domainList().iamAdmin() || DomainList.domainList().domain().equals("YJTEST")) {
			oItem = new HomeMenuItem(0, R.drawable.ic_setting_white_64, fDrawLayout.getContext().getString(R.string.logo_upload_title),
				-1, S_MenuHomeItemClickListener.MenuItem_Logo);
			fMenuItems.add(oItem);
		}
		
		oItem = new HomeMenuItem(0, R.drawable.ic_homepage_white_64, fDrawLayout.getContext().getString(R.string.homepage),
				-1, S_MenuHomeItemClickListener.MenuItem_Homepage);
		fMenuItems.add(oItem);

		// The version entry takes the icon of the first flavour check that matches, with the title
		// logo as the default; its text is the version string filled in with appVersion.
		if (S_Define.isConDocu())
			oItem = new HomeMenuItem(0, R.mipmap.ic_launcher_condocu, fDrawLayout.getContext().getString(R.string.version, S_Define.appVersion()),
					-1, S_MenuHomeItemClickListener.MenuItem_Version);
		else if (S_Define.isCNT())
			oItem = new HomeMenuItem(0, R.mipmap.ic_launcher_cnt, fDrawLayout.getContext().getString(R.string.version, S_Define.appVersion()),
					-1, S_MenuHomeItemClickListener.MenuItem_Version);
		else if (S_Define.isMyMento())
			oItem = new HomeMenuItem(0, R.mipmap.ic_launcher_mymento, fDrawLayout.getContext().getString(R.string.version, S_Define.appVersion()),
										-1, S_MenuHomeItemClickListener.MenuItem_Version);
		else if (S_Define.isQMento()) 
			oItem = new HomeMenuItem(0, R.mipmap.ic_launcher_qmento, fDrawLayout.getContext().getString(R.string.version, S_Define.appVersion()),
					-1, S_MenuHomeItemClickListener.MenuItem_Version);
		else if (S_Define.isViewSpot()) 
			oItem = new HomeMenuItem(0, R.mipmap.ic_launcher_viewspot, fDrawLayout.getContext().getString(R.string.version, S_Define.appVersion()),
					-1, S_MenuHomeItemClickListener.MenuItem_Version);
		else
			oItem = new HomeMenuItem(0, R.drawable.icon_title_logo, fDrawLayout.getContext().getString(R.string.version, S_Define.appVersion()),
				-1, S_MenuHomeItemClickListener.MenuItem_Version);
		fMenuItems.add(oItem);
		
		// The adapter is still null the first time, since initMenu creates it after this call;
		// notifying matters only when the menu is rebuilt later.
		if (fAdapter != null)
			fAdapter.notifyDataSetChanged();
	}
}
