package com.bradevo.inframeeting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The media link of FORMATS.md §1 against a loopback socket standing in for the server. */
@RunWith(RobolectricTestRunner.class)
public class uCommHandlerTest {
	private final List<String> oEvents = new CopyOnWriteArrayList<>();

	private void await(BooleanSupplier xDone) throws InterruptedException {
		for (int i = 0; i < 500 && !xDone.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(oEvents.toString(), xDone.getAsBoolean());
	}

	private static byte[] read(DataInputStream xIn) throws Exception {
		byte[] a = new byte[xIn.readInt()];
		xIn.readFully(a);
		return a;
	}

	private uCommHandler connect(ServerSocket xServer) throws Exception {
		uCommHandler oComm = new uCommHandler(new Handler(Looper.getMainLooper()));
		oComm.connectToServer("127.0.0.1", String.valueOf(xServer.getLocalPort()));
		oComm.OnSocketConnected = (p, r) -> oEvents.add("connected");
		oComm.OnSocketDisConnected = (p, r) -> oEvents.add("disconnected");
		oComm.OnSocketError = (u, e) -> oEvents.add("error");
		oComm.OnRepairCompleted = m -> oEvents.add("repaired");
		await(() -> oEvents.contains("connected"));
		return oComm;
	}

	@Test
	public void framesTextAndEndOfStreamGoOutLengthFramedInOrder() throws Exception {
		try (ServerSocket oServer = new ServerSocket(0)) {
			uCommHandler oComm = connect(oServer);
			DataInputStream oIn = new DataInputStream(oServer.accept().getInputStream());
			uEncodeHandler oEnc = new uEncodeHandler(new Handler(Looper.getMainLooper()), oComm, 1.0f);
			oEnc.OnStartSendData = m -> oEvents.add("start " + m);
			oEnc.start();

			byte[] aJpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
			oEnc.encodeQ("@7\u0001", aJpeg);
			assertEquals("@7\u0001" + new String(aJpeg, StandardCharsets.ISO_8859_1), new String(read(oIn), StandardCharsets.ISO_8859_1));
			// at 1 fps the two frames that follow wait, and the newer replaces the older
			oEnc.encodeQ("@7\u0001", new byte[] {1});
			oEnc.encodeQ("@7\u0001", new byte[] {2});
			assertArrayEquals("@7\u0001\u0002".getBytes(StandardCharsets.US_ASCII), read(oIn));
			oEnc.sendToSTOPdata("@");
			oEnc.stop();
			oEnc.clearQ();
			assertEquals("@", new String(read(oIn), StandardCharsets.US_ASCII));
			oComm.sendServer("Xdom\u0006room");
			assertEquals("Xdom\u0006room", new String(read(oIn), StandardCharsets.UTF_8));
			await(() -> oEvents.contains("start J"));

			oComm.startDisconnect(true);
			await(() -> oEvents.contains("disconnected"));
			assertEquals(-1, oIn.read());
		}
	}

	@Test
	public void writeFailureReportsErrorAndRepairSendsWhatWaited() throws Exception {
		try (ServerSocket oServer = new ServerSocket(0)) {
			uCommHandler oComm = connect(oServer);
			Socket oPeer = oServer.accept();
			oPeer.setSoLinger(true, 0);
			oPeer.close();
			// writes into a reset connection fail after at most a few tries
			for (int i = 0; i < 50 && !oEvents.contains("error"); i++) {
				oComm.sendServer(new byte[200]);
				await(() -> true);
			}
			await(() -> oEvents.contains("error"));
			oComm.clearQ();
			oComm.sendServer("after");
			oComm.repair();
			assertTrue(oComm.isRepair());
			DataInputStream oIn = new DataInputStream(oServer.accept().getInputStream());
			assertEquals("after", new String(read(oIn), StandardCharsets.UTF_8));
			await(() -> oEvents.contains("repaired"));
			oComm.startDisconnect(true);
		}
	}
}
