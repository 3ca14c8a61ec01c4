package com.bradevo.inframeeting;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.bradevo.inframeeting.intf.OnNotify;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import briberix.ebs.Socket.S_MjSocketUtil;
import briberix.ebs.Socket.S_MjWebSocketClient;
import briberix.ebs.Socket.S_MjWebSocket_GetMessage;
import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketFrame;

public class S_WS_ScreenData implements S_MjWebSocket_GetMessage{
	private S_MjWebSocketClient fScreenData_WS = null;
	private Channel fCh = null;
	private Channel fCh_OnRepair = null;

	private String fUsing = "SS"; //SS:ScreenSend, SC:ScreenClient
	private boolean fisDoDiscon = false;
	private boolean fisDoRepair = false;
	private String fUrl = "";
	
	private Timer fPingTimer = null;
	private Timer fPongTimer = null;	
	
	public OnSocketConnected OnSocketConnected = null;
	public OnSocketConnectFail OnSocketConnectFail = null;
	public OnSocketDisConnected OnSocketDisConnected = null;
	public OnSocketError OnSocketError = null;	
	public OnNotify OnIamBASE = null;
	
	private final int SOCKET_CONNECTED = 20100;
	private final int SOCKET_CONNECTFAIL = 20101;
	private final int SOCKET_DISCONNECTED = 20102;
	private final int SOCKET_ERROR = 20103;
	private final int SOCKET_REPAIR = 20105;
	private final int SOCKET_UPSPEEDCHECK = 20106;
	private final int SOCKET_DOWNSPEEDCHECK = 20107;
	private final int IAM_BASE = 20108;
	
	private Handler fManagerHandler = null;
	
	private HashMap<Channel, Long> gChannel_Speed = new HashMap<Channel, Long>();
	
	public S_WS_ScreenData(Handler xHandler) {
		fThis = this;

		fManagerHandler = xHandler;
	}

	public void forUsing(String xUsing) {
		fUsing = xUsing;
		fisDoRepair = false;
		fisDoDiscon = false;
		if (fCh != null) {
			fisDoDiscon = true;
			fCh.close();
			fCh = null;					
		}
	}
	
	public void setUsing(String xUsing) {
		fUsing = xUsing;
		fisDoDiscon = false;
		fisDoRepair = false;
	}
	
	public String getUsing() {
		return fUsing;
	}
	
	public void sendToServer(String xMessage) {
		if (fCh != null) {
			ChannelBuffer oChannelBuf = ChannelBuffers.dynamicBuffer();
			oChannelBuf.clear();
			oChannelBuf.writeBytes(ChannelBuffers.copiedBuffer(xMessage, "UTF-8"));			
			

			try {
				fCh.write(new TextWebSocketFrame(oChannelBuf));
			}
			catch(Exception e) {
				S_Define.postMessage(fHandler, SOCKET_ERROR, "SEND");
			}
		}
	}
	
	public void sendToServer(ChannelBuffer xBuffer) {
		if (fCh != null) {			
			fCh.write(new BinaryWebSocketFrame(xBuffer));
		}
	}
	
	public void sendToEXITROOM() {
		if (!fUsing.equals("SS")) {
			sendToServer("EXITROOM"
			  			   + S_Constant.START_OF_TEXT_STRING
			  			   + "*"
			  			   + DomainList.domainList().domain()
			  			   + "\u0006"
			  			   + S_Define.gCurRoomId
			  			   + S_Constant.START_OF_HEADING_STRING
			  			   + S_Define.gCurRoomPassword
			  			   + S_Constant.START_OF_HEADING_STRING
			  			   + DomainList.domainList().nickName());			
		}
	}
	
	
	public boolean connectToServer(String xUrl) {
		boolean oResult = true;
			
		fUrl = xUrl;
		new ConnectTask().execute(xUrl);
		
		return oResult;
	}	
	
	public boolean isConnected() {
		boolean oResult = false;
		if (fCh != null) {
			if (fCh.isConnected()) {
				oResult = true;
			}
		}
		
		return oResult;
	}
	
	public void disconnect() {
		fisDoDiscon = true;
		cancelTimer();
		if (isConnected()) fCh.close();
		
		if (fScreenData_WS != null) {
			fScreenData_WS.stopClient();
			fScreenData_WS = null;
		}
	}
	
	private class ConnectTask extends AsyncTask<String, Void, Object> {

