/*
 * Callback given the original parameters and a response string.
 */
package com.bradevo.inframeeting;

interface OnSocketConnected
{
	public void onConnected(String orgParams, String response);
}
