/*
 * Callback receiving a user id and a data string.
 */
package com.bradevo.inframeeting;

interface OnReceiveApproveBoss {
	public void onReceiveApproveBoss(String userId, String data);
}
