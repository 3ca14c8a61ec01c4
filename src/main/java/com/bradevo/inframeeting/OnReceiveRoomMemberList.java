/*
 * Callback receiving a user id and a data string.
 */
package com.bradevo.inframeeting;

interface OnReceiveRoomMemberList {
	public void onReceiveRoomMemberList(String userId, String data);
}
