/*
 * Listener for a surface's create, change, destroy and touch events; the surface is passed as
 * Object, and only the touch call returns a boolean.
 */
package com.bradevo.inframeeting;

import android.view.MotionEvent;

interface OnSurfaceEventListener {
	public void onCreated(Object surface);
	public void onChanged(Object surface, int format, int width, int height);
	public void onDestroyed(Object surface);
	public boolean onTouchEvent(Object surface, MotionEvent event);
}
