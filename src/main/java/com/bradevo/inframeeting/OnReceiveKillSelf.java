/*
 * Single-method callback that receives a room id string.
 */
package com.bradevo.inframeeting;

interface OnReceiveKillSelf {
	public void onReceiveKillSelf(String strRoomId);
}
