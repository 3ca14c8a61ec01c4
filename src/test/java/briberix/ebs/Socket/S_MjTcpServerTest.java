/*
 * Runs S_MjTcpServer, S_MjTcpClient and S_MjHttpServer on free local ports with Peers that queue
 * "C" on connect, "D" on disconnect and each frame as UTF-8 text, and let a subclass answer
 * through reply(). The first test sends length-framed requests and checks each reply kind: an
 * echoed string, a raw buffer, a file that is deleted after sending, and raw HTTP bytes. The
 * second test checks that the HTTP server hands the peer the raw request text and can stream a
 * file after a header. Events arrive on Netty's threads, so every check reads through next() with
 * a 5-second timeout.
 */
package briberix.ebs.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ExceptionEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class S_MjTcpServerTest {
    /**
     * Gives each test a fresh directory for the files the server sends, removed after the test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Queues "C", "D" and each frame read as text; the server side answers through reply(). */
    static class Peer implements S_MjTcp_GetMessage {
        final BlockingQueue<String> oEvents = new LinkedBlockingQueue<>();
        volatile Channel oCh;
        /**
         * The frame is decoded and passed to reply() on the same callback thread; the base reply
         * does nothing, so a plain Peer never answers.
         */
        public void onClientRead(Object o, Channel ch, ChannelBuffer b) { String s = b.toString(StandardCharsets.UTF_8); oEvents.add(s); reply(handler(o), ch, s); }
        public void onShutDown(Object o) { }
        public void onClientError(Object o, Channel ch, ExceptionEvent e) { }
        /**
         * oCh is volatile because it is set on a Netty thread and read by the test thread.
         */
        public void onClientConnected(Object o, Channel ch) { oCh = ch; oEvents.add("C"); }
        public void onClientDisConnected(Object o, Channel ch) { oEvents.add("D"); }
        void reply(S_MjTcpMessageHandler h, Channel ch, String s) { }
        String next() throws InterruptedException { String s = oEvents.poll(5, TimeUnit.SECONDS); return s == null ? "timeout" : s; }
        /** The owner handed to each callback: a server, client or HTTP server. */
        static S_MjTcpMessageHandler handler(Object o) {
            // Picks the oMsgHandler of whichever owner made the callback; any other owner type
            // fails with a ClassCastException.
            return o instanceof S_MjTcpServer ? ((S_MjTcpServer) o).oMsgHandler
                    : o instanceof S_MjTcpClient ? ((S_MjTcpClient) o).oMsgHandler : ((S_MjHttpServer) o).oMsgHandler;
        }
    }

    static int freePort() throws Exception {
        // Binds port 0 to learn a free port, then closes the socket so that the server can take
        // it.
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    @Test
    public void lengthFramedRequestsGetChannelHttpAndFileReplies() throws Exception {
        File oFile = tmp.newFile("reply.bin");
        Files.write(oFile.toPath(), "file body".getBytes(StandardCharsets.UTF_8));
        Peer oSrv = new Peer() {
            @Override void reply(S_MjTcpMessageHandler h, Channel ch, String s) {
                if (s.equals("FILE")) h.sendFile(ch, oFile.getPath());
                else if (s.equals("RAW")) h.sendToHttp(ch, "HTTP/1.0 200 OK\r\n\r\n");
                else if (s.equals("BUF")) h.sendToChannel(ch, ChannelBuffers.wrappedBuffer(new byte[]{'x', 'y'}), true);
                else h.sendToChannel(ch, "echo " + s, true);
            }
        };
        int nPort = freePort();
        S_MjTcpServer oServer = new S_MjTcpServer(oSrv);
        Peer oCli = new Peer();
        S_MjTcpClient oClient = new S_MjTcpClient(oCli);
        // With nothing listening, startClient returns false instead of throwing, so the same
        // client object can connect later.
        assertFalse("nothing listens yet", oClient.startClient("127.0.0.1", nPort));
        try {
            assertTrue(oServer.startServer(nPort));
            assertTrue(oClient.startClient("127.0.0.1", nPort));
            // Both sides must report the connection before anything is sent, otherwise oCh may
            // still be null.
            assertEquals("C", oCli.next());
            assertEquals("C", oSrv.next());

            // The client sends with false and the server reads plain "ping", while the server's
            // replies pass true and carry the length digits as well.
            oClient.oMsgHandler.sendToChannel(oCli.oCh, "ping", false);
            assertEquals("ping", oSrv.next());
            // the reply carries its 10-digit length inside the frame
            assertEquals("0000000009echo ping", oCli.next());
            oClient.oMsgHandler.sendToChannel(oCli.oCh, "BUF", false);
            assertEquals("BUF", oSrv.next());
            // "xy" is 2 bytes, so the prefix reads 0000000002.
            assertEquals("0000000002xy", oCli.next());
            oClient.oMsgHandler.sendToChannel(oCli.oCh, "FILE", false);
            assertEquals("FILE", oSrv.next());
            // A file reply arrives as its bare contents, with no length digits.
            assertEquals("file body", oCli.next());
            // The file is deleted only after the asynchronous send, so this waits up to 50 times
            // 20 ms.
            for (int i = 0; i < 50 && oFile.exists(); i++) Thread.sleep(20);
            assertFalse("sendFile removes the file once sent", oFile.exists());

            // sendToHttp writes raw bytes, without the length prefix
            try (Socket s = new Socket("127.0.0.1", nPort)) {
                // A plain socket sends the 4-byte big-endian length 3 followed by "RAW", which is
                // the framing the server expects.
                new DataOutputStream(s.getOutputStream()).writeInt(3);
                s.getOutputStream().write("RAW".getBytes(StandardCharsets.UTF_8));
                // 19 is the exact byte count of the status line plus the blank line, 15 + 2 + 2.
                byte[] a = new byte[19];
                new DataInputStream(s.getInputStream()).readFully(a);
                assertEquals("HTTP/1.0 200 OK\r\n\r\n", new String(a, StandardCharsets.UTF_8));
            }
        } finally {
            oClient.stopClient();
            oServer.stopServer();
        }
    }

    @Test
    public void httpServerHandsOverRawRequestAndSendsFileToHttp() throws Exception {
        File oFile = tmp.newFile("page.html");
        Files.write(oFile.toPath(), "<p>hi</p>".getBytes(StandardCharsets.UTF_8));
        Peer oSrv = new Peer() {
            @Override void reply(S_MjTcpMessageHandler h, Channel ch, String s) {
                // Content-Length is the file's 9 bytes, so the client knows where the body ends;
                // the header has to go out before the file.
                h.sendToHttp(ch, "HTTP/1.0 200 OK\r\nContent-Length: " + oFile.length() + "\r\n\r\n");
                h.sendFileToHttp(ch, oFile.getPath());
            }
        };
        int nPort = freePort();
        // The HTTP server takes a handler that wraps the Peer rather than the Peer itself.
        S_MjHttpServer oServer = new S_MjHttpServer(new S_MjTcpMessageHandler(oSrv));
        try {
            assertTrue(oServer.startServer(nPort));
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + nPort + "/page.html").openConnection();
            assertEquals(200, c.getResponseCode());
            assertEquals("<p>hi</p>", new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            assertEquals("C", oSrv.next());
            // The whole request arrives as one text event, starting with the HTTP/1.1 request line
            // that HttpURLConnection wrote.
            assertTrue(oSrv.next().startsWith("GET /page.html HTTP/1.1\r\n"));
            // Unlike sendFile in the first test, sendFileToHttp leaves the file in place.
            assertTrue("sendFileToHttp keeps the file", oFile.exists());
        } finally {
            oServer.stopServer();
        }
    }
}
