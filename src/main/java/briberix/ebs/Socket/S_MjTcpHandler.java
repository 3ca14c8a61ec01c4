/*
 * Netty pipeline handler that forwards connect, receive, disconnect and exception events to a
 * shared S_MjTcpMessageHandler. It also adds every opened channel to a channel group so the owner
 * can close them all on shutdown. The pipeline factories create one instance per pipeline, but all
 * instances share the same message handler and group.
 */
package briberix.ebs.Socket;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.channel.group.ChannelGroup;

public class S_MjTcpHandler extends SimpleChannelHandler {
	public S_MjTcpMessageHandler oMsgHandler = null;
	public ChannelGroup oCG;

	public S_MjTcpHandler(S_MjTcpMessageHandler xMsgHandler, ChannelGroup xCG) {
		oMsgHandler = xMsgHandler;
		oCG = xCG;
	}

	/**
	 * Stops the shared message handler, which affects every channel using it; afterwards this
	 * instance drops events through its null checks.
	 */
	public void stop() {
		oMsgHandler.stop();
		oMsgHandler = null;
	}

	@Override
	public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
		/* Connection established */
		if (oMsgHandler != null)
			oMsgHandler.channelConnected(ctx, e);
		e.getChannel();
	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
		/* Incoming data from the peer */
		if (oMsgHandler != null)
			oMsgHandler.messageReceived(ctx, e);
	}

	@Override
	public void channelDisconnected(ChannelHandlerContext ctx,
			ChannelStateEvent e) {
		/* Connection closed */
		if (oMsgHandler != null)
			oMsgHandler.channelDisconnected(ctx, e);
	}

	@Override
	public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) {
		oCG.add(e.getChannel()); /* track the channel so it is closed on shutdown */
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
		if (oMsgHandler != null)
			oMsgHandler.exceptionCaught(ctx, e);
	}

}
