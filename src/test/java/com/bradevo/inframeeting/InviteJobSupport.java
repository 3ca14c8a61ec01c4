package com.bradevo.inframeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import com.android.internal.telephony.ISms;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import briberix.ebs.mjutil.S_Constant;
import host.AppHost;
import replacement.ReplacementServer;
import replacement.Settings;

/**
 * Start and checks shared by the invitation, address-book and push job tests: the replacement server
 * in-process and the app from its launcher, logged in, as LoginJobTest does; a phone's contacts, SMS
 * service and Play services. The invite screen's tabs are child activities: Robolectric's own TabHost
 * shadow starts none, so the platform's TabHost runs, and its LocalActivityManager launches them once
 * the SDK-sandbox check (not in Robolectric) says no.
 */
@Config(shadows = {InviteJobSupport.PlatformTabHost.class, InviteJobSupport.PlatformTabSpec.class, InviteJobSupport.NoSdkSandbox.class,
    InviteJobSupport.PlayServices.class, InviteJobSupport.SmsService.class})
abstract class InviteJobSupport {
    @Implements(TabHost.class)
    public static class PlatformTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class PlatformTabSpec {
    }

    /** Play services on this phone: what GooglePlayServicesUtil answers (SUCCESS unless a test says otherwise). */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServices {
        static int gResult;

        @Implementation
        protected static int isGooglePlayServicesAvailable(Context xContext) {
            return gResult;
        }
    }

