/*
 * Plays a list of video files with MediaPlayer onto a TextureView, grabs frames from that view and
 * streams them over a connection. startVideo builds and prepares the player; its prepared listener
 * calls playVideo, which starts playback and posts message 131 so the handler calls
 * startVideoCapture. A capture Runnable on its own thread asks the UI thread every 30 ms to copy
 * the view into a bitmap and queues it in fBuffer. This thread's run loop drains that queue every
 * 30 ms, rotates frames when needed and sends them while the connection is active. stopPlay, the
 * capture check and the buffer methods all lock the same instance monitor.
 */
package com.bradevo.inframeeting;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.widget.MediaController;

import com.bradevo.inframeeting.intf.OnNotify;

import java.io.IOException;
import java.util.Vector;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

public class S_ThreadVideoNew extends Thread {

    /**
     * Starts true so stopThread does not wait on a thread that was never started.
     * startVideoCapture clears it just before starting the thread.
     */
    public volatile boolean fStop = true;
    /**
     * Set by run() only after its loop exits, so stopThread knows sending has finished.
     */
    public volatile boolean fStopped = false;
    public volatile boolean fCaptureDo = false;

    private S_BasePanel fOwner = null;
    private TextureView fVideoView = null;
    public MediaController fMediaController = null;
    private MediaPlayer fMP = null;
    private MediaController.MediaPlayerControl fMPControl = null;
    /**
     * Called with an empty string from setSaveSize whenever the video size is recorded; stopThread
     * clears it.
     */
    public OnNotify OnImageSizeChanged = null;

    private Vector<String> fSourceFileList = null;
    private S_NewConnectionManager fConnMan = null;
    private String fVideoFilePath = "";

    /**
     * Default size reported by getImageSize until playVideo stores the prepared video's real size.
     */
    private int fOrgBitmapWidth = 800;
    private int fOrgBitmapHeight = 600;
    private Bitmap fCapturedBitmap = null;

    private String fResolution = "";
    private boolean fVideoRotated = false;

    /**
     * Queue of frames handed from the capture thread to this thread's run loop; putBuffer bounds
     * it.
     */
    private Vector<Bitmap> fBuffer = new Vector<Bitmap>();

    /**
     * Resets the global broadcast counters and FPS start time. With an empty or null list
     * fVideoFilePath stays empty, so startVideo creates no player.
     */
    public S_ThreadVideoNew(S_BasePanel owner, Vector<String> xSourceFileList) {
        fOwner = owner;
        fSourceFileList = xSourceFileList;
        S_Define.gBroadcast_CameraPreviewCount = 0;
        S_Define.gBroadcast_sendoutCount = 0;
        S_Define.gBroadcast_FPS_StartTime = System.currentTimeMillis();

        if (fSourceFileList != null) {
            if (fSourceFileList.size() > 0) {
                fVideoFileIndex = 0;
                fVideoFilePath = fSourceFileList.elementAt(fVideoFileIndex);
            }
        }
        // Kept so startVideoCapture can test whether this sending thread is already running.
        mThisThread = this;
    }

    public void assignCOMM(S_NewConnectionManager xComm) {
        fConnMan = xComm;
    }

