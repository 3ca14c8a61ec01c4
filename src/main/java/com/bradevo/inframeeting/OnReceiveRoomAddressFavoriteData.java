/*
 * Callback receiving a keyword and its matching data string.
 */
package com.bradevo.inframeeting;

interface OnReceiveRoomAddressFavoriteData {
	public void onReceiveRoomAddressFavoriteData(String keyWord, String data);
}
