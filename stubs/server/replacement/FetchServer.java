package replacement;

import static replacement.ReplacementServer.X;
import static replacement.ReplacementServer.Y;
import static replacement.ReplacementServer.join;

import java.nio.charset.Charset;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ExceptionEvent;

import briberix.ebs.Socket.S_MjTcpServer;
import briberix.ebs.Socket.S_MjTcp_GetMessage;
import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

/**
 * The replacement's TCP fetch link (stand-in in stubs/): one request per connection, a 4-byte
 * big-endian length then "HDR y01 -1 y01 DOMAIN y01 BODY"; the reply "HDR y01 G y01 DOMAIN y01 RESULT
 * y01 BODY" is written without a length and the connection closed (the app reads to the end).
 * 8001 checks ID and password against the accounts and lists the account's domains; the board
 * codes (331, 1714, 1727-1730, 1733-1738) go to the Board.
 */
class FetchServer implements S_MjTcp_GetMessage {
    private final ReplacementServer oServer;
    private S_MjTcpServer oTcp;
    int nPort;

    FetchServer(ReplacementServer xServer) { oServer = xServer; }

    void start(int xPort) {
        nPort = xPort;
        oTcp = new S_MjTcpServer(this);
        oTcp.startServer(xPort);
    }

    /** Closes the port and its connections (the briberix shutdown hook does the rest at exit). */
    void stop() {
        oTcp.allChannels.close().awaitUninterruptibly();
        oTcp.oFactory.releaseExternalResources();
    }

    @Override
    public void onClientRead(Object xOwner, Channel xCh, ChannelBuffer xBuf) {
        // The app writes the request with the platform charset and reads the reply with gMyCharSet.
        Charset oCharset = Charset.forName(S_Constant.gMyCharSet);
        String[] a = xBuf.toString(oCharset).split(Y, 4);
        String cReply;
        synchronized (oServer) {
            cReply = a.length < 4 ? join(Y, "", "G", "", "0", join(X, "fail", "bad request")) : fetch(a[0], a[2], a[3]);
        }
        xCh.write(ChannelBuffers.wrappedBuffer(cReply.getBytes(oCharset))).addListener(ChannelFutureListener.CLOSE);
    }

    private String fetch(String cHdr, String cDom, String cBody) {
        String cResult = "1", cReply;
        if (cHdr.equals("8001")) {
            String[] a = S_MjUtil.getListFromText(cBody, X);
            String cUid = S_MjUtil.getValueOfKey(a, "uid");
            Settings.Account o = oServer.oSettings.account(cUid);
            if (o == null || !oServer.oBoard.password(o).equals(S_MjUtil.getValueOfKey(a, "password"))) {
                cResult = "0";
                cReply = join(X, "fail", o == null ? "no such ID: " + cUid : "wrong password");
            } else {
                // The licence (expiry) is checked by the message server's login, which answers 5.
                oServer.oMsg.mAuthenticated.add(cUid);
                cReply = oServer.oMsg.domainRecords(oServer.oSettings, cUid);
            }
        } else {
            cReply = oServer.oBoard.onFetch(cHdr, cDom, cBody);
            if (cReply == null) {
                cResult = "0";
                cReply = join(X, "fail", "not served: " + cHdr);
            }
        }
        return join(Y, cHdr, "G", cDom, cResult, cReply);
    }

    @Override public void onShutDown(Object xOwner) {}
    @Override public void onClientError(Object xOwner, Channel xCh, ExceptionEvent e) { xCh.close(); }
    @Override public void onClientConnected(Object xOwner, Channel xCh) {}
    @Override public void onClientDisConnected(Object xOwner, Channel xCh) {}
}
