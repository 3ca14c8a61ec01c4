package com.bradevo.inframeeting;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketFrame;

import briberix.ebs.Socket.S_MjWebSocketClient;
import briberix.ebs.Socket.S_MjWebSocket_GetMessage;
import briberix.ebs.mjutil.S_Constant;

/** Another member's device on a WebSocket of the replacement server (message server: 9, 10 with the real password, then codes;
 *  screen stream: T, c, then the frames it is sent). */
class OtherDevice implements S_MjWebSocket_GetMessage {
    private final BlockingQueue<String[]> aIn = new LinkedBlockingQueue<>();
    /** The binary frames received (on the screen stream: other members' payloads). */
    final List<byte[]> aFrames = new CopyOnWriteArrayList<>();
    private final S_MjWebSocketClient oWs;
    private volatile Channel oCh;
    private String cDom = "", cWho = "-1";

    OtherDevice(int nPort) throws Exception {
        oWs = new S_MjWebSocketClient("ws://127.0.0.1:" + nPort, this);
        oWs.startConnect();
        for (int i = 0; oCh == null && i < 250; i++) Thread.sleep(20);
    }

    /** Logs cId in to cDom on the message server; bForce takes the login over from a device already logged in. Returns the 10 reply. */
    static OtherDevice login(int nPort, String cDom, String cId, String cPwd, boolean bForce) throws Exception {
        OtherDevice o = new OtherDevice(nPort);
        o.cDom = cDom;
        o.send("9", String.join(S_Constant.x01, "-1", "100", "AND", "UTF-8"));
        o.cWho = o.next("9")[1];
        o.send("10", String.join(S_Constant.x01, o.cWho, cId.toUpperCase() + "#", cPwd, bForce ? "1" : "0", "productid", "computerId"));
        return o;
    }

    /** A message-server request: HDR y01 WHOID y01 DOMAIN y01 BODY. */
    void send(String cHdr, String cBody) { text(String.join(S_Constant.y01, cHdr, cWho, cDom, cBody)); }

    void text(String c) { oCh.write(new TextWebSocketFrame(c)); }

    /** The next message with this header, split at y01 (message server: HDR, WHOID, DOMAIN, RESULT, BODY); null after 10 s. */
    String[] next(String cHdr) throws InterruptedException {
        for (String[] a; (a = aIn.poll(10, TimeUnit.SECONDS)) != null; ) if (a[0].equals(cHdr)) return a;
        return null;
    }

    void close() { oWs.stopClient(); }

    @Override public void onConnected(Object o, Channel xCh) { oCh = xCh; }
    @Override public void onReadText(Object o, Channel xCh, ChannelBuffer b) { aIn.add(b.toString(StandardCharsets.UTF_8).split(S_Constant.y01, 5)); }
    @Override public void onDisConnected(Object o, Channel xCh) {}
    @Override public void onError(Object o, Channel xCh, String c) {}
    @Override public void onShutDown(Object o) {}
    @Override public void onReadPong(Object o, Channel xCh) {}
    @Override public void onReadBinnary(Object o, Channel xCh, ChannelBuffer b) {
        byte[] a = new byte[b.readableBytes()];
        b.getBytes(b.readerIndex(), a);
        aFrames.add(a);
    }
    @Override public void onReadUnknown(Object o, Channel xCh, WebSocketFrame f) {}
}
