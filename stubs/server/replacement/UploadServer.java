package replacement;

import static replacement.ReplacementServer.X;
import static replacement.ReplacementServer.Y;
import static replacement.ReplacementServer.join;
import static replacement.ReplacementServer.safe;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketFrame;

import briberix.ebs.Socket.S_MjWebSocketServer;
import briberix.ebs.Socket.S_MjWebSocket_GetMessage;
import briberix.ebs.mjutil.S_MjUtil;

/**
 * The replacement's upload WebSocket (stand-in in stubs/), at the URL the 1700 reply gives. Text
 * "T y01 charset", then "Zz0X1 y01 DOMAIN y01 UID y01 KEY y01 UPFILEKEY y01 ext y01 …" (start: the
 * reply carries the bytes already held, so an upload resumes), binary chunks "TAG x01 KEY x01
 * UPFILEKEY x01 offset x01 length y01" + bytes (MOV/IMG/FIL/AUD at the offset, HDR at 0, THM the
 * thumbnail), Zz0X3 complete (file URL, size, thumbnail URL, size), Zz0X5 stop, Zz0X4 delete. Errors:
 * "cmd y01 0 y01 DOMAIN y01 KEY y01 UPFILEKEY y01 code" with the app's codes 1-10. Files are kept in
 * DATA_DIR/uploads/<domain>/<key>/ and served by the HTTP part.
 */
class UploadServer implements S_MjWebSocket_GetMessage {
    static final String START = "Zz0X1", CHUNK = "Zz0X2", COMPLETE = "Zz0X3", DELETE = "Zz0X4", STOP = "Zz0X5";
    static final String ERR_SESSION = "1", ERR_FILE_OPEN = "2", ERR_FILE_NOT_FOUND = "3", ERR_HEADER_FORMAT = "4",
        ERR_HEADER_SIZE = "5", ERR_PACKET_SIZE = "6", ERR_RECV_NOT_FOUND = "7", ERR_FILE_WRITE = "8", ERR_OVER_DISK = "10";

    /** The upload a channel has started. */
    private static class Session {
        boolean bUriSeen;
        String cDom = "";
        Board.Upload oUpload;
    }

    private final ReplacementServer oServer;
    private S_MjWebSocketServer oWs;
    int nPort;
    private final Map<Channel, Session> mSessions = new HashMap<>();

    UploadServer(ReplacementServer xServer) { oServer = xServer; }

    void start(int xPort) {
        nPort = xPort;
        oWs = new S_MjWebSocketServer(this);
        oWs.startServer(xPort);
    }

    void stop() { oWs.stopServer(); }

    private static void send(Channel xCh, String c) {
        xCh.write(new TextWebSocketFrame(ChannelBuffers.copiedBuffer(c, StandardCharsets.UTF_8)));
    }

    private static void reply(Channel xCh, String cCmd, String cDom, String cKey, String cUpKey, String cResult, String cValue) {
        send(xCh, join(Y, cCmd, cResult, cDom, cKey, cUpKey, cValue));
    }

    @Override
    public void onConnected(Object xObj, Channel xCh) {
        synchronized (oServer) {
            mSessions.put(xCh, new Session());
        }
    }

    @Override
    public void onDisConnected(Object xObj, Channel xCh) {
        synchronized (oServer) {
            mSessions.remove(xCh);
        }
    }

    @Override
    public void onReadText(Object xObj, Channel xCh, ChannelBuffer xBuf) {
        synchronized (oServer) {
            Session s = mSessions.get(xCh);
            if (s == null) return;
            if (!s.bUriSeen) {
                s.bUriSeen = true;
                return;
            }
            String[] a = S_MjUtil.getListFromText(xBuf.toString(StandardCharsets.UTF_8), Y);
            if (a[0].equals("T")) send(xCh, "T" + Y + "UTF-8");
            else if (a.length < 6) reply(xCh, a[0], "", "", "", "0", ERR_HEADER_FORMAT);
            else command(xCh, s, a[0], a[1], a[2], a[3], a[4], a[5], a.length > 6 ? a[6] : "");
        }
    }