		public ConnectTask() {
		}
		@Override
		protected Object doInBackground(String... params) {
			String cUrl = params[0];
			try {
				if (fScreenData_WS != null) fScreenData_WS.stopClient();
				fScreenData_WS = new S_MjWebSocketClient(cUrl, fThis);
				try {
					fScreenData_WS.startConnect();
					return true;
				} catch (Exception e1) {
					S_Define.postMessage(fHandler, SOCKET_CONNECTFAIL, e1.toString());					
				}
			} catch (URISyntaxException e1) {
				S_Define.postMessage(fHandler, SOCKET_CONNECTFAIL, e1.toString());
			}
			return null;
		}

		@Override
	    protected void onPostExecute(Object result) {
	       super.onPostExecute(result);
	    }
	
		
	}		
	

	@Override
	public void onReadText(Object AOwner, Channel xCh, ChannelBuffer xMessage) {
		String cMessage = S_MjSocketUtil.channelBufferToString(xCh, xMessage);
		String cHdr = S_MjUtil.leftOf(cMessage, S_Constant.START_OF_TEXT_STRING);
		String cBody = S_MjUtil.rightOf(cMessage, S_Constant.START_OF_TEXT_STRING);
	      
		if (cHdr.equals("T")) {			
			S_MjSocketUtil.setChannelCharSet(xCh, cBody);
			
			if (fUsing.equals("SS")) {
				sendToServer("c"
						+ DomainList.domainList().domain() + "\u0006"
						+ S_Define.gCurRoomId
						+ S_Constant.START_OF_HEADING_STRING
						+ S_Define.gCurRoomPassword
						+ S_Constant.START_OF_HEADING_STRING
						+ DomainList.domainList().nickName());
			}
			else {
	  			if (S_Define.IamOwner()) {
	  				if ((fisDoRepair == false) && (S_Define.gOnRoomEntering == false)) {
			  			sendToServer("IAMOWNER"
					  			   + S_Constant.START_OF_TEXT_STRING
					  			   + "*"
					  			   + DomainList.domainList().domain()
					  			   + "\u0006"
					  			   + S_Define.gCurRoomId
					  			   + S_Constant.START_OF_HEADING_STRING
					  			   + S_Define.gCurRoomPassword
					  			   + S_Constant.START_OF_HEADING_STRING
					  			   + DomainList.domainList().nickName());
	  				}
	  				else {
			  			sendToServer("IAMOWNERNEW"
					  			   + S_Constant.START_OF_TEXT_STRING
					  			   + "*"
					  			   + DomainList.domainList().domain()
					  			   + "\u0006"
					  			   + S_Define.gCurRoomId
					  			   + S_Constant.START_OF_HEADING_STRING
					  			   + S_Define.gCurRoomPassword
					  			   + S_Constant.START_OF_HEADING_STRING
					  			   + DomainList.domainList().nickName());
	  				}
		  		}
		  		else {
		  			sendToServer("IAMCLIENT"
			  			   + S_Constant.START_OF_TEXT_STRING
			  			   + "*"
			  			   + DomainList.domainList().domain()
			  			   + "\u0006"
			  			   + S_Define.gCurRoomId
			  			   + S_Constant.START_OF_HEADING_STRING
			  			   + S_Define.gCurRoomPassword
			  			   + S_Constant.START_OF_HEADING_STRING
			  			   + DomainList.domainList().nickName());
		  		}				
			}

			if (fUsing.equals("SC")) {
				connectOK();		        
			}
		}
		else {
	    	if (cHdr.equals("SVR_OPTION")) {
	    		String[] sList = S_MjUtil.getListFromText(cBody,S_Constant.START_OF_HEADING_STRING);
    			S_Define.gServerOption_QualityControl = (S_MjUtil.getValueOfKey(sList,"QC").equals("1"));
    			int nDur = S_MjUtil.str2intDef(S_MjUtil.getValueOfKey(sList, "QCTIME"),S_Define.gServerOption_QualityCheckTimer);
    			S_Define.postMessage(fManagerHandler, 161, nDur);
	    	}
	    	else if (cHdr.equals("BOSSCHANGED")) {
	        	S_Define.postMessage(fManagerHandler, 151, "");
	        	return;
	        }
	    	else if (cHdr.equals("BOSSDISCON")) {
	        	S_Define.postMessage(fManagerHandler, 152, "");
	        }
	    	else if (cHdr.equals("SS_C_OK")) {
	        	if (fUsing.equals("SS")) {
            		connectOK();            		
	        	}
	        }
	    	else if (cHdr.equals("SS_TCP_FAIL")) {
	        	if (fUsing.equals("SS")) {
	    		}
	        	else if (fUsing.equals("SC")) {
	        	
	        	}
	        }
	    	else if (cHdr.equals("STATUS")) {
	        	if (fUsing.equals("SS")) {
	        		if (cBody.equals("BASE")) {
	        			S_Define.postMessage(fHandler, IAM_BASE, "BASE");
	        		}
	        		else if (cBody.equals("SEMIBASE")) {
	        			S_Define.postMessage(fHandler, IAM_BASE, "SEMIBASE");	        			
	        		}
	        	}
	        	else return;
	    	}
	        else if (cHdr.equals("UPBPS")) {
	    		//사용자의 Upload 속도
	        	String[] sList = S_MjUtil.getListFromText(cBody,S_Constant.START_OF_HEADING_STRING);
	        	if ((sList == null) || (sList.length < 4)) return;
	        	String xNickName = sList[0];
        		String xHdr = sList[1];
	        	int nLen = S_MjUtil.str2intDef(sList[2], -1);
	        	int nDur = S_MjUtil.str2intDef(sList[3], -1);
	        	
	        	if ((nLen == -1) || (nDur == -1)) return; 
	        	if (nLen < 8192) nLen = 8192;
        		int nkBps = 1000*1000;
	        	if (nDur > 0) {
	        		nkBps = (int) Math.round(nLen*8.0*1000/nDur/1000);
	        		if (nkBps > 1000*1000) nkBps = 1000*1000;  
	        	}	            		

	        	S_Define.gTrafficControl.addNewSpeed(xNickName, nkBps);
	        	if (xNickName.equals(DomainList.domainList().nickName())) {
	        		
	        		if (xHdr.equals("@")) {
	        			S_Define.setSendingQuality_Face();
	        		}
	        		else {
	        			S_Define.setSendingQuality_Data(S_Define.gQualityString);
	        		}
	            	S_Define.postMessage(fHandler, SOCKET_UPSPEEDCHECK, "");
	        	}
	        	else if ((S_Define.gMasterPanel != null) && (S_Define.gMasterPanel.getFirstPanel() != null)) {
	        		if (S_Define.gMasterPanel.getFirstPanel().getNickNameReal().equals(xNickName)) {
	    				S_Define.postMessage(fHandler, SOCKET_UPSPEEDCHECK, "");
	    			}
	        	}
	    	}
	    	else if (cHdr.equals("DNBPS_")) {
	    		//사용자의 Download 속도 지수
	        			S_Define.postMessage(fHandler, SOCKET_DOWNSPEEDCHECK, cBody);
	   		}
	    	else if (cHdr.equals("n")) {
	    		//duration 지연시간 측정
	        	if (! fUsing.equals("SS")) {
	        		return;
	        	}
	        	else {
			        	gChannel_Speed.put(xCh,Long.valueOf(System.currentTimeMillis()));
	        	}		        	
			}
	    	else {
	      		S_Define.postMessage(fManagerHandler, 19, cMessage);
	    	}
	    	
	    	if (fUsing.equals("SC")) {
	    		resetPingTimer();
	        }			        
		}		
	}
	
