/*
 * Callback receiving a user id and a data string.
 */
package com.bradevo.inframeeting;

interface OnReceiveRequestBoss {
	public void onReceiveRequestBoss(String userId, String data);
}
