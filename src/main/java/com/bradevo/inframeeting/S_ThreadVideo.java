/*
 * Plays a list of local video files in a VideoView and streams the shown picture to the connection
 * manager. startVideo checks orientation, sets listeners and loads the path. Once the video is
 * prepared, playback starts and an AsyncTask opens a MediaMetadataRetriever; its success message
 * starts this thread through msgHandler. The run loop grabs the frame at the view's current
 * position and sends each new bitmap while TCP is active. Completion of a file moves to the next
 * one, and stopThread stops playback and releases the retriever.
 */
package com.bradevo.inframeeting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.bradevo.inframeeting.intf.OnNotify;

import java.io.IOException;
import java.util.Vector;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

public class S_ThreadVideo extends Thread {
	/**
	 * Ends the run loop. stopCapture sets it from another thread.
	 */
	public volatile boolean fStop = false;
	int WM_RESTART = 100;

	private MediaMetadataRetriever fRetriever;
	/**
	 * Guards replacing, releasing and reading fRetriever, so a frame read never overlaps a
	 * release.
	 */
	private final Object fRetrieverLock = new Object();
	private S_BasePanel fOwner = null;
	private VideoView fVideoView = null;
	public MediaController fMediaController = null;
	private MediaPlayer fMP = null;
	public OnNotify OnImageSizeChanged = null;
	private Vector<String> fSourceFileList = null;
	private S_NewConnectionManager fConnMan = null;
	private String fVideoFilePath = "";
	private int fVideoFileIndex = 0;
	private String fResolution = "";
	private int fOrgBitmapWidth = 1;
	private int fOrgBitmapHeight = 1;
	private boolean fVideoRotated = false;
	public TextView fVideoOverlayText = null;

	/**
	 * Copy of the last frame returned, kept for comparison after the caller recycles its own
	 * bitmap.
	 */
	private Bitmap oldbitmap = null;

	/**
	 * Resets the global counters and selects the first file of a non-empty list. With a null or
	 * empty list the path stays empty, and startVideo installs no listeners.
	 */
	public S_ThreadVideo(S_BasePanel owner, Vector<String> xSourceFileList) {
		fOwner = owner;
		fSourceFileList = xSourceFileList;
		S_Define.gBroadcast_CameraPreviewCount = 0;
		S_Define.gBroadcast_sendoutCount = 0;
		S_Define.gBroadcast_FPS_StartTime = System.currentTimeMillis();

		if ((fSourceFileList != null ) && (fSourceFileList.size() > 0)) {
			fVideoFileIndex = 0;
			fVideoFilePath = fSourceFileList.elementAt(fVideoFileIndex);
		}
	}

	public void rotate() { };

