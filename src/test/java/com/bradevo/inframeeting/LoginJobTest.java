package com.bradevo.inframeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import replacement.ReplacementServer;
import replacement.Settings;

/** Job B7: the app's login chain (config INI, TCP 8001, WS 9/10 personal and domain, 1201) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private ReplacementServer oServer;
    private ActivityController<S_ActivityAppStart> oLauncher;
    private ActivityController<S_ActivityMain> oMain;

    /** The server (free ports; HTTP on 80, where the hosts file sends the app's config URL), then the app from its launcher with the stored id and password. */
    private S_ActivityMain startApp(String cId, String cPwd) throws Exception {
        Settings o = new Settings(Paths.get("stubs/server/replacement.ini"));
        for (String c : new String[] {"MSG_PORT", "FETCH_PORT", "SC_PORT", "SS_PORT", "MEDIA_PORT", "UPLOAD_PORT"}) o.put("SERVER", c, "0");
        o.put("SERVER", "DATA_DIR", Files.createTempDirectory("login").toString());
        oServer = ReplacementServer.start(o);
        RuntimeEnvironment.getApplication().getSharedPreferences("infra.ini", Context.MODE_PRIVATE).edit()
            .putString("INFRA_MYID", cId).putString("INFRA_MYPASS", cPwd).commit();
        oLauncher = Robolectric.buildActivity(S_ActivityAppStart.class, new Intent(Intent.ACTION_MAIN)).setup();
        oMain = Robolectric.buildActivity(S_ActivityMain.class, shadowOf(oLauncher.get()).getNextStartedActivity()).setup();
        return oMain.get();
    }

    /** Runs the main looper (and its clock) until xDone holds, at most 10 s. */
    private static void waitFor(BooleanSupplier xDone) throws InterruptedException {
        for (long n = System.currentTimeMillis() + 10000; !xDone.getAsBoolean() && System.currentTimeMillis() < n; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The shown dialog with this message (the push-service check may show one of its own). */
    private static AlertDialog dialogSaying(String cText) {
        for (Dialog o : ShadowDialog.getShownDialogs())
            if (o instanceof AlertDialog && o.isShowing() && cText.equals(String.valueOf(shadowOf((AlertDialog) o).getMessage()))) return (AlertDialog) o;
        return null;
    }

    @After
    public void stop() {
        DomainList.domainList().domainConn().logout();
        DomainList.domainList().personalConn().logout();
        if (oMain != null) oMain.destroy();
        if (oServer != null) oServer.stop();
    }

    @Test
    public void loginReachesTheDomainAndItsRoomList() throws Exception {
        S_ActivityMain a = startApp("alice", "alice-pw");
        DomainList d = DomainList.domainList();
        ListView oRooms = a.findViewById(R.id.list_room);
        waitFor(() -> d.domainConn().isMSGLogined() && oRooms.getAdapter() != null);

        // personal connection (domain = id), then the company domain picked on the first start
        assertEquals("ALICE", d.personalConn().domain());
        assertTrue(d.personalConn().isMSGLogined());
        assertEquals("ACME", d.domainConn().domain());
        assertTrue(d.domainConn().mMyWhoId > 0);
        assertNotEquals(d.personalConn().mMyWhoId, d.domainConn().mMyWhoId);
        assertEquals(a.getString(R.string.login_at, "Alice", "ALICE", "ACME") + a.getString(R.string.iam_admin),
            ((TextView) a.findViewById(R.id.text_Status)).getText().toString());
        assertTrue(a.findViewById(R.id.btn_refreshRoom).isEnabled());
        assertTrue(a.findViewById(R.id.menu_room_list).isEnabled());
        assertEquals(0, oRooms.getAdapter().getCount());    // the 1201 reply: no rooms yet
    }

    @Test
    public void expiredLicenceStopsTheLoginAndClosesTheApp() throws Exception {
        S_ActivityMain a = startApp("carol", "carol-pw");
        String cText = a.getString(R.string.license_expired);
        waitFor(() -> dialogSaying(cText) != null);
        AlertDialog oDlg = dialogSaying(cText);
        assertNotNull(oDlg);
        assertFalse(DomainList.domainList().personalConn().isMSGLogined());
        assertFalse(DomainList.domainList().domainConn().isMSGLogined());
        assertFalse(a.findViewById(R.id.btn_refreshRoom).isEnabled());

        oDlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> oLauncher.get().isFinishing());
        assertTrue(S_Define.gAppClose);
        assertTrue(oLauncher.get().isFinishing());
    }
}
