package com.bradevo.inframeeting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.ReflectionHelpers;

import host.AppHost;
import replacement.ReplacementServer;
import replacement.Settings;

/**
 * One member's app in a meeting, entered as the program enters it (launcher, login, the room list or
 * the create page, then the meeting screen it starts), against the replacement server. Robolectric's
 * SurfaceView gives no canvas and its TextureView no texture: every surface the meeting screen makes
 * is handed a bitmap-backed holder (or a texture) through the view's own callbacks, so what the code
 * draws can be read back.
 */
public class MeetingHarness {
    public static final int RED = Color.rgb(200, 30, 30), BLUE = Color.rgb(30, 60, 200);
    public ReplacementServer oServer;
    public ActivityController<S_ActivityMain> oMain;
    public ActivityController<S_ActivityPanel> oPanel;
    private final Map<View, CanvasHolder> mHolders = new WeakHashMap<>();

    /** Server with free ports (HTTP on 80, where the hosts file sends the config URL), settings changed by xTweak. */
    public static ReplacementServer startServer(Consumer<Settings> xTweak) throws Exception {
        Settings o = AppHost.settings(true);
        o.put("ACCOUNT bob", "DOMAINS", "ACME");
        o.put("DOMAIN ACME", "UVC", "ON");
        if (xTweak != null) xTweak.accept(o);
        return ReplacementServer.start(o);
    }

    /** The app from its launcher with the stored id and password, logged in with its room list shown. */
    public S_ActivityMain login(String cId, String cPwd) {
        sCurrent = this;
        AppHost.newProcess();    // a fresh app process: the domain table of an earlier test's server goes
        RuntimeEnvironment.getApplication().getSharedPreferences("infra.ini", Context.MODE_PRIVATE).edit()
            .putString("INFRA_MYID", cId).putString("INFRA_MYPASS", cPwd).commit();
        ActivityController<S_ActivityAppStart> oLauncher = Robolectric.buildActivity(S_ActivityAppStart.class, new Intent(Intent.ACTION_MAIN)).setup();
        oMain = Robolectric.buildActivity(S_ActivityMain.class, started(S_ActivityMain.class)).setup();
        ListView oRooms = oMain.get().findViewById(R.id.list_room);
        // a lost WebSocket handshake is repaired after 3 s
        waitFor("login", 30000, () -> DomainList.domainList().domainConn().isMSGLogined() && oRooms.getAdapter() != null);
        return oMain.get();
    }

    /** The create page filled in and started: the meeting screen as the owner. */
    public S_ActivityPanel createRoom(String cRoom) {
        S_ActivityMain a = oMain.get();
        a.findViewById(R.id.btn_createConference).performClick();
        ((EditText) a.findViewById(R.id.edit_RoomName)).setText(cRoom);
        ((EditText) a.findViewById(R.id.edit_Password)).setText("");
        ((EditText) a.findViewById(R.id.edit_NickNameAsOwner)).setText(DomainList.domainList().nickName());
        a.findViewById(R.id.btn_startConference).performClick();
        return enterPanel();
    }

    /** The room tapped in the list and the join dialog confirmed: the meeting screen as a member. */
    public S_ActivityPanel joinRoom(String cRoom) {
        S_ActivityMain a = oMain.get();
        ListView oRooms = a.findViewById(R.id.list_room);
        a.findViewById(R.id.btn_refreshRoom).performClick();
        waitFor("room " + cRoom + " listed", () -> indexOf(oRooms, cRoom) >= 0);
        int n = indexOf(oRooms, cRoom);
        oRooms.performItemClick(oRooms.getAdapter().getView(n, null, oRooms), n, n);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return enterPanel();
    }

    private static int indexOf(ListView xList, String cRoom) {
        for (int i = 0; xList.getAdapter() != null && i < xList.getAdapter().getCount(); i++)
            if (texts(xList.getAdapter().getView(i, null, xList)).contains(cRoom)) return i;
        return -1;
    }

