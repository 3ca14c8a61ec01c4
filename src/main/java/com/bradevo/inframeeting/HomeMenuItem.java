/*
 * Stores one home-menu entry, reading name by type: types 0 and 2 keep name and second icon; type
 * 1 splits name on S_Constant.x01 into label and two radio texts.
 */
package com.bradevo.inframeeting;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

class HomeMenuItem {

	int fType;
	int fICon;
	int fMenuId;
	
	String fName;
	int fICon1;
	
	String fRadio1;
	String fRadio2;
	
	HomeMenuItem(int type, int icon, 
			String name, int icon1, int menuId) {
		
		fType = type;
		fICon = icon;
		fMenuId = menuId;
		
		if(fType == 0) {		
			fName = name;
			fICon1 = icon1;			
		} else if(fType == 1) {
			String[] sList = S_MjUtil.getListFromText(name, S_Constant.x01);
			
			// Any part count other than three keeps the whole name with blank radio texts.
			if(sList.length == 3) {
				fName = sList[0];
				fRadio1 = sList[1];
				fRadio2 = sList[2];
			} else {
				fName = name;
				fRadio1 = "";
				fRadio2 = "";
			}
		} else if(fType == 2) {
			fName = name;
			fICon1 = icon1;	
		}		
	}
}
