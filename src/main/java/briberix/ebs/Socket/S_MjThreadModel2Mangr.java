/*
 * Starts a fixed number of workers in a pool, all sharing one message list, and feeds that list
 * through putMessage.
 */
package briberix.ebs.Socket;

import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class S_MjThreadModel2Mangr {

    static ThreadPoolExecutor gThreadPool;
    static ArrayBlockingQueue que;
    private Vector<String> gMsgList = new Vector();

    public S_MjThreadModel2Mangr(int xThreadCnt, S_MjThreadModel2.INF_sendCheck xSendCheck,
            S_MjThreadModel2.INF_doWork xDoWork,
            S_MjThreadModel2.INF_endWork xEndWork) {
        que = new ArrayBlockingQueue(xThreadCnt);
        // Core size equals the worker count, so each execute below starts its own core thread, and
        // because the workers loop forever those threads stay busy.
        gThreadPool = new ThreadPoolExecutor(xThreadCnt, Integer.MAX_VALUE, 10000, TimeUnit.MILLISECONDS, que);
        for (int i = 0; i < xThreadCnt; i++) {
            S_MjThreadModel2 oThread = new S_MjThreadModel2(xSendCheck, xDoWork, xEndWork, gMsgList);
            gThreadPool.execute(oThread);
        }
    }

    public void putMessage(String xMessage) {
        synchronized (gMsgList) {
            gMsgList.addElement(xMessage);
            // notify wakes only one waiting worker, which is enough for the one message just
            // added.
            gMsgList.notify();
        }
    }

}
