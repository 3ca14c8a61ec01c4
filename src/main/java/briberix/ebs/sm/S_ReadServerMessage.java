/*
 * Runs the client side of the SM server protocol and acts as the listener for socket events. When
 * a connection opens it sends "T" with the charset. A "T" reply makes it send the setup info and
 * notify the callback. "q11" stores the server ID, marks the socket active and starts sending
 * traffic figures every two minutes. Disconnects and errors clear the handler and channel, so
 * sendToServer does nothing until the next connect. tryReConnect stops and restarts the client on
 * timers.
 */
package briberix.ebs.sm;

import java.util.Timer;
import java.util.TimerTask;

import briberix.ebs.Socket.S_MjMsgClient;
import briberix.ebs.Socket.S_MjSocketMessageHandler;
import briberix.ebs.Socket.S_MjSocket_GetMessage;
import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_DebugMsg;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ExceptionEvent;

public class S_ReadServerMessage implements S_MjSocket_GetMessage
{
	private S_SmSocket gMain = null;
	private S_SmInterface gOnDataEvent = null;
	private Channel gCh = null;
	private S_MjSocketMessageHandler gMsgHandler = null;
	private Timer gTimer = null;
	
	public boolean onTryReconnect = false;
	private S_DebugMsg oDM = new S_DebugMsg();
	public S_ReadServerMessage(S_SmSocket xMain
				           ,S_SmInterface xOnDataEvent)
	{
		gMain = xMain;
		gOnDataEvent = xOnDataEvent;
	}
	
	@Override
	public void onClientRead(Object AOwner,Channel xCh
					   ,String xHdr,String xMessage) 
	{
		// The header must be non-null, because equals is called on it.
		if(xHdr.equals("T"))
		{
			this.sendToServer("SETINFO", gOnDataEvent.getSetupInfo().toString());
			
			gOnDataEvent.onConnected(xCh);
		}
		else if(xHdr.equals("q11"))
		{
			gOnDataEvent.setServerID(xMessage);
			
			gMain.gSmSocketActive = true;
			sendToServer("TRAFFIC", gOnDataEvent.getTrafficInfo().toString());
			
			// Cancelling the old timer first keeps a repeated "q11" from stacking several traffic
			// timers; the new one fires after 120000 ms and then every 120000 ms on a non-daemon
			// thread.
			if(gTimer != null) { gTimer.cancel(); }
			gTimer = new Timer(false);
			gTimer.schedule(new TimerTask()
			{
				public void run()
				{
					TTrafficInfo oInfo = gOnDataEvent.getTrafficInfo();
					
					sendToServer("TRAFFIC", oInfo.toString());
				}
			}, 2*60*1000, 2*60*1000);
		}
		else if(xHdr.equals("SM_SET_TRACE"))
		{
			S_Constant.gcTraceOption = xMessage;
		}
		else if(xHdr.equals("SM_KILLSELF"))
		{
			System.out.println(String.format(S_Constant.YMD_HHNNSS_NRML, System.currentTimeMillis()) + " : ***** QUIT from SM Server *****");
			// Ends the whole JVM, not just this connection.
			System.exit(0);
		}
	}

	@Override
	public void onClientConnected(Object AOwner,Channel xCh) 
	{
		// The handler is taken from the owner only when none is held; the owner must be an
		// S_MjMsgClient, or the cast throws.
		if(gMsgHandler == null)
		{
			gMsgHandler = ((S_MjMsgClient)AOwner).oMsgHandler;	
			((S_MjMsgClient)AOwner).gCh = xCh;
		}
		
		if(gCh == null) { gCh = xCh; }
		// Starts the handshake; the server's "T" reply is what triggers SETINFO above.
		sendToServer("T", S_Constant.gMyCharSet);
	}

	@Override
	public void onClientDisConnected(Object AOwner,Channel xCh) 
	{
		gMain.gSmSocketActive = false;
		// Nulling these makes later sendToServer calls, including timer ones, return silently.
		gMsgHandler = null;
		gCh = null;
		if(gOnDataEvent.onDisConnected(xCh) && !gMain.gIsForceStop)
		{
		}
	}

	@Override
	public void onClientError(Object AOwner,Channel xCh
							,ExceptionEvent e) 
	{
		gMain.gSmSocketActive = false;
		gMsgHandler = null;
		gCh = null;
		System.out.println("*** SM Socket Error.." + e.toString());
		if(gOnDataEvent.onError(xCh) && !gMain.gIsForceStop)
		{
		}
	}
	
	@Override
	public void onShutDown(Object AOwner) 
	{
		gMain.gSmSocketActive = false;
		// Stops the periodic traffic sends.
		if(gTimer != null) { gTimer.cancel(); }
	}
	
	public void sendToServer(String xHdr,String xMessage)
	{
		// Reading into locals means a callback clearing the fields on another thread between the
		// check and the send cannot cause a null dereference.
		S_MjSocketMessageHandler oHandler = gMsgHandler;
		Channel oCh = gCh;
		if(oHandler == null || oCh == null) { return; }
		
		String cHdr = oDM.getHdrName(xHdr);
		// For example, if the lookup gives empty for "X", the message goes out as "Unknown(X)".
		if(cHdr.isEmpty()) { cHdr = "Unknown(" + xHdr + ")"; }
		
		oHandler.sendToChannel(oCh, cHdr,xMessage);
	}
	
	public void tryReConnect(int xDur)
	{
		gMain.gSmSocketActive = false;
		// The flag keeps a second call from starting another repair timer while one is running.
		if(onTryReconnect) { return;  }
		
		onTryReconnect = true;
		Timer oRepairTimer = new Timer(false);
		// The first attempt runs after xDur ms, then every 5000 ms until cancelled.
		oRepairTimer.schedule(new TimerTask()
		{
			private int nLoop = 0;
			private boolean bOk = false;
			public void run()
			{
				gMsgHandler = null;
				gCh = null;
 
				// The force-stop flag is raised around stopClient and is lowered again before the
				// restart.
				gMain.gIsForceStop = true;
				gMain.gSMClient.stopClient();
				
				Timer oTimer = new Timer(false);
				// A one-shot task restarts the client 500 ms after the stop; its own cancel ends
				// its thread.
				oTimer.schedule(new TimerTask()
				{
					public void run()
					{
						oTimer.cancel();
						gMain.gIsForceStop = false;
						bOk = gMain.gSMClient.reStartClient();
						if(bOk)
						{
							// Success frees the flag so a later tryReConnect can run again.
							oRepairTimer.cancel();
							onTryReconnect = false;
							nLoop = 0;
						}
						else
						{
							nLoop++;
							// nLoop starts at 0, so the first failure makes it 1, which passes
							// this check: the repair timer stops and the callback gets
							// STOP_RECONNECT.
							if(nLoop>=0)
							{
								oRepairTimer.cancel();
								onTryReconnect = false;
								gOnDataEvent.onMsgOccur("STOP_RECONNECT"
										      ,"WARNING. can't connect to SMServer. try count.." + nLoop);
								nLoop = 0;
							}
						}
					}
				}, 500);
			}
		}, xDur, 5*1000);
	}

}
