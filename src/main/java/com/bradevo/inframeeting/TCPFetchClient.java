/*
 * Sends one request to a TCP server and hands its reply to a listener. Callers build it with
 * newInstance() and then domain(), result() and optionally tag(), and finally call fetch().
 * fetch() checks the settings and starts a background task. That task runs connect(), then
 * send2Receive(), then disconnect() in order, all through the shared mSocket. The reply string
 * then comes back to the main thread, which either reports it as an error or splits it into fields
 * for onResult.
 */
package com.bradevo.inframeeting;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

public class TCPFetchClient {
	private String mIP;
	private String mPort;
	private String mDomain = "";
	private OnFetchResult mFetchResult = null;
	private Object mTag = null;
	
	private Socket mSocket = null;
	
	private TCPFetchClient() {
		
	}
	
	/**
	 * Bad settings are reported at once on the caller's thread and no task starts. For example, a
	 * port of "abc" or "0" parses to 0 or less and gives "fail-port-number".
	 */
	public void fetch(String xFetchType, String xPostData) {
		if ((S_MjUtil.isEmpty(mIP)) || (S_MjUtil.isEmpty(mPort)) || (S_MjUtil.isEmpty(xFetchType))) {
			if ((mFetchResult != null)) mFetchResult.onError(mDomain, xFetchType, "fail-invalid-parameter");
		}
		else if (S_MjUtil.str2intDef(mPort, 0) <= 0) {
			if ((mFetchResult != null)) mFetchResult.onError(mDomain, "FAIL", "fail-port-number");
		}
		else {		
			new TcpBackgroundFetch(this).execute(xFetchType, xPostData);	
		}
	}
	
	
	public String getDomain() {
		return mDomain;
	}

	public String getIP() {
		return mIP;
	}

	public String getPort() {
		return mPort;
	}	
	
	public interface OnFetchResult {
		void onError(String xDomain, String xHdr, String xReason);
		void onResult(String xGroupCode, String xHdr, boolean xIsSuccess, String xResultBody);
	}

	public boolean isConnected() {
		return (mSocket==null) ? false :  mSocket.isConnected();
	}	
	
	public static TCPFetchClient newInstance() {
		return new TCPFetchClient();
	}
	
	public TCPFetchClient domain(String xDomain, String xIP, String xPort) {
		mDomain = xDomain;
		mIP = xIP;
		mPort = xPort;
		
		return this;
	}
	
	public TCPFetchClient result(OnFetchResult xOnResult) {
		mFetchResult = xOnResult;
		return this;
	}
	
	public TCPFetchClient tag(Object xTag) {
		mTag = xTag;
		return this;
	}
	
	private void connect() {
		
		if (mSocket != null) disconnect();
		
		int nPort = S_MjUtil.str2intDef(mPort, 0);
		
		// A port that is non-numeric or not positive leaves mSocket null. fetch() reports such a
		// port on the caller's thread before any task starts.
		if (nPort <= 0) {
			if ((mFetchResult != null)) mFetchResult.onError(mDomain, "FAIL", "fail-port-number");
		}
		else {
			// If connecting fails, the exceptions are only printed and mSocket keeps an
			// unconnected socket. send2Receive then sees isConnected() as false and returns
			// "fail-not-connected".
			mSocket = new Socket();
		
			try {
				mSocket.setSendBufferSize(524288);
				InetAddress inetAddress = InetAddress.getByName(mIP);
				InetSocketAddress inetSockAddr = new InetSocketAddress(inetAddress, nPort);
				// The connect attempt and each later read both give up after 5000 ms.
				mSocket.connect(inetSockAddr,5000);
				mSocket.setSoTimeout(5000);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			
	}
	
	private void disconnect() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mSocket = null;
		}
	}
	
	//TCP Connect
	private class TcpBackgroundFetch extends AsyncTask<String, Void, String> {
		
		private TCPFetchClient mClient;
		
		public TcpBackgroundFetch(TCPFetchClient xViewer) {
			mClient = xViewer;
		}		

		@Override
	    protected String doInBackground(String... urls) {
			if (urls.length < 2) return null;
					
			// This value is returned if connect or send2Receive throws.
			String oResult = "fail-disconnect";
			String cHdr = urls[0];
			String cBody = urls[1];
			
			try {
				mClient.connect();
				oResult = mClient.send2Receive(cHdr, cBody);
				mClient.disconnect();
			}
			catch(Exception e) {
				
			}
			
			return oResult;
	    }

