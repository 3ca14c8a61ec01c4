package replacement;

import static replacement.ReplacementServer.W;
import static replacement.ReplacementServer.X;
import static replacement.ReplacementServer.Y;
import static replacement.ReplacementServer.join;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;
import org.jboss.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketFrame;

import briberix.ebs.Socket.S_MjTcpServer;
import briberix.ebs.Socket.S_MjTcp_GetMessage;
import briberix.ebs.Socket.S_MjThreadModel1;
import briberix.ebs.Socket.S_MjThreadModel1Mangr;
import briberix.ebs.Socket.S_MjWebSocketServer;
import briberix.ebs.Socket.S_MjWebSocket_GetMessage;
import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

/**
 * The replacement's screen channels (stand-in in stubs/): the media TCP link (length-framed
 * payloads, FORMATS §1), the SS WebSocket that relays each payload verbatim as one binary frame to
 * the other members of the room (through briberix's S_MjThreadModel1Mangr, one worker per room), and
 * the SC WebSocket (IAMOWNER/IAMCLIENT, INITSCREEN with the last full frame of a member,
 * SET_TARGET_CONTROL, CME/CKX forwarded to the controlled member, its ?ME pointer to the others,
 * EXITROOM). A room being recorded gets its payloads appended to DATA_DIR/records/<room>_<time>.rec
 * (4-byte length + payload each). With QC=1 (settings) it measures speeds and reports them on SS:
 * UPBPS, a member's upload from the time its frames take to come in on the media link; "n" before a
 * frame it relays, which the app times and answers with DNBPS, averaged into DNBPS_.
 */
class ScreenServer {
    /** One relay per JVM: its room workers never end, so every server instance shares it. */
    private static S_MjThreadModel1Mangr RELAY;
    private static final AtomicInteger INSTANCES = new AtomicInteger();
    /** SS channels whose relayed frames are timed: when the next one gets "n" (MAX_VALUE: awaiting DNBPS). */
    private static final Map<Channel, Long> TIME_NEXT = new ConcurrentHashMap<>();

    /** Writes a relayed payload to an SS member, except to the member that sent it. */
    private static final S_MjThreadModel1.INF_sendBroadCast SEND_TO_MEMBER = new S_MjThreadModel1.INF_sendBroadCast() {
        @Override
        public void OnSendToMember(Channel xDest, String xNick, byte[] aMsg) {
            String cSender = MessageServer.WHO_NICK.get(whoOf(aMsg));
            if (cSender != null && cSender.equals(xNick)) return;
            Long t = TIME_NEXT.get(xDest);
            if (t != null && System.currentTimeMillis() >= t) {
                TIME_NEXT.put(xDest, Long.MAX_VALUE);
                text(xDest, "n" + Y);
            }
            xDest.write(new BinaryWebSocketFrame(ChannelBuffers.wrappedBuffer(aMsg)));
        }

        @Override public void cancelPendingBuffer() {}
    };

    private final ReplacementServer oServer;
    private final String cPrefix = INSTANCES.incrementAndGet() + ":";
    int nScPort, nSsPort, nMediaPort;
    private S_MjWebSocketServer oSc, oSs;
    private S_MjTcpServer oMedia;

    /** An SC or SS channel bound to a room member. */
    private static class ScreenCh {
        String cRoomKey, cNick, cTarget = "";
        boolean bUriSeen;
        final ArrayDeque<Integer> aDownKbps = new ArrayDeque<>();
    }

    private final Map<Channel, ScreenCh> mSc = new HashMap<>(), mSs = new HashMap<>();
    private final Map<Channel, String[]> mMedia = new HashMap<>();
    private final Map<String, byte[]> mLastFull = new HashMap<>();
    private final Map<String, DataOutputStream> mRecords = new HashMap<>();
    /** room w01 nick → when that member's next frame is reported (UPBPS). */
    private final Map<String, Long> mUpNext = new HashMap<>();

    ScreenServer(ReplacementServer xServer) { oServer = xServer; }

