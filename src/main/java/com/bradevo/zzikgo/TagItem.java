/*
 * Pairs a tag string with a checked flag that starts unchecked.
 */
package com.bradevo.zzikgo;

class TagItem {
	public String mTag;
	public boolean mIsCheck;
	
	public TagItem(String tag) {
		mTag = tag;
		mIsCheck = false;
	}
}
