package com.bradevo.inframeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.widget.EditText;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import briberix.ebs.mjutil.S_Constant;
import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJISDKError;
import dji.common.product.Model;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;
import host.AppHost;

/** The drone broadcast, from the meeting screen's source menu on a domain with DRONE=ON, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class DroneBroadcastJobTest {
    private static final String X = S_Constant.x01, Y = S_Constant.y01;
    private AppHost h;
    private ActivityController<S_ActivityPanel> oPanel;
    private OtherDevice oMemberMsg, oMemberSs;
    private final AtomicInteger oDecoded = new AtomicInteger();

    private static void waitFor(BooleanSupplier xDone) throws InterruptedException {
        assertTrue(AppHost.waitFor(xDone));
    }

    /** The drone SDK's registered callback, kept for the life of the process, starts afresh as in a new process. */
    private static void newProcess() throws ReflectiveOperationException {
        java.lang.reflect.Field o = DJISDKManager.class.getDeclaredField("mCallback");
        o.setAccessible(true);
        o.set(DJISDKManager.getInstance(), null);
    }

    @After
    public void stop() throws ReflectiveOperationException {
        if (oMemberSs != null) oMemberSs.close();
        if (oMemberMsg != null) oMemberMsg.close();
        DJISDKManager.getInstance().stopConnectionToProduct();
        DJISDKManager.getInstance().setProduct(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // the product's going is told while the app lives
        if (oPanel != null) oPanel.pause().stop().destroy();
        if (h != null) h.stop();
        newProcess();
    }

    /** Bob logs in on ISEEUSEE (DRONE=ON), creates room "sky", and picks the drone from the source menu; the framework's part, the
     *  texture view's surface becoming available, is done here. Returns the broadcasting panel. */
    private S_BasePanel broadcastDrone() throws Exception {
        newProcess();
        h = AppHost.start(AppHost.settings(true).put("DOMAIN ISEEUSEE", "DRONE", "ON")).account("bob", "bob-pw");
        S_ActivityMain a = h.launchLoggedIn();
        waitFor(() -> a.findViewById(R.id.btn_createConference).isEnabled());

        a.findViewById(R.id.btn_createConference).performClick();
        ((EditText) a.findViewById(R.id.edit_RoomName)).setText("sky");
        a.findViewById(R.id.btn_startConference).performClick();
        Intent[] oNext = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
                if (i.getComponent().getClassName().equals(S_ActivityPanel.class.getName())) oNext[0] = i;
            return oNext[0] != null && DomainList.domainList().domainConn().isAllConnected();
        });
        oPanel = Robolectric.buildActivity(S_ActivityPanel.class, oNext[0]).setup();
        oPanel.get().onWindowFocusChanged(true);
        waitFor(() -> S_Define.gMasterPanel != null);

        shadowOf(oPanel.get()).clickMenuItem(R.id.mSource);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.row_dronecamera).performClick();
        waitFor(() -> S_Define.gMasterPanel.getPanelBroadcast() != null && S_Define.gMasterPanel.getPanelBroadcast().getMeetiingMode() == S_Define.MeetingMode.DRONECAM_DJI);
        S_BasePanel oBroadcast = S_Define.gMasterPanel.getPanelBroadcast();
        TextureView oView = (TextureView) oBroadcast.findViewWithTag("DRONECAM_DJI");
        SurfaceTexture oSurface = new SurfaceTexture(0);
        oSurface.setOnFrameAvailableListener(x -> oDecoded.incrementAndGet());  // a frame drawn into the view's surface
        oView.setSurfaceTexture(oSurface);
        oView.getSurfaceTextureListener().onSurfaceTextureAvailable(oSurface, oView.getWidth(), oView.getHeight());
        waitFor(() -> DomainList.domainList().domainConn().isTCPActive() && ShadowToast.showedToast(a.getString(R.string.drone_not_connected)));
        return oBroadcast;
    }

    @Test
    public void registrationIsRefusedWithTheCodesMessage() {
        S_Define.gMainActivity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            uDJISDKManager o = new uDJISDKManager();
            o.init();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(S_Define.gMainActivity.getString(R.string.register_dji_sdk_failed) + System.lineSeparator()
                + DJISDKError.SDK_UNAVAILABLE.getDescription(), ShadowToast.getTextOfLatestToast());
            assertNull(DJISDKManager.getInstance().getProduct());
        } finally {
            S_Define.gMainActivity = null;
        }
    }

    /** A second member joins room "sky" and its screen stream: the stream, which collects the frames it is sent. */
    private OtherDevice join(String xId, String xPwd, String xNick) throws Exception {
        OtherDevice m = oMemberMsg = OtherDevice.login(h.oServer.msgPort(), "ISEEUSEE", xId, xPwd, false);
        assertEquals("1", m.next("10")[3]);
        m.send("1202", xNick + "#" + X + "sky" + X);
        assertEquals("1", m.next("1202")[3]);
        OtherDevice s = oMemberSs = new OtherDevice(h.oServer.ssPort());
        s.text("T" + Y + "UTF-8");
        assertNotNull(s.next("T"));
        s.text("cISEEUSEE\u0006sky" + X + X + xNick);
        assertNotNull(s.next("SS_C_OK"));
        return s;
    }

    @Test
    public void droneVideoIsSentToTheOtherMember() throws Exception {
        S_BasePanel oBroadcast = broadcastDrone();
        TextView oCaption = oBroadcast.findViewById(R.id.c_caption);
        assertTrue(oCaption.getText().toString(), oCaption.getText().toString().endsWith("(DJI Drone --> Disconnected)"));
        assertEquals(0, oDecoded.get());

        // what the SDK does after a successful registration: it connects to the attached aircraft
        Aircraft oAircraft = new Aircraft(Model.MAVIC_PRO);
        oAircraft.getCamera().setVideoResolution(SettingsDefinitions.VideoResolution.RESOLUTION_1280x720);
        oAircraft.getCamera().setPhotoAspectRatio(SettingsDefinitions.PhotoAspectRatio.RATIO_4_3);
        oAircraft.setConnected(true);
        DJISDKManager.getInstance().setProduct(oAircraft);
        DJISDKManager.getInstance().startConnectionToProduct();
        waitFor(() -> ShadowToast.showedToast(h.oMain.get().getString(R.string.start_drone_camera_preview)));
        assertEquals(1, connectionBroadcasts());  // product and camera reported at once: one broadcast
        waitFor(() -> oDecoded.get() >= 3);  // the feed's video decoded into the view
        Point oSize = ((S_ThreadDroneDJI) field(oBroadcast, "fThreadDroneDJI")).getImageSize();
        assertEquals(new Point(1280, 960), oSize);
        assertTrue(oCaption.getText().toString(), oCaption.getText().toString().endsWith("(1280x720==>STANDARD)"));

        OtherDevice oAlice = join("alice", "alice-pw", "Alice");
        // Frames grabbed before the view took the drone's shape may still wait in the capture's buffer (up to 11): from the
        // first frame of the new shape on, each has it.
        int[] nFirst = {-1};
        waitFor(() -> {
            for (int i = 0; nFirst[0] < 0 && i < oAlice.aFrames.size(); i++) if (size(oAlice.aFrames.get(i)).equals("640x480")) nFirst[0] = i;
            return nFirst[0] >= 0 && oAlice.aFrames.size() >= nFirst[0] + 3;
        });
        String cHeader = "*" + DomainList.domainList().domainConn().mMyWhoId + X;
        for (byte[] aFrame : List.copyOf(oAlice.aFrames).subList(nFirst[0], nFirst[0] + 3)) {
            assertEquals(cHeader, new String(aFrame, 0, cHeader.length(), StandardCharsets.ISO_8859_1));
            assertEquals("640x480", size(aFrame));  // the drone's 4:3 frame size sets the view's and the frames' shape
        }

        oAircraft.getCamera().setConnected(false);  // heard by the component listener uDJISDKManager set
        waitFor(() -> connectionBroadcasts() == 2 && oCaption.getText().toString().endsWith(
            "(" + h.oMain.get().getString(R.string.dji_resolution_error) + "STANDARD)"));
    }

    /** The size of the JPEG in a frame (after its header "*" whoId x01). */
    private static String size(byte[] aFrame) {
        int n = new String(aFrame, 0, Math.min(aFrame.length, 32), StandardCharsets.ISO_8859_1).indexOf(X) + 1;
        try {
            BufferedImage o = ImageIO.read(new ByteArrayInputStream(Arrays.copyOfRange(aFrame, n, aFrame.length)));
            return o.getWidth() + "x" + o.getHeight();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static long connectionBroadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
            .filter(o -> uDJISDKManager.FLAG_CONNECTION_CHANGE.equals(o.getAction())).count();
    }

    private static Object field(Object xOwner, String xName) throws ReflectiveOperationException {
        java.lang.reflect.Field o = xOwner.getClass().getDeclaredField(xName);
        o.setAccessible(true);
        return o.get(xOwner);
    }
}
