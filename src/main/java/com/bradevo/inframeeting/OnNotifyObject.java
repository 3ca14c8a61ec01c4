/*
 * Single-method callback that receives one untyped Object payload.
 */
package com.bradevo.inframeeting;

interface OnNotifyObject {
	public void onNotify(Object pData);
}
