/*
 * Callback taking a key code and KeyEvent, returning a boolean result.
 */
package com.bradevo.inframeeting;

import android.view.KeyEvent;

interface OnKeyDownEventListener {
	public boolean onKeyDown(int kCode, KeyEvent key);
}