    /**
     * The callback and connection are cleared first, so a frame still in the run loop is no longer
     * sent once stopping begins.
     */
    public void stopThread() {
        OnImageSizeChanged = null;
        assignCOMM(null);
        stopVideoCapture();
        stopPlay();
        if (!fStop) {
            fStop = true;
            // Waits until run() has left its loop and set fStopped. Only needed when the loop is
            // started, since fStop stays true until startVideoCapture clears it. The panel handler is poked on
            // each 20 ms pass.
            while (!fStopped) {
                S_Define.gPanelHandler.sendEmptyMessage(0);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Synchronized so the capture thread's check of fMP cannot interleave with release. Listeners
     * are detached first so later player callbacks do not reach this object.
     */
    private synchronized void stopPlay() {
        if (fMP != null) {
            fMP.setOnPreparedListener(null);
            fMP.setOnCompletionListener(null);
            fMP.setOnErrorListener(null);
            fMP.stop();
            fMP.release();
            fMP = null;
        }
    }

    private class CaptureClass implements Runnable {
        private volatile boolean fCaptureStop = false;
        private long nStart = 0;
        private long n1 = 0;
        private int nCount = 0;
        private Bitmap bmp;
        /**
         * Start at the configured frame size; nH is recomputed per pass to keep the video's aspect
         * ratio.
         */
        private int nW = S_Define.CUR_FRAME_WIDTH;
        private int nH = S_Define.CUR_FRAME_HEIGHT;

        public void stop() {
            fCaptureStop = true;
        }

        @Override
        @SuppressLint("NewApi")
        public void run() {
            fCaptureStop = false;
            while (!fCaptureStop) {
                // Leaves without logging a rate once the player is gone.
                if (fMP == null) {
                    return;
                }

                // nStart restarts each pass until the first frame is counted, so the rate excludes
                // time before the first frame.
                if (nCount == 0) {
                    nStart = System.currentTimeMillis();
                }
                synchronized (S_ThreadVideoNew.this) {
                if (fMP != null) {
                    if (fMP.isPlaying()) {
                        if (fMP.getVideoWidth() > 0) {
                            nW = S_Define.CUR_FRAME_WIDTH;
                            // Example: CUR_FRAME_WIDTH 640 and a 1920x1080 video give nH = 640 *
                            // 1080 / 1920 = 360.
                            nH = nW * fMP.getVideoHeight() / fMP.getVideoWidth();
                        }
                        // TextureView.getBitmap runs on the UI thread; the request is only posted
                        // here, so bmp and nCount are written later from that thread.
                        S_Define.gTopActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bmp = fVideoView.getBitmap(nW, nH);
                                if (bmp != null) {
                                    putBuffer(bmp);
                                    nCount += 1;
                                }
                            }
                        });
                    }
                }
                }

                try {
                    // The 30 ms pause caps requests at about 33 per second.
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                }
            }

            long nEnd = System.currentTimeMillis();
            // Rate is frames * 1000 / elapsed ms; 300 frames in 10000 ms logs 30.
            Log.d("VideoDecoder", "capture  : " + (nCount * 1000) / (nEnd - nStart) + " fps");
        }
    };

    private CaptureClass mCaptureClass = null;
    private Thread mCaptureThread = null;

    /**
     * Each call starts a fresh capture thread; the sending thread is started only when not alive,
     * since a Thread object can be started once. fStop is cleared before start so run() enters its
     * loop.
     */
    @SuppressLint("NewApi")
    public void startVideoCapture() {
        mCaptureClass = new CaptureClass();
        mCaptureThread = new Thread(mCaptureClass, "captureThread");
        mCaptureThread.start();
        if (!mThisThread.isAlive()) {
            fStop = false;
            mThisThread.setDaemon(true);
            mThisThread.start();
        }
    }

    /**
     * Only signals the capture loop, which ends after its current sleep. Setting mCaptureClass to
     * null lets the control's start() know capture must be restarted.
     */
    private void stopVideoCapture() {
        if (mCaptureClass != null) {
            mCaptureClass.stop();
            mCaptureClass = null;
        }
    }

    /**
     * Index of the playing file; startNextVideo sets it to -1 when the list ends without repeat.
     */
    private int fVideoFileIndex = 0;
    private int WM_RESTART = 100;

    /**
     * Position is reset so playVideo seeks the next file to its start. Example with three files at
     * index 2: the index becomes 3, which is past the end; with repeat it wraps to 0, otherwise it
     * becomes -1 and file 0 is loaded again.
     */
    public void startNextVideo() {
        S_Define.gCurrentVideoPostion = 0;
        fVideoFileIndex += 1;
        if (fVideoFileIndex >= fSourceFileList.size()) {
            if (S_Define.gVideoRepeat) {
                fVideoFileIndex = 0;
            } else {
                fVideoFileIndex = -1;
                stopVideoCapture();
                stopPlay();
                fVideoFilePath = fSourceFileList.elementAt(0);
                startVideo((S_NewSurfaceTV)fVideoView, fResolution);
                return;
            }
        }

        stopVideoCapture();
        stopPlay();

        fVideoFilePath = fSourceFileList.elementAt(fVideoFileIndex);
        startVideo((S_NewSurfaceTV )fVideoView, fResolution);
    }

