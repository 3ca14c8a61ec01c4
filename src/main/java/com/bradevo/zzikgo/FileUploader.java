/*
 * Uploads one UploadList item's file to a server over a WebSocket, resuming at the offset the
 * server reports. start() posts to mHandler, which reconnects through ConnectTask; onConnected
 * sends a "T" charset handshake, the server's "T" reply leads to ZZG_START, and the reply to that
 * opens the file at the server's offset and calls zzgUpload. zzgUpload sends one binary frame per
 * chunk of up to 64 KB, and each write's completion posts the next step: for video it ends with a
 * header re-send and a thumbnail, for images with a thumbnail, and then ZZG_COMPLETE is sent.
 * Server replies and socket events pass through mHandler, and the shared flags mUploadStoped,
 * mIsSockStop and mIsComplete, together with two retry timers, decide whether the chain continues
 * or reconnects. Progress is pushed to S_Define.gServiceHandler as the item's upload size changes.
 */
package com.bradevo.zzikgo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.bradevo.inframeeting.S_Define;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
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
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketFrame;

/**
 * Implements the socket client callback interface so S_MjWebSocketClient delivers connect, read
 * and error events here; most of them are forwarded to mHandler through S_Define.postMessage so
 * the upload steps run in the handler callback.
 */
public class FileUploader implements S_MjWebSocket_GetMessage
{
	/**
	 * Handler codes for socket events; SOCKET_CONNECTFAIL, SOCKET_DISCONNECTED and SOCKET_ERROR
	 * each schedule a reconnect after RECONNECT_TIME_SHORT.
	 */
	private static final int SOCKET_CONNECTED = 10100;
	private static final int SOCKET_CONNECTFAIL = 10101;
	private static final int SOCKET_DISCONNECTED = 10102;
	private static final int SOCKET_ERROR = 10103;
	
	/**
	 * Local handler codes are offsets from SOCKET_CONNECTED, e.g. LM_GET_MESSAGE is 10100 + 8 =
	 * 10108, which keeps them apart from the socket codes 10100 to 10103.
	 */
	private static final int LM_GET_MESSAGE = SOCKET_CONNECTED + 8;
	private static final int LM_UPLOAD_COMPLETE = SOCKET_CONNECTED + 9;
	
	private static final int LM_UPLOAD_START = SOCKET_CONNECTED + 10;
	private static final int LM_UPLOAD_STOP = SOCKET_CONNECTED + 11;
	private static final int LM_UPLOAD_CANCEL = SOCKET_CONNECTED + 12;
	
	private static final int LM_UPLOAD_WIFI = SOCKET_CONNECTED + 20;
	private static final int LM_ZZG_UPLOAD = SOCKET_CONNECTED + 21;
	
	/**
	 * Reconnect delays in milliseconds: 3000 for connection failures and most server errors, 60000
	 * for file-open, file-write and database errors; the long-long value is 600000.
	 */
	private static final int RECONNECT_TIME_SHORT = 3 * 1000;
	private static final int RECONNECT_TIME_LONG = 60 * 1000;
	private static final int RECONNECT_TIME_LONG_LONG = 10 * 60 * 1000;
	
	/**
	 * Command names carried in control headers built by makeHeader and matched against the first
	 * field of server replies in doProcessMessage.
	 */
	public static final String ZZG_START = "Zz0X1";
	public static final String ZZG_UPLOAD = "Zz0X2";
	public static final String ZZG_COMPLETE = "Zz0X3";
	public static final String ZZG_DEL = "Zz0X4";
	public static final String ZZG_STOP = "Zz0X5";
	
	/**
	 * Only the width is passed, to MediaUtils.getImageThumbSize, when an image thumbnail is built.
	 */
	public static final int UPLOAD_THUMB_WIDTH = 512;
	public static final int UPLOAD_THUMB_HEIGHT = 512;
	
	/**
	 * Tags that open each binary frame's text prefix; HDR and THM frames report offset 0, while
	 * data tags report mReadPosition.
	 */
	public static final String TAG_HEADER = "HDR";
	public static final String TAG_MOVIE = "MOV";
	public static final String TAG_IMAGE = "IMG";
	public static final String TAG_AUDIO = "AUD";
	public static final String TAG_FILE = "FIL";
	public static final String TAG_THUMB = "THM";
	
	/**
	 * Codes the server returns as the first value of a failed reply; doProcessMessage maps each
	 * one to stop() or to a reconnect delay.
	 */
	public static final String ERR_SESSION = "1";
	public static final String ERR_FILE_OPEN = "2";
	public static final String ERR_FILE_NOT_FOUND = "3";
	public static final String ERR_HEADER_FORMAT = "4";
	public static final String ERR_HEADER_SIZE = "5";
	public static final String ERR_PACKET_SIZE = "6";
	public static final String ERR_RECV_NOT_FOUND = "7";
	public static final String ERR_FILE_WRITE = "8";
	public static final String ERR_DATABASE = "9";
	public static final String ERR_OVER_DISK = "10";
	
	/**
	 * JPEG quality passed to MediaUtils.bitmap2JPEG for thumbnails.
	 */
	private static final int THUMB_QUALITY = 60;
	private Context mContext;
	
