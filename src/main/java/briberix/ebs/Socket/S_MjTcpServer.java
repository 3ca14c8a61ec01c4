/*
 * Listens for TCP connections on a port using Netty's blocking (OIO) transport. Each accepted
 * connection gets a pipeline that strips a 4-byte length prefix and passes frames to a new
 * S_MjTcpHandler sharing one S_MjTcpMessageHandler, whose AOwner is this server. allChannels holds
 * the bound listening channel and, through channelOpen, the accepted channels. shutdown therefore
 * closes all of them, waits, then releases the bootstrap and factory.
 */
package briberix.ebs.Socket;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import briberix.ebs.mjutil.S_Constant;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFactory;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.ChannelGroupFuture;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.oio.OioServerSocketChannelFactory;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;

public class S_MjTcpServer {
	private ServerBootstrap oServerBootStrap;

	public ChannelFactory oFactory;
	public final ChannelGroup allChannels = new DefaultChannelGroup(
			"MJTCPSERVER");
	public S_MjTcpMessageHandler oMsgHandler;

	public S_MjTcpServer(S_MjTcp_GetMessage xReadClientMsg) {

		oMsgHandler = new S_MjTcpMessageHandler(xReadClientMsg);
		oMsgHandler.AOwner = this;

	}

	public boolean startServer(int port) {

		// One cached pool accepts connections and the other runs the blocking per-connection
		// reads.
		oFactory = new OioServerSocketChannelFactory(
				Executors.newCachedThreadPool(),
				Executors.newCachedThreadPool());

		oServerBootStrap = new ServerBootstrap(oFactory);

		oServerBootStrap.setPipelineFactory(new ChannelPipelineFactory() {
			@Override
			public ChannelPipeline getPipeline() {
				// frames carry a 4-byte length prefix, stripped before the handler
				return Channels
						.pipeline(
								new LengthFieldBasedFrameDecoder(
										S_Constant.TCP_FRAME_MAX, 0, 4, 0, 4),
								new S_MjTcpHandler(oMsgHandler, allChannels));
			}
		});

		// The child. prefix applies these options to accepted sockets rather than the listening
		// socket.
		oServerBootStrap.setOption("child.tcpNoDelay", true);
		oServerBootStrap.setOption("child.keepAlive", true);

		// Netty's bind throws a ChannelException when the port cannot be bound, so the true return
		// is reached only after a successful bind.
		Channel ch = oServerBootStrap.bind(new InetSocketAddress(port));
		allChannels.add(ch);

		System.out.println("Server started at " + port);
		// Each call to startServer registers another shutdown hook.
		waitForShutdownCommand();

		return true;
	}

	public void stopServer() {
		shutdown("from button");

	}

	public void waitForShutdownCommand() {
		RunHookTcp oRunHook = new RunHookTcp(this);
		java.lang.Runtime.getRuntime().addShutdownHook(
				new java.lang.Thread(oRunHook, "shutdownHook"));
	}

	public void shutdown(String msg) {
		oMsgHandler.shutDown();

		ChannelGroupFuture f = allChannels.close();
		
		f.awaitUninterruptibly();
		// Unlike the client, these calls are not null-checked, so shutdown must come after
		// startServer.
		oServerBootStrap.releaseExternalResources();
		oFactory.releaseExternalResources();

		System.out.println("system shutdown..." + msg);
	}
}
