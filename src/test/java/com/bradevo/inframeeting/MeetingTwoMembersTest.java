/*
 * Runs Alice's app in this JVM through the harness h and drives Bob with text commands, where ask
 * sends one command and askUntil repeats one until its reply passes a test. The server and Bob
 * live in static fields, so the first test starts them and every later test reuses them. Each test
 * gets a fresh room, and Bob joins only when the test calls bobJoins. After each test Alice leaves
 * and stops, and Bob leaves too if he is still inside.
 */
package com.bradevo.inframeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.View;

import java.io.File;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import replacement.ReplacementServer;

/**
 * The core proof: two members in one room on the replacement server, each its own app (Bob in his
 * own JVM, {@link SecondMember}); what Alice broadcasts Bob receives, decodes and draws. Server and
 * Bob last for the class; Alice logs in and opens a new room for each test, and Bob joins it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {MeetingHarness.YuvJpegShadow.class, MeetingHarness.TextureFrameShadow.class, MeetingHarness.SurfaceAttachShadow.class, MeetingHarness.VideoAttachShadow.class})
public class MeetingTwoMembersTest {
    // Static because JUnit makes a new instance for each test; only the class teardown clears it.
    private static ReplacementServer oServer;
    private static SecondMember.Remote bob;
    // A fresh harness for each test instance, so Bob's remote is pointed at it again in the setup.
    private final MeetingHarness h = new MeetingHarness();

    // The room this test's Alice created and Bob joins.
    private String cRoom;

    @Before
    public void aliceOpensARoom() throws Exception {
        // Only the first test of the class starts the server; later tests find the field set.
        if (oServer == null) oServer = MeetingHarness.startServer(o -> o.put("DOMAIN ACME", "RECORDING", "SERVER"));
        // Bob logs in once and stays logged in for every later test.
        if (bob == null) {
            bob = new SecondMember.Remote(h);
            bob.ask("login bob bob-pw");
        }
        // h is a new object per test, so Bob's remote must be given the current one before
        // anything is asked.
        bob.oLocal = h;
        MeetingHarness.cameras();
        h.login("alice", "alice-pw");
        // nanoTime % 100000 gives a suffix in 0..99999, e.g. 123456789 gives "Room56789". This
        // keeps each test from reusing an earlier test's room.
        cRoom = "Room" + System.nanoTime() % 100000;
        h.createRoom(cRoom);
    }

    private void bobJoins() {
        bob.ask("join " + cRoom);
    }

    /** Bob's state (MeetingHarness.state) once it holds xWanted. */
    private void bobState(String xWanted) {
        // The spaces make the match token by token: in state "pt=true ss=Alice#", wanting "ss="
        // looks for " ss= ", which is absent, so it does not match early.
        String c = bob.askUntil("state", x -> (" " + x + " ").contains(" " + xWanted + " "));
        // If Bob's state never matched, this fails with his last reply as the message.
        assertTrue(c, (" " + c + " ").contains(" " + xWanted + " "));
    }

    @After
    public void aliceLeaves() {
        h.leaveRoom();
        h.stop();
        // Bob gets the chance to report "no"; if he still answers "yes", he leaves so the next
        // test's join starts outside a room.
        if (bob.askUntil("inroom", "no"::equals).equals("yes")) bob.ask("leave");    // Bob may own the room now
    }

    @AfterClass
    public static void end() throws Exception {
        // Nulling the statics lets a later run of the class start a new server and Bob.
        if (bob != null) bob.close();
        if (oServer != null) oServer.stop();
        bob = null;
        oServer = null;
    }

    /** Bob's look at Alice's screen until it shows xWanted. */
    private void bobSees(int xWanted, Predicate<Integer> xTest) {
        // Bob's reply is turned into a colour, and the caller's predicate decides the tolerance.
        String c = bob.askUntil("look Alice#", x -> xTest.test(MeetingHarness.colourOf(x)));
        assertTrue("Bob sees " + c + ", not " + Integer.toHexString(xWanted), xTest.test(MeetingHarness.colourOf(c)));
    }

    @Test
    public void cameraIsDrawnForTheOtherMember() {
        bobJoins();
        h.chooseSource(R.id.row_backcamera);
        h.waitFor("camera open", () -> MeetingHarness.openCamera() != null);
        Camera oCamera = MeetingHarness.openCamera();
        // A 640×480 NV21 preview frame that the test expects Bob to see as green.
        byte[] aGreen = MeetingHarness.nv21(640, 480, 150, 44, 21);
        // While oTick is set, the harness uses it to push this frame through the shadow camera.
        h.oTick = () -> shadowOf(oCamera).invokePreviewCallback(aGreen);
        bobSees(Color.GREEN, c -> MeetingHarness.near(c, Color.GREEN, 40));
        // Bob leaves (1203): his icon goes
        assertTrue(S_Define.gOtherFacePanel.getPanel("Bob#") != null);
        bob.ask("leave");
        h.waitFor("Bob gone", () -> S_Define.gOtherFacePanel.getPanel("Bob#") == null);
    }

    @Test
    public void sharedImageIsDrawnForTheOtherMember() throws Exception {
        bobJoins();
        int nRed = Color.rgb(200, 30, 30);
        h.chooseSource(R.id.row_imagefile);
        h.pick(MeetingHarness.jpeg("red.jpg", nRed, 320, 240));
        bobSees(nRed, c -> MeetingHarness.near(c, nRed, 40));
    }

    @Test
    public void videoFileIsDrawnForTheOtherMember() throws Exception {
        // An empty clip.mp4 placed beside a throwaway JPEG, registered with MediaPlayer's shadow
        // as 60000 ms long with no preparation delay.
        File oVideo = new File(MeetingHarness.jpeg("clip.jpg", 0, 2, 2).getParentFile(), "clip.mp4");
        assertTrue(oVideo.createNewFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(oVideo.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        bobJoins();
        int nBlue = Color.rgb(30, 60, 200);
        // The texture shadow paints each decoded frame this colour, so Bob should see blue.
        MeetingHarness.TextureFrameShadow.nFrameColour = nBlue;
        h.chooseSource(R.id.row_videofile);
        h.pick(oVideo);
        bobSees(nBlue, c -> MeetingHarness.near(c, nBlue, 40));
        bobState("ss=Alice#");
        // the close button of the video panel: Alice no longer broadcasts
        S_Define.gMasterPanel.getFirstPanel().findViewById(R.id.c_closeImg).performClick();
        // The token match requires "ss=" with nothing after it, meaning no one is broadcasting.
        bobState("ss=");
    }

    @Test
    public void usbCameraIsDrawnForTheOtherMember() {
        bobJoins();
        Context o = RuntimeEnvironment.getApplication();
        UsbManager oUsb = (UsbManager) o.getSystemService(Context.USB_SERVICE);
        UsbDevice oCamera = MeetingHarness.usbCamera();
        // The device is registered without permission and announced as attached before any source
        // is chosen.
        shadowOf(oUsb).addOrUpdateUsbDevice(oCamera, false);
        o.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, oCamera));
        h.idle();
        // A template for the permission reply, copied for each broadcast so the granted extra of
        // one answer does not carry into the other.
        Intent oAnswer = new Intent("com.bradevo.usb.USB_PERMISSION").setPackage(o.getPackageName()).putExtra(UsbManager.EXTRA_DEVICE, oCamera);
        // the user refuses: no USB camera panel
        h.chooseSource(R.id.row_usbcamera);
        o.sendBroadcast(new Intent(oAnswer).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        h.idle();
        assertFalse(S_Define.gMasterPanel.isExistMeetingMode(S_Define.MeetingMode.USBCAM));
        // the user allows it: the system answers the permission request
        h.chooseSource(R.id.row_usbcamera);
        // The shadow must grant permission before the positive reply, or opening the device would
        // still be refused.
        shadowOf(oUsb).addOrUpdateUsbDevice(oCamera, true);
        o.sendBroadcast(new Intent(oAnswer).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // the stand-in camera sends a grey ramp
        Predicate<Integer> oGrey = c -> Color.red(c) > 40 && MeetingHarness.near(c, Color.rgb(Color.red(c), Color.red(c), Color.red(c)), 12);
        bobSees(Color.GRAY, oGrey);
        // away and back: a resume with the USB camera alone on the main panel
        h.oPanel.pause().resume();
        h.idle();
        assertTrue(S_Define.gMasterPanel.isExistMeetingMode(S_Define.MeetingMode.USBCAM));
        // unplugged
        shadowOf(oUsb).removeUsbDevice(oCamera);
        o.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, oCamera));
        h.waitFor("camera gone", () -> !h.oPanel.get().fUsbcam_UVC.isConnected() && !h.oPanel.get().fUsbcam_UVC.isAttached());
    }

    @Test
    public void lateMemberGetsTheInitialScreenAndWatchesItLarge() {
        h.chooseSource(R.id.row_backcamera);
        h.waitFor("camera open", () -> MeetingHarness.openCamera() != null);
        byte[] aGreen = MeetingHarness.nv21(640, 480, 150, 44, 21);
        h.oTick = () -> shadowOf(MeetingHarness.openCamera()).invokePreviewCallback(aGreen);
        // At least one frame must reach the server before frames stop, so Bob's later view can
        // only come from what the server kept.
        h.waitFor("a frame sent", () -> S_Define.gBroadcast_sendoutCount > 0);
        h.oTick = null;
        // no frame flows any more: what Bob sees comes from INITSCREEN
        bobJoins();
        bobSees(Color.GREEN, c -> MeetingHarness.near(c, Color.GREEN, 40));
        bob.ask("tap Alice#");
        // After the tap, Bob's look must report Alice on his master panel and still green.
        String c = bob.askUntil("look Alice#", x -> x.startsWith("master") && MeetingHarness.near(MeetingHarness.colourOf(x), Color.GREEN, 40));
        assertTrue(c, c.startsWith("master") && MeetingHarness.near(MeetingHarness.colourOf(c), Color.GREEN, 40));
    }

    @Test
    public void secondPanelSwapsGrowsAndLeavesAndTheViewZooms() {
        bobJoins();
        bob.ask("share");
        h.chooseSource(R.id.row_backcamera);
        h.waitFor("camera open", () -> MeetingHarness.openCamera() != null);
        byte[] aGreen = MeetingHarness.nv21(640, 480, 150, 44, 21);
        h.oTick = () -> shadowOf(MeetingHarness.openCamera()).invokePreviewCallback(aGreen);
        // Bob shares first, so his broadcast and icon must both be known to Alice before his icon
        // can be tapped.
        h.waitFor("Bob broadcasts", () -> S_Define.gSSNickNameList.contains("Bob#") && S_Define.gOtherFacePanel.getPanel("Bob#") != null);
        // Bob's icon tapped: his picture large, my camera in the small panel
        h.tapIcon("Bob#");
        h.waitFor("two panels", () -> first().getNickNameReal().equals("Bob#") && second() != null
            && second().getMeetiingMode() == S_Define.MeetingMode.CAMERA);
        h.waitFor("Bob's picture", () -> h.extent(first(), MeetingHarness.RED).width() > 10);
        // pinched: the picture grows; the origin button brings it back
        Rect oBefore = h.extent(first(), MeetingHarness.RED);
        h.pinch(first().surfaceControl(), 40, 240);
        // Integer arithmetic: a width of 100 must grow past 125.
        h.waitFor("zoomed", () -> h.extent(first(), MeetingHarness.RED).width() > oBefore.width() * 5 / 4);
        first().findViewById(R.id.c_origin).performClick();
        // Restored when the width is within 4 pixels of the width before the pinch.
        h.waitFor("origin", () -> Math.abs(h.extent(first(), MeetingHarness.RED).width() - oBefore.width()) <= 4);
        // scroll mode and a drag to the right: the picture follows the finger
        first().findViewById(R.id.c_scrollmode).performClick();
        View f = first().surfaceControl();
        // A 60-pixel drag to the right in 6 steps; the picture must move more than 20 pixels.
        h.drag(f, f.getWidth() / 2f, f.getHeight() / 2f, f.getWidth() / 2f + 60, f.getHeight() / 2f, 6);
        h.waitFor("panned", () -> h.extent(first(), MeetingHarness.RED).left > oBefore.left + 20);
        // Scroll mode is switched off again so the touches below are not taken as pans.
        first().findViewById(R.id.c_scrollmode).performClick();
        // a double tap on the small panel swaps them
        h.touch(second(), 0);
        h.touch(second(), 0);
        h.waitFor("swapped", () -> first().getMeetiingMode() == S_Define.MeetingMode.CAMERA && second() != null && second().getNickNameReal().equals("Bob#"));
        // the send-screen button grows the small panel
        int nWidth = second().getLayoutParams().width;
        shadowOf(h.oPanel.get()).clickMenuItem(R.id.mSendScreen);
        h.idle();
        assertTrue(second().getLayoutParams().width > nWidth);
        // dragged out of the screen it stops
        View v = second().surfaceControl();
        // Dragged 900 pixels down from the centre, which takes the panel off the screen.
        h.drag(v, v.getWidth() / 2f, v.getHeight() / 2f, v.getWidth() / 2f, v.getHeight() / 2f + 900, 10);
        h.waitFor("small panel gone", () -> second() == null);
    }

    private S_BasePanel first() {
        return S_Define.gMasterPanel.getFirstPanel();
    }

    private S_BasePanel second() {
        return S_Define.gMasterPanel.getSecondPanel();
    }

    @Test
    public void ownerOptionsReachTheMember() {
        bobJoins();
        bob.ask("face");
        bobState("face=true");
        h.roomOptions(R.id.radio_PT_on, R.id.radio_Face_off, R.id.radio_AllMic_off, R.id.radio_rec_on);
        // the recording asks once more
        MeetingHarness.dialog(h.oPanel.get().getString(R.string.start_server_recording)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        bobState("pt=true");
        bobState("micPermit=false");
        bobState("face=false");
        bobState("rec=true");
        assertTrue(S_ActivityPanel.fRecStartText.getVisibility() == View.VISIBLE);
        // With presentation mode on, Bob's attempt to choose a source is answered with the refusal
        // text.
        assertEquals(h.oPanel.get().getString(R.string.presentation_mode_not_permit_broadcasting), bob.ask("source"));
        h.roomOptions(R.id.radio_rec_off);
        // Stopping the recording asks for confirmation in the same way.
        MeetingHarness.dialog(h.oPanel.get().getString(R.string.stop_server_recording)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        bobState("rec=false");
    }

    @Test
    public void ownershipIsHandedOver() {
        bobJoins();
        h.waitFor("Bob's icon", () -> S_Define.gOtherFacePanel.getPanel("Bob#") != null);
        // This touch on Bob's icon brings up the hand-over dialog that the next line confirms.
        h.touch(S_Define.gOtherFacePanel.getPanel("Bob#"), 1100);
        MeetingHarness.dialog(h.oPanel.get().getString(R.string.change_conference_mamager, "Bob#")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Bob's accept is repeated until it returns "ok", in case the request has not reached him
        // yet.
        bob.askUntil("accept conference_manager_requested", "ok"::equals);
        bobState("owner=true");
        // Alice's own client must drop ownership once Bob holds it.
        h.waitFor("Alice steps down", () -> !S_Define.IamOwner());
    }
}
