/*
 * Callback receiving a keyword and its matching data string.
 */
package com.bradevo.inframeeting;

interface OnReceiveRoomAddressData {
	public void onReceiveRoomAddressData(String keyWord, String data);
}
