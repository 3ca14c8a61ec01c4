/*
 * Captures frames from a TextureView and sends them over a connection, using two threads joined by
 * a bitmap queue. A CaptureClass thread asks the UI thread every 30 ms to copy the view into a
 * scaled Bitmap and queue it. This Thread subclass takes frames oldest first, rotates them when a
 * video rotation is set, sends them while the TCP link is active and recycles them. startCapture
 * launches both threads, and stopCapture stops both and waits until the sender confirms it has
 * left its loop before emptying the queue.
 */
package com.bradevo.inframeeting;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.TextureView;

import java.util.Vector;

import briberix.ebs.mjutil.S_Constant;

public class uCaptureTextureView extends Thread
{
    private final static String TAG = "uCaptureTextureView";

    private TextureView fVideoView;
    private S_NewConnectionManager fConnMan = null;
    /**
     * Shared by the UI thread, which adds in putBuffer, and the sender, which removes in
     * getBitmap; both methods lock this object.
     */
    private Vector<Bitmap> fBuffer = new Vector<>();
    private Bitmap fCapturedBitmap = null;

    private CaptureClass mCaptureClass = null;
    private Thread mCaptureThread = null;

    private Thread mThisThread = null;

    /**
     * fStop asks the sender loop to end and fStopped confirms that it has; stopCapture waits on
     * the pair.
     */
    public volatile boolean fStop = true;
    public volatile boolean fStopped = false;

    public uCaptureTextureView(TextureView xTexttureView, S_NewConnectionManager xConnMan)
    {
        fVideoView = xTexttureView;
        fConnMan = xConnMan;

        mThisThread = this;
    }

    public void startCapture()
    {
        mCaptureClass = new CaptureClass();
        mCaptureThread = new Thread(mCaptureClass, "captureThread");
        mCaptureThread.start();

        // A Thread starts only once, so a stopped sender runs again on a new Thread.
        if (fStop) {
            if (mThisThread.getState() != Thread.State.NEW)
                mThisThread = new Thread(this, TAG);
            // fStopped is reset before fStop, so a later stopCapture waits for this run to finish.
            fStopped = false;
            fStop = false;
            mThisThread.setDaemon(true);
            mThisThread.start();
        }
    }

    public void stopCapture()
    {
        if (mCaptureClass != null) {
            mCaptureClass.stop();
            mCaptureClass = null;
        }

        if (!fStop) {
            fStop = true;
            // Polls every 20 ms, sending an empty message 0 to gPanelHandler each time, until
            // run() sets fStopped.
            while(!fStopped) {
                S_Define.gPanelHandler.sendEmptyMessage(0);
                try { sleep(20); } catch (InterruptedException ignored) {}
            };
        }

        // Frames still queued are recycled and dropped.
        clearBuffer();
    }

    private void clearBuffer()
    {
        for (Bitmap xBitmap:fBuffer) {
            xBitmap.recycle();
        }
        fBuffer.clear();
    }

    private synchronized void putBuffer(Bitmap xBitmap)
    {
        // With more than ten queued, the oldest is recycled first, so the queue holds at most
        // eleven frames.
        if (fBuffer.size() > 10) {
            fBuffer.remove(0).recycle();
        }
        fBuffer.add(xBitmap);
    }

    private synchronized Bitmap getBitmap()
    {
        if (fBuffer.size() > 0)
            return fBuffer.remove(0);
        else
            return null;
    }

    private class CaptureClass implements Runnable
    {
        private final static String TAG = "uCaptureClass";

        private volatile boolean fCaptureStop = false;
        private long nStart = 0;
        private long n1 = 0;
        private int nCount = 0;

        private Bitmap bmp;

        private int nW = S_Define.CUR_FRAME_WIDTH;
        private int nH = S_Define.CUR_FRAME_HEIGHT;

        public CaptureClass()
        {
        }

        public void stop()
        {
            fCaptureStop = true;
        }

        @Override
        @SuppressLint("NewApi")
        public void run()
        {
            fCaptureStop = false;
            while (!fCaptureStop) {
                if (fVideoView == null) return;

                if (nCount == 0) nStart = System.currentTimeMillis();

                if (fVideoView != null) {
                    if (fVideoView.getWidth() > 0) {
                        nW = S_Define.CUR_FRAME_WIDTH;
                        // Height keeps the view's aspect ratio in integer math, e.g. a width of
                        // 320 on a 1080 x 1920 view gives 568; a view with zero width keeps the
                        // previous size.
                        nH = nW*fVideoView.getHeight()/fVideoView.getWidth();
                    }
                    // The copy runs later on the UI thread, so this loop does not wait for it, and
                    // nCount counts only frames actually queued.
                    S_Define.gTopActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bmp = fVideoView.getBitmap(nW, nH);
                            if (bmp != null) {
                                putBuffer(bmp);
                                nCount ++;
                            }
                        }
                    });

                }

                try {
                    sleep(30);
                } catch (InterruptedException ignored) {
                }
            }

            long nEnd = System.currentTimeMillis();
            // Frames per second are count times 1000 over elapsed milliseconds, e.g. 60 frames in
            // 3000 ms logs 20.
            Log.d(TAG, "capture  : " + nCount * 1000 / (nEnd - nStart) + " fps");
        }
    }

    @SuppressLint("NewApi")
    public void run()
    {
        super.run();
        long nStart = 0;
        long nCount = 0;

        while (!fStop) {
            if (nCount == 0) nStart = System.currentTimeMillis();

            fCapturedBitmap = getBitmap();

            if (fCapturedBitmap != null) {
                if (S_Define.gCurrentVideoRotate != 0)
                    fCapturedBitmap = S_Define.rotateBitmap(fCapturedBitmap, S_Define.gCurrentVideoRotate);

                if (fConnMan != null && fConnMan.isTCPActive()) {
                    // Whenever the shared counter is a multiple of 20, message 315 is posted to
                    // the panel handler before the frame is sent.
                    if (S_Define.gBroadcast_CameraPreviewCount%20 == 0)
                        S_Define.postMessage(S_Define.gPanelHandler, 315, "");

                    S_Define.gBroadcast_CameraPreviewCount++;
                    fConnMan.sendFrame("*" + DomainList.domainList().domainConn().mMyWhoId + S_Constant.x01, fCapturedBitmap);
                }

                // Recycled once sendFrame returns, whether or not the frame was sent.
                fCapturedBitmap.recycle();
                fCapturedBitmap = null;

                nCount ++;
            }

            try {
                sleep(30);
            } catch (InterruptedException ignored) {
            }
        }

        // Set after the loop, so stopCapture's wait ends only once no frame is being sent.
        fStopped = true;

        long nEnd = System.currentTimeMillis();
        Log.d(TAG, "sending  : " + (nCount * 1000) / (nEnd - nStart) + " fps");
    }
}
