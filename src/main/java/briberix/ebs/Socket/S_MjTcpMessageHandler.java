/*
 * Holds the shared logic behind S_MjTcpHandler: it passes inbound frames and connection events to
 * an S_MjTcp_GetMessage callback together with AOwner, and writes strings, buffers and files with
 * or without a 4-byte length prefix. gInBytes and gOutBytes accumulate under the instance lock,
 * and a timer turns them into gInBPS and gOutBPS every two minutes and then resets them. stop()
 * detaches the callback; shutDown() also cancels the timer and zeroes the rates.
 */
package briberix.ebs.Socket;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Timer;
import java.util.TimerTask;

import briberix.ebs.mjutil.S_MjUtil;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.DefaultFileRegion;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.FileRegion;
import org.jboss.netty.channel.MessageEvent;

public class S_MjTcpMessageHandler {
	/**
	 * Set by the creating client or server to itself and passed as xOwner in every callback.
	 */
	public Object AOwner = null;
	/**
	 * Nulled by stop(); every callback site checks for null first.
	 */
	private S_MjTcp_GetMessage oGetMessage = null;

	private Timer gTrafficTimer = null;
	private Long gInBytes = 0L; // bytes received in the current sampling period
	private Long gOutBytes = 0L; // bytes sent in the current sampling period
	public int gInBPS = 0; // kbit/s averaged over the sampling period
	public int gOutBPS = 0; // kbit/s averaged over the sampling period
	