    void start(int xScPort, int xSsPort, int xMediaPort) {
        synchronized (ScreenServer.class) {
            if (RELAY == null)
                RELAY = new S_MjThreadModel1Mangr(oServer.oSettings.getInt("SERVER", "RELAY_ROOMS", 16), SEND_TO_MEMBER, xRun -> false);
        }
        nScPort = xScPort;
        nSsPort = xSsPort;
        nMediaPort = xMediaPort;
        (oSc = new S_MjWebSocketServer(new Sc())).startServer(xScPort);
        (oSs = new S_MjWebSocketServer(new Ss())).startServer(xSsPort);
        (oMedia = new S_MjTcpServer(new Media())).startServer(xMediaPort);
    }

    void stop() {
        oSc.stopServer();
        oSs.stopServer();
        oMedia.allChannels.close().awaitUninterruptibly();
        oMedia.oFactory.releaseExternalResources();
        synchronized (oServer) {
            for (String c : new ArrayList<>(mRecords.keySet())) stopRecording(c);
        }
    }

    // ---------------------------------------------------------------- frames

    /** The whoId in a payload header ("*"/"@" + whoId + x01, or "?H<len>,no,whoId,…?B"); -1 when it has none. */
    static int whoOf(byte[] a) {
        String c = new String(a, 0, Math.min(a.length, 96), StandardCharsets.ISO_8859_1);
        if (c.startsWith("?H") && c.contains("?B")) {
            String[] f = c.substring(2, c.indexOf("?B")).split(",");
            return f.length > 2 ? S_MjUtil.str2intDef(f[2], -1) : -1;
        }
        int n = c.indexOf(X);
        return n > 1 && (c.charAt(0) == '*' || c.charAt(0) == '@') ? S_MjUtil.str2intDef(c.substring(1, n), -1) : -1;
    }

    private static int headerLength(byte[] a) {
        String c = new String(a, 0, Math.min(a.length, 96), StandardCharsets.ISO_8859_1);
        int n = c.startsWith("?") ? c.indexOf("?B") + 2 : c.indexOf(X) + 1;
        return n <= 1 ? a.length : n;
    }

    private String relayKey(String cRoomKey) { return (cPrefix + cRoomKey).toUpperCase(); }

    private boolean qc() { return oServer.oSettings.get("SERVER", "QC", "0").equals("1"); }

    private int qcTime() { return oServer.oSettings.getInt("SERVER", "QCTIME", 5000); }

    /** Quality level of a speed in kbps: 1 (fast) to 5, 0 without a measure. */
    private static int level(int nKbps) {
        return nKbps <= 0 ? 0 : nKbps >= 1000 ? 1 : nKbps >= 700 ? 2 : nKbps >= 400 ? 3 : nKbps >= 200 ? 4 : 5;
    }

    /** A text to the SC or SS channels of the room's members but xExcept, or only to cNick's when it is given. */
    private static void toRoom(Map<Channel, ScreenCh> xTable, String cRoomKey, Channel xExcept, String cNick, String c) {
        for (Map.Entry<Channel, ScreenCh> e : xTable.entrySet())
            if (e.getKey() != xExcept && cRoomKey.equals(e.getValue().cRoomKey) && (cNick == null || cNick.equals(e.getValue().cNick))) text(e.getKey(), c);
    }

    private void relayAdd(String cRoomKey, Channel xCh, String cNick) {
        String k = relayKey(cRoomKey);
        if (!RELAY.isExistRoom(k) && RELAY.assignEmptyThreadToRoom(xCh, cNick, "S", k, "") == null) {
            System.out.println("replacement: no free relay worker for " + cRoomKey + " (RELAY_ROOMS)");
            return;
        }
        RELAY.addMember(k, xCh, cNick);
    }

    /** Takes an SS channel out of the relay; the room's worker passes to another member or ends. */
    private void relayRemove(Channel xCh) {
        String k = RELAY.getRoomNameOfMember(xCh);
        RELAY.removeMember(xCh);
        if (!RELAY.isBossChannel(xCh)) return;
        Hashtable<Channel, String> o = RELAY.getMemberList(k);
        if (o != null && !o.isEmpty()) {
            Channel oNext = o.keys().nextElement();
            RELAY.changeBoss(k, oNext, o.get(oNext), "S");
        } else RELAY.removeRoom(xCh);
    }

