/*
 * Runs a WebSocket server on Netty 3. startServer binds a port with NIO boss and worker pools and
 * a pipeline that tracks each accepted channel in a group, decodes and aggregates HTTP requests,
 * encodes responses and ends in one shared message handler. That handler upgrades connections and
 * reports traffic to the callback given at construction. shutdown closes the grouped channels,
 * frees the Netty resources and stops the handler; it runs from stopServer or from a JVM shutdown
 * hook.
 */
package briberix.ebs.Socket;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.ChannelFactory;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.ChannelGroupFuture;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.codec.http.HttpChunkAggregator;
import org.jboss.netty.handler.codec.http.HttpRequestDecoder;
import org.jboss.netty.handler.codec.http.HttpResponseEncoder;

public class S_MjWebSocketServer {

    public ChannelFactory oFactory;
    private ServerBootstrap oServerBootStrap;
    public final ChannelGroup allChannels = new DefaultChannelGroup("MJWEBSOCKETSERVER");
    public S_MjWebSocketServerHandler oMsgHandler;

    public S_MjWebSocketServer(S_MjWebSocket_GetMessage xReadClientMsg) {
        oMsgHandler = new S_MjWebSocketServerHandler(xReadClientMsg);
        oMsgHandler.AOwner = this;
    }

    public boolean startServer(int port) {
        oFactory = new NioServerSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool());
        oServerBootStrap = new ServerBootstrap(oFactory);
        oServerBootStrap.setPipelineFactory(new WebSocketServerPipelineFactory());
        oServerBootStrap.setOption("child.tcpNoDelay", true);
        oServerBootStrap.setOption("child.keepAlive", true);
        // A failed bind throws from here, so reaching the return means the port is bound; each
        // call also adds another shutdown hook.
        oServerBootStrap.bind(new InetSocketAddress(port));
        waitForShutdownCommand();
        return true;
    }

    public void waitForShutdownCommand() {
        RunHookWebSocketServer oRunHook = new RunHookWebSocketServer(this);
        Runtime.getRuntime().addShutdownHook(new Thread(oRunHook, "shutdownHook"));
    }

    public void stopServer() {
        shutdown("from button");
    }

    public void shutdown(String msg) {
        ChannelGroupFuture f = allChannels.close();
        f.awaitUninterruptibly();
        // Resources are released only after every grouped channel has closed, and the handler is
        // stopped last so those closes can still be reported.
        oServerBootStrap.releaseExternalResources();
        oFactory.releaseExternalResources();
        oMsgHandler.stop();
        System.out.println("system shutdown..." + msg);
    }

    private class WebSocketServerPipelineFactory implements ChannelPipelineFactory {

        @Override
        public ChannelPipeline getPipeline() throws Exception {
            ChannelPipeline pipeline = Channels.pipeline();
            pipeline.addLast("group", new SimpleChannelUpstreamHandler() {
                @Override
                public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
                    // Added when the channel opens so shutdown can close it; the group drops each
                    // channel once it closes.
                    allChannels.add(e.getChannel());
                    super.channelOpen(ctx, e);
                }
            });
            pipeline.addLast("decoder", new HttpRequestDecoder());
            // Merges a chunked request into one message, with at most 65536 bytes of content,
            // before the handler sees it.
            pipeline.addLast("aggregator", new HttpChunkAggregator(65536));
            pipeline.addLast("encoder", new HttpResponseEncoder());
            // One handler serves every connection; state for each connection lives in its context
            // attachment.
            pipeline.addLast("handler", oMsgHandler);
            return pipeline;
        }
    }
}
