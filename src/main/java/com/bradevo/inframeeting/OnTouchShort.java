/*
 * Callback receiving integer x, y and dx, dy values.
 */
package com.bradevo.inframeeting;

interface OnTouchShort {
    public void onNotify(int x, int y, int dx, int dy);
}
