/*
 * Robolectric tests of the meeting screen, driven through a shared harness that runs a server,
 * logs in and creates a room whose panel activity each test then works on. Tests act through
 * clicks, touches, drags, menu items and broadcasts. Because the app responds asynchronously, they
 * poll with waitFor or run idle passes before asserting. State is read back from static S_Define
 * fields, from the first panel of the master panel, and through reflection into that panel's
 * camera and video threads.
 */
package com.bradevo.inframeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The meeting screen's jobs for one member, the room's owner, entered from S_ActivityMain on the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {MeetingHarness.YuvJpegShadow.class, MeetingHarness.TextureFrameShadow.class, MeetingHarness.SurfaceAttachShadow.class, MeetingHarness.VideoAttachShadow.class})
public class MeetingScreenTest {
    // One harness per test instance; it holds the server, the main and panel activities, and the
    // oTick hook it runs at idle passes.
    private final MeetingHarness h = new MeetingHarness();
    // The panel activity returned by createRoom in enter, used by every test.
    private S_ActivityPanel a;

    @Before
    public void enter() throws Exception {
        // The setup order matters: the server comes first, then cameras, login and room creation,
        // so each test starts inside a room with its user as owner.
        h.oServer = MeetingHarness.startServer(null);
        MeetingHarness.cameras();
        h.login("alice", "alice-pw");
        a = h.createRoom("Weekly");
    }

    @After
    public void stop() {
        // Runs after every test, including failed ones, so the next test's setup starts from a
        // stopped harness.
        h.stop();
    }

    // Null until something is shared to the master panel, which is why waits below check it before
    // use.
    private S_BasePanel first() {
        return S_Define.gMasterPanel.getFirstPanel();
    }

    /** The broadcast camera, its preview frames handed on at every idle pass. */
    private Camera feedCamera(byte[] xFrame) {
        // The camera opens asynchronously after a source is chosen, so the test waits until one is
        // open before taking it.
        h.waitFor("camera open", () -> MeetingHarness.openCamera() != null);
        Camera o = MeetingHarness.openCamera();
        // The lambda keeps a reference to this camera, so frames still go to it if another camera
        // is opened later.
        h.oTick = () -> shadowOf(o).invokePreviewCallback(xFrame);
        return o;
    }

