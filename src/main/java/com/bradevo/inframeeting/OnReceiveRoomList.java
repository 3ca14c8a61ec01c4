/*
 * Callback receiving a user id and a data string.
 */
package com.bradevo.inframeeting;

interface OnReceiveRoomList {
	public void onReceiveRoomList(String userId, String data);
}