    /** The room ended: its channels leave the relay, its frames and recording are dropped. */
    void closeRoom(String cRoomKey) {
        for (Map.Entry<Channel, ScreenCh> e : new ArrayList<>(mSs.entrySet()))
            if (cRoomKey.equals(e.getValue().cRoomKey)) {
                relayRemove(e.getKey());
                mSs.remove(e.getKey());
            }
        mSc.values().removeIf(o -> cRoomKey.equals(o.cRoomKey));
        mLastFull.keySet().removeIf(k -> k.startsWith(cRoomKey + W));
        mUpNext.keySet().removeIf(k -> k.startsWith(cRoomKey + W));
        stopRecording(cRoomKey);
    }

    String startRecording(String cRoomKey, String cName) {
        try {
            Path o = oServer.oDataDir.resolve("records");
            Files.createDirectories(o);
            o = o.resolve(cName + "_" + String.format("%1$tY%1$tm%1$td_%1$tH%1$tM%1$tS", System.currentTimeMillis()) + ".rec");
            mRecords.put(cRoomKey, new DataOutputStream(new BufferedOutputStream(new FileOutputStream(o.toFile()))));
            return o.getFileName().toString();
        } catch (IOException e) {
            System.out.println("replacement: recording not started: " + e);
            return "";
        }
    }

    void stopRecording(String cRoomKey) {
        DataOutputStream o = mRecords.remove(cRoomKey);
        try {
            if (o != null) o.close();
        } catch (IOException e) {
            System.out.println("replacement: recording not closed: " + e);
        }
    }

    // ---------------------------------------------------------------- media TCP link

    /** The media link's frame decoder, noting also how long each frame took to come in (from its first bytes). */
    private static class TimedDecoder extends LengthFieldBasedFrameDecoder {
        long nStart, nFrameMs;

        TimedDecoder() { super(S_Constant.TCP_FRAME_MAX, 0, 4, 0, 4); }

        @Override
        protected Object decode(ChannelHandlerContext xCtx, Channel xCh, ChannelBuffer xBuf) throws Exception {
            long t = System.currentTimeMillis();
            if (nStart == 0) nStart = t;
            Object o = super.decode(xCtx, xCh, xBuf);
            if (o != null) {
                nFrameMs = t - nStart;
                nStart = xBuf.readable() ? t : 0;
            }
            return o;
        }
    }

    /** UPBPS nick x01 hdr x01 len x01 ms to the room's SS channels, at most once a QCTIME per member. */
    private void reportUpload(String[] oBind, byte[] a, Channel xCh) {
        long t = System.currentTimeMillis();
        String k = oBind[0] + W + oBind[1];
        if (!qc() || t < mUpNext.getOrDefault(k, 0L)) return;
        mUpNext.put(k, t + qcTime());
        MessageServer.Room r = oServer.oMsg.mRooms.get(oBind[0]);
        String cNick = r == null ? oBind[1] : MessageServer.raw(r, oBind[1]);
        toRoom(mSs, oBind[0], null, null, "UPBPS" + Y + join(X, cNick, (char) a[0], a.length, xCh.getPipeline().get(TimedDecoder.class).nFrameMs));
    }

    private class Media implements S_MjTcp_GetMessage {
        @Override
        public void onClientRead(Object xOwner, Channel xCh, ChannelBuffer xBuf) {
            byte[] a = new byte[xBuf.readableBytes()];
            xBuf.getBytes(xBuf.readerIndex(), a);
            if (a.length == 0) return;
            String[] oBind;
            synchronized (oServer) {
                if (a[0] == 'X') {    // the member left: "X" + domain w01 room x01 pwd x01 nick
                    mMedia.remove(xCh);
                    return;
                }
                if (a[0] != '*' && a[0] != '@' && a[0] != '?') return;
                int nWho = whoOf(a);
                String cRoom = nWho < 0 ? null : oServer.oMsg.roomOfWho(nWho), cNick = MessageServer.WHO_NICK.get(nWho);
                if (cRoom != null && cNick != null) mMedia.put(xCh, new String[] {cRoom, cNick});
                oBind = mMedia.get(xCh);
                if (oBind == null) return;
                if (a[0] == '*' && a.length > headerLength(a)) mLastFull.put(oBind[0] + W + oBind[1], a);
                reportUpload(oBind, a, xCh);
                DataOutputStream oRec = mRecords.get(oBind[0]);
                try {
                    if (oRec != null) {
                        oRec.writeInt(a.length);
                        oRec.write(a);
                    }
                } catch (IOException e) {
                    stopRecording(oBind[0]);
                }
            }
            RELAY.sendMembers(relayKey(oBind[0]), ChannelBuffers.wrappedBuffer(a));
        }

