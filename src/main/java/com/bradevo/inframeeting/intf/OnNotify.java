package com.bradevo.inframeeting.intf;

/**
 * Generic notification that carries a single text message.
 */
public interface OnNotify {
	public void onNotify(String msg);
}
