/*
 * Single-method callback that receives a user id string.
 */
package com.bradevo.inframeeting;

interface OnLoginCompleted {
	public void onLoginCompleted(String userId);
}
