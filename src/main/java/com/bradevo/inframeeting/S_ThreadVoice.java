package com.bradevo.inframeeting;

import android.os.Handler;
import android.os.Looper;

import com.bradevo.inframeeting.intf.OnNotify;
import com.obvivio.ObviVioSdk;

import briberix.ebs.mjutil.S_MjUtil;

/**
 * The VoIP call of a room: registers with the room's VoIP server (VOIP/VOPORT) through the SDK and,
 * once registered, calls the room number (TEL + VOPWD). A refused registration ends in
 * OnRegisterFail with the SDK's reason; OnAnswerOK follows only when the SDK reports the call
 * answered. Callbacks run on the main looper, so the fields the starter sets after start() are in
 * place.
 */
public class S_ThreadVoice extends Thread {
	private ObviVioSdk fSdk = null;
	private volatile boolean fStop = false;
	private Handler fHandler = new Handler(Looper.getMainLooper());

	public OnNotify OnRegisterFail = null;
	public OnNotify OnAnswerOK = null;

	public S_ThreadVoice(ObviVioSdk xSdk) {
		fSdk = xSdk;
	}

	public void stopVoice() {
		fStop = true;
		interrupt();
		if (fSdk != null) {
			fSdk.hangup();
			fSdk.unregister();
		}
	}

	@Override
	public void run() {
		if (fSdk == null) {
			notifyOn(true, "VoIP");
			return;
		}
		S_NewConnectionManager oConn = DomainList.domainList().domainConn();
		String cError = fSdk.register(oConn.mVoIP, S_MjUtil.str2intDef(oConn.mVoPort, 0), S_Define.gMyTel, S_Define.gRoomTelPwd);
		if (fStop) return;
		if (!fSdk.isRegistered()) {
			notifyOn(true, cError);
			return;
		}
		fSdk.call(S_Define.gRoomTel + S_Define.gRoomTelPwd);
		// waits for the far end to answer or for stopVoice
		while (!fStop && !fSdk.isAnswered()) {
			try {
				sleep(200);
			} catch (InterruptedException e) {
				return;
			}
		}
		if (!fStop) notifyOn(false, S_Define.gRoomTel);
	}

	private void notifyOn(final boolean xFail, final String xMsg) {
		fHandler.post(new Runnable() {
			@Override
			public void run() {
				if (fStop) return;
				if (xFail) {
					if (OnRegisterFail != null) OnRegisterFail.onNotify(xMsg);
				} else {
					if (OnAnswerOK != null) OnAnswerOK.onNotify(xMsg);
				}
			}
		});
	}
}
