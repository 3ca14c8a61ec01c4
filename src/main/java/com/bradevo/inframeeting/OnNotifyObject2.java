/*
 * Single-method callback that receives two untyped Object payloads together.
 */
package com.bradevo.inframeeting;

interface OnNotifyObject2
{
	public void onNotify(Object pData1, Object pData2);
}
