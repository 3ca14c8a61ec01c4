/*
 * Callback given the original parameters and a response string.
 */
package com.bradevo.inframeeting;

interface OnSocketDisConnected
{
	public void onDisConnected(String orgParams, String response);
}
