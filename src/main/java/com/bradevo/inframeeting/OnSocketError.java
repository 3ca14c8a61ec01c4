/*
 * Callback given a url and an error code as string.
 */
package com.bradevo.inframeeting;

interface OnSocketError
{
	public void onError(String url, String errorCode);
}