    @Test
    public void createdRoomIsEnteredAndLeft() {
        assertEquals("Weekly", a.getTitle().toString());
        assertTrue(S_Define.IamOwner());
        assertTrue(DomainList.domainList().domainConn().isTCPConnected());
        // BACK, then Cancel: still in the room
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The confirm dialog is found by its message; the negative button is Cancel.
        MeetingHarness.dialog(a.getString(R.string.stop_conference_room_removed)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        h.idle();
        assertFalse(a.isFinishing());
        h.leaveRoom();
        // Leaving the room drops both the full connection state and the TCP link.
        assertFalse(DomainList.domainList().domainConn().isAllConnected());
        assertFalse(DomainList.domainList().domainConn().isTCPConnected());
        // the owner left: the room is gone from the list
        ListView oRooms = h.oMain.get().findViewById(R.id.list_room);
        // The list is refreshed by hand, and the count is polled because the reply arrives
        // asynchronously.
        h.oMain.get().findViewById(R.id.btn_refreshRoom).performClick();
        h.waitFor("room list", () -> oRooms.getAdapter() != null && oRooms.getAdapter().getCount() == 0);
    }

    @Test
    public void swipeSwitchesToGridModeAndBack() {
        // too short: the view snaps back
        h.drag(null, 160, 400, 160, 300, 5);
        // Twenty idle passes give the snap-back time to finish before checking that grid mode
        // never began.
        for (int i = 0; i < 20; i++) h.idle();
        assertNull(S_Define.gGridPanel);
        // An upward drag of 380 pixels, against 100 above, is long enough to switch to grid mode.
        h.drag(null, 160, 440, 160, 60, 10);
        h.waitFor("grid mode", () -> S_Define.gGridPanel != null);
        // The message now tells how to go back, so its text follows the mode.
        assertEquals(a.getString(R.string.pull_down_icon_mode), a.fRoomMessage.getText().toString());
        h.drag(null, 160, 60, 160, 440, 10);
        h.waitFor("icon mode", () -> S_Define.gGridPanel == null);
        assertEquals(a.getString(R.string.pull_up_grid_mode), a.fRoomMessage.getText().toString());
    }

    @Test
    public void cameraTorchAndCaptureSharedAsImage() throws Exception {
        int nRed = Color.rgb(200, 30, 30);
        // A red image is shared first so that gSourceFileList already holds one file when the
        // still is captured.
        h.chooseSource(R.id.row_imagefile);
        h.pick(MeetingHarness.jpeg("red.jpg", nRed, 320, 240));
        h.waitFor("image", () -> first() != null && first().getMeetiingMode() == S_Define.MeetingMode.IMAGE);
        // Waits for the image menu with the pen on, then turns the pen off through the same
        // mCapture item later used to take a still.
        penOff();

        h.chooseSource(R.id.row_frontcamera);
        // The front camera shows as id 1 and the back as id 0.
        h.waitFor("front camera", () -> MeetingHarness.openCamera() != null && ShadowCamera.getLastOpenedCameraId() == 1);
        h.chooseSource(R.id.row_backcamera);
        h.waitFor("back camera", () -> ShadowCamera.getLastOpenedCameraId() == 0);
        Camera oCamera = feedCamera(MeetingHarness.nv21(640, 480, 150, 44, 21));
        // Torch is added to the supported flash modes before the light item is pressed, because
        // the wait below checks for torch mode.
        shadowOf(oCamera.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        // mLight and mCapture act by mode: here they give torch and a still, on an image rotation
        // and pen off, on a video repeat and mute.
        shadowOf(a).clickMenuItem(R.id.mLight);
        h.waitFor("torch", () -> Camera.Parameters.FLASH_MODE_TORCH.equals(oCamera.getParameters().getFlashMode()));

        // the still is saved and shared as an image, before the earlier one
        shadowOf(a).clickMenuItem(R.id.mCapture);
        // A size of 2 means the earlier red file plus the saved still.
        h.waitFor("captured still shared", () -> first().getMeetiingMode() == S_Define.MeetingMode.IMAGE && S_Define.gSourceFileList.size() == 2);
        // Frames stop being handed on at idle passes now that the panel shows an image.
        h.oTick = null;
        // Index 0 holds the still because it was placed before the red file.
        File oStill = new File(S_Define.gSourceFileList.get(0));
        assertTrue(oStill.getName().startsWith("Camera_") && oStill.length() > 0);
        // The middle must now match green within 40, not the red of the earlier file.
        h.waitFor("still drawn", () -> MeetingHarness.near(h.middleColour(first()), Color.GREEN, 40));

        // pen off (a loaded image starts with it on), scroll mode and a swipe: the next file
        penOff();
        first().findViewById(R.id.c_scrollmode).performClick();
        View v = first().surfaceControl();
        // A leftward swipe from 80 % of the width to the left edge, in 8 steps, through the
        // panel's surface.
        h.drag(v, v.getWidth() * 0.8f, v.getHeight() / 2f, 0, v.getHeight() / 2f, 8);
        // Red in the middle shows the swipe moved on from the still to the red file.
        h.waitFor("next file drawn", () -> MeetingHarness.near(h.middleColour(first()), nRed, 40));
    }

    @Test
    public void ownFaceGoesOnAndOff() {
        // A touch held for 1100 ms counts as a long press.
        h.touch(S_Define.gMyFacePanel, 1100);
        h.waitFor("face on", () -> S_Define.gMyFacePanel.getMeetiingMode() == S_Define.MeetingMode.CAMERA && S_Define.gMyFacePanel.isOnline());
        // Reaches through reflection into the panel's camera thread to check that it holds an open
        // camera.
        assertNotNull(ReflectionHelpers.getField(ReflectionHelpers.getField(S_Define.gMyFacePanel, "fThreadCamera"), "mCamera"));
        h.touch(S_Define.gMyFacePanel, 1100);
        h.waitFor("face off", () -> S_Define.gMyFacePanel.getMeetiingMode() == S_Define.MeetingMode.VIEW);
        // faces not permitted: a long press changes nothing
        h.roomOptions(R.id.radio_Face_off);
        h.touch(S_Define.gMyFacePanel, 1100);
        // Twenty idle passes give any reaction time to happen before the mode is checked.
        for (int i = 0; i < 20; i++) h.idle();
        assertEquals(S_Define.MeetingMode.VIEW, S_Define.gMyFacePanel.getMeetiingMode());
    }

    @Test
    public void sharedImageRotatesAndZooms() throws Exception {
        h.chooseSource(R.id.row_imagefile);
        h.pick();    // the picker returned nothing
        // With nothing picked, the master panel stays empty.
        assertTrue(S_Define.gMasterPanel.isEmpty());
        File oText = Files.writeString(Files.createTempFile("notes", ".txt"), "not a picture").toFile();
        h.chooseSource(R.id.row_imagefile);
        h.pick(oText);
        // A non-image file is refused with a toast instead of being shared.
        h.waitFor("refused", () -> ShadowToast.showedToast(a.getString(R.string.not_found_or_no_rights_to_access)));

        int nRed = Color.rgb(200, 30, 30);
        h.chooseSource(R.id.row_imagefile);
        h.pick(MeetingHarness.jpeg("wide.jpg", nRed, 320, 160));
        // The picture is 320 by 160 (ratio 2), so a drawn width over 1.5 times its height shows it
        // is laid out wide; the wait repeats until it is drawn.
        h.waitFor("wide", () -> h.extent(first(), nRed).width() > h.extent(first(), nRed).height() * 3 / 2);
        Rect oBefore = h.extent(first(), nRed);
        penOff();
        // For an image, mLight turns the picture, shown by its red extent becoming taller than
        // wide.
        shadowOf(a).clickMenuItem(R.id.mLight);
        h.waitFor("rotated", () -> h.extent(first(), nRed).height() > h.extent(first(), nRed).width());
        h.pinch(first().surfaceControl(), 60, 260);
        // After the turn, the width is the old height; a width beyond the pre-rotation height
        // proves the pinch enlarged it.
        h.waitFor("zoomed", () -> h.extent(first(), nRed).width() > oBefore.height());
    }

    @Test
    public void whiteboardKeepsDrawingAcrossARotation() throws Exception {
        int nRed = Color.rgb(200, 30, 30);
        h.chooseSource(R.id.row_imagefile);
        h.pick(MeetingHarness.jpeg("wide.jpg", nRed, 320, 160));
        h.waitFor("wide", () -> h.extent(first(), nRed).width() > h.extent(first(), nRed).height() * 3 / 2);
        // a loaded image starts with the pen on
        h.waitFor("pen on", () -> S_Define.gImageWhiteBoardMode);
        View v = first().surfaceControl();
        h.drag(v, v.getWidth() / 2f - 40, v.getHeight() / 2f, v.getWidth() / 2f + 40, v.getHeight() / 2f, 4);
        // The pen draws yellow; a width over 40 shows the 80-pixel horizontal stroke landed.
        h.waitFor("pen stroke", () -> h.extent(first(), Color.YELLOW).width() > 40);
        // the image turns while a finger is down; the stroke goes on after it, from its first point
        long t = SystemClock.uptimeMillis();
        // A finger is put down and left down, with no UP, while the rotation runs.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 60, 0));
        shadowOf(a).clickMenuItem(R.id.mLight);
        h.waitFor("rotated picture drawn", () -> h.extent(first(), nRed).height() > h.extent(first(), nRed).width());
        // Moves go to x = 110, 120, 130 and 140 at y = 60, then UP at 140, finishing a 40-pixel
        // stroke begun before the turn.
        for (int i = 1; i < 5; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100 + 10 * i, 60, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_UP, 140, 60, 0));
        // the next stroke is drawn
        h.drag(v, v.getWidth() / 2f, v.getHeight() / 2f - 40, v.getWidth() / 2f, v.getHeight() / 2f + 40, 4);
        // The second stroke is vertical, so a yellow height over 40 can only come from it and not
        // from the first, horizontal one.
        h.waitFor("second stroke", () -> h.extent(first(), Color.YELLOW).height() > 40);
    }

    @Test
    public void sharedVideoRepeatsMutesAndTurns() throws Exception {
        File oDir = Files.createTempDirectory("videos").toFile();
        File oBad = new File(oDir, "broken.mp4"), oGood = new File(oDir, "clip.mp4");
        // Both files are empty; ShadowMediaPlayer answers for them through the MediaInfo
        // registered per path.
        assertTrue(oBad.createNewFile() && oGood.createNewFile());
        // A 60-second clip with no preparation delay, which raises an error 500 ms into playback.
        ShadowMediaPlayer.MediaInfo oBroken = new ShadowMediaPlayer.MediaInfo(60000, 0);
        oBroken.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(oBad.getPath()), oBroken);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(oGood.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));

