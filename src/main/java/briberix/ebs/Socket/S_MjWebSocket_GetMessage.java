/*
 * Callbacks through which the WebSocket client and server handlers report connection events,
 * received frames and errors; the first argument is the owning client or server object, and
 * buffers are passed without decoding.
 */
package briberix.ebs.Socket;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketFrame;

public interface S_MjWebSocket_GetMessage {

    void onConnected(Object xObj, Channel xChannel);

    void onShutDown(Object xObj);

    void onDisConnected(Object xObj, Channel xChannel);

    void onReadText(Object xObj, Channel xChannel, ChannelBuffer oChannelBuf);

    void onReadPong(Object xObj, Channel xChannel);

    void onReadBinnary(Object xObj, Channel xChannel, ChannelBuffer oChannelBuf);

    void onReadUnknown(Object xObj, Channel xChannel, WebSocketFrame frame);

    void onError(Object xObj, Channel xChannel, String cErrMsg);
}
