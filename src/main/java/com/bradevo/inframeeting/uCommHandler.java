/*
 * Opens and closes a TCP connection to a remote server for the abstract communication handler, and
 * exchanges request/response text over it. connectSync and doConnect both build a fresh socket,
 * parse the port, resolve the host and connect, then store the socket's streams in the inherited
 * outputStream and inputStream. send2Receive and doDisconnect rely on those streams, so a connect
 * must succeed first. Connection failures post message code 115 with a text resource to the
 * inherited handler.
 */
package com.bradevo.inframeeting;

import android.os.Handler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

import briberix.ebs.mjutil.S_Constant;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

public class uCommHandler extends uCommHandler_abstract {
	/**
	 * Replaced with a new instance on every connect and closed by doDisconnect.
	 */
	private Socket inetSocket = null;
	
	public uCommHandler(Handler xMsgHandler) {
		super(xMsgHandler);
	}
	
	/**
	 * Blocking connect with a 5000 ms timeout; any exception, such as a non-numeric port or an
	 * unknown host, is swallowed, giving false.
	 */
	public boolean connectSync(String xIP, String xPort) {
		try {
			inetSocket = new Socket();
			// 524288 bytes is a 512 KiB send buffer.
			inetSocket.setSendBufferSize(524288);
			// Keep-alive is off here but on in doConnect.
			inetSocket.setKeepAlive(false);

			int port = 0;
			try {
				port = Integer.parseInt(xPort);
			}
			catch (NumberFormatException e) {
				inetSocket.close();
				throw e;
			}

			InetAddress address = null;
			try {
				address = InetAddress.getByName(xIP);
			}
			catch (UnknownHostException e) {
				S_Define.postMessage(handler, 115, S_Define.resString(R.string.remote_server_unknown_host));
				inetSocket.close();
				throw e;
			}		

			SocketAddress socketAddress = new InetSocketAddress(address, port);
			try {
				inetSocket.connect(socketAddress, 5000);
			}
			catch (IOException e) {
				S_Define.postMessage(handler, 115, S_Define.resString(R.string.not_connect_remote_server));			
				startDisconnect(true);
				throw e;
			}

			try {
				outputStream = inetSocket.getOutputStream();
				inputStream = inetSocket.getInputStream();
			}
			catch (IOException e) {
				S_Define.postMessage(handler, 115, S_Define.resString(R.string.not_connect_remote_server));			
				throw e;
			}

			return true;
		}
		catch (Exception e) {
		}
		
		return false;
		
	}
	
	/**
	 * Reads until read returns 0 or -1, so the result is complete only once the server closes the
	 * stream; any exception yields "fail-receive".
	 */
	public String send2Receive(String xMsg) {
		String ret = "";
		sendServer(xMsg);
		
		try {
			final ChannelBuffer dynBuf = ChannelBuffers.dynamicBuffer();
            dynBuf.clear();      
            byte retByte[] = new byte[65536];
            int len = inputStream.read(retByte);
            
            // read until the server closes the stream
            while (len > 0) {
                dynBuf.writeBytes(retByte, 0, len);
                len = inputStream.read(retByte);  
            }

            // Nothing has been read from dynBuf, so its readable bytes start at index 0 of the
            // backing array.
            ret = new String(dynBuf.array(), 0, dynBuf.readableBytes(), S_Constant.gMyCharSet);
		}
		catch (Exception e) {
			e.printStackTrace();
			ret = "fail-receive";
		}
		
		return ret;
	}

	@Override
	protected void doConnect(Object addr) throws IOException {
		inetSocket = new Socket();
		inetSocket.setSendBufferSize(524288);
		inetSocket.setKeepAlive(true);

		// addr must be a String array holding the host at index 0 and the port at index 1.
		String inetAddrAndPort[] = (String[])addr;
		String inetAddrStr = inetAddrAndPort[0];
		String inetPortStr = inetAddrAndPort[1];
		int inetPort  = 0;
		
		try {
			inetPort = Integer.parseInt(inetPortStr);
		}
		catch (NumberFormatException e) {
			inetSocket.close();
			throw e;
		}

		InetAddress inetAddr = null;
		try {
			inetAddr = InetAddress.getByName(inetAddrStr);
		}
		catch (UnknownHostException e) {
			S_Define.postMessage(handler, 115, S_Define.resString(R.string.remote_server_unknown_host));			
			inetSocket.close();
			throw e;
		}		

		SocketAddress socketAddress = new InetSocketAddress(inetAddr, inetPort);
		try {
			// shorter timeout while repairing a dropped connection
			if (isRepair()) {
				inetSocket.connect(socketAddress, 5000);
			}
			else {
				inetSocket.connect(socketAddress, 30000);
			}
		}
		catch (IOException e) {
			S_Define.postMessage(handler, 115, S_Define.resString(R.string.not_connect_remote_server));			
			
			startDisconnect(true);
			
			throw e;
		}

		try {
			outputStream = inetSocket.getOutputStream();
			inputStream = inetSocket.getInputStream();
		}
		catch (IOException e) {
			S_Define.postMessage(handler, 115, S_Define.resString(R.string.not_connect_remote_server));			
			throw e;
		}
		
		
	}

	@Override
	protected void doDisconnect() {
		// Closes each non-null stream and then the socket; an IOException is ignored.
		try {
			if (outputStream != null) {
				outputStream.close();
			}
			
			if (inputStream != null) {
				inputStream.close();
			}
			
			if (inetSocket != null) {
				inetSocket.close();
			}
		} 
		catch (IOException e) {
		}
	}
}