        h.chooseSource(R.id.row_videofile);
        h.pick(oBad);
        // The toast carries both error codes formatted into the not-playable message.
        h.waitFor("not playable", () -> ShadowToast.showedToast(String.format(a.getString(R.string.file_not_playable),
            MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED)));

        h.chooseSource(R.id.row_videofile);
        h.pick(oGood);
        // player() is read fresh on each poll because the panel's video thread replaces its
        // MediaPlayer.
        h.waitFor("playing", () -> player() != null && player().isPlaying());
        MediaPlayer oFirst = player();
        shadowOf(a).clickMenuItem(R.id.mLight);
        // In video mode mLight turns repeat on.
        assertTrue(S_Define.gVideoRepeat);
        shadowOf(oFirst).invokeCompletionListener();
        // On completion with repeat on, a new MediaPlayer is created and started.
        h.waitFor("played again", () -> player() != null && player() != oFirst && player().isPlaying());
        shadowOf(a).clickMenuItem(R.id.mCapture);
        // In video mode mCapture mutes, shown by a left volume of 0.
        assertEquals(0f, shadowOf(player()).getLeftVolume(), 0f);
        first().findViewById(R.id.c_origin).performClick();
        // c_origin turns the video surface by -90 degrees.
        assertEquals(-90f, first().surfaceControl().getRotation(), 0f);
    }

    @Test
    public void panelOptionsChangeWhatIsSent() {
        h.chooseSource(R.id.row_backcamera);
        feedCamera(MeetingHarness.nv21(640, 480, 150, 44, 21));
        // The wait requires the panel to be in camera mode and sending over TCP before its options
        // are opened.
        h.waitFor("camera panel", () -> first() != null && first().getMeetiingMode() == S_Define.MeetingMode.CAMERA && first().isTCPSending());
        assertFalse(first().getFitScreen());
        // Cancel keeps the options
        captionTap();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The quality stays STANDARD after Cancel, so nothing was applied.
        assertEquals("STANDARD", S_Define.gQualityString);
        captionTap();
        for (int n : new int[] {R.id.radio_FIT_on, R.id.radio_Resolution_low, R.id.radio_Quality_low, R.id.radio_netQuality_2})
            a.fPanelMenu.findViewById(n).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        h.idle();
        assertTrue(first().getFitScreen());
        assertEquals("LOW", S_Define.gResolutionLevel_Current);
        assertEquals("LOW", S_Define.gQualityString);
        assertEquals(32, S_Define.gBroadcast_Quality_Data);    // LOW (40), lowered to 80 % for network level 2
        assertEquals(2, S_Define.gNetForceQuality);
        // A new resolution makes the panel open the camera again.
        h.waitFor("camera reopened", () -> MeetingHarness.openCamera() != null);
    }

    /** A tap on the caption of the main panel opens its options. */
    private void captionTap() {
        View v = first().findViewById(R.id.c_caption);
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent; that alone opens the dialog, and the idle pass lets it show.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        h.idle();
    }

    @Test
    public void membersAreInvitedOrCalled() {
        // The home item opens the caption menu, which holds the invite, call and audio rows.
        shadowOf(a).clickMenuItem(android.R.id.home);
        h.idle();
        a.fCaptionMenu.findViewById(R.id.row_invitemember).performClick();
        // started checks that the given activity was launched and returns its intent.
        h.started(S_ActivitySendSMS.class);
        assertEquals("EMAIL", S_Define.gInviteTool);
        shadowOf(a).clickMenuItem(android.R.id.home);
        h.idle();
        a.fCaptionMenu.findViewById(R.id.row_callmember).performClick();
        // Calling a member opens the address list with option 2.
        assertEquals(2, h.started(S_ActivityFavoriteAddress.class).getIntExtra("_option_", 0));
    }

    @Test
    public void audioJoinsByPhoneOrVoip() {
        // VoIP starts with the room: the SDK stand-in refuses its licence, and the app says so
        h.waitFor("VoIP refused", () -> ShadowToast.showedToast("ObviVio: license key refused"));
        // The PSTN list is loaded along with the room.
        assertTrue(S_Define.gPSTNList != null);
        // the phone dialog cancelled: still VoIP
        shadowOf(a).clickMenuItem(android.R.id.home);
        h.idle();
        // Choosing cellular opens the phone dialog; Cancel leaves VoIP on.
        a.fCaptionMenu.findViewById(R.id.radio_cellular).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        h.idle();
        assertTrue(S_Define.gIsVoIP);
        // by phone: the room's number (PHONE of the domain), 1608, then the call
        shadowOf(a).clickMenuItem(android.R.id.home);
        h.idle();
        a.fCaptionMenu.findViewById(R.id.radio_cellular).performClick();
        AlertDialog oPstn = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog lists the room's number among its texts.
        assertTrue(MeetingHarness.texts(oPstn.getWindow().getDecorView()).contains("+82 299990000"));
        oPstn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        h.idle();
        assertFalse(S_Define.gIsVoIP);
        // The toast joins the calling text with the number in gPSTNTel.
        h.waitFor("calling", () -> ShadowToast.showedToast(a.getString(R.string.calling_pstn) + S_Define.gPSTNTel));
        // back to VoIP: 1609, and VoIP tries again
        ShadowToast.reset();
        shadowOf(a).clickMenuItem(android.R.id.home);
        h.idle();
        a.fCaptionMenu.findViewById(R.id.radio_voip).performClick();
        assertTrue(S_Define.gIsVoIP);
        h.waitFor("VoIP refused again", () -> ShadowToast.showedToast("ObviVio: license key refused"));
    }

    @Test
    public void micSpeakerAndHeadset() {
        AudioManager oAudio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        // A duration of 0 is a quick tap; it turns the mic on and unmutes it.
        h.touch(S_ActivityPanel.fBtnMicOnOff, 0);
        assertTrue(S_Define.gMicOn);
        assertFalse(oAudio.isMicrophoneMute());
        // held over half a second: it turns back
        h.touch(S_ActivityPanel.fBtnMicOnOff, 600);
        assertTrue(S_Define.gMicOn);
        // Each quick tap on the speaker button flips the state: off here, on again below.
        h.touch(a.fBtnSpeakerOnOff, 0);
        assertFalse(S_Define.gSpeakerOn);
        assertFalse(oAudio.isSpeakerphoneOn());
        h.touch(a.fBtnSpeakerOnOff, 0);
        assertTrue(oAudio.isSpeakerphoneOn());

        // State 7 is neither plugged nor unplugged, so a toast is shown and the earphone stays
        // off.
        a.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 7));
        h.idle();
        assertTrue(ShadowToast.showedToast(a.getString(R.string.no_idea_headset_state)));
        assertFalse(S_Define.gEarphoneOn);
        // State 1 means plugged: the speaker button is hidden and speakerphone is turned off.
        a.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        h.idle();
        assertTrue(S_Define.gEarphoneOn);
        assertEquals(View.INVISIBLE, a.fBtnSpeakerOnOff.getVisibility());
        assertFalse(oAudio.isSpeakerphoneOn());
        BluetoothDevice oHeadset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // A Bluetooth ACL disconnect also clears the earphone state and shows the speaker button
        // again.
        a.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, oHeadset));
        h.idle();
        assertFalse(S_Define.gEarphoneOn);
        assertEquals(View.VISIBLE, a.fBtnSpeakerOnOff.getVisibility());
    }

    @Test
    public void rotationLaysTheScreenOutAgain() {
        assertEquals(LinearLayout.VERTICAL, a.fBaseViewerLayout.getOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        // The landscape configuration is passed to the panel by hand, and the idle pass lets the
        // new layout apply.
        h.oPanel.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        h.idle();
        assertEquals(LinearLayout.HORIZONTAL, a.fBaseViewerLayout.getOrientation());
        // In landscape the hint says pull left instead of pull up.
        assertEquals(a.getString(R.string.pull_left_grid_mode), a.fRoomMessage.getText().toString());
        RelativeLayout.LayoutParams o = (RelativeLayout.LayoutParams) a.fIConFragment.getLayoutParams();
        // The icon bar sits on the right at its fixed width.
        assertEquals(RelativeLayout.TRUE, o.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(S_Define.ICON_BAR_WIDTH, o.width);
    }

    /** The action bar's Draw button, once the image menu shows it with the pen on (a loaded image starts so). */
    private void penOff() {
        // The title is " Draw" with a leading space; it is the same mCapture item that captures in
        // camera mode.
        h.waitFor("pen on", () -> S_Define.gImageWhiteBoardMode && " Draw".contentEquals(a.fMenuCapture.getTitle()));
        shadowOf(a).clickMenuItem(R.id.mCapture);
        // The pen is off as soon as the click returns, with no wait.
        assertFalse(S_Define.gImageWhiteBoardMode);
    }

    private MediaPlayer player() {
        // Null when there is no panel or no video thread yet; the player is found by reflection
        // through the thread's fMP field.
        Object o = first() == null ? null : ReflectionHelpers.getField(first(), "fThreadVideoNew");
        return o == null ? null : ReflectionHelpers.getField(o, "fMP");
    }
}
