/*
 * Handles every server connection: plain HTTP requests are checked and upgraded to WebSocket, then
 * incoming frames are answered or passed to the listener by type. The handshaker made for each
 * request is stored as that channel's context attachment and used again to answer a close frame. A
 * non-GET request gets a 403 and the connection is closed; a GET with no supported WebSocket
 * version gets Netty's unsupported-version reply. stop clears the listener, after which every
 * callback is skipped.
 */
package briberix.ebs.Socket;

import briberix.ebs.mjutil.S_Constant;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;
import org.jboss.netty.logging.InternalLogger;
import org.jboss.netty.logging.InternalLoggerFactory;

public class S_MjWebSocketServerHandler extends SimpleChannelUpstreamHandler {

    /**
     * Used only to build the advertised location; the request path is not checked against it.
     */
    private static final String WEBSOCKET_PATH = "/websocket";
    private static final InternalLogger logger = InternalLoggerFactory.getInstance(S_MjWebSocketServerHandler.class);
    public Object AOwner = null;

    private S_MjWebSocket_GetMessage oGetMessage = null;

    public S_MjWebSocketServerHandler(S_MjWebSocket_GetMessage xReadClientMsg) {
        oGetMessage = xReadClientMsg;
    }

    public void stop() {
        oGetMessage = null;
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
        Object msg = e.getMessage();
        if (msg instanceof HttpRequest) {
            handleHttpRequest(ctx, (HttpRequest) msg);
        } else if (msg instanceof WebSocketFrame) {
            handleWebSocketFrame(ctx, (WebSocketFrame) msg);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
        if (oGetMessage != null) {
            oGetMessage.onError(AOwner, ctx.getChannel(), e.toString());
        }
    }

    private void handleHttpRequest(ChannelHandlerContext ctx, HttpRequest req) throws Exception {
        Channel xCh = ctx.getChannel();
        if (req.getMethod() != HttpMethod.GET) {
            if (oGetMessage != null) {
                oGetMessage.onError(AOwner, xCh, "NotGetMethod");
            }
            sendHttpResponse(ctx, req, new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.FORBIDDEN));
            return;
        }
        WebSocketServerHandshakerFactory wsFactory = new WebSocketServerHandshakerFactory(getWebSocketLocation(req), null, false);
        WebSocketServerHandshaker handshaker = wsFactory.newHandshaker(req);
        // Stored before the null check, so an unsupported version leaves null here;
        // handleWebSocketFrame reads this attachment to answer a close frame.
        ctx.setAttachment(handshaker);
        if (handshaker == null) {
            if (oGetMessage != null) {
                oGetMessage.onError(AOwner, xCh, "UnsupportedWebSocketVersion");
            }
            wsFactory.sendUnsupportedWebSocketVersionResponse(xCh);
        } else {
            if (oGetMessage != null) {
                oGetMessage.onConnected(AOwner, xCh);
            }
            // The request URI, for example /websocket?room=1, reaches the listener as the first
            // text message, after onConnected and before the handshake reply is written.
            ChannelBuffer oChannelBuf = S_MjSocketUtil.stringToChannelBuffer(xCh, req.getUri());
            if (oGetMessage != null) {
                oGetMessage.onReadText(AOwner, xCh, oChannelBuf);
            }
            // The handshake replaces the HTTP codecs with WebSocket frame codecs, so later
            // messages arrive as frames.
            handshaker.handshake(xCh, req).addListener(WebSocketServerHandshaker.HANDSHAKE_LISTENER);
        }
    }

    private void handleWebSocketFrame(ChannelHandlerContext ctx, WebSocketFrame frame) {
        Channel xCh = ctx.getChannel();

        // Check for closing frame
        if (frame instanceof CloseWebSocketFrame) {
            if (oGetMessage != null) {
                // The listener hears about the close first; channelDisconnected reports it again
                // when the channel goes down.
                oGetMessage.onDisConnected(AOwner, xCh);
            }
            ((WebSocketServerHandshaker) ctx.getAttachment()).close(xCh, (CloseWebSocketFrame) frame);
            return;
        } else if (frame instanceof PingWebSocketFrame) {
            // Pings are answered with a pong that carries the same payload and never reach the
            // listener.
            xCh.write(new PongWebSocketFrame(frame.getBinaryData()));
            return;
        } else if (frame instanceof TextWebSocketFrame) {
            if (oGetMessage != null) {
                // Text payloads arrive as raw bytes, through the same callback that carried the
                // request URI.
                oGetMessage.onReadText(AOwner, xCh, frame.getBinaryData());
            }
            return;
        } else if (frame instanceof BinaryWebSocketFrame) {
            if (oGetMessage != null) {
                oGetMessage.onReadBinnary(AOwner, xCh, ((BinaryWebSocketFrame) frame).getBinaryData());
            }
            return;
        } else {
            if (oGetMessage != null) {
                oGetMessage.onReadUnknown(AOwner, xCh, frame);
            }
            return;
        }
    }

    private static void sendHttpResponse(ChannelHandlerContext ctx, HttpRequest req, HttpResponse res) {
        // The status text, for example 403 Forbidden, becomes the body; in an ASCII-compatible
        // charset that is 13 bytes, so Content-Length is 13.
        ChannelBuffer oChannelBuf = ChannelBuffers.copiedBuffer(res.getStatus().toString(), S_Constant.gAgentCharSet);
        // Non-OK responses carry their status text as the body
        if (res.getStatus().getCode() != 200) {
            res.setContent(oChannelBuf);
            HttpHeaders.setContentLength(res, res.getContent().readableBytes());
        }
        ChannelFuture f = ctx.getChannel().write(res);
        // Closed after writing unless the request asked for keep-alive and the status is 200, so
        // every error response ends the connection.
        if (!HttpHeaders.isKeepAlive(req) || res.getStatus().getCode() != 200) {
            f.addListener(ChannelFutureListener.CLOSE);
        }
    }

    /**
     * Left empty so a bare TCP connect reports nothing; onConnected fires only for a supported
     * upgrade request.
     */
    @Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
    }

    @Override
    public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        // Also fires for connections that never upgraded, such as one answered with a 403, so
        // onDisConnected can come without onConnected.
        if (oGetMessage != null) {
            oGetMessage.onDisConnected(AOwner, ctx.getChannel());
        }
    }

    private static String getWebSocketLocation(HttpRequest req) {
        return "ws://" + req.getHeader(HttpHeaders.Names.HOST) + WEBSOCKET_PATH;
    }

}
