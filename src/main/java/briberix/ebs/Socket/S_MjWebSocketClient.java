/*
 * Connects as a WebSocket client over Netty 3. The constructor checks the URI and builds a
 * version-13 handshaker and the message handler. startConnect builds an NIO bootstrap whose
 * pipeline decodes HTTP responses, encodes HTTP requests and ends in that handler. Once the TCP
 * connect succeeds, the channel joins a group and the handshake starts; the handler finishes it
 * and reports frames to the callback. shutdown closes the grouped channels, frees the Netty
 * resources and silences the handler, and a JVM shutdown hook is added on the first successful
 * connect.
 */
package briberix.ebs.Socket;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFactory;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.ChannelGroupFuture;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.http.HttpRequestEncoder;
import org.jboss.netty.handler.codec.http.HttpResponseDecoder;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketVersion;

public class S_MjWebSocketClient {

    ClientBootstrap gClientbootstrap;
    public ChannelFactory gFactory;
    public final ChannelGroup allChannels = new DefaultChannelGroup("MJWEBSOCKETCLIENT");
    private URI gUri = null;
    public S_MjWebSocketClientHandler gMsgHandler;
    WebSocketClientHandshaker gHandshaker;
    public S_MjWebSocket_GetMessage gReadClientMsg;

    /**
     * Shared listener for handshake writes: a failed write is only logged, and the channel is left
     * open.
     */
    private ChannelFutureListener oCFL = new ChannelFutureListener() {

        @Override
        public void operationComplete(final ChannelFuture future) throws Exception {
            if (!future.isSuccess()) {
                System.out.println("**** send fail in S_MjWebSocketClient, not closing..continue..");
            }
        }
    };

    public S_MjWebSocketClient(String xUri, S_MjWebSocket_GetMessage xReadClientMsg) throws URISyntaxException {
        gUri = new URI(xUri);
        String protocol = gUri.getScheme();
        if (!protocol.equals("ws")) {
            throw new IllegalArgumentException("Unsupported protocol: " + protocol);
        }
        HashMap<String, String> customHeaders = new HashMap<String, String>();
        customHeaders.put("MyHeader", "MyValue");
        // Every handshake sends the extra header MyHeader: MyValue; the null subprotocol and false
        // ask for no subprotocol and allow no extensions.
        gHandshaker = new WebSocketClientHandshakerFactory().newHandshaker(
                gUri, WebSocketVersion.V13, null, false, customHeaders);
        gMsgHandler = new S_MjWebSocketClientHandler(gHandshaker, xReadClientMsg);
        // The owner comes back as the first argument of every callback, so a listener can tell
        // which client an event came from.
        gMsgHandler.AOwner = this;
        gReadClientMsg = xReadClientMsg;
    }

    public boolean startConnect() throws Exception {
        boolean z = false;
        gFactory = new NioClientSocketChannelFactory();
        gClientbootstrap = new ClientBootstrap(gFactory);
        gClientbootstrap.setPipelineFactory(new ChannelPipelineFactory() {
            public ChannelPipeline getPipeline() throws Exception {
                ChannelPipeline pipeline = Channels.pipeline();
                pipeline.addLast("decoder", new HttpResponseDecoder());
                pipeline.addLast("encoder", new HttpRequestEncoder());
                // The same handler instance is placed into every pipeline this bootstrap builds.
                pipeline.addLast("ws-handler", gMsgHandler);
                return pipeline;
            }
        });
        gClientbootstrap.setOption("tcpNoDelay", true);
        gClientbootstrap.setOption("keepAlive", true);
        ChannelFuture future;
        try {
            // The URI needs an explicit port: getPort returns -1 when there is none,
            // InetSocketAddress rejects that, and the catch below returns false.
            future = gClientbootstrap.connect(new InetSocketAddress(gUri.getHost(), gUri.getPort()));
            if (future == null) {
                return false;
            }
        } catch (Exception e) {
            System.out.println("***Connection exception = " + e.toString());
            gFactory.releaseExternalResources();
            return false;
        }
        // Add listener for connect.
        future.addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) throws Exception {
                if (future.isSuccess()) {
                    Channel ch = future.getChannel();
                    allChannels.add(ch);
                    gHandshaker.handshake(ch).addListener(oCFL);
                    // The shutdown hook is registered on the first successful connect only.
                    waitForShutdownCommand();
                }
            }
        });
        // True only means the connect was started; the result arrives in the listener above, which
        // does nothing when the connect fails.
        return true;
    }

    private volatile boolean gHookRegistered = false;

    public void waitForShutdownCommand() {
        if (gHookRegistered) {
            return;
        }
        gHookRegistered = true;
        RunHookWebSocketClient oRunHook = new RunHookWebSocketClient(this);
        Runtime.getRuntime().addShutdownHook(new Thread(oRunHook, "shutdownHook"));
    }

    public void stopClient() {
        shutdown("from button");
    }

    /**
     * If startConnect never ran, the exception from the null bootstrap is caught and logged here,
     * and the finally block still stops the handler so no callback fires afterwards.
     */
    public void shutdown(String msg) {
        try {
            ChannelGroupFuture f = allChannels.close();
            f.awaitUninterruptibly();
            gClientbootstrap.releaseExternalResources();
            gFactory.releaseExternalResources();
        } catch (Exception e) {
            System.out.println("***Shutdown exception = " + e.toString());
        } finally {
            gMsgHandler.stop();
        }
    }

}