	/**
	 * mSockChannel is set in onConnected and cleared on disconnect, error and shutdown;
	 * isConnected and every send check it.
	 */
	private S_MjWebSocketClient mSocket;
	private String mUrl;
	private String mDomain;
	private Channel mSockChannel = null;
	/**
	 * Remembers the channel that last reported an error, so onError posts SOCKET_ERROR only once
	 * per channel.
	 */
	private Channel mRepareChannel = null;
	/**
	 * Set by a requested disconnect so that onError posts nothing for it; onConnected resets it.
	 */
	private boolean mIsDoDisconnect = false;
	/**
	 * Marks a repair() in progress; connectOK reports it as "REPAIRED" and then clears it.
	 */
	private boolean mIsDoRepare = false;
	/**
	 * Set once the server confirms completion; it blocks further reconnect retries.
	 */
	private boolean mIsComplete = false;
	/**
	 * Gates data sending: while true, zzgUpload sends nothing and write completions stop the
	 * chain. zzgStart and uploadResume clear it.
	 */
	private boolean mUploadStoped = true;
	/**
	 * Set by stop() and cancel(); it keeps connectRetry from scheduling or firing a start().
	 */
	private boolean mIsSockStop = false;
	/**
	 * Read side of the file being uploaded, opened by fileOpen when the server answers ZZG_START.
	 */
	private FileChannel mInputChannel;
	
	/**
	 * Each data frame carries at most 65536 file bytes. mBuffer is reused for every chunk, and
	 * zzgUpload copies its contents into a new ChannelBuffer for each frame.
	 */
	private static int BUFFER_SIZE = 1024 * 64;
	private ByteBuffer mBuffer = ByteBuffer.allocate(BUFFER_SIZE);
	/**
	 * mReadPosition is the file offset where the latest chunk began and is sent in the frame
	 * prefix. mLastPosition is the offset after that chunk and is compared with the file size in
	 * isReadDone. mUploadSize counts bytes whose write completed. fileOpen and fileClose reset all
	 * three, and setFilePosition sets them to the server's offset.
	 */
	private long mLastPosition = -1;
	private long mReadPosition = -1;
	private long mUploadSize = -1;
	/**
	 * Time of the last progress post; sendUploadSize uses it to post at most once per second
	 * unless forced.
	 */
	private long mSendUploadSizeTime = 0;
	/**
	 * True after fileHeader has read the start of a video again; the write listener then moves on
	 * to the thumbnail.
	 */
	private boolean mIsReadHeader = false;
	
	private long mUploadMessageTime = 0;
	private long mUploadMessageInterval = 30 * 1000;
	
	/**
	 * One pending timer for reconnects and one for delayed upload retries; scheduling a new one
	 * cancels the previous one first.
	 */
	private Timer mConnectRetryTimer = null;
	private Timer mUploadRetryTimer = null;
	
	private UploadList.UploadItem mUploadItem;
	
	private static FileUploader defulatFileUploader = null;
	
	/**
	 * Takes the server URL and domain from the upload item; connect() later replaces mUrl.
	 */
	public FileUploader(Context context, UploadList.UploadItem uploadItem) {
		super();
		
		mContext = context;
		mUploadItem = uploadItem;
		
		mUrl = mUploadItem.getZZGServer();
		mDomain = mUploadItem.getDomain();
	}
	
	public UploadList.UploadItem getUploadItem() {
		return mUploadItem;
	}

	/**
	 * Stores the URL and opens the socket on an AsyncTask; the outcome comes back through
	 * onConnected or a SOCKET_CONNECTFAIL message.
	 */
	public void connect(String xUrl)
	{
		mUrl = xUrl;
		
		new ConnectTask().execute(mUrl);
	}
	
	/**
	 * Sets mIsDoDisconnect before closing so the resulting onError is not treated as a failure,
	 * then stops and drops the client; a later connect creates a new one.
	 */
	public void disconnect()
	{
		mIsDoDisconnect = true;
		
		if(isConnected())
		{
			mSockChannel.close();
		}
		
		if(mSocket != null)
		{
			mSocket.stopClient();
			mSocket = null;
		}
	}
	
	/**
	 * Only one repair runs at a time, because the flag stays set until connectOK clears it after
	 * the handshake.
	 */
	public void repair()
	{
		if(mIsDoRepare == false)
		{
			mIsDoRepare = true;
			
			if(mSocket != null)
			{
				mSocket.stopClient();
			}
			
			connect(mUrl);
		}
	}
	
	public boolean isConnected()
	{
		return mSockChannel != null && mSockChannel.isConnected();
	}
	
	public boolean isOnRepair()
	{
		return mIsDoRepare;
	}
	
	/**
	 * Called when the server answers the charset handshake. It posts SOCKET_CONNECTED, whose
	 * handler sends ZZG_START, and tags the message when it followed a repair.
	 */
	private void connectOK()
	{
		String cRepaired = "";
		
		if(mIsDoRepare)
		{
			cRepaired = "REPAIRED";
		}
		
		S_Define.postMessage(mHandler, SOCKET_CONNECTED, cRepaired);
		
		mIsDoRepare = false;
	}
	
	/**
	 * Throttles progress posts to the service handler: calls at 0, 400 and 1100 ms after a post
	 * only post at 1100 ms. isForce always posts and restarts the window. The item is posted, and
	 * it carries its own size, set by incUploadSize or doProcessMessage.
	 */
	private void sendUploadSize(long uploadSize, boolean isForce)
	{
		if(isForce || (System.currentTimeMillis() - mSendUploadSizeTime) >= 1000)
		{
			mSendUploadSizeTime = System.currentTimeMillis();
			
			S_Define.postMessage(S_Define.gServiceHandler, 10214, mUploadItem);
		}
	}
	
	/**
	 * Builds the control header from the command and the item's identifying fields via
	 * S_MjUtil.concat; replies must echo the same domain, key and upload file key for
	 * doProcessMessage to accept them.
	 */
	private String makeHeader(String xCommand, UploadList.UploadItem uploadItem)
	{
		return S_MjUtil.concat(
				S_Constant.y01, 
				xCommand, 
				uploadItem.getDomain(),
				uploadItem.getUID(), 
				uploadItem.getKey(),
				uploadItem.getUpFileKey(),
				uploadItem.getFileExt()
				);
	}
	