        @Override
        public void onClientDisConnected(Object xOwner, Channel xCh) {
            synchronized (oServer) {
                mMedia.remove(xCh);
            }
        }

        @Override public void onShutDown(Object xOwner) {}
        @Override public void onClientError(Object xOwner, Channel xCh, ExceptionEvent e) { xCh.close(); }
        @Override
        public void onClientConnected(Object xOwner, Channel xCh) {    // before the link's first read
            xCh.getPipeline().replace(LengthFieldBasedFrameDecoder.class, "timed", new TimedDecoder());
        }
    }

    // ---------------------------------------------------------------- SC and SS WebSockets

    private static void text(Channel xCh, String c) {
        xCh.write(new TextWebSocketFrame(ChannelBuffers.copiedBuffer(c, StandardCharsets.UTF_8)));
    }

    /** Common part: channel table, URI skip, charset answer, binding to a room member. */
    private abstract class Screen implements S_MjWebSocket_GetMessage {
        abstract Map<Channel, ScreenCh> table();

        abstract void onText(Channel xCh, ScreenCh o, String cHdr, String cBody);

        /** "*"? DOMAIN w01 room x01 pwd x01 nick → binds the channel when nick is in that room. */
        boolean bind(ScreenCh o, String cBody) {
            String[] f = S_MjUtil.getListFromText(cBody.startsWith("*") ? cBody.substring(1) : cBody, X);
            if (f.length < 3) return false;
            MessageServer.Room r = oServer.oMsg.memberRoom(S_MjUtil.leftOf(f[0], W), S_MjUtil.rightOf(f[0], W), f[1], f[2]);
            if (r == null) return false;
            o.cRoomKey = r.key();
            o.cNick = MessageServer.origin(f[2]);
            return true;
        }

        @Override
        public void onConnected(Object xObj, Channel xCh) {
            synchronized (oServer) {
                table().put(xCh, new ScreenCh());
            }
        }

        @Override
        public void onReadText(Object xObj, Channel xCh, ChannelBuffer xBuf) {
            synchronized (oServer) {
                ScreenCh o = table().get(xCh);
                if (o == null) return;
                if (!o.bUriSeen) {
                    o.bUriSeen = true;
                    return;
                }
                String c = xBuf.toString(StandardCharsets.UTF_8);
                String cHdr = c.contains(Y) ? S_MjUtil.leftOf(c, Y) : c, cBody = S_MjUtil.rightOf(c, Y);
                if (cHdr.equals("T")) text(xCh, "T" + Y + "UTF-8");
                else onText(xCh, o, cHdr, cBody);
            }
        }

        @Override
        public void onDisConnected(Object xObj, Channel xCh) {
            synchronized (oServer) {
                if (table().remove(xCh) != null && table() == mSs) relayRemove(xCh);
                TIME_NEXT.remove(xCh);
            }
        }

        @Override public void onError(Object xObj, Channel xCh, String cErr) { xCh.close(); }
        @Override public void onShutDown(Object xObj) {}
        @Override public void onReadPong(Object xObj, Channel xCh) {}
        @Override public void onReadBinnary(Object xObj, Channel xCh, ChannelBuffer xBuf) {}
        @Override public void onReadUnknown(Object xObj, Channel xCh, WebSocketFrame xFrame) {}
    }

    /**
     * SS: "c" + DOMAIN w01 room x01 pwd x01 nick → SS_C_OK, SVR_OPTION (and STATUS BASE to the owner);
     * then binary frames. DNBPS kbps (a timed frame) → DNBPS_ average x01 level x01 forced level (none).
     */
    private class Ss extends Screen {
        @Override Map<Channel, ScreenCh> table() { return mSs; }

