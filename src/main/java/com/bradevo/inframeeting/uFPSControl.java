/*
 * Limits a stream of byte-array frames to a set rate. Producers call putData, and the timer
 * started by setFPS takes frames out on a fixed period and passes them to OnDataSelected on the
 * handler's thread. Both sides lock the same object. If frames arrive faster than the timer drains
 * them, a tick sends only the newest frame and drops the rest; otherwise frames go out oldest
 * first. Nothing is sent until setFPS is called with a positive rate.
 */
package com.bradevo.inframeeting;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class uFPSControl {

    private float fMaxFps=15.0f;

    private ArrayList<byte[]> sendQueue=new ArrayList<byte[]>();

    private volatile boolean isNew=false;
    private volatile boolean isGlowing=false;
    private volatile int fSize=0;
    /**
     * Counts frames added minus frames sent. Frames that putData drops from a full queue are not
     * subtracted.
     */
    private volatile int fSizeDelta=0;
    private int fMaxQueSize=3;

    public OnNotifyObject OnDataSelected=null;


    public synchronized void putData(byte[] xData){
        isNew=true;
        // Example: two puts between ticks. The first sees 0, so it is not glowing and the count
        // becomes 1. The second sees 1, so it is glowing and the count becomes 2. The next tick
        // then sends only the second frame and resets the count to 0.
        isGlowing= fSizeDelta>0;
        fSizeDelta++;
        if(sendQueue.size()>=fMaxQueSize)
            sendQueue.remove(0);
        sendQueue.add(xData);
    }

    private Timer fSendTimer;

    public void setFPS(float xMaxFps){
        fMaxFps=xMaxFps;
        if(fSendTimer!=null) {
            fSendTimer.cancel();
            fSendTimer=null;

        }
        if(fMaxFps<=0)
            return;
        // At 15 fps the period is 67 ms, and at 30 fps it is 33 ms; the first tick runs after 1
        // ms.
        final int nDur= Math.round(1000f/fMaxFps);
        fSendTimer=new Timer();
        fSendTimer.scheduleAtFixedRate(new TimerTask() {
                                           @Override
                                           public void run() {
                                             // Runs on the Timer's own thread, so it locks the
                                             // instance to keep putData out while it reads and
                                             // empties the queue.
                                             synchronized (uFPSControl.this) {
                                               byte[] oData;
                                               if (isNew) {
                                                   if(isGlowing) {
                                                       // Input is outpacing output: send only the newest frame and drop the rest
                                                       if (sendQueue.size() > 0) {
                                                           oData = sendQueue.remove(sendQueue.size() - 1);
                                                           S_Define.postMessage(fHandler, 100, oData);
                                                           for (int i = sendQueue.size() - 1; i >= 0; i--) {
                                                               oData = sendQueue.remove(i);
                                                           }
                                                       }
                                                       sendQueue.clear();
                                                       fSizeDelta=0;
                                                   }else{
                                                       if (sendQueue.size() > 0) {
                                                           oData = sendQueue.remove(0);
                                                           fSizeDelta--;
                                                           S_Define.postMessage(fHandler, 100, oData);
                                                       }
                                                   }
                                               }else{
                                                   if (sendQueue.size() > 0) {
                                                       oData = sendQueue.remove(0);
                                                       fSizeDelta--;
                                                       S_Define.postMessage(fHandler, 100, oData);
                                                   }
                                               }
                                               isNew=false;
                                               fSize=sendQueue.size();
                                             }
                                           }
                                       }
                                       , 1
                , nDur);
    }

    /**
     * Built with no Looper argument, so messages are handled on the looper of the thread that
     * creates this object, not on the timer thread.
     */
    private Handler fHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // With no listener set, the frame is still consumed and is lost.
            if(msg.what==100 && OnDataSelected !=null)
                OnDataSelected.onNotify(msg.obj);
            return true;
        }
    });

}
