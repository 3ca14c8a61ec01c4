/*
 * Decodes framed messages into a one-character prefix, a header and a body, with an optional MSGID
 * field. Depending on the prefix, a message is delivered at once or buffered in ReadModule under
 * "channel hash.msgID" until its last chunk arrives. Chunked transfer is paced with "$?_Next_Rqs$"
 * and "$?_Next_Send$" replies sent through SendModule. A daemon timer turns byte counts into rates
 * every 120 seconds. Every callback receives AOwner, which the owning server or client sets after
 * construction.
 */
package briberix.ebs.Socket;

import java.util.Timer;
import java.util.TimerTask;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;

public class S_MjSocketMessageHandler {
	
	public SendModule oSend;
	public ReadModule oRead; 
	public Object AOwner;
	private S_MjSocket_GetMessage oGetMessage = null;
	private Timer gTrafficTimer = null;
	private Long gInBytes = 0L;
	private Long gOutBytes = 0L;
	/**
	 * Kilobits per second averaged over the last 120-second window, refreshed by the timer.
	 */
	public int gInBPS = 0;
	public int gOutBPS = 0;

	public S_MjSocketMessageHandler(S_MjSocket_GetMessage xGetMessage) {
		oSend = new SendModule();
		oRead = new ReadModule();
		AOwner  = null;
		oGetMessage = xGetMessage;
		
		gTrafficTimer = new Timer(true);
		gTrafficTimer.schedule(new TimerTask() {
			public void run(){
				synchronized(S_MjSocketMessageHandler.this) {
				// The cast applies to gInBytes before the multiplication, so integer math follows:
				// 1,500,000 bytes gives 1,500,000*8/1000/120 = 100.
				gInBPS = (int) (float) gInBytes * 8 / 1000 / 120;
				gOutBPS = (int) (float) gOutBytes * 8 / 1000 / 120;
				gInBytes = 0L;
				gOutBytes = 0L;
				}
			}
		}, 120000L, 120000L);
	}
	
	public void stop() {
		oGetMessage = null;
	}
	
	public void messageReceived (ChannelHandlerContext ctx, MessageEvent e) {
		char cPrefix;
		String msg, hdr, body, msgID;

		ChannelBuffer buf = (ChannelBuffer) e.getMessage();
		if (buf.readableBytes() >= 0) {
			
			synchronized(this) {gInBytes = gInBytes + buf.readableBytes();}
			
			Channel ch = e.getChannel();
			msg = S_MjSocketUtil.channelBufferToString(ctx.getChannel() , buf);
			hdr = S_MjUtil.leftOf (msg, S_Constant.y01);
			body = S_MjUtil.rightOf (msg, S_Constant.y01);
			
			// An HTTP request line is treated as a complete 'E' message, once S_MjUtil.copy(hdr,
			// 1, 5) yields "GET /".
			if (S_MjUtil.copy(hdr, 1, 5).equals("GET /")) {hdr = "E" + hdr;}
			
			// The first character selects the branch below. An empty header gives prefix 0, which
			// falls through to the error print.
			if (hdr.length() > 0) {cPrefix = hdr.charAt(0);} else {cPrefix = 0;}
			hdr = S_MjUtil.deleteFirstChar(hdr);
			
			// A MSGID field is taken from the body's first y01-separated field and stripped from
			// the body. With no such field, msgID stays empty and keys look like "12345.".
			msgID = S_MjUtil.rightOf(S_MjUtil.leftOf(body, S_Constant.y01), "MSGID=");
			if (!msgID.isEmpty()) {body = S_MjUtil.rightOf(body, S_Constant.y01);}
			// A request for the next chunk is answered by echoing the message id, or "-2" when
			// there is none.
			if (hdr.equals("$?_Next_Rqs$")) {
				if (msgID.isEmpty()) {
					
					oSend.sendToChannel(ch, "$?_Next_Send$", "-2");
				} else {
					oSend.sendToChannel(ch, "$?_Next_Send$", "MSGID=" + msgID + S_Constant.y01);
				}
				
			} else

			if (cPrefix == 'D') 
			{
				if (oGetMessage != null) {oGetMessage.onClientRead(AOwner, ch, hdr, body);};
			} else
			
			// '~' buffers a chunk; 'e' and 'E' complete the buffered message
			if (cPrefix == '~') 
			{
				// The key starts with the channel hash, so disconnect and error handling can purge
				// every partial message of this channel. These replies go through oSend directly
				// and are not counted in gOutBytes.
				oRead.add_ReadTable(ch.hashCode() + "." + msgID, hdr, body);
				if (msgID.isEmpty()) {
					oSend.sendToChannel(ch, "$?_Next_Rqs$", "-2");
				} else {
					oSend.sendToChannel(ch, "$?_Next_Rqs$", "MSGID=" + msgID + S_Constant.y01);
				}
			} else
			
			if (cPrefix == 'e') 
			{
				oRead.add_ReadTable(ch.hashCode() + "." + msgID, hdr, body);
				// The final chunk is appended first, so the delivered body is the full
				// concatenation of all chunks with this key and header.
				body = oRead.get_Data(ch.hashCode() + "." + msgID, hdr);
				if (oGetMessage != null) {oGetMessage.onClientRead(AOwner, ch, hdr, body);}
				if (msgID.isEmpty()) {
					oSend.sendToChannel(ch, "$?_Next_Rqs$", "-2");
				} else {
					oSend.sendToChannel(ch, "$?_Next_Rqs$", "MSGID=" + msgID + S_Constant.y01);
				}
			} 
			else
		
			if (cPrefix == 'E') 
			{
				// Like 'e', but no next-chunk request is sent back.
				oRead.add_ReadTable(ch.hashCode() + "." + msgID, hdr, body);
				
				body = oRead.get_Data(ch.hashCode() + "." + msgID, hdr);
				if (oGetMessage != null) {oGetMessage.onClientRead(AOwner, ch, hdr, body);}
			}
			else {
				System.out.println("Error prefix...msg=" + msg);
			}
			
		}
	}
	
	public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
		if (oGetMessage != null) {oGetMessage.onClientConnected(AOwner, e.getChannel());}
	}
	
	public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
		
		// Partial buffers of the closed channel are dropped before the callback runs.
		oRead.del_ReadTable(e.getChannel().hashCode());
		if (oGetMessage != null) {oGetMessage.onClientDisConnected(AOwner, e.getChannel());}
	}
	
	public void shutDown() {
		// onShutDown must run before stop clears oGetMessage; in the other order, the callback
		// would never fire.
		if (oGetMessage != null) {oGetMessage.onShutDown(AOwner);}
		this.stop();
		if (gTrafficTimer != null) {gTrafficTimer.cancel();}
		gTrafficTimer = null;
		gInBPS = 0;
		gOutBPS = 0;
		oRead.gReadTable.clear();
		oSend.gSendTable.clear();
	}

	
	public void exceptionCaught(final ChannelHandlerContext ctx, ExceptionEvent e)  {
		oRead.del_ReadTable(e.getChannel().hashCode());
		if (oGetMessage != null) {oGetMessage.onClientError(AOwner, e.getChannel(), e);}
	}

    public void sendToChannel(Channel xCh, String xHdr, String xBody) {
    	oSend.sendToChannel(xCh, xHdr, xBody);
    	// Counts header and body lengths plus two per message, which feed gOutBPS.
    	synchronized(this) {gOutBytes = gOutBytes + xHdr.length() + xBody.length() + 2L;}
    }
    	
}