        @Override
        void onText(Channel xCh, ScreenCh o, String cHdr, String cBody) {
            if (cHdr.equals("DNBPS") && o.cRoomKey != null) {
                o.aDownKbps.addLast(S_MjUtil.str2intDef(cBody, 0));
                if (o.aDownKbps.size() > 6) o.aDownKbps.removeFirst();
                int nAvg = (int) o.aDownKbps.stream().mapToInt(Integer::intValue).average().orElse(0);
                text(xCh, "DNBPS_" + Y + join(X, nAvg, level(nAvg), 0));
                TIME_NEXT.put(xCh, System.currentTimeMillis() + qcTime());
            }
            if (!cHdr.startsWith("c") || o.cRoomKey != null) return;
            if (!bind(o, cHdr.substring(1))) {
                text(xCh, "SS_TCP_FAIL" + Y);
                xCh.close();
                return;
            }
            relayAdd(o.cRoomKey, xCh, o.cNick);
            text(xCh, "SS_C_OK" + Y);    // the app reads the header left of y01
            text(xCh, "SVR_OPTION" + Y + "QC=" + (qc() ? 1 : 0) + X + "QCTIME=" + qcTime());
            if (qc()) TIME_NEXT.put(xCh, 0L);
            MessageServer.Room r = oServer.oMsg.mRooms.get(o.cRoomKey);
            if (r != null && r.cOwner.equals(o.cNick)) text(xCh, "STATUS" + Y + "BASE");
        }
    }

    /** SC: IAMOWNER/IAMOWNERNEW/IAMCLIENT, INITSCREEN, SET_TARGET_CONTROL, CME, CKX, EXITROOM. */
    private class Sc extends Screen {
        @Override Map<Channel, ScreenCh> table() { return mSc; }

        @Override
        void onText(Channel xCh, ScreenCh o, String cHdr, String cBody) {
            String[] f = S_MjUtil.getListFromText(cBody, X);
            if (cHdr.startsWith("IAM")) {
                if (!bind(o, cBody)) xCh.close();
            } else if (o.cRoomKey == null) {
                return;
            } else if (cHdr.equals("INITSCREEN")) {
                String cTarget = f.length > 3 ? MessageServer.origin(f[3]) : "";
                byte[] a = mLastFull.get(o.cRoomKey + W + cTarget);
                if (cTarget.isEmpty()) {    // no target named: the owner's screen, else any member's
                    MessageServer.Room r = oServer.oMsg.mRooms.get(o.cRoomKey);
                    a = r == null ? null : mLastFull.get(o.cRoomKey + W + r.cOwner);
                    for (String k : mLastFull.keySet()) if (a == null && k.startsWith(o.cRoomKey + W)) a = mLastFull.get(k);
                }
                if (a != null) xCh.write(new BinaryWebSocketFrame(ChannelBuffers.wrappedBuffer(a)));
            } else if (cHdr.equals("SET_TARGET_CONTROL")) {    // told to the member taken (or, empty, let go)
                String cOld = o.cTarget;
                o.cTarget = f.length > 3 ? MessageServer.origin(f[3]) : "";
                if (!o.cTarget.isEmpty()) oServer.oMsg.requestControl(o.cRoomKey, o.cTarget);
                toRoom(mSc, o.cRoomKey, xCh, o.cTarget.isEmpty() ? cOld : o.cTarget, cHdr + Y + cBody);
            } else if (cHdr.equals("?ME")) {    // the controlled member's pointer
                toRoom(mSc, o.cRoomKey, xCh, null, cHdr + Y + cBody);
            } else if (cHdr.equals("CME") || cHdr.equals("CKX")) {
                String[] p = cBody.split(",");
                for (Map.Entry<Channel, ScreenCh> e : mSc.entrySet()) {
                    ScreenCh t = e.getValue();
                    if (e.getKey() == xCh || !o.cRoomKey.equals(t.cRoomKey)) continue;
                    if (t.cNick.equals(o.cTarget)) text(e.getKey(), cHdr + Y + cBody);    // to the controlled member
                    else if (cHdr.equals("CME") && p.length > 1) text(e.getKey(), "?ME" + Y + p[0] + "," + p[1]);    // pointer to the viewers
                }
            } else if (cHdr.equals("EXITROOM")) {
                o.cRoomKey = null;
                o.cTarget = "";
            }
        }
    }
}
