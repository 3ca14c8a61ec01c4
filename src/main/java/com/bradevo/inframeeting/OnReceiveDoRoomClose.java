/*
 * Callback receiving only a data string, with no user id.
 */
package com.bradevo.inframeeting;

interface OnReceiveDoRoomClose {
	public void onReceiveDoRoomClose(String data);
}
