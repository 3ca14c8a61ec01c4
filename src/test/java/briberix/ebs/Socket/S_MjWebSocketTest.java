/*
 * Runs a live loopback round trip between S_MjWebSocketServer and S_MjWebSocketClient. Each side
 * reports through a Side that queues one event string per callback, so the test can await events
 * in order. The server's Side echoes text that does not start with a slash and answers every
 * binary frame with bytes 9, 8. The first test walks through connect, the request URI, text and
 * binary frames both ways, and a close frame, then checks that the port no longer accepts
 * connections. The second test checks that a POST gets 403 and an error callback, that a URI
 * without a port fails to connect, and that a wss URI is refused when the client is built.
 */
package briberix.ebs.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketFrame;
import org.junit.Test;

public class S_MjWebSocketTest {
    /** Records what a side gets: "T:text", "B:hex", "C" on connect, "D" on disconnect. */
    static class Side implements S_MjWebSocket_GetMessage {
        /**
         * Netty I/O threads fill this queue and the test thread drains it, so a blocking queue
         * hands each event across threads in arrival order.
         */
        final BlockingQueue<String> oEvents = new LinkedBlockingQueue<>();
        /**
         * Volatile because onConnected sets it on an I/O thread, while the test thread reads it to
         * write frames.
         */
        volatile Channel oCh;
        public void onConnected(Object o, Channel ch) { oCh = ch; oEvents.add("C"); }
        public void onShutDown(Object o) { }
        public void onDisConnected(Object o, Channel ch) { oEvents.add("D"); }
        public void onReadText(Object o, Channel ch, ChannelBuffer b) { oEvents.add("T:" + S_MjSocketUtil.channelBufferToString(ch, b)); }
        public void onReadPong(Object o, Channel ch) { oEvents.add("P"); }
        public void onReadBinnary(Object o, Channel ch, ChannelBuffer b) { oEvents.add("B:" + ChannelBuffers.hexDump(b)); }
        public void onReadUnknown(Object o, Channel ch, WebSocketFrame f) { }
        public void onError(Object o, Channel ch, String cErrMsg) { oEvents.add("E:" + cErrMsg); }
        /**
         * Waits up to five seconds for an event; a missing event becomes "timeout", so
         * assertEquals fails with a readable value instead of null.
         */
        String next() throws InterruptedException { String s = oEvents.poll(5, TimeUnit.SECONDS); return s == null ? "timeout" : s; }
    }

    @Test
    public void textAndBinaryFramesBothWaysThenCloseReachesBothSides() throws Exception {
        int nPort;
        // Binding port 0 and closing the socket at once yields a port number that was free, which
        // the server then binds.
        try (ServerSocket s = new ServerSocket(0)) { nPort = s.getLocalPort(); }
        Side oSrv = new Side() {
            @Override public void onReadText(Object o, Channel ch, ChannelBuffer b) {
                super.onReadText(o, ch, b);
                String s = b.toString(java.nio.charset.StandardCharsets.UTF_8);
                // Texts that start with '/' are not echoed, so the request URI delivered as the
                // first text gets no reply, and only "hello" brings back "echo hello".
                if (!s.startsWith("/")) ch.write(new TextWebSocketFrame("echo " + s));
            }
            @Override public void onReadBinnary(Object o, Channel ch, ChannelBuffer b) {
                super.onReadBinnary(o, ch, b);
                ch.write(new BinaryWebSocketFrame(ChannelBuffers.wrappedBuffer(new byte[]{9, 8})));
            }
        };
        Side oCli = new Side();
        S_MjWebSocketServer oServer = new S_MjWebSocketServer(oSrv);
        assertTrue(oServer.startServer(nPort));
        S_MjWebSocketClient oClient = new S_MjWebSocketClient("ws://127.0.0.1:" + nPort + "/room?id=7", oCli);
        try {
            assertTrue(oClient.startConnect());
            // On the server the connect event comes before the URI text, and both must arrive
            // before any frame is written.
            assertEquals("C", oSrv.next());
            // the first text of a connection is the request URI
            assertEquals("T:/room?id=7", oSrv.next());
            assertEquals("C", oCli.next());

            oCli.oCh.write(new TextWebSocketFrame("hello"));
            assertEquals("T:hello", oSrv.next());
            assertEquals("T:echo hello", oCli.next());
            oCli.oCh.write(new BinaryWebSocketFrame(ChannelBuffers.wrappedBuffer(new byte[]{1, 2, 3})));
            assertEquals("B:010203", oSrv.next());
            assertEquals("B:0908", oCli.next());

            // A close frame from the client ends the connection, and each side must then report
            // exactly one "D".
            oCli.oCh.write(new CloseWebSocketFrame());
            assertEquals("D", oSrv.next());
            assertEquals("D", oCli.next());
        } finally {
            // Stopping in finally releases the port and threads even when an assertion above
            // fails.
            oClient.stopClient();
            oServer.stopServer();
        }
        // Once stopServer has run, a fresh TCP connect must be refused: a successful connect
        // throws, and ConnectException is the passing outcome.
        try (java.net.Socket s = new java.net.Socket("127.0.0.1", nPort)) {
            throw new AssertionError("still listening");
        } catch (java.net.ConnectException expected) {
        }
    }

    @Test
    public void nonGetRequestGets403AndBadUrisAreRefused() throws Exception {
        int nPort;
        try (ServerSocket s = new ServerSocket(0)) { nPort = s.getLocalPort(); }
        Side oSrv = new Side();
        S_MjWebSocketServer oServer = new S_MjWebSocketServer(oSrv);
        oServer.startServer(nPort);
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + nPort + "/").openConnection();
            c.setRequestMethod("POST");
            assertEquals(403, c.getResponseCode());
            assertEquals("E:NotGetMethod", oSrv.next());
        } finally {
            oServer.stopServer();
        }
        // With no port in the URI, startConnect returns false instead of throwing.
        assertFalse("no port", new S_MjWebSocketClient("ws://127.0.0.1/x", new Side()).startConnect());
        try {
            // The wss scheme makes the constructor throw IllegalArgumentException, which is the
            // passing outcome here.
            new S_MjWebSocketClient("wss://127.0.0.1:1/", new Side());
            throw new AssertionError("wss accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