    /** Every text shown in a view and its children. */
    public static String texts(View xView) {
        StringBuilder o = new StringBuilder(xView instanceof TextView ? ((TextView) xView).getText() + "\n" : "");
        if (xView instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) xView).getChildCount(); i++) o.append(texts(((ViewGroup) xView).getChildAt(i)));
        return o.toString();
    }

    /** The next activity the app started of this class (others started meanwhile are passed over). */
    public Intent started(Class<?> xClass) {
        Intent[] o = new Intent[1];
        waitFor(xClass.getSimpleName() + " started", () -> {
            for (Intent i; o[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(xClass.getName())) o[0] = i;
            return o[0] != null;
        });
        return o[0];
    }

    private S_ActivityPanel enterPanel() {
        oPanel = Robolectric.buildActivity(S_ActivityPanel.class, started(S_ActivityPanel.class)).setup();
        // surfaces come with the layout pass that sizes them, as on a device
        View oDecor = oPanel.get().getWindow().getDecorView();
        oDecor.getViewTreeObserver().addOnGlobalLayoutListener(() -> handSurfaces(oDecor));
        oPanel.windowFocusChanged(true);
        waitFor("panels and connections", () -> S_Define.gMyFacePanel != null && DomainList.domainList().domainConn().isAllConnected());
        return oPanel.get();
    }

    /** BACK and the confirm dialog: the program's own way out of the room. */
    public void leaveRoom() {
        S_ActivityPanel a = oPanel.get();
        S_ActivityPanel.fBtnExitRoom.performClick();
        dialog(a.getString(S_Define.IamOwner() ? R.string.stop_conference_room_removed : R.string.exit_conference))
            .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("meeting screen closed", () -> a.isDestroyed() && S_Define.gPanelActivity == null);
    }

    /** Closes the app (and the server when this harness started it). */
    public void stop() {
        oTick = null;
        if (oPanel != null && !oPanel.get().isDestroyed()) oPanel.pause().stop().destroy();
        if (DomainList.domainList().domainConn() != null) DomainList.domainList().domainConn().logout();
        if (DomainList.domainList().personalConn() != null) DomainList.domainList().personalConn().logout();
        if (oMain != null) oMain.destroy();
        if (oServer != null) oServer.stop();
    }

    // ---------------------------------------------------------------- devices Robolectric shadows

    /** Both phone cameras described to the shadowed Camera. */
    public static void cameras() {
        for (int i = 0; i < 2; i++) {
            Camera.CameraInfo o = new Camera.CameraInfo();
            o.facing = i == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            o.orientation = 90;
            ShadowCamera.addCameraInfo(i, o);
        }
    }

    /** The camera the broadcast panel opened (null before it has one). */
    public static Camera openCamera() {
        S_BasePanel o = S_Define.gMasterPanel == null ? null : S_Define.gMasterPanel.getPanelBroadcast();
        Object oThread = o == null ? null : ReflectionHelpers.getField(o, "fThreadCamera");
        return oThread == null ? null : ReflectionHelpers.getField(oThread, "mCamera");
    }

    /** An NV21 preview frame of one colour (Y, U, V). */
    public static byte[] nv21(int w, int h, int y, int u, int v) {
        byte[] a = new byte[w * h * 3 / 2];
        Arrays.fill(a, 0, w * h, (byte) y);
        for (int i = w * h; i < a.length; i += 2) {
            a[i] = (byte) v;
            a[i + 1] = (byte) u;
        }
        return a;
    }

    /** A USB video-class camera (class 14) as the shadowed UsbManager lists it. */
    public static UsbDevice usbCamera() {
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 14, 1, 0, "Maker", "UVC camera", "1.0",
            new UsbConfiguration[0], "SN1", false, false, false, false, true).build(new IUsbSerialReader.Stub() {
                @Override public String getSerial(String p) { return "SN1"; }
            });
    }

    /** The shown dialog with this message. */
    public static AlertDialog dialog(String cText) {
        for (Dialog o : ShadowDialog.getShownDialogs())
            if (o instanceof AlertDialog && o.isShowing() && cText.equals(String.valueOf(shadowOf((AlertDialog) o).getMessage()))) return (AlertDialog) o;
        return null;
    }

    /** Runs the main looper (handing new surfaces their holders) until xDone holds; fails after 10 s. */
    public void waitFor(String cWhat, BooleanSupplier xDone) {
        waitFor(cWhat, 10000, xDone);
    }

    public void waitFor(String cWhat, long xMs, BooleanSupplier xDone) {
        long n = System.currentTimeMillis() + xMs;
        while (!xDone.getAsBoolean() && System.currentTimeMillis() < n) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("waited for " + cWhat, xDone.getAsBoolean());
    }

    /** Run on every idle pass, e.g. to hand the camera its next preview frame. */
    public Runnable oTick;

    public void idle() {
        if (oTick != null) oTick.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        if (oPanel == null || oPanel.get().isDestroyed()) return;
        // what the system does with a finished activity
        if (oPanel.get().isFinishing()) oPanel.pause().stop().destroy();
        else handSurfaces(oPanel.get().getWindow().getDecorView());
    }

    // ---------------------------------------------------------------- the meeting screen's controls

    /** The room options (the action bar's home item) with these radio buttons clicked, then Apply. */
    public void roomOptions(int... xRadioIds) {
        shadowOf(oPanel.get()).clickMenuItem(android.R.id.home);
        idle();
        for (int n : xRadioIds) oPanel.get().fCaptionMenu.findViewById(n).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Owner, presentation, broadcast permission, face, mic, REC mark and broadcasters as this member sees them. */
    public String state() {
        return "owner=" + S_Define.IamOwner() + " pt=" + S_Define.gPresentationMode + " broadcast=" + S_Define.isEnableBroadcasting()
            + " face=" + (S_Define.gMyFacePanel != null && S_Define.gMyFacePanel.isOnline()) + " mic=" + S_Define.gMicOn + " micPermit=" + S_Define.gMicPermit
            + " rec=" + (S_ActivityPanel.fRecStartText != null && S_ActivityPanel.fRecStartText.getVisibility() == View.VISIBLE)
            + " ss=" + S_Define.gSSNickNameList.replace('\u0006', ',');
    }

    /** The action bar's source menu, then a row of its popup. */
    public void chooseSource(int xRowId) {
        shadowOf(oPanel.get()).clickMenuItem(R.id.mSource);
        PopupWindow o = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        o.getContentView().findViewById(xRowId).performClick();
        idle();
    }

    /** Answers the file picker the meeting screen opened with these files (none: the picker returned nothing). */
    public void pick(File... xFiles) {
        waitFor("file picker", () -> shadowOf(oPanel.get()).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult o = shadowOf(oPanel.get()).getNextStartedActivityForResult();
        Uri[] a = new Uri[xFiles.length];
        for (int i = 0; i < a.length; i++) a[i] = Uri.fromFile(xFiles[i]);
        shadowOf(oPanel.get()).receiveResult(o.intent, Activity.RESULT_OK, new Intent().putExtra("TAG_IMAGE_URI", a));
        idle();
    }

    /** A JPEG file of one colour. */
    public static File jpeg(String cName, int xColour, int w, int h) throws Exception {
        return jpeg(cName, xColour, xColour, w, h);
    }

    /** A JPEG file, its left half in one colour and its right half in another. */
    public static File jpeg(String cName, int xLeft, int xRight, int w, int h) throws Exception {
        File o = new File(Files.createTempDirectory("pictures").toFile(), cName);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(xRight);
        Paint oPaint = new Paint();
        oPaint.setColor(xLeft);
        new Canvas(b).drawRect(0, 0, w / 2f, h, oPaint);
        try (FileOutputStream f = new FileOutputStream(o)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, f);
        }
        return o;
    }

    /** A tap (xHoldMs 0) or a press held xHoldMs in the middle of a panel's surface. */
    public void touch(S_BasePanel xPanel, long xHoldMs) {
        touch(xPanel.surfaceControl(), xHoldMs);
    }

    /** A tap or a held press in the middle of a view. */
    public void touch(View v, long xHoldMs) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(xHoldMs));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + xHoldMs, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        idle();
    }

    /** A one-finger drag on a view (or, for a null view, through the activity), in xSteps moves. */
    public void drag(View xView, float x0, float y0, float x1, float y1, int xSteps) {
        long t = SystemClock.uptimeMillis();
        touchEvent(xView, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= xSteps; i++)
            touchEvent(xView, MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / xSteps, y0 + (y1 - y0) * i / xSteps, 0));
        touchEvent(xView, MotionEvent.obtain(t, t + 10 * xSteps + 10, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    private void touchEvent(View xView, MotionEvent e) {
        if (xView == null) oPanel.get().dispatchTouchEvent(e);
        else xView.dispatchTouchEvent(e);
    }

    /** Two fingers on a view spreading apart from xFrom to xTo pixels around its middle. */
    public void pinch(View xView, float xFrom, float xTo) {
        float cx = xView.getWidth() / 2f, cy = xView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        p[0].id = 0;
        p[1].id = 1;
        xView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - xFrom / 2, cy, 0));
        for (int i = 0; i <= 5; i++) {
            float d = xFrom + (xTo - xFrom) * i / 5;
            MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            c[0].x = cx - d / 2;
            c[0].y = cy;
            c[1].x = cx + d / 2;
            c[1].y = cy;
            int nAction = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            xView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, nAction, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        xView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, cx + xTo / 2, cy, 0));
        idle();
    }

    /** The bounding box of the pixels near xColour in what is drawn for the panel (empty when none). */
    public Rect extent(S_BasePanel xPanel, int xColour) {
        Bitmap b = drawn(xPanel);
        Rect o = null;
        for (int y = 0; b != null && y < b.getHeight(); y += 2)
            for (int x = 0; x < b.getWidth(); x += 2)
                if (near(b.getPixel(x, y), xColour, 40)) {
                    if (o == null) o = new Rect(x, y, x + 1, y + 1);
                    else o.union(x, y, x + 1, y + 1);
                }
        return o == null ? new Rect() : o;
    }

    /** A tap on a member's icon. */
    public void tapIcon(String cNick) {
        touch(S_Define.gOtherFacePanel.getPanel(cNick), 0);
    }

    /** Where a member's screen is drawn ("master" or "icon"), the colour of its middle and the surface size; "none" without a panel. */
    public String look(String cNick) {
        S_BasePanel o = S_Define.gMasterPanel == null ? null : S_Define.gMasterPanel.getPanel(cNick);
        String cWhere = "master";
        if (o == null && S_Define.gOtherFacePanel != null) {
            o = S_Define.gOtherFacePanel.getPanel(cNick);
            cWhere = "icon";
        }
        if (o == null) return "none";
        Bitmap b = drawn(o);
        return cWhere + " " + String.format("%06x", middleColour(o) & 0xffffff) + " " + (b == null ? "0x0" : b.getWidth() + "x" + b.getHeight());
    }

    /** The colour of a look() answer. */
    public static int colourOf(String cLook) {
        String[] a = cLook.split(" ");
        return a.length < 2 ? 0 : 0xff000000 | Integer.parseInt(a[1], 16);
    }

    // ---------------------------------------------------------------- surfaces

    /** A SurfaceHolder whose canvas draws into a bitmap. */
    public static class CanvasHolder implements SurfaceHolder {
        public volatile Bitmap oBitmap;

        CanvasHolder(int w, int h) {
            oBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }

        @Override public Canvas lockCanvas() { return new Canvas(oBitmap); }
        @Override public Canvas lockCanvas(Rect r) { return new Canvas(oBitmap); }
        @Override public void unlockCanvasAndPost(Canvas c) {}
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, oBitmap.getWidth(), oBitmap.getHeight()); }
        @Override public Surface getSurface() { return null; }
        @Override public boolean isCreating() { return false; }
        @Override public void addCallback(Callback c) {}
        @Override public void removeCallback(Callback c) {}
        @Override public void setType(int t) {}
        @Override public void setFixedSize(int w, int h) {}
        @Override public void setSizeFromLayout() {}
        @Override public void setFormat(int f) {}
        @Override public void setKeepScreenOn(boolean b) {}
    }

    /** The harness of this process's app, which hands surfaces their holders as they attach. */
    static MeetingHarness sCurrent;

    /** A SurfaceView gets its holder when it attaches (as the platform creates the surface), sized by its layout params until laid out. */
    void handSurface(SurfaceView xView) {
        ViewGroup.LayoutParams p = xView.getLayoutParams();
        int w = xView.getWidth() > 0 ? xView.getWidth() : (p != null && p.width > 0 ? p.width : 1);
        int h = xView.getHeight() > 0 ? xView.getHeight() : (p != null && p.height > 0 ? p.height : 1);
        CanvasHolder o = new CanvasHolder(w, h);
        mHolders.put(xView, o);
        for (SurfaceHolder.Callback c : shadowOf(xView).getFakeSurfaceHolder().getCallbacks()) {
            if (c != xView) continue;
            c.surfaceCreated(o);
            c.surfaceChanged(o, PixelFormat.RGBA_8888, w, h);
        }
    }

    /** A laid-out surface of a new size gets a new bitmap and surfaceChanged; a TextureView gets its texture once sized. */
    private void handSurfaces(View xView) {
        if (xView instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) xView).getChildCount(); i++) handSurfaces(((ViewGroup) xView).getChildAt(i));
        if (!(xView instanceof SurfaceView || xView instanceof TextureView) || xView.getWidth() <= 0 || xView.getHeight() <= 0) return;
        CanvasHolder o = mHolders.get(xView);
        if (xView instanceof SurfaceView) {
            if (o == null) handSurface((SurfaceView) xView);
            else if (o.oBitmap.getWidth() != xView.getWidth() || o.oBitmap.getHeight() != xView.getHeight()) {
                o.oBitmap = Bitmap.createBitmap(xView.getWidth(), xView.getHeight(), Bitmap.Config.ARGB_8888);
                ((SurfaceHolder.Callback) xView).surfaceChanged(o, PixelFormat.RGBA_8888, xView.getWidth(), xView.getHeight());
            }
        } else if (o == null) {
            mHolders.put(xView, new CanvasHolder(xView.getWidth(), xView.getHeight()));
            TextureView v = (TextureView) xView;
            SurfaceTexture t = new SurfaceTexture(false);
            v.setSurfaceTexture(t);
            if (v.getSurfaceTextureListener() != null) v.getSurfaceTextureListener().onSurfaceTextureAvailable(t, v.getWidth(), v.getHeight());
        }
    }

    /** The bitmap the code draws on for this panel's surface (null before the panel has one). */
    public Bitmap drawn(S_BasePanel xPanel) {
        CanvasHolder o = xPanel == null ? null : mHolders.get(xPanel.surfaceControl());
        return o == null ? null : o.oBitmap;
    }

    /** Average colour of the middle quarter of what is drawn for the panel, 0 before anything is. */
    public int middleColour(S_BasePanel xPanel) {
        Bitmap b = drawn(xPanel);
        if (b == null) return 0;
        long r = 0, g = 0, bl = 0, n = 0;
        for (int y = b.getHeight() * 3 / 8; y < b.getHeight() * 5 / 8; y++)
            for (int x = b.getWidth() * 3 / 8; x < b.getWidth() * 5 / 8; x++, n++) {
                int c = b.getPixel(x, y);
                r += Color.red(c);
                g += Color.green(c);
                bl += Color.blue(c);
            }
        return n == 0 ? 0 : Color.rgb((int) (r / n), (int) (g / n), (int) (bl / n));
    }

    /** True when the colours differ by at most xTolerance in each channel. */
    public static boolean near(int a, int b, int xTolerance) {
        return Math.abs(Color.red(a) - Color.red(b)) <= xTolerance && Math.abs(Color.green(a) - Color.green(b)) <= xTolerance
            && Math.abs(Color.blue(a) - Color.blue(b)) <= xTolerance;
    }

    // ---------------------------------------------------------------- what the platform does natively

    /** YuvImage's JPEG encoder is native: this one converts NV21 and YUY2 in Java and encodes the picture as JPEG. */
    @Implements(YuvImage.class)
    public static class YuvJpegShadow {
        @RealObject private YuvImage oReal;

        @Implementation
        protected boolean compressToJpeg(Rect r, int nQuality, OutputStream o) {
            int w = oReal.getWidth(), h = oReal.getHeight();
            byte[] a = oReal.getYuvData();
            int[] aArgb = new int[w * h];
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) {
                    int yy, u, v;
                    if (oReal.getYuvFormat() == ImageFormat.NV21) {
                        int c = w * h + (y / 2) * w + (x & ~1);
                        yy = a[y * w + x] & 0xff;
                        v = (a[c] & 0xff) - 128;
                        u = (a[c + 1] & 0xff) - 128;
                    } else {    // YUY2: Y0 U Y1 V
                        int c = (y * w + (x & ~1)) * 2;
                        yy = a[c + (x & 1) * 2] & 0xff;
                        u = (a[c + 1] & 0xff) - 128;
                        v = (a[c + 3] & 0xff) - 128;
                    }
                    aArgb[y * w + x] = Color.rgb(clip(yy + 1.402 * v), clip(yy - 0.344 * u - 0.714 * v), clip(yy + 1.772 * u));
                }
            return Bitmap.createBitmap(aArgb, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, nQuality, o);
        }

        private static int clip(double d) {
            return (int) Math.max(0, Math.min(255, d));
        }
    }

    /** A SurfaceView's surface exists once it is attached: the harness hands it a holder then. */
    @Implements(SurfaceView.class)
    public static class SurfaceAttachShadow extends ShadowSurfaceView {
        @RealObject private SurfaceView oReal;

        @Implementation
        @Override
        protected void onAttachedToWindow() {
            if (sCurrent != null && oReal instanceof SurfaceHolder.Callback) sCurrent.handSurface(oReal);
        }
    }

    /** The same for the VideoView the camera panel draws on (a SurfaceView). */
    @Implements(VideoView.class)
    public static class VideoAttachShadow extends SurfaceAttachShadow {
    }

    /** What a playing video shows on a TextureView: Robolectric copies no layer, so the copy is painted in this colour. */
    @Implements(TextureView.class)
    public static class TextureFrameShadow extends ShadowTextureView {
        public static volatile int nFrameColour = Color.BLUE;
        @RealObject private TextureView oReal;

        @Implementation
        protected Bitmap getBitmap(Bitmap b) {
            if (b != null && oReal.isAvailable()) b.eraseColor(nFrameColour);
            return b;
        }
    }
}
