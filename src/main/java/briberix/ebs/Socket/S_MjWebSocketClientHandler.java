/*
 * Receives everything the client pipeline decodes. The first message must be the HTTP upgrade
 * response, which completes the handshake and fires onConnected; after that, WebSocket frames are
 * sent by type to the listener callbacks. Every callback is skipped once stop has cleared the
 * listener, and the owner field is passed through as each callback's first argument. Errors are
 * reported to the listener and end with the channel being closed.
 */
package briberix.ebs.Socket;

import java.util.NoSuchElementException;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.codec.http.HttpRequestEncoder;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.WebSocket13FrameEncoder;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketFrame;

public class S_MjWebSocketClientHandler extends SimpleChannelUpstreamHandler {

    public Object AOwner = null;
    private S_MjWebSocket_GetMessage gReadClientMsg = null;
    WebSocketClientHandshaker gHandshaker;

    public S_MjWebSocketClientHandler(WebSocketClientHandshaker xHandshaker, S_MjWebSocket_GetMessage xReadClientMsg) {
        gReadClientMsg = xReadClientMsg;
        gHandshaker = xHandshaker;
    }

    public void stop() {
        gReadClientMsg = null;
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
        Channel ch = ctx.getChannel();
        if (!gHandshaker.isHandshakeComplete()) {
            // The cast assumes the message before the handshake is the HTTP response;
            // finishHandshake throws when the response is not a valid upgrade.
            gHandshaker.finishHandshake(ch, (HttpResponse) e.getMessage());
            // Netty 3 swaps in the frame encoder when the upgrade request's write is reported done, which under load may come
            // after this response; swapped here, so what onConnected sends goes out as a frame (the later swap finds it done).
            try {
                ch.getPipeline().replace(HttpRequestEncoder.class, "ws-encoder", new WebSocket13FrameEncoder(true));
            } catch (NoSuchElementException x) {
                // already swapped
            }
            if (gReadClientMsg != null) {
                gReadClientMsg.onConnected(AOwner, ch);
            }
            return;
        }
        if (e.getMessage() instanceof HttpResponse) {
            HttpResponse response = (HttpResponse) e.getMessage();
            final String cMsg = "Unexpected HttpResponse (status=" + response.getStatus() + ", content="
                    + S_MjSocketUtil.channelBufferToString(ctx.getChannel(), response.getContent()) + ")";
            if (gReadClientMsg != null) {
                gReadClientMsg.onError(AOwner, ch, cMsg);
            }
            // The thrown exception reaches exceptionCaught, so the listener hears about it a
            // second time and the channel is closed.
            throw new Exception(cMsg);
        }

        WebSocketFrame frame = (WebSocketFrame) e.getMessage();
        if (frame instanceof TextWebSocketFrame) {
            TextWebSocketFrame textFrame = (TextWebSocketFrame) frame;
            if (gReadClientMsg != null) {
                // The text frame's payload is passed on as its raw buffer, without decoding.
                gReadClientMsg.onReadText(AOwner, ch, textFrame.getBinaryData());
            }
        } else if (frame instanceof BinaryWebSocketFrame) {
            BinaryWebSocketFrame binaryFrame = (BinaryWebSocketFrame) frame;
            if (gReadClientMsg != null) {
                gReadClientMsg.onReadBinnary(AOwner, ch, binaryFrame.getBinaryData());
            }
        } else if (frame instanceof PongWebSocketFrame) {
            if (gReadClientMsg != null) {
                gReadClientMsg.onReadPong(AOwner, ch);
            }
            System.out.println("WebSocket Client received pong");
        } else if (frame instanceof CloseWebSocketFrame) {
            if (gReadClientMsg != null) {
                gReadClientMsg.onDisConnected(AOwner, ch);
            }
            // Closing also fires channelClosed, so for a close frame the listener gets
            // onDisConnected twice.
            ch.close();
        } else {
            if (gReadClientMsg != null) {
                gReadClientMsg.onReadUnknown(AOwner, ch, frame);
            }
        }
    }

    /**
     * Fires for every closed channel while a listener is set, including closes this handler starts
     * itself.
     */
    @Override
    public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        if (gReadClientMsg != null) {
            gReadClientMsg.onDisConnected(AOwner, ctx.getChannel());
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
        if (gReadClientMsg != null) {
            gReadClientMsg.onError(AOwner, ctx.getChannel(), e.toString());
        }
        // The cause is printed and the channel is closed, so any exception ends this connection.
        Throwable t = e.getCause();
        t.printStackTrace();
        e.getChannel().close();
    }
}