	private void connectOK() {
        String cRepaired="";

        if (fisDoRepair) cRepaired="REPAIRED";

        S_Define.postMessage(fHandler, SOCKET_CONNECTED, cRepaired);

        fisDoRepair = false;		
	}

	@Override
	public void onReadBinnary(Object AOwner, Channel xCh, ChannelBuffer xMessage) {
		int nReadableBytes = xMessage.readableBytes();
		
		if (fUsing.equals("SC")) {
			if (S_Define.gInitScreen != null) {
				S_Define.gInitScreen.clear();
				S_Define.gInitScreen = null;
			}
			S_Define.gInitScreen = xMessage;
		}
		S_Define.postMessage(fManagerHandler, 18, xMessage);
		
		if (fUsing.equals("SC")) {
			resetPingTimer();
		}
		else {
			if (fUsing.equals("SS")) {
				Long nStart = gChannel_Speed.remove(xCh);
				if (nStart != null && nReadableBytes > 0) {
					long nDur = (System.currentTimeMillis() - nStart.longValue());						
					long nkbps = 1000 * 1000 * 1000;
					
					if (nDur > 0) {
						nkbps = Math.round(nReadableBytes*8.0*1000/nDur);
						if (nkbps > 1000*1000*1000) nkbps = 1000*1000*1000;
					}
					
					String cBPS = String.valueOf(Math.round(nkbps/1000.0));
					sendToServer("DNBPS" + S_Constant.START_OF_TEXT_STRING + cBPS);
				}
			}
		}
	}