	/**
	 * Adds a command-specific body: ZZG_START carries kind, file type and file name, ZZG_COMPLETE
	 * carries location, duration, bookmark and capture times, and other commands send an empty
	 * body. Every caller passes mUploadItem, so header and body describe the same item.
	 */
	private void sendToServer(String xCommand, UploadList.UploadItem uploadItem)
	{
		if(uploadItem != null)
		{
			String xHeader = makeHeader(xCommand, uploadItem);
			String xMessage = "";
			
			if(ZZG_START.equals(xCommand))
			{
				xMessage = 
						S_MjUtil.concat(
								S_Constant.x01, 
								mUploadItem.getKind(), 
								mUploadItem.getFileType(), 
								mUploadItem.getFileName()
								);
			}
			else if(ZZG_COMPLETE.equals(xCommand))
			{
				xMessage = 
						S_MjUtil.concat(
								S_Constant.x01, 
								mUploadItem.getLatitude(), 
								mUploadItem.getLongitude(), 
								mUploadItem.getAddress(), 
								S_MjUtil.int2str(mUploadItem.getDuration()), 
								mUploadItem.getBookmark(), 
								mUploadItem.getCaptureStart(), 
								mUploadItem.getCaptureEnd()
								);
			}
			else if(ZZG_DEL.equals(xCommand))
			{
				
			}
			
			// Header and body are joined with S_Constant.y01, the separator doProcessMessage
			// splits replies on.
			sendToServer(xHeader + S_Constant.y01 + xMessage);
		}
	}
	
	/**
	 * Sends a text frame and does nothing when no channel exists; a write that throws posts
	 * SOCKET_ERROR, which schedules a reconnect.
	 */
	private void sendToServer(String xMessage)
	{
		if(mSockChannel != null)
		{
			ChannelBuffer oChannelBuf = S_MjSocketUtil.stringToChannelBuffer(mSockChannel, xMessage);
			try
			{
				mSockChannel.write(new TextWebSocketFrame(oChannelBuf));
			}
			catch (Exception e)
			{
				S_Define.postMessage(mHandler, SOCKET_ERROR, "SEND");
			}
		}
	}
	
	/**
	 * The public entry points only post messages, so the work runs in mHandler's callback in
	 * posting order. start() clears the stop flag and resets progress throttling before a full
	 * reconnect.
	 */
	public void start()
	{
		mIsSockStop = false;
		mSendUploadSizeTime = 0;
		
		S_Define.postMessage(mHandler, LM_UPLOAD_START, null);
	}
	
	/**
	 * A later start() resumes at the offset the server returns for ZZG_START, so stop() keeps the
	 * upload resumable.
	 */
	public void stop()
	{
		mIsSockStop = true;
		
		S_Define.postMessage(mHandler, LM_UPLOAD_STOP, null);
	}
	
	/**
	 * Sets mUploadStoped at once so pending write completions stop chaining; the handler also
	 * sends ZZG_DEL before ZZG_STOP while connected.
	 */
	public void cancel()
	{
		mUploadStoped = true;
		mIsSockStop = true;
		
		S_Define.postMessage(mHandler, LM_UPLOAD_CANCEL, null);
	}
	
	/**
	 * Replaces any pending reconnect with one that calls start() after retryTime ms. The flags are
	 * checked both when scheduling and when the timer fires, so a stop() or completion in between
	 * suppresses the start().
	 */
	private void connectRetry(int retryTime)
	{
		cancelConnectRetry();
		
		if(!mIsSockStop && !mIsComplete)
		{
			mConnectRetryTimer = new Timer();
			mConnectRetryTimer.schedule(new TimerTask() 
			{
				@Override
				public void run() 
				{
					if(!mIsSockStop && !mIsComplete)
					{
						start();
					}
				}
			}, retryTime);
		}
	}
	
	private void cancelConnectRetry()
	{
		if(mConnectRetryTimer != null)
		{
			mConnectRetryTimer.cancel();
			mConnectRetryTimer = null;
		}
	}
	
	/**
	 * Closes the socket when connected and always closes the file, which resets all read
	 * positions.
	 */
	private void uploadClose()
	{
		if(isConnected())
		{
			disconnect();
		}
		
		fileClose();
	}
	
	/**
	 * Returns false without sending when not connected. The upload itself begins only when the
	 * server's reply to ZZG_START arrives.
	 */
	private boolean zzgStart()
	{
		boolean result = false;
	
		if(isConnected())
		{
			mUploadStoped = false;
			
			sendToServer(FileUploader.ZZG_START, mUploadItem);
			
			result = true;
		}
		
		return result;
	}

	public boolean isUploadStoped()
	{
		return mUploadStoped;
	}
	
	/**
	 * Re-enables sending without posting anything; the chain continues only when zzgUpload is next
	 * called.
	 */
	public void uploadResume()
	{
		mUploadStoped = false;
	}
	
