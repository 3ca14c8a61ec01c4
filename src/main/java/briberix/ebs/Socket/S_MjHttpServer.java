/*
 * Runs a Netty server on one port with blocking, thread-per-connection sockets. Each connection is
 * handed to an S_MjTcpHandler built around one shared S_MjTcpMessageHandler. startServer binds the
 * port, records the listening channel in allChannels and registers a JVM shutdown hook. shutdown,
 * reached from stopServer or from the hook, notifies the handler, closes every grouped channel and
 * releases the factory's thread pools.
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
import org.jboss.netty.channel.socket.oio.OioServerSocketChannelFactory;

public class S_MjHttpServer {
	
	public ChannelFactory oFactory;
	public final ChannelGroup allChannels = new DefaultChannelGroup("MJHTTPSERVER");
	public S_MjTcpMessageHandler oMsgHandler;

	public S_MjHttpServer(S_MjTcpMessageHandler xMsgHandler) {
		oMsgHandler = xMsgHandler;
		oMsgHandler.AOwner = this;
	}
	
	public boolean startServer(int port) {
		oFactory = new OioServerSocketChannelFactory(Executors.newCachedThreadPool(),
                Executors.newCachedThreadPool());
		ServerBootstrap b = new ServerBootstrap(oFactory);
        
        b.setPipelineFactory(new ChannelPipelineFactory() {
			public ChannelPipeline getPipeline() {
		    	ChannelBuffer buf = ChannelBuffers.buffer(1);
		        buf.writeByte(5);
		        // getPipeline runs once for each accepted connection, so every connection gets its
		        // own S_MjTcpHandler over the shared message handler. Unlike the message server,
		        // this pipeline has no delimiter frame decoder.
		        return Channels.pipeline( new S_MjTcpHandler(oMsgHandler,  allChannels) );
			}
		});

        b.setOption("child.tcpNoDelay", true);
        b.setOption("child.keepAlive", true);
        Channel ch = b.bind(new InetSocketAddress(port));
		// Because the listening channel is in the group, shutdown closes it together with the
		// accepted connections.
		allChannels.add(ch);	
				
		System.out.println("Server started at " + port);
		waitForShutdownCommand();
		return true;
		
	}
	
	public void stopServer(){
		shutdown("from button");
	}
	
	public void waitForShutdownCommand() {
		RunHookHttp oRunHook = new RunHookHttp(this);
	    Runtime.getRuntime().addShutdownHook(new Thread(oRunHook, "shutdownHook"));
	}
	
	/**
	 * Needs startServer to have run first, since oFactory is only assigned there. Channels are
	 * closed and awaited before the thread pools are released.
	 */
	public void shutdown(String msg) {
		oMsgHandler.shutDown();
		ChannelGroupFuture f = allChannels.close();
        f.awaitUninterruptibly();
        oFactory.releaseExternalResources();
        System.out.println("system shutdown..." + msg);		
	}
	
}
