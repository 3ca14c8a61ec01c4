package com.bradevo.inframeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import briberix.ebs.mjutil.S_Constant;

/**
 * The meeting screen with another member that is a plain protocol client, as a desktop agent is:
 * on the message server, SC and the media link, it accepts control (1209), sends its screen and
 * its pointer and takes the remote mouse and keys. Alice, the app, owns the room.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {MeetingHarness.YuvJpegShadow.class, MeetingHarness.TextureFrameShadow.class, MeetingHarness.SurfaceAttachShadow.class, MeetingHarness.VideoAttachShadow.class})
public class MeetingAgentTest {
    private static final String X = S_Constant.x01, Y = S_Constant.y01, ROOM = "Desk";
    private static final int ORANGE = Color.rgb(255, 87, 34);    // the remote pointer (cursor_16_d)
    private final MeetingHarness h = new MeetingHarness();
    private S_ActivityPanel a;
    private Agent bob;
    private ServerSocket oLine;

    /** Bob's device: logged in, in the room, bound on SC, listed as broadcasting, its media link open. */
    private static class Agent {
        final OtherDevice oMsg, oSc;
        final DataOutputStream oMedia;
        final String cWho;
        long nLast;

        Agent(int nMsgPort, int nScPort, int nMediaPort, String cDom) throws Exception {
            oMsg = OtherDevice.login(nMsgPort, cDom, "bob", "bob-pw", false);
            assertEquals("1", oMsg.next("10")[3]);
            oMsg.send("1202", String.join(X, "Bob#", ROOM, ""));
            assertEquals("1", oMsg.next("1202")[3]);
            cWho = ReflectionHelpers.getField(oMsg, "cWho");
            oSc = new OtherDevice(nScPort);
            oSc.text("IAMCLIENT" + Y + "*" + cDom + "\u0006" + ROOM + X + X + "Bob#");
            oMsg.send("1500", ROOM + X + "SS_NICKNAMELIST_IN=Bob#");
            oMedia = new DataOutputStream(new Socket("127.0.0.1", nMediaPort).getOutputStream());
        }

        /** One screen frame on the media link ("*" whoId x01 JPEG, length-framed), at most every 100 ms. */
        void screen(byte[] xJpeg) {
            if (System.currentTimeMillis() - nLast < 100) return;
            nLast = System.currentTimeMillis();
            byte[] aHdr = ("*" + cWho + X).getBytes(StandardCharsets.UTF_8);
            try {
                oMedia.writeInt(aHdr.length + xJpeg.length);
                oMedia.write(aHdr);
                oMedia.write(xJpeg);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        void close() throws Exception {
            oMedia.close();
            oSc.close();
            oMsg.close();
        }
    }

    /** Alice's room with Bob in it; with xSlowLine her media link runs through a line of 1 KB each 80 ms. */
    private void enter(boolean xSlowLine) throws Exception {
        h.oServer = MeetingHarness.startServer(o -> o.put("SERVER", "QCTIME", "1000"));
        S_Define.gServerOption_QualityControl = false;    // as in a fresh app process, until SVR_OPTION
        MeetingHarness.cameras();
        h.login("alice", "alice-pw");
        int nMedia = h.oServer.mediaPort();
        if (xSlowLine) {
            oLine = new ServerSocket(0);
            Thread t = new Thread(() -> {
                try (Socket i = oLine.accept(); Socket o = new Socket("127.0.0.1", nMedia)) {
                    InputStream in = i.getInputStream();
                    OutputStream out = o.getOutputStream();
                    byte[] b = new byte[1024];
                    for (int n; (n = in.read(b)) > 0; Thread.sleep(80)) out.write(b, 0, n);
                } catch (Exception e) {
                    // the app or the server closed the link
                }
            });
            t.setDaemon(true);
            t.start();
            // the room info sends the app to the line instead of the server's port
            ReflectionHelpers.setField(ReflectionHelpers.getField(h.oServer, "oScreen"), "nMediaPort", oLine.getLocalPort());
        }
        a = h.createRoom(ROOM);
        bob = new Agent(h.oServer.msgPort(), h.oServer.scPort(), nMedia, DomainList.domainList().domain());
    }

    @After
    public void stop() throws Exception {
        if (bob != null) bob.close();
        h.stop();
        if (oLine != null) oLine.close();
    }

    private S_BasePanel first() {
        return S_Define.gMasterPanel.getFirstPanel();
    }

    /** A tap on the caption of the main panel opens its options. */
    private void captionTap() {
        View v = first().findViewById(R.id.c_caption);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        h.idle();
    }

    /** Bob's screen large on the main panel, after a tap on his icon. */
    private void watchBob() {
        h.waitFor("Bob's icon", () -> S_Define.gOtherFacePanel.getPanel("Bob#") != null);
        h.tapIcon("Bob#");
        h.waitFor("Bob's screen", () -> first() != null && first().getNickNameReal().equals("Bob#"));
    }

    @Test
    public void membersScreenIsControlledRemotely() throws Exception {
        enter(false);
        byte[] aScreen = Files.readAllBytes(MeetingHarness.jpeg("desk.jpg", MeetingHarness.BLUE, 160, 120).toPath());
        h.oTick = () -> bob.screen(aScreen);
        watchBob();
        h.waitFor("Bob's screen drawn", () -> h.extent(first(), MeetingHarness.BLUE).width() > 100);
        assertTrue("no pointer before Bob sends one", h.extent(first(), ORANGE).isEmpty());

        // not offered before Bob accepts control
        captionTap();
        assertFalse(a.fPanelMenu.findViewById(R.id.text_remote_start).isEnabled());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        bob.oMsg.send("1209", ROOM + X + "ACCEPT_CTRL_MODE=Bob#");
        h.waitFor("Bob controllable", () -> S_Define.gAutoControlTargetNickNameList.equals("Bob#"));
        captionTap();
        a.fPanelMenu.findViewById(R.id.text_remote_start).performClick();
        h.waitFor("controller", () -> S_Define.IamController() && a.fMenuCapture.isVisible());
        assertTrue(bob.oSc.next("SET_TARGET_CONTROL")[1].endsWith(X + "Alice#" + X + "Bob#"));

        // a tap in the middle of the picture presses the middle of Bob's screen
        h.touch(first(), 0);
        for (String c : new String[] {"down", "up"}) {
            String[] p = bob.oSc.next("CME")[1].split(",");
            assertTrue(String.join(",", p), Math.abs(Integer.parseInt(p[0]) - 80) <= 2 && Math.abs(Integer.parseInt(p[1]) - 60) <= 2);
            assertEquals(c, p[4]);
        }
        // the keyboard of the action bar types on Bob's screen
        shadowOf(a).clickMenuItem(R.id.mCapture);
        View v = first().surfaceControl();
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals("KOR" + X + "A" + X + "97", bob.oSc.next("CKX")[1]);
        // a key without a character goes as its negated code; text from the input method as it is
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals("KOR" + X + "A" + X + "-21", bob.oSc.next("CKX")[1]);
        v.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "\uD55C\uAE00", 0, 0));
        assertEquals("KOR" + X + "C" + X + "\uD55C\uAE00", bob.oSc.next("CKX")[1]);

        // Bob's pointer is drawn where it is on his screen
        bob.oSc.text("?ME" + Y + "120,30");
        h.waitFor("Bob's pointer", () -> pointerAt(120, 30));

        captionTap();
        a.fPanelMenu.findViewById(R.id.text_remote_stop).performClick();
        h.waitFor("control given back", () -> !S_Define.IamController() && !a.fMenuCapture.isVisible());
        assertTrue(bob.oSc.next("SET_TARGET_CONTROL")[1].endsWith("Alice#" + X));
    }

    @Test
    public void qualityAndSpeedDisplayFollowTheServersReports() throws Exception {
        enter(true);
        h.waitFor("server quality control", () -> S_Define.gServerOption_QualityControl);
        byte[] aScreen = Files.readAllBytes(MeetingHarness.jpeg("desk.jpg", MeetingHarness.BLUE, 320, 240).toPath());
        // a camera picture with a noisy part, so that each frame is some KB
        byte[] aFrame = MeetingHarness.nv21(640, 480, 150, 44, 21);
        Random oRandom = new Random(1);
        for (int r = 0; r < 160; r++) for (int c = 0; c < 200; c++) aFrame[r * 640 + c] = (byte) oRandom.nextInt(256);
        h.chooseSource(R.id.row_backcamera);
        h.waitFor("camera open", () -> MeetingHarness.openCamera() != null);
        Camera oCamera = MeetingHarness.openCamera();
        h.oTick = () -> {
            bob.screen(aScreen);
            shadowOf(oCamera).invokePreviewCallback(aFrame);
        };

        // my upload through the slow line: level 5, the lowest quality and one frame a check period
        h.waitFor("quality for a slow line", 20000, () -> S_Define.gBroadcast_Quality_Data == 7);
        int nKbps = S_Define.gTrafficControl.getAverageBPS("Alice#");
        assertTrue(nKbps + " kbps", nKbps > 0 && nKbps < 200);
        assertEquals(1000f / S_Define.gServerOption_QualityCheckTimer, S_Define.gBroadcast_FPS_Data, 0.001f);
        h.waitFor("upload speed shown", () -> overlay().matches(S_Define.gTrafficControl.getAverageBPS("Alice#") + "kbps .*fps Q7"));

        // my download of Bob's screen, timed by me ("n", DNBPS) and averaged by the server (DNBPS_)
        watchBob();
        h.waitFor("download speed shown", () -> S_Define.gDownloadBPS > 0 && S_Define.gDownloadQualityLevel > 0
            && overlay().equals("Bob# " + S_Define.gDownloadBPS + "kbps L" + S_Define.gDownloadQualityLevel));
    }

    /** Bob's pointer drawn at this point of his 160x120 screen, as the picture is drawn now. */
    private boolean pointerAt(int x, int y) {
        Rect b = h.extent(first(), MeetingHarness.BLUE), o = h.extent(first(), ORANGE);
        return !o.isEmpty() && Math.abs(o.left - b.left - x * b.width() / 160) <= 3 && Math.abs(o.top - b.top - y * b.height() / 120) <= 3;
    }

    private String overlay() {
        return ((TextView) first().findViewById(R.id.c_overlayText)).getText().toString();
    }
}