	@Override
	public void onReadPong(Object AOwner, Channel xCh) {
		resetPingTimer();
	}
	
	@Override
	public void onReadUnknown(Object AOwner, Channel xCh, WebSocketFrame xMessage) {
		resetPingTimer();
	}
	
	@Override
	public void onConnected(Object AOwner, Channel xCh) {
		fCh = xCh;
		sendToServer("T" + S_Constant.START_OF_TEXT_STRING + S_Constant.gMyCharSet);
		
		fisDoDiscon = false;
	}

	@Override
	public void onDisConnected(Object AOwner, Channel xCh) {
		S_Define.postMessage(fHandler, SOCKET_DISCONNECTED, "");
		fCh = null;
	}
	

	@Override
	public void onError(Object AOwner, Channel xCh, String xMsg) {
		
		if ((fisDoDiscon == false) && (xCh != fCh_OnRepair)) {
			fisDoRepair = false;
			fCh_OnRepair = xCh;
			S_Define.postMessage(fHandler, SOCKET_ERROR, xMsg);
		}
		if (fCh != null) fCh.close();
		fCh = null;
	}
	
	@Override
	public void onShutDown(Object AOwner) {
		fCh = null;
		cancelTimer();
	}
	
	private Handler fHandler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			int hdr = msg.what;
			String cMsg = (String)msg.obj;

			if (hdr == SOCKET_CONNECTFAIL) {
				if (OnSocketConnectFail != null) OnSocketConnectFail.onConnectFail("", cMsg);
			}
			else if (hdr == SOCKET_ERROR) {
                if (OnSocketError != null) OnSocketError.onError("", cMsg);
			}
			else if (hdr == SOCKET_CONNECTED) {
				if (OnSocketConnected != null) {
                		OnSocketConnected.onConnected("", cMsg);
            	}
			}
			else if (hdr == SOCKET_DISCONNECTED) {
				if (OnSocketDisConnected != null) {
            		OnSocketDisConnected.onDisConnected("", cMsg);
            	}
			}
			else if (hdr == SOCKET_REPAIR) {
				repair();
			}
			else if (hdr == SOCKET_UPSPEEDCHECK) {				
				S_Define.displayUpSpeed();
			}
			else if (hdr == SOCKET_DOWNSPEEDCHECK) {				
				String[] sList = S_MjUtil.getListFromText(cMsg, S_Constant.START_OF_HEADING_STRING);
				if ((sList != null) && (sList.length >= 3)) {
					int nAverageDnBps = S_MjUtil.str2intDef(sList[0], 0);
					int nQualityLevel = S_MjUtil.str2intDef(sList[1], 0);
					int nForceQualityLevel = S_MjUtil.str2intDef(sList[2], 0);
					S_Define.displayDownSpeed(nAverageDnBps, nQualityLevel, nForceQualityLevel);
				}
			}
			else if (hdr == IAM_BASE) {				
				if (OnIamBASE != null) OnIamBASE.onNotify(cMsg);
			}			
			
			return true;
		}}
	);

	private synchronized void cancelTimer() {
		if (fPongTimer != null) {
			fPongTimer.cancel();
			fPongTimer = null;
		}
		if (fPingTimer != null) {
			fPingTimer.cancel();
			fPingTimer = null;
		}		
	}
	
	private void resetPingTimer() {
		cancelTimer();
		
		if (fCh != null) {
			fPingTimer = new Timer();
			fPingTimer.schedule(new TimerTask(){

				@Override
				public void run() {
					if (fPongTimer != null) {
						fPongTimer.cancel();
						fPongTimer = null;					
					}

					resetPongTimer();
					if (fCh != null) fCh.write(new PingWebSocketFrame());
				}}
				, 180000L);
		}
	}
	private S_WS_ScreenData fThis = null;
	
	private synchronized void resetPongTimer() {
		fPongTimer = new Timer();
		fPongTimer.schedule(new TimerTask(){

			@Override
			public void run() {
				//전력으로 ping을 보냈는데, 10초 이상 PONG 받지 못한 상태라면
				S_Define.postMessage(fHandler, SOCKET_REPAIR, "");
			}}
			, 10000L);//10초 후					
	}
	
	public void repair() {
		if (fisDoRepair==false) {
			fisDoRepair = true;
			if (fScreenData_WS != null) {
				fScreenData_WS.stopClient();
			}
			connectToServer(fUrl);
		}
	}
	
	public boolean isOnRepair() {
		return fisDoRepair;
	}
}