	/**
	 * Sends one chunk for the given kind and relies on the write's completion listener to post the
	 * next LM_ZZG_UPLOAD, so chunks go out one after another. It does nothing when disconnected or
	 * stopped.
	 */
	private void zzgUpload(String kind)
	{
		ByteBuffer bBuffer = null;
		
		if(isConnected())
		{
			// With Wi-Fi-only set and no Wi-Fi, it waits 10 s (5 * 1000 * 2) and tries the same
			// kind again.
			if(S_Define.gUploadOnlyWifi && !S_Define.isWifiConnected())
			{
				retryUpload(kind, 5 * 1000 * 2);
			}
			else if(mUploadStoped == false)
			{
				mBuffer.clear();
				
				int bufsize = 0;
				String cKind = kind;

				// An invalid item stops the upload and is reported to the service instead of being
				// sent.
				if(mUploadItem.isInvalid())
				{
					stop();
					S_Define.postMessage(S_Define.gServiceHandler, 10216, mUploadItem);
					return;
				}
				else if(mUploadItem.isVideo())
				{
					// Video sends file chunks until isReadDone, then re-reads the start of the
					// file with fileHeader as an HDR frame, then sends a thumbnail. isReadDone
					// needs isCaptureComplete, so a video still being recorded keeps sending
					// chunks as it grows.
					if(TAG_MOVIE.equals(kind))
					{
						if(isReadDone())
						{
							bufsize = fileHeader(mBuffer);
							cKind = TAG_HEADER;
						}
						else
						{
							bufsize = fileRead(mBuffer);
							cKind = TAG_MOVIE;
						}
						
						// flip makes the bytes just read the readable range that writeBytes copies
						// below.
						mBuffer.flip();
						bBuffer = mBuffer;
					}
					else if(TAG_THUMB.equals(kind))
					{
						// A null thumbnail returns without posting a next step.
						bBuffer = makeThumbnail();
						
						if(bBuffer == null)
						{
							return;
						}
						
						// wrap sets capacity to the JPEG length, so capacity is the byte count.
						bufsize = bBuffer.capacity();
						cKind = TAG_THUMB;
					}
				}
				else if(mUploadItem.isImage())
				{
					// Images send data chunks until read done, then the thumbnail; kind becomes
					// TAG_THUMB so the listener treats it as the final frame and sends
					// ZZG_COMPLETE.
					if(isReadDone())
					{
						bBuffer = makeThumbnail();
						
						if(bBuffer == null)
						{
							return;
						}
						
						bufsize = bBuffer.capacity();
						cKind = TAG_THUMB;
						kind = TAG_THUMB;
					}
					else
					{
						bufsize = fileRead(mBuffer);
						cKind = TAG_IMAGE;
						
						mBuffer.flip();
						bBuffer = mBuffer;
					}
				}
				else if(mUploadItem.isAudio())
				{
					// Audio and other files have no thumbnail: once read done, progress is forced
					// and ZZG_COMPLETE is sent directly.
					if(isReadDone())
					{
						sendUploadSize(mUploadSize, true);
						zzgComplete();
						return;
					}
					else
					{
						bufsize = fileRead(mBuffer);
						cKind = TAG_AUDIO;
						
						mBuffer.flip();
						bBuffer = mBuffer;
					}
				}
				else
				{
					if(isReadDone())
					{
						sendUploadSize(mUploadSize, true);
						zzgComplete();
						return;
					}
					else
					{
						bufsize = fileRead(mBuffer);
						cKind = TAG_FILE;
						
						mBuffer.flip();
						bBuffer = mBuffer;
					}
				}

				// A bufsize of 0 means nothing new was read, as with a file still growing, and -1
				// means no open file; both retry the same kind after 1 s.
				if(bufsize > 0)
				{
					if(mUploadStoped == false)
					{
						String cHeader = "";
						
						// Prefix fields are tag, key, upload file key, offset and length, ending
						// with y01. HDR and THM use offset 0, and data frames use the offset the
						// chunk was read from, e.g. a 65536-byte chunk read at 131072 sends 131072
						// and 65536.
						if(cKind.equals(TAG_HEADER))
						{
							cHeader = cKind + S_Constant.x01 + mUploadItem.getKey() + S_Constant.x01 + mUploadItem.getUpFileKey() + S_Constant.x01 + 0 + S_Constant.x01 + bufsize + S_Constant.y01;
						}
						else if(cKind.equals(TAG_THUMB))
						{
							cHeader = cKind + S_Constant.x01 + mUploadItem.getKey() + S_Constant.x01 + mUploadItem.getUpFileKey() + S_Constant.x01 + 0 + S_Constant.x01 + bufsize + S_Constant.y01;
						}
						else
						{
							cHeader = cKind + S_Constant.x01 + mUploadItem.getKey() + S_Constant.x01 + mUploadItem.getUpFileKey() + S_Constant.x01 + mReadPosition + S_Constant.x01 + bufsize + S_Constant.y01;
						}
						
						// getBytes uses the platform default charset; the prefix and the raw chunk
						// go together in one binary frame sized exactly for both.
						byte[] bHeader = cHeader.getBytes();
						
				        ChannelBuffer cb = ChannelBuffers.buffer(bHeader.length + bufsize);
			            cb.writeBytes(bHeader);
			            cb.writeBytes(bBuffer);
			            
			            final int uploadBytes = bufsize;
			            // Captured as finals because the listener runs after this method returns.
			            final boolean isUploadThumb = kind.equals(TAG_THUMB);
					
			            ChannelFuture chfuture = mSockChannel.write(new BinaryWebSocketFrame(cb));
			            // Runs when the write finishes. A failed write disconnects; a thumbnail
			            // write ends with ZZG_COMPLETE; otherwise the bytes are counted and the
			            // next step is posted to mHandler.
			            chfuture.addListener(new ChannelFutureListener() {

			    			@Override
			    			public void operationComplete(ChannelFuture future) throws Exception {
			    		        if(mUploadStoped == false)
			    		        {
				    				if (!future.isSuccess())
				    				{
				    					disconnect();
				    				}
				    				else
				    				{
				    					if(isUploadThumb)
				    					{
					    					zzgComplete();
				    					}
				    					else
				    					{
					    					// When the file is fully read, video posts THM if the
					    					// HDR frame was just sent. Otherwise it counts the
					    					// last chunk, forces progress and posts MOV, which
					    					// zzgUpload turns into the HDR frame, so header bytes
					    					// are never counted. Images post IMG, which now yields
					    					// the thumbnail; audio and other files post their tag,
					    					// which sends ZZG_COMPLETE.
					    					if(isReadDone())
					    					{
						    					if(mUploadItem.isVideo())
						    					{
						    						if(mIsReadHeader)
						    						{
								    					S_Define.postMessage(mHandler, LM_ZZG_UPLOAD, TAG_THUMB);
						    						}
						    						else
						    						{
						    							incUploadSize(uploadBytes);
						    							sendUploadSize(mUploadSize, true);
						    							
							    						S_Define.postMessage(mHandler, LM_ZZG_UPLOAD, TAG_MOVIE);
						    						}
						    					}
						    					else if(mUploadItem.isImage())
						    					{
					    							incUploadSize(uploadBytes);
					    							sendUploadSize(mUploadSize, true);

					    							S_Define.postMessage(mHandler, LM_ZZG_UPLOAD, TAG_IMAGE);
						    					}
						    					else if(mUploadItem.isAudio())
						    					{
					    							incUploadSize(uploadBytes);
					    							sendUploadSize(mUploadSize, true);

					    							S_Define.postMessage(mHandler, LM_ZZG_UPLOAD, TAG_AUDIO);
						    					}
						    					else
						    					{
					    							incUploadSize(uploadBytes);
					    							sendUploadSize(mUploadSize, true);

					    							S_Define.postMessage(mHandler, LM_ZZG_UPLOAD, TAG_FILE);
						    					}
					    					}
					    					else
					    					{
				    							// Mid-file: counts the bytes, posts throttled
				    							// progress and asks for the next chunk. Audio
				    							// reaches the last branch and posts TAG_FILE, but
				    							// zzgUpload chooses by item type, so audio chunks
				    							// are still read.
				    							incUploadSize(uploadBytes);
				    							sendUploadSize(mUploadSize, false);

				    							if(mUploadItem.isVideo())
						    					{
					    							S_Define.postMessage(mHandler, LM_ZZG_UPLOAD, TAG_MOVIE);
						    					}
						    					else if(mUploadItem.isImage())
						    					{
					    							S_Define.postMessage(mHandler, LM_ZZG_UPLOAD, TAG_IMAGE);
						    					}
						    					else
						    					{
					    							S_Define.postMessage(mHandler, LM_ZZG_UPLOAD, TAG_FILE);
						    					}
					    					}
				    					}
				    				}
			    		        }
			    			}
			    		});
			        }
				}
				else
				{
					retryUpload(kind, 1000);
				}
			}
		}
	}
	