    /**
     * Bound to the Looper of the thread that constructs this object; 131 comes from playVideo and
     * WM_RESTART from the completion listener.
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

    private void setSaveSize(int xWidth, int xHeight) {
        fOrgBitmapWidth = xWidth;
        fOrgBitmapHeight = xHeight;
        if (OnImageSizeChanged != null) {
            OnImageSizeChanged.onNotify("");
        }
    }

    /**
     * Returns 0 by 0 when the view is turned a quarter turn either way, otherwise the stored video
     * size.
     */
    public Point getImageSize() {
        if ((S_Define.gCurrentVideoRotate == -90) || (S_Define.gCurrentVideoRotate == -270)) {
            return new Point(0, 0);
        } else
            return new Point(fOrgBitmapWidth, fOrgBitmapHeight);
    }

    /**
     * The saved position is where playVideo seeks the next prepared player.
     */
    public void saveCurrent() {
        if (fMP != null) {
            S_Define.gCurrentVideoPostion = fMP.getCurrentPosition();
        }
    }

    public void doVideoSoundChange() {
        if (S_Define.gVideoSoundOn) {
            if (fMP != null) {
                fMP.setVolume(1.0f, 1.0f);
            }
        } else {
            if (fMP != null) {
                fMP.setVolume(0.0f, 0.0f);
            }
        }
    }

    /**
     * Only acts when the string differs from the last one, and then always on camera 0; the result
     * is always 0.
     */
    public int resetResolution(String xResolutionString) {
        if (fResolution.equals(xResolutionString) == false) {
            fResolution = xResolutionString;

            int nCamera = 0;

            S_Define.gCameraUtil.setResolution(nCamera, xResolutionString);
            S_Define.setCameraFrameSize(nCamera);
        }
        return 0;
    }

