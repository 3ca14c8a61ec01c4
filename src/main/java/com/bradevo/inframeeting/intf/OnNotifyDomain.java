package com.bradevo.inframeeting.intf;

/**
 * Notification that carries the domain it came from and a text message.
 */
public interface OnNotifyDomain {
	public void onNotify(String domain, String msg);
}
