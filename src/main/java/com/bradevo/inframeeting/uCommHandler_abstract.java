package com.bradevo.inframeeting;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bradevo.inframeeting.intf.OnNotify;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import briberix.ebs.mjutil.S_Constant;

/**
 * The media TCP link without its socket: the subclass opens and closes the socket (doConnect,
 * doDisconnect) and this class runs the connect on a worker thread, keeps a bounded send queue and
 * writes it to outputStream from a writer thread, repairs a dropped link and measures the upload.
 * Every message on the socket is a 4-byte big-endian length N followed by N payload bytes.
 * Callbacks run on the main looper.
 */
public abstract class uCommHandler_abstract {
	protected Handler handler = null;
	protected OutputStream outputStream = null;
	protected InputStream inputStream = null;

	public OnSocketConnected OnSocketConnected = null;
	public OnSocketConnectFail OnSocketConnectFail = null;
	public OnSocketDisConnected OnSocketDisConnected = null;
	public OnSocketError OnSocketError = null;
	public OnNotify OnRepairCompleted = null;
	public OnNotify OnAfterSocketWrite = null;
	public OnNotify OnAfterUpspeedCheck = null;

	/**
	 * canAcceptMore is false from this many waiting payloads on; the queue itself holds twice as
	 * many, so a text message still fits when frames have filled their part.
	 */
	private static final int MAX_QUEUE = 8;
	private static final long REPAIR_RETRY_MS = 2000;

	private final int SOCKET_CONNECTED = 20200;
	private final int SOCKET_CONNECTFAIL = 20201;
	private final int SOCKET_DISCONNECTED = 20202;
	private final int SOCKET_ERROR = 20203;
	private final int SOCKET_REPAIRED = 20204;
	private final int SOCKET_WRITTEN = 20205;
	private final int SOCKET_UPSPEED = 20206;

	private final LinkedBlockingQueue<byte[]> fSendQ = new LinkedBlockingQueue<byte[]>(MAX_QUEUE * 2);
	private String[] fAddr = null;
	private volatile int fSession = 0;
	private volatile boolean fisRepair = false;
	private volatile Thread fConnectThread = null;
	private volatile WriterThread fWriter = null;
	private Timer fBPSTimer = null;
	private volatile int fFrameCount = 0;

	public uCommHandler_abstract(Handler xHandler) {
		handler = xHandler;
	}

	/**
	 * Opens the socket of the subclass; addr is String[]{ip, port}.
	 */
	protected abstract void doConnect(Object addr) throws IOException;

	protected abstract void doDisconnect();

	public void connectToServer(String xIP, String xPort) {
		fAddr = new String[] {xIP, xPort};
		fisRepair = false;
		startConnect(false);
	}

	public boolean isRepair() {
		return fisRepair;
	}

	/**
	 * Reconnects to the last address, retrying until it succeeds or a forced disconnect or a new
	 * connect ends it. The send queue is kept, so what waited goes out on the new link.
	 */
	public void repair() {
		if (fisRepair || fAddr == null) return;
		fisRepair = true;
		stopWriter();
		doDisconnect();
		startConnect(true);
	}

	private void startConnect(final boolean xRepair) {
		final int nSession = ++fSession;
		final String[] aAddr = fAddr;
		stopWriter();
		Thread oThread = new Thread() {
			@Override
			public void run() {
				while (nSession == fSession) {
					try {
						doConnect(aAddr);
						if (nSession != fSession) {
							// a disconnect or a newer connect came while this one was opening
							doDisconnect();
							return;
						}
						startWriter();
						if (xRepair) {
							fisRepair = false;
							S_Define.postMessage(fHandler, SOCKET_REPAIRED, "");
						}
						else {
							S_Define.postMessage(fHandler, SOCKET_CONNECTED, "");
						}
						return;
					}
					catch (Exception e) {
						if (!xRepair) {
							if (nSession == fSession) S_Define.postMessage(fHandler, SOCKET_CONNECTFAIL, e.toString());
							return;
						}
					}
					try {
						sleep(REPAIR_RETRY_MS);
					}
					catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		fConnectThread = oThread;
		oThread.setDaemon(true);
		oThread.start();
	}

	/**
	 * Closes the link and reports it. A forced disconnect is final: it ends a running repair and
	 * the upload check. doConnect closes a failed socket through this method too; that call, made
	 * on the connecting thread, leaves the connect or repair in progress alone.
	 */
	public void startDisconnect(boolean xForce) {
		if (xForce && Thread.currentThread() != fConnectThread) {
			fSession++;
			fisRepair = false;
			stopBPSCheckTimer();
		}
		stopWriter();
		doDisconnect();
		S_Define.postMessage(fHandler, SOCKET_DISCONNECTED, "");
	}

	public void sendServer(String xMessage) {
		try {
			sendServer(xMessage.getBytes(S_Constant.gMyCharSet));
		}
		catch (IOException e) {
		}
	}

	/**
	 * Queues one payload; false when the queue is full.
	 */
	public boolean sendServer(byte[] xPayload) {
		return fSendQ.offer(xPayload);
	}

	public boolean canAcceptMore() {
		return fSendQ.size() < MAX_QUEUE;
	}

	public void clearQ() {
		fSendQ.clear();
	}

	/**
	 * Every xMs reports through OnAfterUpspeedCheck how many frames (writes over 100 bytes) went
	 * out since the last report; 0 or less stops the check.
	 */
	public synchronized void startBPSCheckTimer(Integer xMs) {
		stopBPSCheckTimer();
		if (xMs == null || xMs <= 0) return;
		fFrameCount = 0;
		fBPSTimer = new Timer();
		fBPSTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				int nCount;
				synchronized (uCommHandler_abstract.this) {
					nCount = fFrameCount;
					fFrameCount = 0;
				}
				S_Define.postMessage(fHandler, SOCKET_UPSPEED, String.valueOf(nCount));
			}
		}, xMs, xMs);
	}