    /**
     * Adapter that lets the MediaController drive fMP; every method checks fMP for null. start()
     * restarts capture when stopVideoCapture ran, such as after completion without repeat.
     */
    private void createMPControl() {
        fMPControl = new MediaController.MediaPlayerControl() {

            @Override
            public void start() {
                if (mCaptureClass == null) {
                    startVideoCapture();
                }
                if (fMP != null) {
                    fMP.start();
                }
            }

            @Override
            public void pause() {
                if (fMP != null) {
                    fMP.pause();
                }
            }

            @Override
            public int getDuration() {
                if (fMP != null) {
                    return fMP.getDuration();
                } else {
                    return 0;
                }
            }

            @Override
            public int getCurrentPosition() {
                if (fMP != null) {
                    return fMP.getCurrentPosition();
                } else {
                    return 0;
                }
            }

            @Override
            public void seekTo(int pos) {
                if (fMP != null) {
                    fMP.seekTo(pos);
                }
            }

            @Override
            public boolean isPlaying() {
                if (fMP != null) {
                    return fMP.isPlaying();
                } else
                    return false;
            }

            @Override
            public int getBufferPercentage() {
                if (fMP != null) {
                    if (fMP.getDuration() > 0) {
                        // Reports playback progress, not buffering: 30000 ms into a 120000 ms
                        // video gives 25.
                        return (fMP.getCurrentPosition() * 100) / fMP.getDuration();
                    }
                }
                return 0;
            }

            @Override
            public boolean canPause() {
                if (fMP != null) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean canSeekBackward() {
                if (fMP != null) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean canSeekForward() {
                if (fMP != null) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public int getAudioSessionId() {
                if (fMP != null) {
                    return fMP.getAudioSessionId();
                } else
                    return 0;
            }
        };
    }

    /**
     * Builds a player for fVideoFilePath and wires its callbacks; an IOException from
     * setDataSource is only printed.
     */
    private void createMP() {
        fMP = new MediaPlayer();

        try {
            fMP.setDataSource(fVideoFilePath);

            fMP.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    doVideoSoundChange();
                    playVideo();
                }
            });

            fMP.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    // A portrait frame, narrower than tall, marks the video as rotated.
                    if (width < height) {
                        fVideoRotated = true;
                    } else
                        fVideoRotated = false;
                }
            });

            fMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // With repeat on, the restart goes through msgHandler; otherwise only capture
                    // stops and the sending loop keeps running on an empty buffer.
                    if (S_Define.gVideoRepeat) {
                        S_Define.postMessage(msgHandler, WM_RESTART, "");
                    } else
                        stopVideoCapture();
                }
            });

            fMP.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true reports the error as handled after the player is released.
                    S_Define.showMessage(String.format(S_Define.resString(R.string.file_not_playable), what, extra));
                    stopPlay();
                    return true;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from the prepared listener. The listener is removed so it cannot run this again;
     * playback seeks to the saved position, and message 131 then starts capture through the
     * handler.
     */
    private void playVideo() {
        createMPControl();

        fMediaController = new MediaController(S_Define.gTopActivity);
        fMediaController.setMediaPlayer(fMPControl);
        fMediaController.setAnchorView(fVideoView);
        fMediaController.setEnabled(true);

        setSaveSize(fMP.getVideoWidth(), fMP.getVideoHeight());

        fMP.setOnPreparedListener(null);
        fMP.seekTo(S_Define.gCurrentVideoPostion);
        fMP.start();

        msgHandler.sendEmptyMessage(131);
    }

    /**
     * Steps through 0, -90, -180, -270 and back to 0.
     */
    public void rotate() {
        S_Define.gCurrentVideoRotate = S_Define.gCurrentVideoRotate - 90;

        if (S_Define.gCurrentVideoRotate == -360) {
            S_Define.gCurrentVideoRotate = 0;
        }
        fVideoView.setRotation(S_Define.gCurrentVideoRotate);
    }

    @SuppressLint("NewApi")
    public void startVideo(S_NewSurfaceTV xVideoView, String xResolution) {
        fVideoView = xVideoView;

        fVideoView.setRotation(S_Define.gCurrentVideoRotate);

        // The player is created, given the view's texture surface and prepared synchronously; the
        // prepared listener then calls playVideo.
        if (!fVideoFilePath.isEmpty()) {
            createMP();
            resetResolution(xResolution);
            Surface s = new Surface(fVideoView.getSurfaceTexture());
            fMP.setSurface(s);
            s.release();
            fVideoView.requestFocus();
            try {
                fMP.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With more than 10 entries the oldest frame is removed and recycled before adding, so the
     * queue holds at most 11 and drops oldest frames when the sender lags.
     */
    private synchronized void putBuffer(Bitmap xBitmap) {
        if (fBuffer.size() > 10) {
            Bitmap b = fBuffer.remove(0);
            b.recycle();
        }

        fBuffer.add(xBitmap);
    }

    /**
     * Frames leave in arrival order; null when the queue is empty.
     */
    private synchronized Bitmap getBitmap() {
        Bitmap b = null;

        if (fBuffer.size() > 0) {
            b = fBuffer.remove(0);
        }
        return b;
    }

    private static final String TAG = "VideoDecoder";

    private Thread mThisThread = null;

    @Override
    @SuppressLint("NewApi")
    public void run() {
        super.run();

        long nCount = 0;
        long nStart = 0;
        long nEnd = 0;

        String cFileName = S_MjUtil.extractFileName(fVideoFilePath);

        S_Define.postMessage(S_Define.gPanelHandler, 132, cFileName);

        while (!fStop) {
            if (nCount == 0) {
                nStart = System.currentTimeMillis();
            }
            // Each dequeued frame is recycled after the send attempt, whether or not a connection
            // was active.
            fCapturedBitmap = getBitmap();

            if (fCapturedBitmap != null) {
                if (S_Define.gCurrentVideoRotate != 0) {
                    fCapturedBitmap = S_Define.rotateBitmap(fCapturedBitmap, S_Define.gCurrentVideoRotate);
                }

                // A local copy, so assignCOMM(null) from stopThread cannot null the connection
                // between the check and the send.
                S_NewConnectionManager conn = fConnMan;
                if (conn != null && conn.isTCPActive()) {
                    // The counter starts at 0, so the first frame and every 20th after it post
                    // message 315.
                    if (S_Define.gBroadcast_CameraPreviewCount % 20 == 0) {
                        S_Define.postMessage(S_Define.gPanelHandler, 315,"");
                    }

                    S_Define.gBroadcast_CameraPreviewCount++;

                    // Each frame is tagged with "*", this device's id and the S_Constant.x01
                    // separator.
                    conn.sendFrame("*" + DomainList.domainList().domainConn().mMyWhoId + S_Constant.x01, fCapturedBitmap);
                }

                fCapturedBitmap.recycle();
                fCapturedBitmap = null;

                nCount += 1;
            }

            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
            }
        }

        // Lets stopThread's wait loop return.
        fStopped = true;

        nEnd = System.currentTimeMillis();

        Log.d(TAG, "sending  : " + (nCount * 1000) / (nEnd - nStart) + " fps");
    }
}