		@Override
	    protected void onPostExecute(String xMessage) {
	       super.onPostExecute(xMessage);
	       
	       if ((mFetchResult != null) && !S_MjUtil.isEmpty(xMessage)) {
	    	   // Any reply whose first four characters are "fail" goes to onError. That covers the
	    	   // local failure strings and also a server reply that happens to start that way.
	    	   if (S_MjUtil.firstChar(xMessage, 4).equals("fail")) { //실패했다면
		       	   mFetchResult.onError(mClient.mDomain, "FAIL", xMessage);
		       }
	    	   else {
	    		   // The reply is split at each START_OF_TEXT_STRING into header, genre code,
	    		   // group code, result flag and body. For example, "H␂g␂G1␂1␂data" becomes
	    		   // onResult("G1", "H", true, "data"). The genre code is read but not passed on.
	    		   String cHdr = S_MjUtil.leftOf(xMessage, S_Constant.START_OF_TEXT_STRING);
	    		   String cBody = S_MjUtil.rightOf(xMessage, S_Constant.START_OF_TEXT_STRING);
	    		   
	    		   String cGenreCode = S_MjUtil.leftOf(cBody, S_Constant.START_OF_TEXT_STRING);
	    		   cBody = S_MjUtil.rightOf(cBody, S_Constant.START_OF_TEXT_STRING);
	    		   String cGroupCode = S_MjUtil.leftOf(cBody, S_Constant.START_OF_TEXT_STRING);
	    		   cBody = S_MjUtil.rightOf(cBody, S_Constant.START_OF_TEXT_STRING);	    		   
	    		   //그룹코드 읽음
	    		   
	    		   String cResult = S_MjUtil.leftOf(cBody, S_Constant.START_OF_TEXT_STRING);
	    		   cBody = S_MjUtil.rightOf(cBody, S_Constant.START_OF_TEXT_STRING);
	    		   //결과 읽음
	    		   
	    		   mFetchResult.onResult(cGroupCode, cHdr, "1".equals(cResult), cBody);
	    		   
	    	   }
	       }
	       // Each fetch uses its own connection, which is closed in doInBackground once the reply
	       // has been read, whether or not it succeeded.
	    }	
	}
	
	private Handler fConnectionHandler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			int what = msg.what;
			
			switch(what) {
			
			}
			
			return true;
		}}
	);
	
	
	private String send2Receive(String Hdr, String msg) {
		
		String oResult = "";
		
		if (!isConnected()) {
			oResult = "fail-not-connected";
		}
		else {
			// The request is Hdr, "-1", the domain and msg, joined with START_OF_TEXT_STRING.
			String s = S_MjUtil.concat(S_Constant.START_OF_TEXT_STRING, Hdr, "-1", mDomain, msg);
			try {
				
				byte[] hd = new byte[4];
				
			    // The 4-byte prefix is the payload's byte count in big-endian order, so a 300-byte
			    // payload is sent after 00 00 01 2C. Both the count and the payload use getBytes()
			    // with the platform default charset, while the reply is decoded with gMyCharSet.
			    int totLeng = s.getBytes().length;
			    hd[0] = (byte)(totLeng >>> 24);
			    hd[1] = (byte)(totLeng >>> 16);
			    hd[2] = (byte)(totLeng >>> 8);
			    hd[3] = (byte)(totLeng >>> 0);
			    
			    ByteArrayOutputStream out = new ByteArrayOutputStream();
			    out.write(hd, 0, hd.length);
			    out.write(s.getBytes(), 0, s.getBytes().length);
			    
			    OutputStream outputStream = mSocket.getOutputStream();
			    InputStream inputStream = mSocket.getInputStream();
				outputStream.write(out.toByteArray());
				
				ChannelBuffer oBuffer = ChannelBuffers.dynamicBuffer();
				byte[] dummy = new byte[1024*64];
				// Reading continues until read() returns -1, which happens when the server closes
				// the connection. If no data arrives for 5 s, the read throws, the bytes gathered
				// so far are dropped, and the result is "fail-receive".
				int length = inputStream.read(dummy);
				while(length > 0) {
					oBuffer.writeBytes(dummy, 0, length);
					length = inputStream.read(dummy);
				}
				
				// The dynamic buffer is written from index 0 and never read from, so its backing
				// array holds the reply from offset 0 for readableBytes() bytes.
				oResult = new String(oBuffer.array(), 0, oBuffer.readableBytes(), S_Constant.gMyCharSet);
			} catch (IOException e) {
				oResult = "fail-receive";
				e.printStackTrace();
			} catch (Exception e) {
				oResult = "fail-receive";
				e.printStackTrace();
			}
		}
		
		return oResult;
	}
	
	public String ip() {
		return mIP;
	}
	
	public String port() {
		return mPort;
	}
	
	public Object tag() {
		return mTag;
	}
	
	

}