	private synchronized void stopBPSCheckTimer() {
		if (fBPSTimer != null) {
			fBPSTimer.cancel();
			fBPSTimer = null;
		}
	}

	private synchronized void startWriter() {
		fWriter = new WriterThread(outputStream);
		fWriter.setDaemon(true);
		fWriter.start();
	}

	private synchronized void stopWriter() {
		if (fWriter != null) {
			fWriter.interrupt();
			fWriter = null;
		}
	}

	private String url() {
		return (fAddr == null) ? "" : fAddr[0] + ":" + fAddr[1];
	}

	/**
	 * Writes the queue to one connection's stream until it is replaced or stopped. A failed write
	 * ends it and, unless the link was closed on purpose, reports OnSocketError.
	 */
	private class WriterThread extends Thread {
		private final OutputStream fOut;

		WriterThread(OutputStream xOut) {
			fOut = xOut;
		}

		@Override
		public void run() {
			byte[] aLen = new byte[4];
			while (fWriter == this) {
				byte[] aData;
				try {
					aData = fSendQ.poll(500, TimeUnit.MILLISECONDS);
				}
				catch (InterruptedException e) {
					return;
				}
				if (aData == null) continue;
				int nLen = aData.length;
				aLen[0] = (byte) (nLen >>> 24);
				aLen[1] = (byte) (nLen >>> 16);
				aLen[2] = (byte) (nLen >>> 8);
				aLen[3] = (byte) nLen;
				try {
					fOut.write(aLen);
					fOut.write(aData);
					fOut.flush();
				}
				catch (Exception e) {
					if (fWriter == this) {
						fWriter = null;
						S_Define.postMessage(fHandler, SOCKET_ERROR, e.toString());
					}
					return;
				}
				if (nLen + 4 > 100) {
					synchronized (uCommHandler_abstract.this) {
						fFrameCount++;
					}
				}
				S_Define.postMessage(fHandler, SOCKET_WRITTEN, String.valueOf(nLen + 4));
			}
		}
	}

	private Handler fHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String cMsg = (String) msg.obj;

			if (msg.what == SOCKET_CONNECTED) {
				if (OnSocketConnected != null) OnSocketConnected.onConnected(url(), cMsg);
			}
			else if (msg.what == SOCKET_CONNECTFAIL) {
				if (OnSocketConnectFail != null) OnSocketConnectFail.onConnectFail(url(), cMsg);
			}
			else if (msg.what == SOCKET_DISCONNECTED) {
				if (OnSocketDisConnected != null) OnSocketDisConnected.onDisConnected(url(), cMsg);
			}
			else if (msg.what == SOCKET_ERROR) {
				if (OnSocketError != null) OnSocketError.onError(url(), cMsg);
			}
			else if (msg.what == SOCKET_REPAIRED) {
				if (OnRepairCompleted != null) OnRepairCompleted.onNotify(cMsg);
			}
			else if (msg.what == SOCKET_WRITTEN) {
				if (OnAfterSocketWrite != null) OnAfterSocketWrite.onNotify(cMsg);
			}
			else if (msg.what == SOCKET_UPSPEED) {
				if (OnAfterUpspeedCheck != null) OnAfterUpspeedCheck.onNotify(cMsg);
			}
			return true;
		}
	});
}
