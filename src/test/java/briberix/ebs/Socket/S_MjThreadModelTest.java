package briberix.ebs.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import briberix.ebs.mjutil.S_Constant;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class S_MjThreadModelTest {
    S_MjTcpServer oServer;
    final ConcurrentHashMap<Integer, Channel> oChOfPort = new ConcurrentHashMap<>();
    final List<Socket> oSockets = new Vector<>();
    final List<S_MjThreadModel1> oAsked = new Vector<>();

    /** The send hook a relay server gives: each frame goes out length-framed on the member's channel. */
    final S_MjThreadModel1.INF_sendBroadCast oSend = new S_MjThreadModel1.INF_sendBroadCast() {
        public void OnSendToMember(Channel ch, String xWhere, byte[] xMsg) { oServer.oMsgHandler.sendToChannel(ch, ChannelBuffers.wrappedBuffer(xMsg), false); }
        public void cancelPendingBuffer() { }
    };

    @Before
    public void startServer() throws Exception {
        oServer = new S_MjTcpServer(new S_MjTcpServerTest.Peer() {
            @Override public void onClientConnected(Object o, Channel ch) { oChOfPort.put(((java.net.InetSocketAddress) ch.getRemoteAddress()).getPort(), ch); }
        });
        oServer.startServer(S_MjTcpServerTest.freePort());
    }

    @After
    public void stopServer() throws Exception {
        for (Socket s : oSockets) s.close();
        oServer.stopServer();
    }

    /** Connects one member and returns the server side channel of it. */
    Channel connect() throws Exception {
        Socket s = new Socket("127.0.0.1", ((java.net.InetSocketAddress) oServer.allChannels.iterator().next().getLocalAddress()).getPort());
        s.setSoTimeout(5000);
        oSockets.add(s);
        for (int i = 0; i < 250 && !oChOfPort.containsKey(s.getLocalPort()); i++) Thread.sleep(20);
        return oChOfPort.get(s.getLocalPort());
    }

    static String read(Socket s) throws Exception {
        DataInputStream in = new DataInputStream(s.getInputStream());
        byte[] a = new byte[in.readInt()];
        in.readFully(a);
        return new String(a, StandardCharsets.UTF_8);
    }

    @Test
    public void bossFrameReachesEveryMemberAndRoomIsListed() throws Exception {
        S_MjThreadModel1Mangr oMangr = new S_MjThreadModel1Mangr(2, oSend, null);
        Channel oBoss = connect(), oM1 = connect(), oM2 = connect();
        assertTrue(oMangr.assignEmptyThreadToRoom(oBoss, "boss", "C", "Room1", "") != null);
        assertNull("one room per boss", oMangr.assignEmptyThreadToRoom(oBoss, "boss", "C", "Room2", ""));
        assertTrue(oMangr.addMember("room1", oM1, "C"));
        assertTrue(oMangr.addMember("ROOM1", oM2, "C"));

        oMangr.sendMembers(oBoss, "SC", "frame1");
        assertEquals("SC" + S_Constant.y01 + "frame1", read(oSockets.get(1)));
        assertEquals("SC" + S_Constant.y01 + "frame1", read(oSockets.get(2)));
        oMangr.sendBoss("room1", "CME", "10,20");
        assertEquals("CME" + S_Constant.y01 + "10,20", read(oSockets.get(0)));

        // ROOMKEY, boss, 1 = no password, member count, start time
        assertTrue(oMangr.getRoomList("", "").matches("ROOM1\u0006boss\u00061\u00062\u0006\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\u0001"));
        assertEquals("", oMangr.getRoomList("", "other"));
        assertEquals(2, oMangr.getTotalMember("Room1"));
        assertEquals(2, oMangr.getMemberList("room1").size());
        assertTrue(oMangr.getRunModule("Room1") != null);
        oMangr.setRoomEndTime("Room1");
        assertEquals("an ended room is not listed", "", oMangr.getRoomList("", ""));

        // a semi-boss follows the room to its new boss
        Channel oNewBoss = connect();
        assertTrue(oMangr.addSemiBoss("room1", oM2));
        assertTrue(oMangr.changeBoss("room1", oNewBoss, "boss2", "C"));
        assertSame(oNewBoss, oMangr.getBossChannelOfSemiBoss(oM2));

        assertEquals(1, oMangr.removeMember(oM1));
        oMangr.removeRoom("room1");
        assertTrue(!oMangr.isExistRoom("ROOM1") && !oMangr.isBossChannel(oBoss));
    }

    @Test
    public void backlogOverMaxGapAsksBossForInitScreen() throws Exception {
        // the server answers the request with the boss's last full screen at once
        S_MjThreadModel1Mangr oMangr = new S_MjThreadModel1Mangr(1, oSend, xRun -> {
            oAsked.add(xRun);
            xRun.setInitScreen(ChannelBuffers.copiedBuffer("SS" + S_Constant.y01 + "INIT", StandardCharsets.UTF_8));
            return true;
        });
        Channel oBoss = connect(), oM1 = connect();
        oMangr.assignEmptyThreadToRoom(oBoss, "boss", "C", "R", "pw");
        oMangr.addMember("R", oM1, "C");
        for (int i = 0; i <= S_Constant.IMG_BUFFER_MAXGAP + 10; i++) oMangr.sendMembers(oBoss, "SS", "f" + i);

        // the backlog is dropped: after a few frames the fresh screen comes next
        int nFrames = 0;
        while (!read(oSockets.get(1)).equals("SS" + S_Constant.y01 + "INIT")) nFrames++;
        assertTrue("frames before the screen: " + nFrames, nFrames < 10);
        assertEquals(1, oAsked.size());
        assertEquals("R", oAsked.get(0).fRoomName);
    }

    @Test
    public void memberJoiningWhileAFrameGoesOutLeavesNoMemberWithoutIt() throws Exception {
        Channel[] oLate = new Channel[1];
        S_MjThreadModel1Mangr[] oMangr = new S_MjThreadModel1Mangr[1];
        // a member comes in while the first copy of the frame is being sent
        oMangr[0] = new S_MjThreadModel1Mangr(1, new S_MjThreadModel1.INF_sendBroadCast() {
            public void OnSendToMember(Channel ch, String xWhere, byte[] xMsg) {
                if (oLate[0] != null) oMangr[0].addMember("R", oLate[0], "C");
                oLate[0] = null;
                oSend.OnSendToMember(ch, xWhere, xMsg);
            }
            public void cancelPendingBuffer() { }
        }, null);
        Channel oBoss = connect(), oM1 = connect(), oM2 = connect();
        oMangr[0].assignEmptyThreadToRoom(oBoss, "boss", "C", "R", "");
        oMangr[0].addMember("R", oM1, "C");
        oMangr[0].addMember("R", oM2, "C");
        oLate[0] = connect();
        oMangr[0].sendMembers(oBoss, "SS", "f1");
        assertEquals("SS" + S_Constant.y01 + "f1", read(oSockets.get(1)));
        assertEquals("SS" + S_Constant.y01 + "f1", read(oSockets.get(2)));
    }

    @Test
    public void backlogOverMaxGapWithoutHooksKeepsOnlyTheNewestFrame() throws Exception {
        S_MjThreadModel1Mangr oMangr = new S_MjThreadModel1Mangr(1, null, null);
        oMangr.assignEmptyThreadToRoom(connect(), "boss", "C", "R", "");
        for (int i = 0; i <= S_Constant.IMG_BUFFER_MAXGAP + 10; i++) oMangr.sendMembers("R", "SS", "f" + i);
        // the frames are taken one each 20 ms: only a cleared backlog empties the ring at once
        Vector<byte[]> aRing = oMangr.getRunModule("R").fMsgList;
        for (int i = 0; i < 40 && aRing.stream().anyMatch(a -> a != null); i++) Thread.sleep(20);
        assertTrue(aRing.stream().allMatch(a -> a == null));
    }

    @Test
    public void poolWorksEachAcceptedMessageThroughItsHooks() throws Exception {
        Vector<String> oDone = new Vector<>();
        CountDownLatch oEnd = new CountDownLatch(3);
        S_MjThreadModel2Mangr oPool = new S_MjThreadModel2Mangr(2,
                (Hashtable<String, String> xDoing, String x) -> !x.startsWith("HOLD"),
                x -> oDone.add(x),
                (xDoing, x) -> { assertTrue(oDone.contains(x)); oEnd.countDown(); });
        Thread.sleep(100);  // the workers are waiting for messages
        oPool.putMessage("a");
        oPool.putMessage("HOLD b");
        oPool.putMessage("c");
        oPool.putMessage("d");
        assertTrue(oEnd.await(5, TimeUnit.SECONDS));
        Thread.sleep(100);
        assertEquals(3, oDone.size());
        assertTrue(oDone.containsAll(List.of("a", "c", "d")));
    }
}
