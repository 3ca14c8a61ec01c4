/*
 * Callback given a zoom-in flag and the changed Rect.
 */
package com.bradevo.inframeeting;

import android.graphics.Rect;

interface OnTouchZoom {
	public void onNotify(boolean bZoomIn, Rect pChangedRect);
}
