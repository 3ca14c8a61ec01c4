/*
 * Offers the same control methods as the VideoView player, but every body is empty: start, stop,
 * sound and connection calls do nothing, and resetResolution returns 0.
 */
package com.bradevo.inframeeting;

import android.graphics.Point;

import com.bradevo.inframeeting.intf.OnNotify;

import java.util.Vector;

public class S_ThreadVideoFFMpeg extends Thread {
	public OnNotify OnImageSizeChanged = null;
	private int fOrgBitmapWidth = 1;
	private int fOrgBitmapHeight = 1;

	public S_ThreadVideoFFMpeg(S_BasePanel owner, Vector<String> xSourceFileList) {
	}

	public void stopThread() {
	}

	public void startVideo(S_NewSurfaceSV xSurfaceView, String xResolution) {
	}

	public int resetResolution(String xResolutionString) {
		return 0;
	}

	public void doVideoSoundChange() {
	}

	public void saveCurrent() {
	}

	public void assignCOMM(S_NewConnectionManager xComm) {
	}

	/**
	 * Both fields stay 1, so this always returns (1, 1).
	 */
	public Point getImageSize() {
		return new Point(fOrgBitmapHeight, fOrgBitmapWidth);
	}

}