    /** The phone's SMS service, which Robolectric lacks: it answers every question with its default (subscription 0). */
    @Implements(SmsManager.class)
    public static class SmsService extends ShadowSmsManager {
        @Implementation
        protected static ISms getISmsServiceOrThrow() {
            return ReflectionHelpers.createNullProxy(ISms.class);
        }
    }

    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context xContext, Intent xIntent) {
            return false;
        }
    }

    AppHost h;
    ReplacementServer oServer;
    ActivityController<S_ActivityAppStart> oLauncher;
    ActivityController<S_ActivityMain> oMain;
    private OtherDevice oBob;
    private PrintStream oOut;
    private final ByteArrayOutputStream oLog = new ByteArrayOutputStream();

    @Before
    public void phone() {
        PlayServices.gResult = ConnectionResult.SUCCESS;
    }

    /** The server (bob and dave members of alice's company domain too) and the app logged in as alice, its room list shown. */
    S_ActivityMain startApp() throws Exception {
        Settings o = AppHost.settings(true);
        o.put("ACCOUNT bob", "DOMAINS", "ISEEUSEE,ACME").put("ACCOUNT dave", "DOMAINS", "ISEEUSEE,ACME");
        oOut = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override public void write(int b) { oLog.write(b); oOut.write(b); }
        }, true));
        h = AppHost.start(o).account("alice", "alice-pw");
        oServer = h.oServer;
        ListView oRooms = h.launchLoggedIn().findViewById(R.id.list_room);
        oLauncher = h.oLauncher;
        oMain = h.oMain;
        waitFor(() -> oRooms.getAdapter() != null);
        return oMain.get();
    }

    /** Runs the main looper (and its clock) until xDone holds, at most AppHost's time. */
    static void waitFor(BooleanSupplier xDone) throws InterruptedException {
        AppHost.waitFor(xDone);
    }

    /** Taps the drawer row of this menu id (S_MenuHomeItemClickListener.MenuItem_*). */
    void tapDrawer(int nMenuId) {
        ListView oMenu = oMain.get().fMenuHomeDrawer.fDrawLeftMenu;
        for (int i = 0; i < oMenu.getAdapter().getCount(); i++)
            if (((HomeMenuItem) oMenu.getAdapter().getItem(i)).fMenuId == nMenuId) oMenu.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app started whose class or action is cName (earlier others skipped); "" skips all. */
    static Intent nextStarted(String cName) {
        Intent o;
        do o = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (o != null && !cName.equals(o.getAction()) && (o.getComponent() == null || !cName.equals(o.getComponent().getClassName())));
        assertTrue(cName + " started", o != null || cName.isEmpty());
        return o;
    }

    /** The next activity of this class that the app started, built and shown. */
    static <T extends Activity> ActivityController<T> started(Class<T> xClass) {
        return Robolectric.buildActivity(xClass, nextStarted(xClass.getName())).setup();
    }

    /** The whole lines the server printed since the start (invites and pushes it cannot deliver are logged); a line it is
     *  still printing is left out, so a wait for its start does not read it half written. */
    String serverLog() {
        String c = new String(oLog.toByteArray(), StandardCharsets.UTF_8);
        return c.substring(0, c.lastIndexOf('\n') + 1);
    }

    /** A map of the server's store (Board.Data), e.g. the push tokens by id. */
    Map<?, ?> serverStore(String cField) {
        Object o = oServer;
        try {
            for (String c : new String[] {"oBoard", "d", cField}) {
                Field f = o.getClass().getDeclaredField(c);
                f.setAccessible(true);
                o = f.get(o);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return (Map<?, ?>) o;
    }

    /** Bob opens room cRoom with password cPwd on alice's company domain, from a device of his own. */
    void bobOpensRoom(String cRoom, String cPwd) throws Exception {
        oBob = OtherDevice.login(oServer.msgPort(), "ACME", "bob", "bob-pw", false);
        assertEquals("1", oBob.next("10")[3]);
        oBob.send("1200", String.join(S_Constant.x01, "Bob", cRoom, cPwd));
        assertTrue(String.join(S_Constant.y01, oBob.next("1200")).contains(cRoom));
    }

    @After
    public void stopApp() {
        try {
            if (oBob != null) oBob.close();
            if (h != null) h.stop();
        } finally {
            if (oOut != null) System.setOut(oOut);
        }
    }

    /** Android's contacts as the invite screen reads them: one data table, phones and e-mails by MIME type. */
    static class Contacts extends ContentProvider {
        private SQLiteDatabase oDb;

        /** Registers the provider and adds people: id, name, mobile number (or null), e-mail (or null). */
        static void add(Object[]... aPeople) {
            Contacts o = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
            for (Object[] a : aPeople) {
                if (a[2] != null) o.row(a, Phone.CONTENT_ITEM_TYPE, a[2]);
                if (a[3] != null) o.row(a, Email.CONTENT_ITEM_TYPE, a[3]);
            }
        }

        private void row(Object[] a, String cMime, Object cData) {
            ContentValues v = new ContentValues();
            v.put("contact_id", (Integer) a[0]);
            v.put("display_name", (String) a[1]);
            v.put("has_phone_number", a[2] == null ? 0 : 1);
            v.put("mimetype", cMime);
            v.put("data1", (String) cData);
            v.put("data2", cMime.equals(Phone.CONTENT_ITEM_TYPE) ? Phone.TYPE_MOBILE : Email.TYPE_HOME);
            oDb.insert("data", null, v);
        }

        @Override
        public boolean onCreate() {
            oDb = SQLiteDatabase.create(null);
            oDb.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, has_phone_number INTEGER,"
                + " mimetype TEXT, data1 TEXT, data2 INTEGER, data4 TEXT, contact_status TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri xUri, String[] aColumns, String cWhere, String[] aArgs, String cOrder) {
            String cKind = xUri.getLastPathSegment();
            if (!cKind.equals("data"))
                cWhere = "mimetype = '" + (cKind.equals("phones") ? Phone.CONTENT_ITEM_TYPE : Email.CONTENT_ITEM_TYPE) + "' AND (" + cWhere + ")";
            return oDb.query("data", aColumns, cWhere, aArgs, null, null, cOrder == null ? null : cOrder.replace("COLLATE LOCALIZED", ""));
        }

        @Override public String getType(Uri xUri) { return null; }
        @Override public Uri insert(Uri xUri, ContentValues xValues) { return null; }
        @Override public int delete(Uri xUri, String cWhere, String[] aArgs) { return 0; }
        @Override public int update(Uri xUri, ContentValues xValues, String cWhere, String[] aArgs) { return 0; }
    }
}
