/*
 * Handles taps in the home drawer by looking up the tapped item in the shared list and branching
 * on its fMenuId. Most entries post an empty message to S_Define.gMainHandler and then close the
 * drawer. The clock entry only closes the drawer, the version entry does nothing, and the homepage
 * entry opens a web page without closing the drawer.
 */
package com.bradevo.inframeeting;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

public class S_MenuHomeItemClickListener implements AdapterView.OnItemClickListener {
	/**
	 * These ids must match the ones given to HomeMenuItem in the drawer's setOnlyMainMenu; only
	 * equality matters, not their order.
	 */
	public static final int MenuItem_Clock = 1;
	public static final int MenuItem_SendUrl = 4;
	public static final int MenuItem_Login = 2;
	public static final int MenuItem_SelectDomain = 3;
	public static final int MenuItem_Version = 5;
	public static final int MenuItem_Homepage = 6;
	public static final int MenuItem_Address = 7;
	public static final int MenuItem_Logo = 8;
	public static final int MenuItem_UploadWait = 9;
	
	S_MenuHomeAdapter fAdapter;
	ArrayList<HomeMenuItem> fMenuItems;

	public S_MenuHomeItemClickListener(S_MenuHomeAdapter adapter, ArrayList<HomeMenuItem> menuItems) {
		fAdapter = adapter;
		fMenuItems = menuItems;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The position indexes fMenuItems directly, so this must be the same list the adapter
		// shows.
		HomeMenuItem item = fMenuItems.get(position);
	    
		if (item.fMenuId == MenuItem_Clock) {
			closeDrawer();
		} else if (item.fMenuId == MenuItem_SendUrl) {
			S_Define.gMainHandler.sendEmptyMessage(48);
			closeDrawer();
		} else if (item.fMenuId == MenuItem_Login) {
			S_Define.gMainHandler.sendEmptyMessage(46);
			closeDrawer();
		} else if (item.fMenuId == MenuItem_SelectDomain ) {
			S_Define.gMainHandler.sendEmptyMessage(50);
			closeDrawer();
		} else if (item.fMenuId == MenuItem_Version ) {
			// the version item has no action
		} else if (item.fMenuId == MenuItem_Homepage) {
			if (S_Define.gMainActivity != null) {
				// The page is chosen by the first flavour check that matches, with a fallback when
				// none does.
				String sURL = "";
				if (S_Define.isConDocu() || S_Define.isMyMento() || S_Define.isCNT() || S_Define.isViewSpot())
					sURL = "http://www.home-one.example/";
				else if (S_Define.isQMento()) 
					sURL = "http://www.home-two.example/";
				else if (S_Define.isCBoard()) 
					sURL = "http://www.home-three.example/";
				else 
					sURL = "http://www.home-four.example/";
				
				// An ACTION_VIEW intent with an http URI hands the page to a browser.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sURL));
				S_Define.gMainActivity.startActivity(intent);
			}
		} else if (item.fMenuId == MenuItem_Logo ) {
			S_Define.gMainHandler.sendEmptyMessage(51);
			closeDrawer();
		} else if (item.fMenuId == MenuItem_Address ) {
			S_Define.gMainHandler.sendEmptyMessage(52);
			closeDrawer();
		} else if (item.fMenuId == MenuItem_UploadWait ) {
			S_Define.gMainHandler.sendEmptyMessage(53);
			closeDrawer();
		}
	}

	/**
	 * Casts the main activity to S_ActivityMain to reach its drawer, so the main activity must be
	 * of that type.
	 */
	private void closeDrawer() {
		((S_ActivityMain) S_Define.gMainActivity).fMenuHomeDrawer.fDrawLayout.closeDrawer(((S_ActivityMain) S_Define.gMainActivity).fMenuHomeDrawer.fDrawLeftMenu);
	}
}
