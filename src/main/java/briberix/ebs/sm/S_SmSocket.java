/*
 * Holds the SM server address and owns the client and its S_ReadServerMessage listener, which
 * connect builds. Log lines are packed and passed to that listener only while the server handshake
 * has marked the socket active. stop needs connect to have run first.
 */
package briberix.ebs.sm;

import briberix.ebs.Socket.S_MjMsgClient;
import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

import org.jboss.netty.channel.Channel;

public class S_SmSocket
{
	public S_ReadServerMessage gOnReadServerMessage;
	public S_MjMsgClient gSMClient;
	public boolean gSmSocketActive = false;
	private String gServer = "";
	private String gIP = "";
	private String gPort = "";
	
	public boolean gIsForceStop = false;
	
	public S_SmSocket(String xServer
				   ,String xIP
			       ,String xPort
			       )
	{
		gServer = xServer;
		gIP = xIP;
		gPort = xPort;
	}
	
	public boolean connect(S_SmInterface xOnDataEvent)
	{
		// Each call builds a fresh listener and client, replacing any earlier pair.
		gOnReadServerMessage = new S_ReadServerMessage(this
											 ,xOnDataEvent);
		gSMClient = new S_MjMsgClient(gOnReadServerMessage);
		
		boolean b = gSMClient.startClient(gIP
				                  ,S_MjUtil.str2int(gPort));
		return b;
	}
	
	public void stop()
	{
		gSmSocketActive = false;
		// The force-stop flag is set before stopClient so the reconnect logic can see that this
		// stop was forced.
		gIsForceStop = true;
		gSMClient.stopClient();
	}
	
	public void log4MJ(String AModule,String AChannel,String AGubun
			          ,String AHdr
			          ,String AProcedure,String AMsg)
	{
		// The field order on the wire is module, gubun, channel, procedure and message, so the
		// channel comes third even though it is the second parameter.
		String xMessage = AModule + S_Constant.x01
				      + AGubun + S_Constant.x01
				      + AChannel + S_Constant.x01
				      + AProcedure + S_Constant.x01
				      + AMsg;
		
		// Messages are dropped, not queued, before "q11" arrives and after a disconnect or error.
		if(gSmSocketActive)
		{
			gOnReadServerMessage.sendToServer(AHdr, xMessage);
		}
	}
	
	public void log4MJ(String AModule,Channel AChannel,String AGubun
		          ,String AHdr
		          ,String AProcedure,String AMsg)
	{
		String cChannel = "";
		// A channel is identified by its hashCode as a decimal string; null gives an empty field.
		if(AChannel == null) { cChannel = ""; }
		else { cChannel = S_MjUtil.int2str(AChannel.hashCode()); }
		
		log4MJ(AModule,cChannel,AGubun,AHdr,AProcedure,AMsg);
	}
	
	public Channel getCh()
	{
		return gSMClient == null ? null : gSMClient.gCh;
	}
	
	public boolean onTryReconnect()
	{
		return gOnReadServerMessage == null ? false : gOnReadServerMessage.onTryReconnect;
	}
	
	public void tryReConnect(int xDur)
	{
		gSmSocketActive = false;
		if(gOnReadServerMessage != null)
		{
			gOnReadServerMessage.tryReConnect(xDur);
		}
	}

}
