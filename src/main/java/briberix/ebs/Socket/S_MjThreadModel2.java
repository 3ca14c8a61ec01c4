/*
 * Runs a worker loop that takes string messages from a list shared by several workers, passes each
 * one to a work callback and then to an end callback. Workers built on the same Vector instance
 * share one in-progress table, found in a static map, so the send-check and end callbacks can
 * agree on which messages may run at once. Taking a message and waiting both lock the list itself,
 * so a producer that adds under that lock and then calls notify wakes a sleeping worker.
 */
package briberix.ebs.Socket;

import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Vector;

public class S_MjThreadModel2 implements Runnable {
    private Vector<String> gMsgList = null;

    private INF_sendCheck gSendCheck = null;
    private INF_doWork gDoWork = null;
    private INF_endWork gEndWork = null;

    public interface INF_sendCheck {
        boolean isCanSend(Hashtable<String, String> doingList, String xValue);
    }

    public interface INF_doWork {
        void doWorkMsg(String xValue);
    }

    public interface INF_endWork {
        void doEndMsg(Hashtable<String, String> doingList, String xValue);
    }

    /**
     * Keyed by object identity rather than Vector.equals, so two distinct lists that happen to
     * hold equal contents never share a table.
     */
    private static final Map<Vector<String>, Hashtable<String, String>> gDoingLists = new IdentityHashMap<Vector<String>, Hashtable<String, String>>();

    private Hashtable<String, String> gDoingList = null;

    public S_MjThreadModel2(INF_sendCheck xSendCheck, INF_doWork xDoWork, INF_endWork xEndWork, Vector<String> vMsg) {
        gMsgList = vMsg;
        synchronized (gDoingLists) {
            Hashtable<String, String> doingList = gDoingLists.get(vMsg);
            if (doingList == null) {
                doingList = new Hashtable<String, String>();
                gDoingLists.put(vMsg, doingList);
            }
            gDoingList = doingList;
        }
        gSendCheck = xSendCheck;
        gDoWork = xDoWork;
        gEndWork = xEndWork;
    }

    @Override
    public void run() {
        while (true) {
            String cMessage = getMsgList();
            try {
                // The second take happens under the list lock just before waiting, so a message
                // added between the first take and wait() is not missed.
                if (cMessage.isEmpty()) {
                    synchronized (gMsgList) {
                        cMessage = getMsgList();
                        if (cMessage.isEmpty()) {
                            gMsgList.wait();
                        }
                    }
                }
                if (!cMessage.isEmpty()) {
                    try {
                        if (gDoWork != null) {
                            gDoWork.doWorkMsg(cMessage);
                        }
                    } finally {
                        if (gEndWork != null) {
                            gEndWork.doEndMsg(gDoingList, cMessage);
                        }
                    }
                }

            } catch (InterruptedException e) {
                System.out.println("(ThreadModel2.MsgThread.run())...ERROR=" + e.toString());
                e.printStackTrace();
            } catch (Exception e) {
                System.out.println("(ThreadModel2.MsgThread.run())...ERROR=" + e.toString());
            }
        }
    }

    /**
     * Removes and returns the first message, in list order, that the send check accepts, or the
     * first one at all when there is no check; an empty string means that none qualified.
     */
    private String getMsgList() {
        String cMsg = "";
        synchronized (gMsgList) {
            for (int i = 0; i < gMsgList.size(); i++) {
                if (gSendCheck == null) {
                    cMsg = gMsgList.elementAt(i);
                    gMsgList.remove(i);
                    break;
                } else {
                    if (gSendCheck.isCanSend(gDoingList, gMsgList.elementAt(i))) {
                        cMsg = gMsgList.elementAt(i);
                        gMsgList.remove(i);
                        break;
                    }
                }
            }
            return cMsg;
        }
    }
}
