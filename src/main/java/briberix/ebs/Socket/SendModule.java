package briberix.ebs.Socket;

import java.util.Hashtable;
import java.util.Vector;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

class SendModule {
	
	public  Hashtable<String, Vector<Object>> gSendTable = new Hashtable<String, Vector<Object>>(); //String = channel hash + "." + MSGID

	synchronized public String add_SendTable ( int xHash,  String xHdr,  String xBody ) {
		String msgID = S_MjUtil.rightOf(S_MjUtil.leftOf(xBody, S_Constant.y01) , "MSGID=");
		int nLen = msgID.isEmpty() ? xBody.length() : S_MjUtil.rightOf(xBody, S_Constant.y01).length();
		int nCount = nLen/2048;
		if( (nLen % 2048) != 0 ) nCount++;
		
		String s = "";
		if( nCount <= 1 ) {
			s = "D" + xHdr + S_Constant.y01 + xBody;
		} else {
			if( !msgID.isEmpty() ) xBody = S_MjUtil.rightOf(xBody, S_Constant.y01);
			
			Vector<Object> oVector = gSendTable.get(xHash + "." + msgID);
			if( oVector == null ) {
				oVector = new Vector<Object>();
				gSendTable.put(xHash + "." + msgID, oVector);
			}
		
			for( int i = 2; i <= nCount; i = i + 1 ) {
				String sLine = S_MjUtil.copy(xBody, (i-1) * 2048 + 1, 2048);
				if( !sLine.isEmpty() ) {
					TSendBuf oSendBuf = new TSendBuf();
					oSendBuf.hdr = xHdr;
					if( msgID.isEmpty() ) {
						oSendBuf.data = sLine;
					} else {
						oSendBuf.data = "MSGID=" + msgID + S_Constant.y01 + sLine;
					}
					oVector.addElement(oSendBuf);
				}
			}
			
			if( msgID.isEmpty() ) {
				s = "~" + xHdr + S_Constant.y01 + S_MjUtil.copy(xBody, 1, 2048);
			} else {
				s = "~" + xHdr + S_Constant.y01 + "MSGID=" + msgID + S_Constant.y01 + S_MjUtil.copy(xBody, 1, 2048);
			}
		}
		return s;
	}
	
	synchronized public String get_NextSendMsg ( int xHash, String xMsgID ) {
		String msgID = S_MjUtil.rightOf(S_MjUtil.leftOf(xMsgID, S_Constant.y01) , "MSGID=");
		Vector<Object> oVector = gSendTable.get(xHash + "." + msgID);
		String s = "";
		if( oVector == null ) {
			try {
				System.out.println("FATAL ... " + xHash + "." + msgID + "가 gSendTable에 존재하지 않습니다." );
				throw new Exception(xHash + "." + msgID + "가 gSendTable에 존재하지 않습니다.");
			}
			 catch(Exception e) { 
			}
		} else {
			if( oVector.size() == 0 ) {
				try {
					System.out.println("FATAL ... " + xHash + "." + msgID + "의 Vector size = 0입니다." );
					throw new Exception(xHash + "." + msgID + "의 Vector size = 0입니다.");
				}
				 catch(Exception e) { 
				}
			} else {
				TSendBuf oSendBuf = (TSendBuf)oVector.elementAt(0);
				oVector.removeElementAt(0);
				
				String cTag = "";
				if( oVector.size() == 0 ) cTag = "E";
				else {
					TSendBuf oNextBuf = (TSendBuf)oVector.elementAt(0);
					if( oNextBuf.hdr.equals(oSendBuf.hdr) ) cTag = "~";
					else cTag = "e";
				}
				
				s = cTag + oSendBuf.hdr + S_Constant.y01 + oSendBuf.data;
			}
		}

		return s;
	}
	

	public synchronized void sendToChannel ( Channel xCh, String xHdr, String xBody ) {
		String buf = "";
		if( xHdr == "$?_Next_Send$" ) buf = get_NextSendMsg(xCh.hashCode(), xBody);
		else  buf = add_SendTable(xCh.hashCode(), xHdr, xBody);

		ChannelBuffer oChannelBuf = S_MjSocketUtil.stringToChannelBuffer(xCh, buf + "\u0005");
		ChannelFuture f = xCh.write(oChannelBuf);
		f.addListener(new ChannelFutureListener() {
			@Override
			public void operationComplete(ChannelFuture future) throws Exception {
				// Do Nothing
			}
		});
	}

}
