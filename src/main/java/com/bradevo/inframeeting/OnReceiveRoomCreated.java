/*
 * Callback receiving a user id and a data string.
 */
package com.bradevo.inframeeting;

interface OnReceiveRoomCreated {
	public void onReceiveRoomCreated(String userId, String data);
}