	private void zzgComplete()
	{
		sendToServer(FileUploader.ZZG_COMPLETE, mUploadItem);
	}
	
	private void zzgStop()
	{
		sendToServer(FileUploader.ZZG_STOP, mUploadItem);
	}
	
	private void zzgDelete()
	{
		sendToServer(FileUploader.ZZG_DEL, mUploadItem);
	}
	
	/**
	 * Replaces any pending upload retry; the timer runs zzgUpload on the Timer's own thread rather
	 * than through mHandler.
	 */
	private void retryUpload(final String kind, int retryTime)
	{
		cancelUploadRetry();
		
		mUploadRetryTimer = new Timer();
		mUploadRetryTimer.schedule(new TimerTask() 
		{
			@Override
			public void run() 
			{
				zzgUpload(kind);
			}
		}, retryTime);
	}
	
	private void cancelUploadRetry()
	{
		if(mUploadRetryTimer != null)
		{
			mUploadRetryTimer.cancel();
			mUploadRetryTimer = null;
		}			
	}			
	
	/**
	 * Video uses MediaUtils.getVideoThumbMini and images are scaled to UPLOAD_THUMB_WIDTH; any
	 * other type or a failed decode returns null. The bitmap is recycled after JPEG encoding
	 * because only the bytes are kept.
	 */
	private ByteBuffer makeThumbnail()
	{
		ByteBuffer bBuffer = null;
		Bitmap oBmp = null;
		
		if(mUploadItem.isVideo())
		{
			oBmp = MediaUtils.getVideoThumbMini(mUploadItem.getFileName());
		}
		else if(mUploadItem.isImage())
		{
			oBmp = MediaUtils.getImageThumbSize(mUploadItem.getFileName(), UPLOAD_THUMB_WIDTH); 
		}
		
		if(oBmp == null)
		{
			bBuffer = null;
		}
		else
		{
			byte[] oBytes = MediaUtils.bitmap2JPEG(oBmp, THUMB_QUALITY);
			
			bBuffer = ByteBuffer.wrap(oBytes);
			
			oBmp.recycle();
			oBmp = null;
		}
		
		return bBuffer;
	}
	