	@Override
	public void run() {
		super.run();
		Bitmap bm;
		boolean b;
		int nNullCount = 0;

		while (!fStop) {
			bm = capture();
			if (bm != null) {
				if ((fConnMan != null) && (fConnMan.isTCPActive())) {
					// Message 315 is posted every fifth frame sent (counts 0, 5, 10…).
					if (S_Define.gBroadcast_CameraPreviewCount % 5 == 0)
						S_Define.postMessage(S_Define.gPanelHandler, 315, "");
					S_Define.gBroadcast_CameraPreviewCount += 1;
					b = fConnMan.sendFrame("*" +DomainList.domainList().domainConn().mMyWhoId+ S_Constant.x01, bm);
					if (!b) {
						nNullCount += 1;
					}
				}
				// Recycled whether sent or not, since only this loop holds the bitmap.
				bm.recycle();
			} else {
				if (fRetriever != null) {
					nNullCount += 1;
				}
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Returns null until both the retriever and the view exist. Exceptions are printed and give
	 * null for this pass.
	 */
	private Bitmap capture() {
		Bitmap bitmap = null;
		try {
			if (fRetriever != null)  {
				if ( fVideoView != null ) {
					long nTime = (long) fVideoView.getCurrentPosition();
					// The view reports milliseconds and the retriever takes microseconds, so 2500
					// ms becomes 2,500,000.
					bitmap = getBitmapAtTime(nTime*1000);
				}
			}
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Target height keeps the aspect ratio at CUR_FRAME_WIDTH: with width 640, a 1920x1080 frame
	 * gives 640*1080/1920 = 360, and downsizeBitmap gets a pixel budget of 640*360 = 230400. A
	 * frame equal to the last one is freed and the read is repeated at the view's newer position.
	 * A null frame from the retriever returns null.
	 */
	private Bitmap getBitmapAtTime(long xTime) {
		Bitmap bm;
		Bitmap bmSmall = null;
		int     nW, nH;

		while (fRetriever != null) {
			synchronized (fRetrieverLock) {
				bm = (fRetriever != null) ? fRetriever.getFrameAtTime(xTime) : null;
			}
			if (bm == null) return null;
			nW = S_Define.CUR_FRAME_WIDTH;
			// nH starts equal to nW, so a zero-width frame still gets a square budget.
			nH = nW;
			if (bm.getWidth() > 0 ) nH = nW * bm.getHeight() / bm.getWidth();
			bmSmall = S_Define.downsizeBitmap(bm, nW * nH);
			if (bmSmall != bm) S_Define.freeBitmap(bm);
			if ( bmSmall != null) {
				if (oldbitmap == null || !S_Define.bitmapSame(oldbitmap, bmSmall)) {
					S_Define.freeBitmap(oldbitmap);
					// A mutable copy is kept because the caller recycles the returned bitmap.
					oldbitmap = bmSmall.copy(bmSmall.getConfig(), true );
					break;
				}
			}
			long currentPosition = (long) fVideoView.getCurrentPosition();
			xTime = currentPosition * 1000L;
			S_Define.freeBitmap(bmSmall);
		}
		return bmSmall;
	}

	/**
	 * Releasing under the lock lets a getFrameAtTime already in progress finish first. fStop then
	 * ends the run loop on its next check.
	 */
	private void stopCapture() {
		synchronized (fRetrieverLock) {
			if (fRetriever != null)
				try { fRetriever.release(); } catch (java.io.IOException e) { } // throws since API 29
			fRetriever = null;
		}
		fStop = true;
	}

	/**
	 * Stores the longer side as the width, so 720x1280 is saved as 1280x720.
	 */
	private void setSaveSize(int xWidth, int xHeight) {
		if (xWidth < xHeight) {
			fOrgBitmapWidth = xHeight;
			fOrgBitmapHeight = xWidth;
		} else {
			fOrgBitmapWidth = xWidth;
			fOrgBitmapHeight = xHeight;
		}
		if (OnImageSizeChanged != null)
			OnImageSizeChanged.onNotify("");
	}

	/**
	 * When the video is rotated, the stored sides come back swapped, whatever the activity's
	 * orientation.
	 */
	public Point getImageSize() {
		if (!fVideoRotated) {
			return new Point(fOrgBitmapWidth, fOrgBitmapHeight);
		} else {
			if (S_Define.isLandscape(S_Define.gTopActivity)) {
				return new Point(fOrgBitmapHeight, fOrgBitmapWidth);
			} else {
				return new Point(fOrgBitmapHeight, fOrgBitmapWidth);
			}
		}
	}

	/**
	 * Prepares a separate MediaPlayer synchronously only to learn the frame size. Its listener
	 * marks the video rotated when height exceeds width, then releases that player. On an
	 * IOException the player is released and fVideoRotated keeps its old value.
	 */
	private void checkVideoRotated() {
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(fVideoFilePath);
			mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
					if (width < height) {
						fVideoRotated = true;
					} else {
						fVideoRotated = false;
					}
					mp.release();
				}
			});
			mp.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			mp.release();
		}
	}

	/**
	 * Resets the saved position so the next file starts at 0. With 3 files and repeat on, index 2
	 * wraps to 0. With repeat off, the index becomes -1 and the first file is loaded; playVideo
	 * then resets it to 0 and leaves that file unstarted.
	 */
	public void startNextVideo() {
		S_Define.gCurrentVideoPostion = 0;
		fVideoFileIndex += 1;
		if ( fVideoFileIndex >= fSourceFileList.size() ) {
			if (!S_Define.gVideoRepeat) {
				fVideoFileIndex = -1;
				fVideoFilePath = fSourceFileList.elementAt(0);
				startVideo(fVideoView, fResolution);
				return;
			} else {
				fVideoFileIndex = 0;
			}
		}
		fVideoFilePath = fSourceFileList.elementAt(fVideoFileIndex);
		startVideo(fVideoView, fResolution);
	}

	/**
	 * The rotation check and resolution reset run even for an empty path. Completion posts
	 * WM_RESTART rather than calling startNextVideo directly, so the next file is started through
	 * msgHandler.
	 */
	public void startVideo(VideoView xVideoView, String xResolution) {
		fVideoView = xVideoView;

		checkVideoRotated();
		resetResolution(xResolution);

		if (!fVideoFilePath.isEmpty()) {
			fVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					fMP = mp;
					playVideo();
					// Starts muted; doVideoSoundChange can turn sound on later through fMP.
					mp.setVolume(0, 0);
				}
			});

			fVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					S_Define.postMessage(msgHandler, WM_RESTART, "");
				}
			});

			fVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					S_Define.showMessage(String.format(S_Define.resString(R.string.file_not_playable), what, extra));
					stopPlay();
					return true;
				}
			});

			fMediaController = new MediaController(S_Define.gTopActivity);
			fVideoView.setMediaController(fMediaController);
			fVideoView.requestFocus();
			fVideoView.setVideoPath(fVideoFilePath);
			S_Define.postMessage(S_Define.gPanelHandler, 132, S_MjUtil.extractFileName(fVideoFilePath));
		}
	}

	/**
	 * Has no effect until the first prepared callback sets fMP.
	 */
	public void doVideoSoundChange() {
		if (S_Define.gVideoSoundOn) {
			if (fMP != null)
				fMP.setVolume(1, 1);
		} else {
			if (fMP != null)
				fMP.setVolume(0, 0);
		}
	}

	/**
	 * Only a changed resolution string updates the camera utility and the frame size, both in mode
	 * 0.
	 */
	public int resetResolution(String xResolutionString) {
		if (!fResolution.equals(xResolutionString)) {
			fResolution = xResolutionString;
			S_Define.gCameraUtil.setResolution(0, xResolutionString);
			S_Define.setCameraFrameSize(0);
		}
		return 0;
	}

	/**
	 * Listeners are removed first, so stopping cannot post a restart or show another error.
	 */
	private void stopPlay() {
		if (fVideoView != null) {
			fVideoView.setOnPreparedListener(null);
			fVideoView.setOnCompletionListener(null);
			fVideoView.setOnErrorListener(null);
			fVideoView.pause();
			fVideoView.stopPlayback();
			fVideoView.clearAnimation();
		}
	}

	/**
	 * Clearing the prepared listener keeps a later prepare from calling this again. Each started
	 * file creates a new retriever task, which replaces the old retriever.
	 */
	private void playVideo() {
		fVideoView.setOnPreparedListener(null);
		fVideoView.seekTo(S_Define.gCurrentVideoPostion);
		if ( fVideoFileIndex < 0 ) {
			fVideoFileIndex = 0;
		} else {
			fVideoView.start();
			new createMMRetrieveTask().execute("");
		}
	}

	/**
	 * Reads the frame at the saved position to record the image size before streaming. setDaemon
	 * comes before start because Java rejects it on a live thread.
	 */
	public void startVideoCapture() {
		Bitmap oBitmap = getBitmapAtTime(S_Define.gCurrentVideoPostion * 1000L);
		if (oBitmap != null) {
			setSaveSize(oBitmap.getWidth(), oBitmap.getHeight());
			oBitmap.recycle();
		}

		if (!isAlive()) {
			setDaemon(true);
			start();
		}
	}

	/**
	 * Replaces any previous retriever under the lock, then sets the data source. Success sends
	 * message 131 to msgHandler; a returned FALSE makes onPostExecute show an error dialog.
	 */
	private class createMMRetrieveTask extends AsyncTask<String, Void, Object> {
		@Override
		protected Object doInBackground(String... params) {
			synchronized (fRetrieverLock) {
				if (fRetriever != null) {
					try { fRetriever.release(); } catch (java.io.IOException e) { } // throws since API 29
					fRetriever = null;
				}
				fRetriever = new MediaMetadataRetriever();
			}
			// Up to three tries with 500 ms after each IllegalArgumentException, about 1.5 s in
			// the worst case.
			for (int i = 0; i < 3; i++) {
				try {
					fRetriever.setDataSource(fVideoFilePath);
					msgHandler.sendEmptyMessage(131);
					return null;
				} catch (IllegalArgumentException e) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					continue;
				}
			}

			return Boolean.FALSE;
		}

		@Override
		protected void onPostExecute(Object result) {
			// the error dialog has to be shown on the UI thread
			if (Boolean.FALSE.equals(result)) {
				new AlertDialog.Builder(S_Define.gTopActivity)
				.setTitle(R.string.video_view_error)
				.setMessage(R.string.fail_to_video)
				.setPositiveButton(R.string.default_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						stopPlay();
					}
				}).show();
			}
		}
	}

	/**
	 * Uses the looper of the thread that constructs this object. Message 131 starts capture and
	 * WM_RESTART moves to the next file.
	 */
	private Handler msgHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 131) {
				startVideoCapture();
			} else if (msg.what == WM_RESTART) {
				startNextVideo();
			}
			return true;
		}
	});

	private void stopVideoCapture() {
		stopCapture();
		while (!fStop) {
			S_Define.gPanelHandler.sendEmptyMessage(0);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
	}

	public void assignCOMM(S_NewConnectionManager xComm) {
		fConnMan = xComm;
	}

	/**
	 * Clears the listener and the connection first so the loop stops sending, then stops playback
	 * and releases the retriever.
	 */
	public void stopThread() {
		OnImageSizeChanged = null;
		assignCOMM(null);
		stopPlay();
		stopVideoCapture();
	}

	/**
	 * Stores the position only when the source is not the camera; playVideo's seekTo resumes from
	 * it on the next start.
	 */
	public void saveCurrent() {
		if (!S_Define.gSourceIsCamera) {
			if (fVideoView != null) {
				S_Define.gCurrentVideoPostion = fVideoView.getCurrentPosition();
			}
		}
	}
}
