package com.bradevo.inframeeting;

import android.graphics.Bitmap;
import android.os.Handler;

import com.bradevo.inframeeting.intf.OnNotify;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Paces the frames of the broadcast threads out to the media link. Frames wait per header (a newer
 * frame replaces the unsent one of the same header) and this thread hands them to the uCommHandler
 * at most fMaxFps per second, as one payload each: header bytes followed by the JPEG bytes. The
 * end of a stream is the header alone (sendToSTOPdata).
 * OnStartSendData reports the first frame of each stream with its kind: "D" for "*" (data),
 * "J" for "@" (face), "Q" for "?" (still image regions).
 * Not a Thread subclass: callers call stop(), which Thread keeps final (and Android refuses).
 */
public class uEncodeHandler {
	private Handler fHandler = null;
	private Thread fThread = null;
	private uCommHandler fComm = null;
	private volatile float fMaxFps = 0;
	private volatile boolean fStop = false;
	private long fLastSendTime = 0;

	/** Unsent frames by header, oldest first; also the lock that orders sending. */
	private final LinkedHashMap<String, byte[]> fQ = new LinkedHashMap<String, byte[]>();
	/** Header kinds ("*", "@", "?") that have sent a frame since the last reset or stop. */
	private final HashSet<String> fStarted = new HashSet<String>();

	public OnNotify OnStartSendData = null;

	public uEncodeHandler(Handler xHandler, uCommHandler xComm, float xMaxFps) {
		fHandler = xHandler;
		fComm = xComm;
		fMaxFps = xMaxFps;
	}

	public void start() {
		fThread = new Thread() {
			@Override
			public void run() {
				sendLoop();
			}
		};
		fThread.setDaemon(true);
		fThread.start();
	}

	public void stop() {
		fStop = true;
		if (fThread != null) fThread.interrupt();
	}

	public void encodeQ(String xHeader, byte[] xJpeg) {
		if (fStop || xJpeg == null) return;
		synchronized (fQ) {
			fQ.put(xHeader, xJpeg);
			fQ.notifyAll();
		}
	}

	/**
	 * The caller recycles the bitmap on return, so it is encoded here at once (quality
	 * S_Define.gBroadcast_Quality_Data). False when nothing was queued: stopped, no usable bitmap,
	 * or the link is still busy with earlier payloads.
	 */
	public boolean encodeQ(String xHeader, Bitmap xBitmap) {
		if (fStop || xBitmap == null || xBitmap.isRecycled() || !fComm.canAcceptMore()) return false;
		byte[] oJpeg = S_Define.bitmap2JPEG(xBitmap, S_Define.gBroadcast_Quality_Data);
		if (oJpeg == null || oJpeg.length == 0) return false;
		encodeQ(xHeader, oJpeg);
		return true;
	}

	/**
	 * Sends the end-of-stream payload (the bare header) after whatever of that stream was already
	 * handed on, and drops its unsent frames. It goes straight to the link, so a stop() or clearQ()
	 * that follows does not lose it.
	 */
	public void sendToSTOPdata(String xHeader) {
		synchronized (fQ) {
			Iterator<Map.Entry<String, byte[]>> it = fQ.entrySet().iterator();
			while (it.hasNext()) {
				if (it.next().getKey().startsWith(xHeader)) it.remove();
			}
			fStarted.remove(xHeader);
			fComm.sendServer(xHeader.getBytes(StandardCharsets.US_ASCII));
		}
	}

	/**
	 * After a repaired link every stream counts as new again.
	 */
	public void resetCommand() {
		synchronized (fQ) {
			fStarted.clear();
			fLastSendTime = 0;
			fQ.notifyAll();
		}
	}

	public void changeFPS(float xMaxFps) {
		synchronized (fQ) {
			fMaxFps = xMaxFps;
			fQ.notifyAll();
		}
	}

	public void clearQ() {
		synchronized (fQ) {
			fQ.clear();
		}
	}

	private void sendLoop() {
		while (!fStop) {
			synchronized (fQ) {
				try {
					long nWait = waitTime();
					if (nWait > 0) {
						fQ.wait(nWait);
						continue;
					}
				}
				catch (InterruptedException e) {
					return;
				}
				if (fStop) return;

				Iterator<Map.Entry<String, byte[]>> it = fQ.entrySet().iterator();
				Map.Entry<String, byte[]> oEntry = it.next();
				it.remove();
				String cHeader = oEntry.getKey();
				byte[] aHeader = cHeader.getBytes(StandardCharsets.US_ASCII);
				byte[] aImage = oEntry.getValue();
				byte[] aPayload = new byte[aHeader.length + aImage.length];
				System.arraycopy(aHeader, 0, aPayload, 0, aHeader.length);
				System.arraycopy(aImage, 0, aPayload, aHeader.length, aImage.length);
				if (!fComm.sendServer(aPayload)) continue;
				fLastSendTime = System.currentTimeMillis();

				String cKind = cHeader.substring(0, 1);
				if (fStarted.add(cKind)) notifyStart(cKind.equals("@") ? "J" : (cKind.equals("?") ? "Q" : "D"));
			}
		}
	}

	/**
	 * Milliseconds until the next frame may go: 0 when one is due now, otherwise how long to wait
	 * for a frame, for room on the link or for the pace of fMaxFps.
	 */
	private long waitTime() {
		if (fQ.isEmpty()) return 1000;
		if (!fComm.canAcceptMore()) return 10;
		if (fMaxFps <= 0) return 0;
		long nDue = fLastSendTime + Math.round(1000f / fMaxFps) - System.currentTimeMillis();
		return Math.max(nDue, 0);
	}

	private void notifyStart(final String xKind) {
		Runnable oRun = new Runnable() {
			@Override
			public void run() {
				if (OnStartSendData != null) OnStartSendData.onNotify(xKind);
			}
		};
		if (fHandler != null) fHandler.post(oRun);
		else oRun.run();
	}
}
