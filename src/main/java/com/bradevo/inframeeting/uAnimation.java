/*
 * Drives two kinds of timed animation and reports back through two OnNotifyObject callbacks.
 * startAlphaAnimation runs a reversing fade on a View and schedules an end notice on fHandler.
 * start launches a daemon AnimationThread that posts one tick message every fDuration
 * milliseconds, which fHandler turns into OnDrawingNeeded calls on its own thread, and then a
 * final message that fires OnAnimationEnd. pause and reStart gate that thread, and clear drops
 * both callbacks and all pending handler work.
 */
package com.bradevo.inframeeting;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;

public class uAnimation
{
    private AlphaAnimation mAplhaAni = null;
    private AnimationThread fAnimationThread = null;
    public OnNotifyObject OnDrawingNeeded = null;
    public OnNotifyObject OnAnimationEnd = null;
    private int fDuration = 100;
    private int fRepeatCount = 1;

    public void clear()
    {
        // Callbacks are dropped first, so nothing still queued on fHandler can notify once clear
        // has begun.
        OnDrawingNeeded = null;
        OnAnimationEnd = null;
        if (mAplhaAni != null) {
            mAplhaAni.cancel();
            mAplhaAni = null;
        }
        if (fAnimationThread != null) {
            fAnimationThread.stopThread();
            fAnimationThread = null;
        }
        // A null token removes every pending Runnable and message, including the delayed end
        // notice from startAlphaAnimation.
        fHandler.removeCallbacksAndMessages(null);
    }

    public void startAlphaAnimation(View xView, int xDur, int xCount)
    {
        // Ignored while a fade is on record; mAplhaAni is cleared only by the delayed Runnable
        // below or by clear().
        if (mAplhaAni == null) {
            fDuration = xDur;
            fRepeatCount = xCount;

            mAplhaAni = new AlphaAnimation(0.0f, 1.0f);
            mAplhaAni.setDuration(fDuration);
            mAplhaAni.setRepeatCount(xCount);
            mAplhaAni.setRepeatMode(AlphaAnimation.REVERSE);

            xView.setAnimation(mAplhaAni);
            mAplhaAni.start();

            // The end notice fires duration times count milliseconds after start, e.g. 100 ms and
            // 3 gives 300 ms; with a count of zero or less no notice is scheduled.
            if (fRepeatCount > 0) {
                fHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAplhaAni = null;
                        if (OnAnimationEnd != null)
                            OnAnimationEnd.onNotify("");
                    }
                }, mAplhaAni.getDuration() * fRepeatCount);
            }
        }
    }

    public void start(int xDur, int xCount)
    {
        if (fAnimationThread == null) {
            fDuration = xDur;
            fRepeatCount = xCount;
            fAnimationThread = new AnimationThread();
            fAnimationThread.setDaemon(true);
            fAnimationThread.start();
        }
    }

    public boolean isOnAnimation()
    {
        // A thread blocked in wait() while paused is in WAITING, so this reports false during a
        // pause.
        if (fAnimationThread != null && (fAnimationThread.getState() == Thread.State.RUNNABLE ||
                fAnimationThread.getState() == Thread.State.TIMED_WAITING))
            return true;
        else
            return false;
    }

    public void reStart()
    {
        if (fAnimationThread != null)
            fAnimationThread.restartThread();
    }

    public void pause()
    {
        if (fAnimationThread != null)
            fAnimationThread.pauseThread();
    }

    private Handler fHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            // Matching obj to the current thread keeps an end message from a thread already
            // replaced or cleared from firing the callback.
            if (msg.what == 100 && msg.obj == fAnimationThread) {
                fAnimationThread = null;
                if (OnAnimationEnd != null)
                    OnAnimationEnd.onNotify("");
            }
            if (msg.what == 110) {
                if (OnDrawingNeeded != null)
                    OnDrawingNeeded.onNotify(msg.obj);
            }
            return true;
        }
    });

    class AnimationThread extends Thread
    {
        boolean mContinue = true;
        boolean mPause = false;

        public AnimationThread()
        {
        }

        public void stopThread()
        {
            synchronized (this) { mContinue = false; notifyAll(); }
        }

        public void pauseThread()
        {
            mPause = true;
        }

        public void restartThread()
        {
            // mPause is cleared inside the lock, so the woken thread, which can only resume once
            // the lock is released, sees it false.
            synchronized (this) { notifyAll(); mPause = false; }
        }

        public void run()
        {
            mContinue = true;
            for (int i = -1; mContinue;)
            {
                i++;
                // The index starts at -1, so the first tick is 0; with fRepeatCount 3, ticks 0, 1
                // and 2 are posted and the loop ends at i = 3, while a negative count ticks until
                // stopThread.
                if (i >= fRepeatCount && fRepeatCount >= 0) mContinue = false;
                if (mContinue && !mPause) {
                    S_Define.postMessage(fHandler, 110, i);
                    try {
                        sleep(fDuration);
                    } catch (InterruptedException ignored) {
                    }
                } else
                    if (mContinue) {
                        // The increment is undone so the paused tick is retried after resume; the
                        // wait loop also exits when stopThread clears mContinue.
                        i--;
                        synchronized (this) {
                            try {
                                while (mPause && mContinue) wait();
                            } catch (InterruptedException e) {
                            }
                        }
                    } else {
                        break;
                    }
            }
            // Posted on every exit, stopped or finished, with this thread as obj for the identity
            // check in fHandler.
            S_Define.postMessage(fHandler, 100, this);
        }
    }
}
