/*
 * Connects to one host and port as a Netty NIO client. Incoming bytes are split into frames at the
 * byte 5 and passed to an S_MjSocketHandler, which forwards them to a shared
 * S_MjSocketMessageHandler. startClient stores the address, and reStartClient builds a fresh
 * bootstrap for each attempt. connect blocks until the attempt ends and registers the shutdown
 * hook after the first success only. shutdown notifies the message handler, closes the grouped
 * channels and releases whatever bootstrap and factory still exist.
 */
package briberix.ebs.Socket;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFactory;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.ChannelGroupFuture;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.frame.DelimiterBasedFrameDecoder;

public class S_MjMsgClient {
	
	private ClientBootstrap oClientBootstrap;
	public ChannelFactory oFactory;
	/**
	 * Filled by S_MjSocketHandler.channelOpen, so shutdown and a restart can close every channel
	 * this client opened.
	 */
	public ChannelGroup allChannels = new DefaultChannelGroup("MJCIENT");
	private String gHost;
	private int gPort;
	public Channel gCh = null;
	public S_MjSocketMessageHandler oMsgHandler;
	/**
	 * Keeps repeated reconnects from registering a new shutdown hook each time.
	 */
	private boolean bHookAdded = false;
	
	public S_MjMsgClient(S_MjSocket_GetMessage xReadServerMsg) {
		oMsgHandler = new S_MjSocketMessageHandler(xReadServerMsg);
		oMsgHandler.AOwner = this;
	}
	
	public boolean startClient(String host, int port) {
		boolean bOk;
		
		gHost = host;
		gPort = port;
		
		bOk = reStartClient();
		return bOk;
	}
	
	public boolean reStartClient() {
		boolean bOk;
		
		bOk = false;
		// A previous session is closed and its resources released before new thread pools are
		// made. After a failed connect the bootstrap is already null, so this step is skipped.
		if (oClientBootstrap != null) {
			allChannels.close().awaitUninterruptibly();
			oClientBootstrap.releaseExternalResources();
		}
		oFactory = new NioClientSocketChannelFactory(Executors.newCachedThreadPool(),
													 Executors.newCachedThreadPool());
		oClientBootstrap = new ClientBootstrap(oFactory);
		
		oClientBootstrap.setPipelineFactory(new ChannelPipelineFactory() {
		    public ChannelPipeline getPipeline() {
		    	ChannelBuffer buf = ChannelBuffers.buffer(1);
		        buf.writeByte(5);
		        // Frames are cut at the single byte 5, and the decoder strips that byte by
		        // default. A frame longer than 8192 bytes without a delimiter raises a
		        // TooLongFrameException through exceptionCaught.
		        return Channels.pipeline(
		        		new DelimiterBasedFrameDecoder(8192, buf),
		        		new S_MjSocketHandler(oMsgHandler,  allChannels));
		    }
		});
		oClientBootstrap.setOption("tcpNoDelay", true);
		oClientBootstrap.setOption("keepAlive", true);
		// Any exception from connect leaves the client with no bootstrap or factory, and the
		// method returns false.
		try {bOk = connect();} catch (Exception e) {
			e.printStackTrace();
			if (oClientBootstrap != null) {oClientBootstrap.releaseExternalResources();}
			oClientBootstrap = null;
			oFactory = null;
		}
		
		return bOk;
		
	}
	
	private boolean connect() {
		boolean bOk;
		
		ChannelFuture f = oClientBootstrap.connect(new InetSocketAddress(gHost, gPort));
		// The call blocks until the attempt succeeds or fails, so the return value reflects the
		// real connection state.
		f.awaitUninterruptibly();
		if (!f.isSuccess()) {
			oClientBootstrap.releaseExternalResources();
			oClientBootstrap = null;
			oFactory = null;
			System.out.println("Client connection fail");
			bOk = false;
		}
		else {
			System.out.println("Client connection ok");
			if (!bHookAdded) {
				waitForShutdownCommand();
				bHookAdded = true;
			}
			bOk = true;
		}
		
		return bOk;
	}
	
	public void stopClient(){
		shutdown("from button");
	}
	
	public void waitForShutdownCommand() {
		RunHookClient oRunHook = new RunHookClient(this);
	    Runtime.getRuntime().addShutdownHook(new Thread(oRunHook, "shutdownHook"));
	}
	
	public void shutdown(String msg) {
		
		oMsgHandler.shutDown();
		ChannelGroupFuture f = allChannels.close();
        f.awaitUninterruptibly();
        
        // Null checks are needed because a failed connect or restart sets both fields to null.
        if (oClientBootstrap != null) {oClientBootstrap.releaseExternalResources();}
        if (oFactory != null) {oFactory.releaseExternalResources();}
        System.out.println("system shutdown..." + msg);		
	}
		
}