	/**
	 * Reply layout split on y01: command, result flag ("1" means success), domain, key, upload
	 * file key, and an optional sixth field that is split on x01 into values. Replies with fewer
	 * than five fields, or for another item, are ignored.
	 */
	private void doProcessMessage(String xMessage)
	{
		String[] oList = S_MjUtil.getListFromText(xMessage, S_Constant.y01);
		
		String[] oValues = new String[0];
		
		if(oList.length >= 5)
		{
			String xHeader = oList[0];
			boolean xResult = oList[1].equals("1");
			String xDomain = oList[2];
			String xKey = oList[3];
			String xFileKey = oList[4];
			
			if(oList.length > 5)
			{
				oValues = S_MjUtil.getListFromText(oList[5], S_Constant.x01);
			}
			
			if(xDomain.equals(mUploadItem.getDomain()) && xKey.equals(mUploadItem.getKey()) && xFileKey.equals(mUploadItem.getUpFileKey()))
			{
				if(xResult == true)
				{
					if(xHeader.equals(ZZG_START))
					{
						// On ZZG_START success, value 0 is the byte count the server already
						// holds. The file is opened and positioned there so the upload resumes,
						// e.g. 262144 skips the first four 64 KB chunks. An offset of 0 marks a
						// fresh start and records the start time.
						if(oValues.length >= 1)
						{
							long file_size = Long.parseLong(oValues[0].trim());
							
							// If the file cannot be opened, the position is not set, and zzgUpload
							// then reads -1 and retries every second.
							if(fileOpen())
							{
								setFilePosition(file_size);
							}
							
							mUploadItem.setUploadSize(file_size);
							mUploadItem.setUploadProg("S");

							if(file_size == 0)
							{
								mUploadItem.setUploadStart(System.currentTimeMillis());
							}
							
			                // Starts the first chunk at once, then forces a progress post for the
			                // resumed size.
			                if(mUploadItem.isVideo())
			                {
			                	zzgUpload(TAG_MOVIE);
			                }
			                else if(mUploadItem.isImage())
			                {
			                	zzgUpload(TAG_IMAGE);
			                }
			                else if(mUploadItem.isAudio())
			                {
			                	zzgUpload(TAG_AUDIO);
			                }
			                else
			                {
			                	zzgUpload(TAG_FILE);
			                }
			                
			                sendUploadSize(file_size, true);
			                
							S_Define.postMessage(S_Define.gServiceHandler, 10206, mUploadItem);
						}
					}
					else if(xHeader.equals(ZZG_STOP))
					{
						S_Define.postMessage(S_Define.gServiceHandler, 10208, mUploadItem);
					}
					else if(xHeader.equals(ZZG_DEL))
					{
						S_Define.postMessage(S_Define.gServiceHandler, 10209, mUploadItem);
					}
					else if(xHeader.equals(ZZG_COMPLETE))
					{
						// ZZG_COMPLETE values are file URL, file size, thumbnail URL and thumbnail
						// size. Success needs a positive file size and, when a thumbnail URL is
						// given, a positive thumbnail size; then the retries stop, the socket and
						// file close and the service is told. Otherwise only the connection and
						// file are closed, and no retry is set here.
						if(oValues.length >= 4)
						{
							String cFileUrl = oValues[0].trim();
							long nFileSize = Long.parseLong(oValues[1].trim());
							String cThumbUrl = oValues[2].trim();
							long nThumbSize = Long.parseLong(oValues[3].trim());
							
							if(nFileSize > 0 && (cThumbUrl.isEmpty() || nThumbSize > 0))
							{
								mIsComplete = true;
								
								mUploadItem.setFileUrl(cFileUrl);
								mUploadItem.setThumbUrl(cThumbUrl);
								
								mUploadItem.setUploadProg("F");
								mUploadItem.setUploadEnd(System.currentTimeMillis());
								
								cancelConnectRetry();
								cancelUploadRetry();
								
								uploadClose();

								S_Define.postMessage(S_Define.gServiceHandler, 10210, mUploadItem);
								
								// Items flagged isInternalThumb are deleted after a confirmed
								// upload.
								if(mUploadItem.isInternalThumb())
								{
									mUploadItem.delete();
								}
							}
							else
							{
								uploadClose();
							}
						}
					}
				}
				else
				{
					// On failure, value 0 is the error code. Session and disk-full errors stop the
					// upload, file-open, file-write and database errors reconnect after 60 s, and
					// the rest after 3 s. The code is forwarded to the service in every case,
					// including unknown codes, which schedule nothing.
					if(oValues.length >= 1)
					{
						String xErrCode = oValues[0].trim();
						
						doError(xErrCode);
						
						if(ERR_SESSION.equals(xErrCode))			// ERR_SESSION
						{
							stop();
						}
						else if(ERR_FILE_OPEN.equals(xErrCode))						// ERR_FILE_OPEN
						{
							connectRetry(RECONNECT_TIME_LONG);
						}
						else if(ERR_FILE_NOT_FOUND.equals(xErrCode))						// ERR_FILE_NOT_FOUND
						{
							connectRetry(RECONNECT_TIME_SHORT);
						}
						else if(ERR_HEADER_FORMAT.equals(xErrCode))						// ERR_HEADER_FORMAT
						{
							connectRetry(RECONNECT_TIME_SHORT);
						}
						else if(ERR_HEADER_SIZE.equals(xErrCode))						// ERR_HEADER_SIZE
						{
							connectRetry(RECONNECT_TIME_SHORT);
						}
						else if(ERR_PACKET_SIZE.equals(xErrCode))						// ERR_PACKET_SIZE
						{
							connectRetry(RECONNECT_TIME_SHORT);
						}
						else if(ERR_RECV_NOT_FOUND.equals(xErrCode))						// ERR_RECV_NOT_FOUND
						{
							connectRetry(RECONNECT_TIME_SHORT);
						}
						else if(ERR_FILE_WRITE.equals(xErrCode))						// ERR_FILE_WRITE
						{
							connectRetry(RECONNECT_TIME_LONG);
						}
						else if(ERR_DATABASE.equals(xErrCode))						// ERR_DATABASE
						{
							connectRetry(RECONNECT_TIME_LONG);
						}
						else if(ERR_OVER_DISK.equals(xErrCode))						// ERR_OVER_DISK
						{
							stop();
						}
						
						S_Define.postMessage(S_Define.gServiceHandler, 10211, xErrCode);
					}
				}
			}
		}
	}
	
