package host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.bradevo.inframeeting.DomainList;
import com.bradevo.inframeeting.R;
import com.bradevo.inframeeting.S_ActivityAppStart;
import com.bradevo.inframeeting.S_ActivityMain;
import com.bradevo.zzikgo.ZZGDatabase;
import com.bradevo.zzikgo.ZZGReadManager;

import replacement.ReplacementServer;
import replacement.Settings;

/**
 * The host's part of a run on this machine (a stand-in in stubs/ for the device's activity manager,
 * not project code): it starts the replacement server, hands the launcher its intent, and starts
 * the activities the app asks for as the system would (S_ActivityMain is singleTask: a second start
 * reaches it through onNewIntent; other screens and outside apps are only recorded). The app's own
 * classes do the rest. Run: mvn test -Dtest=AppHost (README "Starting the program"); tests use it to
 * start the app the same way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {
    public ReplacementServer oServer;
    public ActivityController<S_ActivityAppStart> oLauncher;
    public ActivityController<S_ActivityMain> oMain;
    /** Every activity the app asked to start, in order (the host creates only the launcher and the main screen). */
    public final List<Intent> aStarted = new ArrayList<>();
    private final List<ActivityController<?>> aOthers = new ArrayList<>();

    /** The server's settings file; for tests its ports are free-chosen and its data folder new (HTTP stays on 80). */
    public static Settings settings(boolean bForTest) throws Exception {
        Settings o = new Settings(Paths.get("stubs/server/replacement.ini"));
        if (bForTest) {
            for (String c : new String[] {"MSG_PORT", "FETCH_PORT", "SC_PORT", "SS_PORT", "MEDIA_PORT", "UPLOAD_PORT"}) o.put("SERVER", c, "0");
            o.put("SERVER", "DATA_DIR", Files.createTempDirectory("host").toString());
        }
        return o;
    }

    /** A host with the server started on these settings (null: no server), for an app in a new process. */
    public static AppHost start(Settings xSettings) throws Exception {
        newProcess();
        AppHost o = new AppHost();
        if (xSettings != null) o.oServer = ReplacementServer.start(xSettings);
        return o;
    }

    /** Stores an id and password as the app keeps them (its login settings). */
    public AppHost account(String cId, String cPwd) {
        RuntimeEnvironment.getApplication().getSharedPreferences("infra.ini", Context.MODE_PRIVATE).edit()
            .putString("INFRA_MYID", cId).putString("INFRA_MYPASS", cPwd).commit();
        return this;
    }

    /** The launcher icon. */
    public S_ActivityMain launch() {
        return open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(RuntimeEnvironment.getApplication(), S_ActivityAppStart.class.getName()));
    }

    /** The launcher icon, then the app's own login chain until its domain is logged in (fails after waitFor's time). */
    public S_ActivityMain launchLoggedIn() throws InterruptedException {
        S_ActivityMain a = launch();
        assertTrue("login", waitFor(() -> DomainList.domainList().domainConn().isMSGLogined()));
        return a;
    }

    /** Hands the intent to the activity that takes it (a link is resolved through the manifest), then starts what it asks for. */
    public S_ActivityMain open(Intent xIntent) {
        if (xIntent.getComponent() == null) {
            ResolveInfo o = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(xIntent, 0);
            xIntent.setClassName(o.activityInfo.packageName, o.activityInfo.name);
        }
        deliver(xIntent);
        return follow();
    }

    /** Starts the activities the app asked for since the last call; the main screen. */
    public S_ActivityMain follow() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            aStarted.add(i);
            deliver(i);
        }
        return oMain == null ? null : oMain.get();
    }

    /** How often the app asked for this activity. */
    public int started(Class<?> xClass) {
        follow();
        int n = 0;
        for (Intent i : aStarted) if (i.getComponent() != null && i.getComponent().getClassName().equals(xClass.getName())) n++;
        return n;
    }

    /** The last intent the app started for this activity, or null. */
    public Intent last(Class<?> xClass) {
        follow();
        for (int i = aStarted.size() - 1; i >= 0; i--)
            if (aStarted.get(i).getComponent() != null && aStarted.get(i).getComponent().getClassName().equals(xClass.getName())) return aStarted.get(i);
        return null;
    }

    /** Creates the activity the app last asked for with this class (a screen the host leaves to the caller). */
    public <T extends Activity> T create(Class<T> xClass) {
        ActivityController<T> o = Robolectric.buildActivity(xClass, last(xClass)).setup();
        aOthers.add(o);
        return o.get();
    }

    private void deliver(Intent i) {
        String c = i.getComponent() == null ? "" : i.getComponent().getClassName();
        if (c.equals(S_ActivityAppStart.class.getName())) {
            if (oLauncher == null || oLauncher.get().isFinishing()) oLauncher = Robolectric.buildActivity(S_ActivityAppStart.class, i).setup();
            else oLauncher.pause().newIntent(i).resume();
        } else if (c.equals(S_ActivityMain.class.getName())) {
            if (oMain == null || oMain.get().isFinishing()) oMain = Robolectric.buildActivity(S_ActivityMain.class, i).setup();
            else oMain.pause().newIntent(i).resume();
        }
    }

    /** Runs the main looper (and its clock) until xDone holds; false after 20 s. */
    public static boolean waitFor(BooleanSupplier xDone) throws InterruptedException {
        for (long n = System.currentTimeMillis() + 20000; !xDone.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > n) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return true;
    }

    /** What a new process starts without (static state of the last run in this JVM): the domains with their connections and
     *  the server's addresses, the id logged in with, the boards' open database and its reader. */
    public static void newProcess() {
        ReflectionHelpers.setStaticField(DomainList.class, "mDomainList", null);
        DomainList.gMyID = DomainList.gMyPassword = "";
        ZZGDatabase.closeDB();
        ZZGReadManager.gReadMan = null;
    }

    /** Ends the app as its process would end: connections out and their domains dropped, activities destroyed (the server goes on). */
    public void stopApp() {
        if (DomainList.domainList().domainConn() != null) {    // null when the app never started its login
            DomainList.domainList().domainConn().stopAll();
            DomainList.domainList().domainConn().logout();
            DomainList.domainList().personalConn().logout();
            DomainList.domainList().finalConnections();
        }
        DomainList.domainList().clear();
        for (ActivityController<?> o : aOthers) if (!o.get().isDestroyed()) o.destroy();
        if (oMain != null && !oMain.get().isDestroyed()) oMain.destroy();
        if (oLauncher != null && !oLauncher.get().isDestroyed()) oLauncher.destroy();
        aOthers.clear();
        oMain = null;
        oLauncher = null;
        newProcess();
    }

    /** The app, then the server (stopped even when the app's end fails, so no later run finds its ports taken). */
    public void stop() {
        try {
            stopApp();
        } finally {
            if (oServer != null) oServer.stop();
        }
    }

    /** Presses a button of a dialog; its listener runs from the main looper, as on a device. */
    public static void press(AlertDialog xDialog, int nButton) {
        xDialog.getButton(nButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown dialog with this message or title (the push-service check may show one of its own), or null. */
    public static AlertDialog dialog(String cText) {
        for (Dialog o : ShadowDialog.getShownDialogs())
            if (o instanceof AlertDialog && o.isShowing() && (cText.equals(String.valueOf(shadowOf((AlertDialog) o).getMessage()))
                || cText.equals(String.valueOf(shadowOf(o).getTitle())))) return (AlertDialog) o;
        return null;
    }

    /** The texts the user sees on the activity and on its shown dialogs, one a line. */
    public static String screenText(Activity xActivity) {
        StringBuilder o = new StringBuilder();
        texts(xActivity.getWindow().getDecorView(), o);
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) texts(d.getWindow().getDecorView(), o);
        return o.toString();
    }

    /** The texts shown in this view and under it, one a line. */
    public static String screenText(View v) {
        StringBuilder o = new StringBuilder();
        texts(v, o);
        return o.toString();
    }

    private static void texts(View v, StringBuilder o) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) o.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), o);
    }

    /** Draws the window once, as the display does on each frame (view animations such as a drawer's slide advance on draws). */
    public static Bitmap draw(Activity xActivity) {
        View v = xActivity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** The start: server from stubs/server/replacement.ini, an account of it (-Dhost.id, default alice) logged in from the launcher, the screen it reaches. */
    @Test
    public void run() throws Exception {
        Settings o = settings(false);
        String cId = System.getProperty("host.id", "alice");
        AppHost h = start(o).account(cId, o.account(cId).cPassword);
        try {
            S_ActivityMain a = h.launchLoggedIn();
            ListView oRooms = a.findViewById(R.id.list_room);
            waitFor(() -> oRooms.getAdapter() != null);
            System.out.println("---- screen of " + cId + "\n" + screenText(a) + "----");
            File f = new File("target/app-screen.png");
            try (FileOutputStream oOut = new FileOutputStream(f)) {
                draw(a).compress(Bitmap.CompressFormat.PNG, 100, oOut);
                System.out.println("screen saved as " + f.getAbsolutePath());
            } catch (Throwable e) {
                System.out.println("no PNG (Robolectric's native graphics mode does not run here): " + e);
            }
        } finally {
            h.stop();
        }
    }
}
