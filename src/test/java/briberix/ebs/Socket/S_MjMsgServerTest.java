/*
 * Starts an S_MjMsgServer and an S_MjMsgClient on a free local port, each with a Peer that records
 * whole messages as "hdr|body", and checks a short exchange and long, chunked bodies in both
 * directions. A second test checks that the charset stored for a channel decides how many bytes a
 * string encodes to. Callbacks arrive on Netty's threads, so the test sends only after channel()
 * has seen a connect event and reads each message through next().
 */
package briberix.ebs.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ExceptionEvent;
import org.junit.Test;

public class S_MjMsgServerTest {
    /** Queues "hdr|body" of each whole message; the server answers a "LONG" request with 5000 chars. */
    static class Peer implements S_MjSocket_GetMessage {
        final BlockingQueue<String> oMsgs = new LinkedBlockingQueue<>();
        volatile Channel oCh;
        public void onClientRead(Object o, Channel ch, String xHdr, String xBody) {
            oMsgs.add(xHdr + "|" + xBody);
            // Only the server side answers, since the client's owner is not an S_MjMsgServer; a
            // "LONG" header gets 5000 characters back so that the client also receives a chunked
            // body.
            if (o instanceof S_MjMsgServer) ((S_MjMsgServer) o).oMsgHandler.sendToChannel(ch, "RE" + xHdr, xHdr.equals("LONG") ? S_MjUtil.replicate("0123456789", 500) : "ok");
        }
        public void onShutDown(Object o) { }
        public void onClientError(Object o, Channel ch, ExceptionEvent e) { }
        public void onClientConnected(Object o, Channel ch) { oCh = ch; }
        public void onClientDisConnected(Object o, Channel ch) { }
        Channel channel() throws InterruptedException { // connected events arrive on Netty's thread
            // Polls up to 500 times at 10 ms, about 5 seconds, and returns null if no connect
            // event came.
            for (int i = 0; oCh == null && i < 500; i++) Thread.sleep(10);
            return oCh;
        }
        /**
         * Returning "timeout" instead of null makes a missing message fail as an assertEquals
         * mismatch rather than a NullPointerException.
         */
        String next() throws InterruptedException { String s = oMsgs.poll(5, TimeUnit.SECONDS); return s == null ? "timeout" : s; }
    }

    @Test
    public void shortAndChunkedLongMessagesBothWays() throws Exception {
        int nPort;
        // Binding port 0 yields a free port number; the socket is closed at once so the server can
        // bind that port.
        try (ServerSocket s = new ServerSocket(0)) { nPort = s.getLocalPort(); }
        Peer oSrv = new Peer(), oCli = new Peer();
        S_MjMsgServer oServer = new S_MjMsgServer(oSrv);
        S_MjMsgClient oClient = new S_MjMsgClient(oCli);
        try {
            assertTrue(oServer.startServer(nPort));
            assertTrue(oClient.startClient("127.0.0.1", nPort));
            oClient.oMsgHandler.sendToChannel(oCli.channel(), "HELLO", "abc");
            assertEquals("HELLO|abc", oSrv.next());
            assertEquals("REHELLO|ok", oCli.next());

            // 5000 chars go as three 2048-char chunks, each fetched with $?_Next_Rqs$
            String cLong = S_MjUtil.replicate("abcdefghij", 500);
            oClient.oMsgHandler.sendToChannel(oCli.channel(), "LONG", "MSGID=7" + S_Constant.y01 + cLong);
            // The server receives only the text after the "MSGID=7" prefix and its y01 separator,
            // reassembled from all chunks.
            assertEquals("LONG|" + cLong, oSrv.next());
            assertEquals("RELONG|" + S_MjUtil.replicate("0123456789", 500), oCli.next());

            // 2045 chars fit one chunk once the MSGID prefix is taken off
            String cOneChunk = S_MjUtil.replicate("abcde", 409);
            oClient.oMsgHandler.sendToChannel(oCli.channel(), "ONE", "MSGID=8" + S_Constant.y01 + cOneChunk);
            assertEquals("ONE|" + cOneChunk, oSrv.next());
        } finally {
            oClient.stopClient();
            oServer.stopServer();
        }
    }

    @Test
    public void charsetNamedByThePeerEncodesTheSends() {
        Channel ch = new org.jboss.netty.channel.local.DefaultLocalClientChannelFactory().newChannel(org.jboss.netty.channel.Channels.pipeline());
        S_MjSocketUtil.setChannelCharSet(ch, "UTF-8");
        // One Hangul syllable encodes to 3 bytes in UTF-8.
        assertEquals(3, S_MjSocketUtil.stringToChannelBuffer(ch, "\ud55c").readableBytes());
        // an unknown name leaves the agent charset (KSC5601, two bytes a syllable)
        assertEquals(S_Constant.gAgentCharSet, S_MjSocketUtil.setChannelCharSet(ch, "NO-SUCH-CHARSET"));
        assertEquals(2, S_MjSocketUtil.stringToChannelBuffer(ch, "\ud55c").readableBytes());
        // Removes the channel's entry from the shared static charset map so that it does not carry
        // over into other tests.
        S_Constant.gClientCharSet.remove(ch);
    }
}