	public static void doError(String xErrCode)
	{
		if(ERR_SESSION.equals(xErrCode))			// ERR_SESSION
		{
			
		}
		else if(ERR_FILE_OPEN.equals(xErrCode))						// ERR_FILE_OPEN
		{
			
		}
		else if(ERR_FILE_NOT_FOUND.equals(xErrCode))						// ERR_FILE_NOT_FOUND
		{
			
		}
		else if(ERR_HEADER_FORMAT.equals(xErrCode))						// ERR_HEADER_FORMAT
		{
			
		}
		else if(ERR_HEADER_SIZE.equals(xErrCode))						// ERR_HEADER_SIZE
		{
			
		}
		else if(ERR_PACKET_SIZE.equals(xErrCode))						// ERR_PACKET_SIZE
		{
			
		}
		else if(ERR_RECV_NOT_FOUND.equals(xErrCode))						// ERR_RECV_NOT_FOUND
		{
			
		}
		else if(ERR_FILE_WRITE.equals(xErrCode))						// ERR_FILE_WRITE
		{
			
		}
		else if(ERR_DATABASE.equals(xErrCode))						// ERR_DATABASE
		{
			
		}
		else if(ERR_OVER_DISK.equals(xErrCode))						// ERR_OVER_DISK
		{
			
		}
	}
	
	/**
	 * Handler built with only a callback, so it uses the Looper of the thread that constructs this
	 * object; every posted step runs here one at a time, which orders start, stop, cancel and
	 * chunk sends.
	 */
	private Handler mHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// msg.obj is cast to String, so every message posted here must carry a String or null.
			String cMsg = (String) msg.obj;
			int nMsg = msg.what;
			
			switch(nMsg)
			{
				case SOCKET_CONNECTED:
				{
					zzgStart();
				}
				break;
				case SOCKET_CONNECTFAIL:
				{
					connectRetry(RECONNECT_TIME_SHORT);
				}
				break;
				case SOCKET_DISCONNECTED:
				{
					connectRetry(RECONNECT_TIME_SHORT);
				}
				break;
				case SOCKET_ERROR:
				{
					connectRetry(RECONNECT_TIME_SHORT);
				}
				break;
				case LM_GET_MESSAGE:
				{
	                doProcessMessage(cMsg);
				}
				break;
				case LM_UPLOAD_COMPLETE:
				{
	                
				}
				break;
				// Start always tears down first: pending retries are cancelled and the file and
				// socket are closed before a fresh connection; SOCKET_CONNECTED then sends
				// ZZG_START.
				case LM_UPLOAD_START:
    			{
    				cancelConnectRetry();
    				cancelUploadRetry();
    				
    				uploadClose();
    				
    				disconnect();
    				connect(mUrl);
    			}
    			break;
				// ZZG_STOP is sent only while still connected. disconnect runs again after
				// uploadClose to stop a client object whose channel is no longer connected.
				case LM_UPLOAD_STOP:
    			{
    				mUploadStoped = true;
    				
    				cancelConnectRetry();
    				cancelUploadRetry();
    				
    				if(isConnected())
    				{
    					zzgStop();
    				}
    				
    				uploadClose();
    				
    				disconnect();
    			}
    			break;
				// Asks the server to delete the partial upload with ZZG_DEL and then sends
				// ZZG_STOP, in that order on the same channel, before closing.
				case LM_UPLOAD_CANCEL:
    			{
    				mUploadStoped = true;
    				
    				cancelConnectRetry();
    				cancelUploadRetry();
    				
    				if(isConnected())
    				{
    					zzgDelete();
    					zzgStop();
    				}
    				
    				uploadClose();
    				
    				disconnect();
    			}
    			break;
				// Both codes continue the chain with the tag carried in msg.obj.
				case LM_UPLOAD_WIFI:
    			{
					zzgUpload(cMsg);
    			}
    			break;
				case LM_ZZG_UPLOAD:
    			{
					zzgUpload(cMsg);
    			}
    			break;
				default:
					return false;
			}
			
