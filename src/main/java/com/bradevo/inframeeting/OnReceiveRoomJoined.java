/*
 * Callback receiving a user id and a data string.
 */
package com.bradevo.inframeeting;

interface OnReceiveRoomJoined {
	public void onReceiveRoomJoined(String userId, String data);
}