    private void command(Channel xCh, Session s, String cCmd, String cDom, String cUid, String cKey, String cUpKey, String cExt, String cBody) {
        Board.Upload u = oServer.oBoard.findUpload(cDom, cKey, cUpKey);
        Settings.Account o = oServer.oSettings.account(cUid);
        if (o == null || !oServer.oMsg.inDomain(o, cDom) || (u != null && !u.cUid.equals(cUid))) {
            reply(xCh, cCmd, cDom, cKey, cUpKey, "0", ERR_SESSION);
            return;
        }
        if (cCmd.equals(START)) {
            Path oDir = oServer.oDataDir.resolve("uploads").resolve(safe(cDom.toUpperCase())).resolve(safe(cKey));
            try {
                Files.createDirectories(oDir);
            } catch (IOException e) {
                reply(xCh, cCmd, cDom, cKey, cUpKey, "0", ERR_FILE_OPEN);
                return;
            }
            if (u == null) {
                u = new Board.Upload();
                u.cDom = cDom.toUpperCase();
                u.cKey = cKey;
                u.cUpKey = cUpKey;
                u.cUid = cUid;
                u.cExt = cExt;
                u.cInfo = cBody;
                u.cPath = oServer.oDataDir.relativize(oDir.resolve(safe(cUpKey) + (cExt.isEmpty() ? "" : "." + safe(cExt)))).toString();
                oServer.oBoard.putUpload(u);
            }
            s.cDom = cDom;
            s.oUpload = u;
            reply(xCh, cCmd, cDom, cKey, cUpKey, "1", Long.toString(file(u.cPath).toFile().length()));
        } else if (u == null) {
            reply(xCh, cCmd, cDom, cKey, cUpKey, "0", cCmd.equals(STOP) ? ERR_RECV_NOT_FOUND : ERR_FILE_NOT_FOUND);
        } else if (cCmd.equals(COMPLETE)) {
            long nSize = file(u.cPath).toFile().length();
            if (nSize == 0) {
                reply(xCh, cCmd, cDom, cKey, cUpKey, "0", ERR_FILE_NOT_FOUND);
                return;
            }
            String[] a = S_MjUtil.getListFromText(cBody, X);
            u.nDuration = a.length > 3 ? S_MjUtil.str2longDef(a[3], 0) : 0;
            u.bComplete = true;
            oServer.oBoard.putUpload(u);
            long nThumb = u.cThumbPath.isEmpty() ? 0 : file(u.cThumbPath).toFile().length();
            reply(xCh, cCmd, cDom, cKey, cUpKey, "1", join(X, oServer.oBoard.url(u.cPath), nSize, oServer.oBoard.url(u.cThumbPath), nThumb));
        } else if (cCmd.equals(DELETE)) {
            try {
                Files.deleteIfExists(file(u.cPath));
                if (!u.cThumbPath.isEmpty()) Files.deleteIfExists(file(u.cThumbPath));
            } catch (IOException e) {
                reply(xCh, cCmd, cDom, cKey, cUpKey, "0", ERR_FILE_WRITE);
                return;
            }
            oServer.oBoard.removeUpload(u);
            if (s.oUpload == u) s.oUpload = null;
            reply(xCh, cCmd, cDom, cKey, cUpKey, "1", "");
        } else if (cCmd.equals(STOP)) {
            if (s.oUpload == u) s.oUpload = null;    // the bytes stay, so a later start resumes
            reply(xCh, cCmd, cDom, cKey, cUpKey, "1", "");
        } else reply(xCh, cCmd, cDom, cKey, cUpKey, "0", ERR_HEADER_FORMAT);
    }

    private Path file(String cRelative) { return oServer.oDataDir.resolve(cRelative); }

    /** A chunk: "TAG x01 KEY x01 UPFILEKEY x01 offset x01 length y01" + bytes of the started upload. */
    @Override
    public void onReadBinnary(Object xObj, Channel xCh, ChannelBuffer xBuf) {
        synchronized (oServer) {
            Session s = mSessions.get(xCh);
            int nStart = xBuf.readerIndex(), nEnd = xBuf.indexOf(nStart, Math.min(xBuf.writerIndex(), nStart + 512), (byte) 2);
            String[] h = nEnd < 0 ? new String[0] : S_MjUtil.getListFromText(xBuf.toString(nStart, nEnd - nStart, StandardCharsets.UTF_8), X);
            String cDom = s == null ? "" : s.cDom, cKey = h.length > 1 ? h[1] : "", cUpKey = h.length > 2 ? h[2] : "";
            Board.Upload u = s == null ? null : s.oUpload;
            String cErr = null;
            long nOffset = -1, nLength = -1;
            if (h.length < 5) cErr = ERR_HEADER_FORMAT;
            else if (u == null || !u.cKey.equals(cKey) || !u.cUpKey.equals(cUpKey)) cErr = ERR_RECV_NOT_FOUND;
            else if ((nOffset = S_MjUtil.str2longDef(h[3], -1)) < 0 || (nLength = S_MjUtil.str2longDef(h[4], -1)) < 0) cErr = ERR_HEADER_SIZE;
            else if (xBuf.writerIndex() - nEnd - 1 != nLength) cErr = ERR_PACKET_SIZE;
            else if (oServer.oDataDir.toFile().getUsableSpace() < nLength) cErr = ERR_OVER_DISK;
            if (cErr == null) {
                byte[] a = new byte[(int) nLength];
                xBuf.getBytes(nEnd + 1, a);
                try {
                    if (h[0].equals("THM")) {
                        u.cThumbPath = u.cPath + "_thumb.jpg";
                        Files.write(file(u.cThumbPath), a);
                        oServer.oBoard.putUpload(u);
                    } else {
                        try (RandomAccessFile f = new RandomAccessFile(file(u.cPath).toFile(), "rw")) {
                            f.seek(h[0].equals("HDR") ? 0 : nOffset);
                            f.write(a);
                        }
                    }
                } catch (IOException e) {
                    cErr = ERR_FILE_WRITE;
                }
            }
            if (cErr != null) reply(xCh, CHUNK, cDom, cKey, cUpKey, "0", cErr);
        }
    }

    @Override public void onError(Object xObj, Channel xCh, String cErr) { xCh.close(); }
    @Override public void onShutDown(Object xObj) {}
    @Override public void onReadPong(Object xObj, Channel xCh) {}
    @Override public void onReadUnknown(Object xObj, Channel xCh, WebSocketFrame xFrame) {}
}