			return true;
		}
	});

	/**
	 * Builds a fresh S_MjWebSocketClient on a background thread and stops any previous one. A
	 * result of true only means startConnect returned, not that the handshake finished. URL and
	 * connect failures post SOCKET_CONNECTFAIL, which leads to a 3 s retry.
	 */
	private class ConnectTask extends AsyncTask<String , Void , Object>
	{
		@Override
		protected Object doInBackground(String... params)
		{
			String cUrl = params[0];
			
			if(cUrl == null)
			{
				S_Define.postMessage(mHandler, SOCKET_CONNECTFAIL, "Invalid URL");
			}
			else
			{
    			try
    			{
    				if(mSocket != null)
    				{
    					mSocket.stopClient();
    				}
    				
    				mSocket = new S_MjWebSocketClient(cUrl, FileUploader.this);
    				
    				try
    				{
    					mSocket.startConnect();
    					return true;
    				}
    				catch (Exception e)
    				{
    					S_Define.postMessage(mHandler, SOCKET_CONNECTFAIL, e.toString());
    				}
    			}
    			catch (URISyntaxException e)
    			{
    				S_Define.postMessage(mHandler, SOCKET_CONNECTFAIL, e.toString());
    			}

			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
		}
	}
	
	/**
	 * The first y01 field is the command. "T" is the server's answer to the handshake sent in
	 * onConnected: the rest of the message sets the channel charset and completes the connection.
	 * Anything else goes to mHandler for doProcessMessage.
	 */
	@Override
	public void onReadText(Object AOwner, Channel xCh, ChannelBuffer xMessage)
	{
		String cMessage = S_MjSocketUtil.channelBufferToString(xCh, xMessage);

		String cCommand = S_MjUtil.leftOf(cMessage, S_Constant.y01);
		
		if(cCommand.equals("T"))
		{
			S_MjSocketUtil.setChannelCharSet(xCh, S_MjUtil.rightOf(cMessage, S_Constant.y01));
			
			connectOK();
		}
		else
		{
			S_Define.postMessage(mHandler, LM_GET_MESSAGE, cMessage);
		}
	}
	
	@Override
	public void onReadBinnary(Object AOwner, Channel xCh, ChannelBuffer xMessage) {}
	@Override
	public void onReadPong(Object AOwner, Channel xCh) {}
	@Override
	public void onReadUnknown(Object AOwner, Channel xCh, WebSocketFrame xMessage) {}

	/**
	 * Saves the channel and opens the handshake by sending "T" with this side's charset; the
	 * upload waits for the server's "T" reply in onReadText.
	 */
	@Override
	public void onConnected(Object AOwner, Channel xCh)
	{
    	mSockChannel = xCh;
    	mIsDoDisconnect = false;

    	sendToServer("T" + S_Constant.y01 + S_Constant.gMyCharSet);
	}

	/**
	 * Posts before clearing the channel; the reconnect runs later on mHandler.
	 */
	@Override
	public void onDisConnected(Object AOwner, Channel xCh)
	{
		S_Define.postMessage(mHandler, SOCKET_DISCONNECTED, "");
		
    	mSockChannel = null;
	}

	/**
	 * Reports an error once per channel unless the disconnect was requested, and clears any repair
	 * in progress; the channel is closed and dropped either way.
	 */
	@Override
	public void onError(Object AOwner, Channel xCh, String xMsg)
	{
		if(!(mIsDoDisconnect) && xCh != mRepareChannel)
    	{
			mIsDoRepare = false;
			mRepareChannel = xCh;
			
			S_Define.postMessage(mHandler, SOCKET_ERROR, "onError");
    	}
    	
    	if(mSockChannel != null)
    	{
    		mSockChannel.close();

        	mSockChannel = null;
    	}
	}

	@Override
	public void onShutDown(Object AOwner)
	{
    	mSockChannel = null;
	}
	
	private boolean isFileOpen()
	{
		return (mInputChannel != null) && mInputChannel.isOpen();
	}
	
	/**
	 * Reopens from scratch: any open channel is closed and then all positions are reset to 0.
	 * Returns false when the file is missing or fails to open.
	 */
	private boolean fileOpen()
	{
		boolean result = false;
		
		if(isFileOpen())
		{
			fileClose();
		}

		File file = new File(mUploadItem.getFileName());
		if (file.exists())
		{
			try
			{
				FileInputStream fin = new FileInputStream(file);
				mInputChannel = fin.getChannel();
				mInputChannel.position(0);

				mReadPosition = 0;
				mUploadSize = 0;
				mLastPosition = 0;
				mIsReadHeader = false;

				result = true;
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
				mInputChannel = null;
			} catch (IOException e)
			{
				e.printStackTrace();
				mInputChannel = null;
			}
		}

		return result;
	}
	
	/**
	 * Returns 0 when no file is open or the size lookup fails, and isReadDone compares that value
	 * against mLastPosition.
	 */
	private long getFileSize()
	{
		long size = 0;
		
		try
		{
			if (isFileOpen())
			{
				size = mInputChannel.size();
			}
		} catch (IOException e)
		{
		}
		
		return size;
	}
	
	/**
	 * Resets the positions only when a file was open.
	 */
	private void fileClose()
	{
		if (isFileOpen())
		{
			try
			{
				mInputChannel.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			
			mReadPosition = 0;
			mUploadSize = 0;
			mLastPosition = 0;
			mIsReadHeader = false;

			mInputChannel = null;
		}
	}
	
	/**
	 * Re-reads up to one buffer from offset 0 for the HDR frame. mLastPosition is untouched, so
	 * isReadDone stays true afterwards. mIsReadHeader becomes true only if bytes were read.
	 * Returns the bytes read, or -1 when no file is open.
	 */
	public int fileHeader(ByteBuffer buffer)
	{
		if (!isFileOpen())
		{
			return -1;
		}

		try
		{
			buffer.clear();

			mInputChannel.position(0);
			
			int readbyte = mInputChannel.read(buffer);
			
			mIsReadHeader = (readbyte > 0);
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		return buffer.position();
	}

	/**
	 * Records the start offset for the frame prefix, reads up to the buffer's capacity and records
	 * the end offset for isReadDone. A read may return fewer bytes than the capacity; at end of
	 * file read returns -1, the buffer position stays 0, and 0 is returned.
	 */
	private int fileRead(ByteBuffer buffer)
	{
		if (!isFileOpen())
		{
			return -1;
		}

		try
		{
			buffer.clear();

			mReadPosition = mInputChannel.position();
			
			mInputChannel.read(buffer);
			
			mLastPosition = mInputChannel.position();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		return buffer.position();
	}

	/**
	 * Seeks to the given offset, then reads as fileRead does.
	 */
	private int fileRead(ByteBuffer buffer, long position)
	{
		if (!isFileOpen())
		{
			return -1;
		}

		try
		{
			mInputChannel.position(position);

			return fileRead(buffer);
		} catch (IOException e)
		{
			e.printStackTrace();
			return buffer.position();
		}
	}

	/**
	 * Adds bytes whose write completed and mirrors the total into the item, e.g. a resume at
	 * 262144 plus one 65536-byte chunk gives 327680.
	 */
	private long incUploadSize(int incSize)
	{
		mUploadSize += incSize;
		
		mUploadItem.setUploadSize(mUploadSize);
		
		return mUploadSize;
	}
	
	/**
	 * Aligns the read, upload and last positions with the server's resume offset; an I/O error
	 * leaves them unchanged.
	 */
	private void setFilePosition(long position)
	{
		if (isFileOpen())
		{
			try
			{
				mInputChannel.position(position);
				
				mReadPosition = position;
				mUploadSize = position;
				mLastPosition = position;
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * True only when capture is complete, a file is open and the last read ended at the current
	 * file size; for a file that is still growing it stays false.
	 */
	public boolean isReadDone()
	{
		return (mUploadItem != null) && mUploadItem.isCaptureComplete() && (isFileOpen()) && (mLastPosition == getFileSize());
	}

}
