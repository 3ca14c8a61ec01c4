package com.bradevo.zzikgo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.bradevo.inframeeting.DomainList;
import com.bradevo.inframeeting.S_ActivityMain;

import host.AppHost;
import replacement.Settings;

/**
 * The zzikgo job tests' shared part: the replacement server in-process (free ports, HTTP on 80, a
 * new data folder), the app from its launcher as LoginJobTest starts it, and a second client that
 * speaks the message and upload protocols for what other members, or the user on another device,
 * put on the server first.
 */
class ZZGJobSupport {
	static final String X = "\u0001", Y = "\u0002", W = "\u0006";
	final AppHost h;

	/** Starts the server; aSettings are section, key, value triples put over replacement.ini. */
	ZZGJobSupport(String... aSettings) throws Exception {
		Settings o = AppHost.settings(true);
		for (int i = 0; i + 2 < aSettings.length; i += 3) o.put(aSettings[i], aSettings[i + 1], aSettings[i + 2]);
		h = AppHost.start(o);
		// Spinners call back as on a device: not for a selection the adapter does not hold.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	/** The id, password and domain the app keeps from an earlier login of cId to cDomain. */
	void loggedInBefore(String cId, String cPwd, String cDomain) {
		h.account(cId, cPwd);
		RuntimeEnvironment.getApplication().getSharedPreferences("infra.ini", Context.MODE_PRIVATE).edit().putString("INFRA_DOMAIN", cDomain).commit();
	}

	/** The app started from its icon, once logged in. */
	S_ActivityMain startApp() throws InterruptedException {
		return h.launchLoggedIn();
	}

	void stop() {
		try {
			h.stop();
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	/** Takes the next recorded start of an activity by the app of xFrom (null: none). */
	static Intent next(Activity xFrom) {
		return shadowOf(xFrom).getNextStartedActivity();
	}

	/** The next activity of xClass that the app starts (others started before it are passed over), created and shown. */
	static <T extends Activity> T open(Activity xFrom, Class<T> xClass) {
		Intent[] o = new Intent[1];
		waitFor(() -> {
			for (Intent i; (i = next(xFrom)) != null; )
				if (i.getComponent() != null && i.getComponent().getClassName().equals(xClass.getName())) return (o[0] = i) != null;
			return false;
		});
		return Robolectric.buildActivity(xClass, o[0]).setup().get();
	}

	/** Runs the main looper (and its clock) until xDone holds; fails after AppHost's time. */
	static void waitFor(BooleanSupplier xDone) {
		try {
			if (!AppHost.waitFor(xDone)) throw new AssertionError("timed out");
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** A WebSocket client collecting the text it is sent. */
	private static class Client implements WebSocket.Listener {
		final BlockingQueue<String> oIn = new LinkedBlockingQueue<>();
		final WebSocket oWs;
		private final StringBuilder oPart = new StringBuilder();

		Client(int nPort) {
			oWs = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create("ws://127.0.0.1:" + nPort + "/"), this).join();
		}

		@Override
		public CompletionStage<?> onText(WebSocket xWs, CharSequence xData, boolean bLast) {
			oPart.append(xData);
			if (bLast) {
				oIn.add(oPart.toString());
				oPart.setLength(0);
			}
			xWs.request(1);
			return null;
		}

		/** Sends c and returns the first reply starting with cHdr + y01. */
		String ask(String c, String cHdr) throws InterruptedException {
			oWs.sendText(c, true).join();
			for (String r; (r = oIn.poll(10, TimeUnit.SECONDS)) != null; )
				if (r.startsWith(cHdr + Y)) return r;
			throw new AssertionError("no reply " + cHdr);
		}
	}

	/** Logs cId in to cDom on the message server, sends cHdr with cBody, logs out: the reply's body. */
	String send(String cId, String cPwd, String cDom, String cHdr, String cBody) throws Exception {
		Client o = new Client(h.oServer.msgPort());
		String cWho = o.ask(String.join(Y, "9", "-1", cDom, String.join(X, "-1", "100", "AND", "UTF-8")), "9").split(Y)[1];
		String cLogin = o.ask(String.join(Y, "10", cWho, cDom, String.join(X, cWho, cId + "#", cPwd, "0", "0", "0")), "10");
		if (!cLogin.split(Y)[3].equals("1")) throw new AssertionError("login of " + cId + ": " + cLogin);
		String r = o.ask(String.join(Y, cHdr, cWho, cDom, cBody), cHdr);
		o.oWs.sendText(String.join(Y, "11", cWho, cDom, cWho), true).join();
		// answered after the logout is handled, so the next login of cId is not refused as one already logged in (4)
		o.ask(String.join(Y, "A", cWho, cDom, cWho), "A");
		o.oWs.abort();
		return r.split(Y, 5)[4];
	}

	/** Uploads aData as cId's file of folder cKey under cUpKey: the file URL the upload server gives. */
	String upload(String cId, String cDom, String cKey, String cUpKey, String cExt, byte[] aData) throws Exception {
		Client o = new Client(h.oServer.uploadPort());
		o.ask("T" + Y + "UTF-8", "T");
		String cHead = String.join(Y, cDom, cId, cKey, cUpKey, cExt);
		o.ask(String.join(Y, "Zz0X1", cHead, String.join(X, "real", MediaUtils.getType("a." + cExt), "/sdcard/a." + cExt)), "Zz0X1");
		byte[] h = String.join(X, "IMG", cKey, cUpKey, "0", Integer.toString(aData.length) + Y).getBytes(StandardCharsets.UTF_8);
		o.oWs.sendBinary(ByteBuffer.allocate(h.length + aData.length).put(h).put(aData).flip(), true).join();
		String r = o.ask(String.join(Y, "Zz0X3", cHead, String.join(X, "", "", "", "0", "", "", "")), "Zz0X3");
		o.oWs.abort();
		return r.split(Y)[5].split(X)[0];
	}
}
