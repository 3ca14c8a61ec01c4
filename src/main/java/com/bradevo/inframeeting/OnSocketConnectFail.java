/*
 * Callback given the socket url and an error message string.
 */
package com.bradevo.inframeeting;

interface OnSocketConnectFail
{
	public void onConnectFail(String socketUrl, String errMsg);
}
