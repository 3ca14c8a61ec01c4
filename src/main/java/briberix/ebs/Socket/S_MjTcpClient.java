/*
 * Opens one outgoing TCP connection on Netty's blocking (OIO) transport. Inbound data is framed by
 * a 4-byte length prefix, and events reach the S_MjTcp_GetMessage callback through a single
 * S_MjTcpMessageHandler created in the constructor. startClient builds the factory and bootstrap,
 * connects, and on success registers a JVM shutdown hook running RunHookTcpClient. shutdown,
 * reached from stopClient or the hook, notifies the callback, closes every tracked channel, then
 * releases the bootstrap and factory.
 */
package briberix.ebs.Socket;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import briberix.ebs.mjutil.S_Constant;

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
import org.jboss.netty.channel.socket.oio.OioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;

public class S_MjTcpClient {
	private ClientBootstrap oClientBootstrap;
	public ChannelFactory oFactory;
	public Channel gCh = null;
	public S_MjTcpMessageHandler oMsgHandler;
	/**
	 * Filled by S_MjTcpHandler.channelOpen as channels open and closed as a whole in shutdown.
	 */
	public ChannelGroup allChannels;

	public S_MjTcpClient(S_MjTcp_GetMessage xReadServerMsg) {
		oMsgHandler = new S_MjTcpMessageHandler(xReadServerMsg);
		oMsgHandler.AOwner = this;
		allChannels = new DefaultChannelGroup("MJTCPCIENT");
	}

	public boolean startClient(String host, int port) {
		oFactory = new OioClientSocketChannelFactory(
				Executors.newCachedThreadPool());

		oClientBootstrap = new ClientBootstrap(oFactory);

		oClientBootstrap.setPipelineFactory(new ChannelPipelineFactory() {
			@Override
			public ChannelPipeline getPipeline() {
				ChannelBuffer delimiters = ChannelBuffers.buffer(1);
				delimiters.writeByte(5);

				// frames carry a 4-byte length prefix, stripped before the handler
				return Channels.pipeline(new LengthFieldBasedFrameDecoder(
						S_Constant.TCP_FRAME_MAX, 0, 4, 0, 4),
						new S_MjTcpHandler(oMsgHandler, allChannels));
			}
		});

		oClientBootstrap.setOption("tcpNoDelay", true);
		oClientBootstrap.setOption("keepAlive", true);

		// Make a new connection.
		ChannelFuture f = oClientBootstrap.connect(new InetSocketAddress(host,
				port));

		// Blocks the caller until the connect attempt finishes, because success is checked right
		// after.
		f.awaitUninterruptibly();

		// On failure the resources are released and the fields nulled, so a later shutdown skips
		// them through its null checks.
		if (!f.isSuccess()) {
			oClientBootstrap.releaseExternalResources();
			oFactory.releaseExternalResources();

			oClientBootstrap = null;
			oFactory = null;
			System.out.println("TCP Client connection fail");
			return false;
		}

		// Each successful call adds another shutdown hook.
		waitForShutdownCommand();
		return true;
	}

	public void stopClient() {
		shutdown("from button");
	}

	public void waitForShutdownCommand() {
		RunHookTcpClient oRunHook = new RunHookTcpClient(this);
		java.lang.Runtime.getRuntime().addShutdownHook(
				new java.lang.Thread(oRunHook, "shutdownHook"));
	}

	public void shutdown(String msg) {
		// shutDown detaches the callback before the channels close, so disconnect events raised by
		// the close below never reach it.
		oMsgHandler.shutDown();

		ChannelGroupFuture f = allChannels.close();

		// Waits for every channel to close before the executors behind the bootstrap and factory
		// are released.
		f.awaitUninterruptibly();
		if (oClientBootstrap != null)
			oClientBootstrap.releaseExternalResources();

		if (oFactory != null)
			oFactory.releaseExternalResources();

		System.out.println("TCP closed..." + msg);
	}

}
