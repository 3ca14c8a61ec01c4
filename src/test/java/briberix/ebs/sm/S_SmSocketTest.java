package briberix.ebs.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import briberix.ebs.Socket.S_MjMsgServer;
import briberix.ebs.Socket.S_MjSocket_GetMessage;
import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_EbsLog;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ExceptionEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class S_SmSocketTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final BlockingQueue<String> oAtMonitor = new LinkedBlockingQueue<>();
    volatile Channel oMonitorCh;
    volatile String cServerID = "";
    S_MjMsgServer oServer;

    /** The monitor's side, played by the project's own message server: answers T with T and SETINFO with q11. */
    final S_MjSocket_GetMessage oMonitor = new S_MjSocket_GetMessage() {
        public void onClientRead(Object o, Channel ch, String xHdr, String xBody) {
            oAtMonitor.add(xHdr + "|" + xBody);
            oMonitorCh = ch;
            if (xHdr.equals("T")) oServer.oMsgHandler.sendToChannel(ch, "T", "");
            if (xHdr.equals("SETINFO")) oServer.oMsgHandler.sendToChannel(ch, "q11", "SM-7");
        }
        public void onShutDown(Object o) { }
        public void onClientError(Object o, Channel ch, ExceptionEvent e) { }
        public void onClientConnected(Object o, Channel ch) { }
        public void onClientDisConnected(Object o, Channel ch) { }
    };

    final S_SmInterface oEvents = new S_SmInterface() {
        public TSetupInfo getSetupInfo() { TSetupInfo t = new TSetupInfo(); t.mServerID = "IR"; t.mIP1 = "127.0.0.1"; return t; }
        public TTrafficInfo getTrafficInfo() { TTrafficInfo t = new TTrafficInfo(); t.mServerID = "IR"; t.mInBPS = 12; return t; }
        public void setServerID(String xID) { cServerID = xID; }
        public void onConnected(Channel xCh) { }
        public boolean onDisConnected(Channel xCh) { return true; }
        public boolean onError(Channel xCh) { return true; }
        public void onMsgOccur(String AGubun, String AMsg) { }
    };

    String next() throws InterruptedException { String s = oAtMonitor.poll(5, TimeUnit.SECONDS); return s == null ? "timeout" : s; }

    @Test
    public void handshakeThenLogLinesAndTraceOptionFromMonitor() throws Exception {
        int nPort;
        try (ServerSocket s = new ServerSocket(0)) { nPort = s.getLocalPort(); }
        oServer = new S_MjMsgServer(oMonitor);
        String cTrace = S_Constant.gcTraceOption;
        try {
            oServer.startServer(nPort);
            // before the handshake a line goes only to the log file
            S_Constant.gLogFile = tmp.getRoot() + "/sm.log";
            assertFalse(S_EbsLog.logToSMServer("IR", "", "ERROR", "1208", "join", "early"));
            assertTrue(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(S_Constant.gLogFile))).matches("[-0-9]{10} [:0-9]{8} IR:ERROR:DT_ROOM_SETINFO:join:early\r\n"));
            S_EbsLog.startSMSocket(oEvents, "IR", "127.0.0.1", String.valueOf(nPort));
            assertEquals("T|" + S_Constant.gMyCharSet, next());
            assertEquals("SETINFO|IR\u0006127.0.0.1\u0006null\u0006null\u0006null\u0006null\u0006null\u0006null\u0006null\u0006", next());
            assertEquals("TRAFFIC|IR\u000612\u00060\u00060\u00060\u00060\u00060\u0006", next());
            assertEquals("SM-7", cServerID);

            // the header goes out under its name; fields: module, level, channel, procedure, text
            assertTrue(S_EbsLog.logToSMServer("IR", "", "ERROR", "1208", "join", "room full"));
            assertEquals("DT_ROOM_SETINFO|IR\u0001ERROR\u0001\u0001join\u0001room full", next());

            // SM_SET_TRACE "0111111" turns FATAL lines off
            oServer.oMsgHandler.sendToChannel(oMonitorCh, S_Constant.SM_SET_TRACE, "0111111");
            for (int i = 0; i < 100 && !S_Constant.gcTraceOption.equals("0111111"); i++) Thread.sleep(20);
            assertFalse(S_EbsLog.logToSMServer("IR", "", "FATAL", "A", "p", "x"));
            assertTrue(S_EbsLog.logToSMServer("IR", "", "NOTE", "A", "p", "y"));
            assertEquals("zConfirmAlive|IR\u0001NOTE\u0001\u0001p\u0001y", next());
        } finally {
            S_Constant.gcTraceOption = cTrace;
            S_Constant.gLogFile = "";
            if (S_EbsLog.gSmSocket != null) S_EbsLog.gSmSocket.stop();
            S_EbsLog.gSmSocket = null;
            oServer.stopServer();
        }
    }
}
