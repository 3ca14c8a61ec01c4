/*
 * Listens on one port as a Netty NIO server, with every accepted connection getting its own frame
 * decoder and S_MjSocketHandler. All of those handlers share one S_MjSocketMessageHandler and the
 * allChannels group. startServer binds, registers the listening channel and a shutdown hook, then
 * returns. shutdown, from stopServer or the hook, tells the message handler to stop, closes every
 * grouped channel and releases the bootstrap and factory.
 */
package briberix.ebs.Socket;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFactory;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.ChannelGroupFuture;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.codec.frame.DelimiterBasedFrameDecoder;

public class S_MjMsgServer {
	
	private ServerBootstrap oBoot;
	public ChannelFactory oFactory;
	public final ChannelGroup allChannels = new DefaultChannelGroup("MJSERVER");
	public S_MjSocketMessageHandler oMsgHandler;

	public S_MjMsgServer(S_MjSocket_GetMessage xReadClientMsg) {
		oMsgHandler = new S_MjSocketMessageHandler(xReadClientMsg);
		oMsgHandler.AOwner = this;
	}
	
	public boolean startServer(int port) {
		oFactory = new NioServerSocketChannelFactory(Executors.newCachedThreadPool(),
                								 Executors.newCachedThreadPool());
		oBoot = new ServerBootstrap(oFactory);
		oBoot.setPipelineFactory(new ChannelPipelineFactory() {
																
			public ChannelPipeline getPipeline() {
		    	ChannelBuffer buf = ChannelBuffers.buffer(1);
		        buf.writeByte(5);
		        // Frames are cut at the single byte 5 and capped at 8192 bytes. Each connection's
		        // handler adds its channel to allChannels when it opens.
		        return Channels.pipeline( 
		        		new DelimiterBasedFrameDecoder(8192, buf),
		        		new S_MjSocketHandler(oMsgHandler,  allChannels));
		    }
		});
		oBoot.setOption("child.tcpNoDelay", true);
		oBoot.setOption("child.keepAlive", true);
		// The method only ever returns true. A failed bind surfaces from this call rather than
		// through the return value.
		Channel ch = oBoot.bind(new InetSocketAddress(port));
		allChannels.add(ch);
		
		// Each startServer call registers another shutdown hook.
		waitForShutdownCommand();
		System.out.println("Server started at " + port);
		
		
		return true;
		
	}
	
	public void stopServer(){
		shutdown("from button");
	}
	
	public void waitForShutdownCommand() {
		RunHook oRunHook = new RunHook(this);
	    Runtime.getRuntime().addShutdownHook(new Thread(oRunHook, "shutdownHook"));
	}
	
	/**
	 * Needs startServer to have run first, because oBoot and oFactory are only assigned there. The
	 * message handler is notified before its channels close.
	 */
	public void shutdown(String msg) {
		oMsgHandler.shutDown();
		ChannelGroupFuture f = allChannels.close();
        f.awaitUninterruptibly();
        oBoot.releaseExternalResources();
        oFactory.releaseExternalResources();
        System.out.println("system shutdown..." + msg);		
	}
	
}