	public S_MjTcpMessageHandler(S_MjTcp_GetMessage xGetMessage) {
		oGetMessage = xGetMessage;

		// A non-daemon timer thread keeps the JVM running until shutDown cancels it.
		gTrafficTimer = new Timer(false); // not as daemon thread
		gTrafficTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (S_MjTcpMessageHandler.this) {
					// The casts bind to the counter alone, so the rest is integer arithmetic that
					// rounds down; for example 1,500,000 bytes gives 12,000,000 / 1000 / 120 = 100
					// kbit/s.
					gInBPS = (int) (float) gInBytes * 8 / 1000 / 120;
					gOutBPS = (int) (float) gOutBytes * 8 / 1000 / 120;
					gInBytes = 0L;
					gOutBytes = 0L;
				}
			}
		}, 2 * 60 * 1000, 2 * 60 * 1000); // traffic sampling period is 2
											// minutes, 120 * 1000=120sec

	}

	public void stop() {
		oGetMessage = null;
	}

	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
		ChannelBuffer buf = (ChannelBuffer) e.getMessage();

		if (buf.readableBytes() >= 0) {
			synchronized (this) {
				// Counts payload bytes only, since the frame decoder has already stripped the
				// 4-byte prefix.
				gInBytes += buf.readableBytes();
			}

			
			Channel ch = e.getChannel();
			// The callback receives the frame buffer itself, not a copy of its text.
			if (oGetMessage != null)
				oGetMessage.onClientRead(AOwner, ch,  buf);

		}
	}

	public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
		if (oGetMessage != null)
			oGetMessage.onClientConnected(AOwner,e.getChannel());
	}

	public void channelDisconnected(ChannelHandlerContext ctx,
			ChannelStateEvent e) {
		if (oGetMessage != null)
			oGetMessage.onClientDisConnected(AOwner,e.getChannel());
	}

	public void shutDown() {
		if (oGetMessage != null)
			oGetMessage.onShutDown(AOwner);

		stop();
		if (gTrafficTimer != null) {gTrafficTimer.cancel();}
		gTrafficTimer = null;

		gInBPS = 0;
		gOutBPS = 0;
	}

	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
		if (oGetMessage != null)
			oGetMessage.onClientError(AOwner,e.getChannel(), e);

	}

	/**
	 * With xWithLength, a 10-character size field built from xBuffer.length() is placed before the
	 * text. The 4-byte prefix then holds the byte length of the whole string encoded with the
	 * platform default charset, not the channel's charset.
	 */
	public void sendToChannel(Channel xCh, String xBuffer, boolean xWithLength) {
		String cBuf;
		String cSize;
		ChannelBuffer oChannelBuf;

		oChannelBuf = ChannelBuffers.dynamicBuffer();
		oChannelBuf.clear();
		if (xWithLength) {
			cSize = S_MjUtil.padLeft(S_MjUtil.int2str(xBuffer.length()), 10,
							"0");
			cBuf = cSize.concat(xBuffer);
		} else
			cBuf = xBuffer;

		oChannelBuf.writeInt( cBuf.getBytes().length ); // 4-byte length prefix
		oChannelBuf.writeBytes( cBuf.getBytes()  );
		
		ChannelFuture f = xCh.write(oChannelBuf);
		synchronized (this) {
			// Adds the character count without the 4-byte prefix, so for multi-byte text this
			// differs from the bytes written.
			gOutBytes += cBuf.length()  ;
		}

		// A failed write closes the channel.
		f.addListener(new ChannelFutureListener() {
			@Override
			public void operationComplete(ChannelFuture future) throws Exception {
				if (!future.isSuccess()) {
					System.out.println("send fail");
					future.getCause().printStackTrace();
					future.getChannel().close();
				}
			}
		});

	}

	/**
	 * Writes the text bytes with no length prefix and no size field, using the platform default
	 * charset.
	 */
	public void sendToHttp(Channel xCh, String xBuffer) {

		ChannelBuffer oChannelBuf;

		oChannelBuf = ChannelBuffers.dynamicBuffer();
		oChannelBuf.clear();

		// raw write, no length prefix
		oChannelBuf.writeBytes( xBuffer.getBytes()  );
		

		ChannelFuture f = xCh.write(oChannelBuf);
		synchronized (this) {
			gOutBytes += xBuffer.length();
		}
		
		f.addListener(new ChannelFutureListener() {
			@Override
			public void operationComplete(ChannelFuture future)
					throws Exception {
				if (!future.isSuccess()) {
					System.out.println("send fail");
					future.getCause().printStackTrace();
					future.getChannel().close();
				}
			}
		});

	}
	
	
	public void sendToChannel(Channel xCh, ChannelBuffer xChBuffer, boolean xWithLength) {
		String cSize;
		ChannelBuffer oChannelBuf;

		oChannelBuf = ChannelBuffers.dynamicBuffer();
		oChannelBuf.clear();
		if (xWithLength) {
			// With xWithLength, the 4-byte length covers the 10-character size field plus the
			// content; a 25-byte buffer is sent as the int 35, the size field for 25, then the 25
			// bytes.
			cSize = S_MjUtil.padLeft(
					S_MjUtil.int2str(xChBuffer.readableBytes()), 10, "0");
			oChannelBuf.writeInt(xChBuffer.readableBytes()+10);		// 4-byte length: content plus 10-char size
			oChannelBuf.writeBytes(cSize.getBytes());				// writing 10char for length
			// writeBytes drains xChBuffer's readable bytes, so the caller's buffer is consumed.
			oChannelBuf.writeBytes(xChBuffer);			// write content
			
		} else {
			
			oChannelBuf.writeInt(xChBuffer.readableBytes());		// writing 4 bytes as length
			oChannelBuf.writeBytes(xChBuffer);			// write content
		}

		ChannelFuture f = xCh.write(oChannelBuf);
		synchronized (this) {
			gOutBytes += oChannelBuf.readableBytes();
		}

		f.addListener(new ChannelFutureListener() {
			@Override
			public void operationComplete(ChannelFuture future)
					throws Exception {
				if (!future.isSuccess()) {
					System.out.println("send fail");
					future.getCause().printStackTrace();
					future.getChannel().close();
				}
			}
		});

	}

	/**
	 * Sends a 4-byte size header followed by the file contents through a FileRegion. A missing
	 * file only prints the stack trace and returns. The stream is closed whether or not the send
	 * succeeds, and the file is deleted only after a successful send.
	 */
	public void sendFile(Channel xCh, String xFileName)
	{
		FileInputStream fileStream = null;
		FileRegion fileRegion = null;
		long nFileSize=0;
		

		try {
			File file = new File(xFileName);
			nFileSize = file.length() ;
			fileStream = new FileInputStream(file);
			fileRegion = new DefaultFileRegion(fileStream.getChannel(), 0,
					nFileSize);
		
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		
		final FileInputStream gFileStream = fileStream;
		final FileRegion gFile = fileRegion;
		final String gFileName = xFileName;
		

		ChannelBuffer oChannelBuf;
		oChannelBuf = ChannelBuffers.dynamicBuffer();
		
		// The header is the file size, so a receiver using this package's
		// LengthFieldBasedFrameDecoder reads the whole file as one frame, limited to
		// S_Constant.TCP_FRAME_MAX.
		oChannelBuf.writeInt((int) nFileSize);
		xCh.write(oChannelBuf);
		
		
		
		// Only the file write's future is observed; the header goes out first because both writes
		// are queued on the same channel in order.
		ChannelFuture f = xCh.write(gFile);
		synchronized (this) {
			gOutBytes += nFileSize+4;
		}
		
		f.addListener(new ChannelFutureListener() {
			@Override
			public void operationComplete(ChannelFuture future)
					throws Exception {
				if (future.isSuccess()) {
					System.out.println("send ok");
				} else {
					System.out.println("send fail");
					future.getCause().printStackTrace();
				}
				gFileStream.close();

				// the file is removed once it has been sent
				if (future.isSuccess())
					S_MjUtil.deleteFile(gFileName);
			}
		});

	}

	
/**
 * Like sendFile, but writes no size header and leaves the file in place after sending.
 */
public void sendFileToHttp(Channel xCh, String xFileName)
	{
		FileInputStream fileStream = null;
		FileRegion fileRegion = null;
		long nFileSize=0;
		

		try {
			File file = new File(xFileName);
			nFileSize = file.length() ;
			fileStream = new FileInputStream(file);
			fileRegion = new DefaultFileRegion(fileStream.getChannel(), 0,
					nFileSize);
		
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		
		final FileInputStream gFileStream = fileStream;
		final FileRegion gFile = fileRegion;

		ChannelBuffer oChannelBuf;
		oChannelBuf = ChannelBuffers.dynamicBuffer();
		xCh.write(oChannelBuf);
		
		
		
		ChannelFuture f = xCh.write(gFile);
		synchronized (this) {
			gOutBytes += nFileSize+4;
		}
		
		f.addListener(new ChannelFutureListener() {
			@Override
			public void operationComplete(ChannelFuture future)
					throws Exception {
				if (future.isSuccess()) {
					System.out.println("send ok");
				} else {
					System.out.println("send fail");
					future.getCause().printStackTrace();
				}
				gFileStream.close();

			}
		});

	}

	
	
}
