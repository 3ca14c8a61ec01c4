/*
 * Netty channel handler that relays connect, message, disconnect and exception events to a shared
 * S_MjSocketMessageHandler. Relaying happens only while that handler reference is set. It also
 * puts every opened channel into the owner's group so the owner can close them all at shutdown.
 */
package briberix.ebs.Socket;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.channel.group.ChannelGroup;

public class S_MjSocketHandler extends SimpleChannelHandler {
	
	public S_MjSocketMessageHandler oMsgHandler=null;
	public ChannelGroup oCG;
	
	public S_MjSocketHandler(S_MjSocketMessageHandler xMsgHandler, ChannelGroup xCG) {
		oMsgHandler = xMsgHandler;
		oCG = xCG;
	}
	
	/**
	 * Detaches this handler; later events are dropped, except channelOpen, which still records new
	 * channels in the group.
	 */
	public void stop() {
		oMsgHandler = null;
	}
		
	@Override
	public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
		if (oMsgHandler != null) {oMsgHandler.channelConnected(ctx, e);}
		e.getChannel();
	}
	
	@Override
    public void messageReceived (final ChannelHandlerContext ctx, final MessageEvent e) {
		if (oMsgHandler != null) {oMsgHandler.messageReceived(ctx, e);}
	}

	@Override
	public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
		if (oMsgHandler != null) {oMsgHandler.channelDisconnected(ctx, e);}
	}
	
	/**
	 * Runs even after stop, so a channel opened late is still closed when the group closes.
	 */
	@Override
    public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) {
        oCG.add(e.getChannel());
    }
	
	@Override
	public void exceptionCaught(final ChannelHandlerContext ctx, final ExceptionEvent e) {
		if (oMsgHandler != null) {oMsgHandler.exceptionCaught(ctx, e);}
	}

}
