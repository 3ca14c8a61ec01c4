package com.bradevo.inframeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;
import replacement.Settings;

/** Jobs B: the launcher, resume, crash log, live update, forced login, repair, task removal, exit, rotation. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    private AppHost h;
    private OtherDevice oOther;

    @After
    public void stop() {
        if (oOther != null) oOther.close();
        if (h != null) h.stop();
    }

    private S_ActivityMain loggedIn(Settings xSettings, String cId, String cPwd) throws Exception {
        h = AppHost.start(xSettings).account(cId, cPwd);
        return h.launchLoggedIn();
    }

    @Test
    public void launcherResumeReopensTheLastStoppedScreen() throws Exception {
        h = AppHost.start(null);
        S_ActivityMain a = h.launch();
        assertEquals(1, h.started(S_ActivityMain.class));
        h.oMain.pause().stop();    // 301: the main screen is the last stopped one
        shadowOf(a.getMainLooper()).idle();
        h.oLauncher.pause().resume();
        assertEquals(2, h.started(S_ActivityMain.class));
        assertSame(a, h.oMain.get());
    }

    @Test
    public void uncaughtExceptionIsLoggedAndEndsTheApp() throws Exception {
        h = AppHost.start(null);
        h.launch();
        Thread t = new Thread(() -> { throw new IllegalStateException("uncaught"); });
        t.start();
        t.join();
        File[] aLogs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "errorlog").listFiles();
        assertEquals(1, aLogs.length);
        assertTrue(aLogs[0].getName().startsWith("critical_"));
        assertTrue(new String(Files.readAllBytes(aLogs[0].toPath())).contains("IllegalStateException: uncaught"));
        assertTrue(h.oLauncher.get().isFinishing());
    }

    @Test
    public void newerServerVersionDownloadsTheApkAndRefusesOneNotSignedLikeTheApp() throws Exception {
        Settings o = AppHost.settings(true).put("SERVER", "ANDROID", "9.9.9").put("SERVER", "ANDROIDPATH", "http://127.0.0.1:80/files/apk/app.apk");
        Files.createDirectories(Paths.get(o.get("SERVER", "DATA_DIR", ""), "apk"));
        Files.write(Paths.get(o.get("SERVER", "DATA_DIR", ""), "apk", "app.apk"), new byte[4096]);
        S_ActivityMain a = loggedIn(o, "bob", "bob-pw");
        assertTrue(((TextView) a.findViewById(R.id.text_live_update_message)).getText().toString().contains("9.9.9"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "download/" + S_Define.appName() + ".apk").exists());
        for (Intent i : h.aStarted) assertFalse(Intent.ACTION_VIEW.equals(i.getAction()));    // no installer
    }

    @Test
    public void failedUpdateDownloadStillLogsIn() throws Exception {
        loggedIn(AppHost.settings(true).put("SERVER", "ANDROID", "9.9.9").put("SERVER", "ANDROIDPATH", "http://127.0.0.1:80/files/apk/none.apk"), "bob", "bob-pw");
    }

    @Test
    public void loginElsewhereIsTakenOverAfterAsking() throws Exception {
        h = AppHost.start(AppHost.settings(true)).account("alice", "alice-pw");
        oOther = OtherDevice.login(h.oServer.msgPort(), "ALICE", "alice", "alice-pw", false);
        assertEquals("1", oOther.next("10")[3]);
        S_ActivityMain a = h.launch();
        String cAsk = a.getString(R.string.already_logined_force_login);
        assertTrue(AppHost.waitFor(() -> AppHost.dialog(cAsk) != null));
        AppHost.press(AppHost.dialog(cAsk), AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppHost.waitFor(() -> DomainList.domainList().domainConn().isMSGLogined()));
        assertTrue(DomainList.domainList().personalConn().isMSGLogined());
        assertNotNull(oOther.next("6"));    // the other device is told to end
    }

    @Test
    public void droppedLinksAreRepairedAndTheRoomRejoined() throws Exception {
        h = AppHost.start(AppHost.settings(true)).account("bob", "bob-pw");
        oOther = RoomJobTest.aliceWithRoom(h, "Alpha", "");
        S_ActivityMain a = h.launch();
        RoomJobTest.join(a, 0, "", AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppHost.waitFor(() -> h.started(S_ActivityPanel.class) == 1));
        h.create(S_ActivityPanel.class);
        int nWho = DomainList.domainList().domainConn().mMyWhoId;
        assertNotNull(oOther.next("1202"));

        h.oServer.dropLinks("bob");
        assertTrue(AppHost.waitFor(() -> !DomainList.domainList().domainConn().isMSGLogined()));
        assertTrue(AppHost.waitFor(() -> DomainList.domainList().domainConn().isMSGLogined()));    // 3 s, connect, 3 s, 9, 10, 1202
        String[] aMembers = oOther.next("1206");    // bob is back in the room under a new whoId
        assertNotEquals(nWho, DomainList.domainList().domainConn().mMyWhoId);
        assertTrue(aMembers[4].contains("Bob#\u0006BOB\u0006" + DomainList.domainList().domainConn().mMyWhoId));
        assertTrue(ShadowToast.showedToast(a.getString(R.string.ok_to_reconnect_msg_server)));
        assertTrue(AppHost.waitFor(() -> DomainList.domainList().personalConn().isMSGLogined()));    // no repair left running
    }

    @Test
    public void removingTheTaskLogsOutAndEndsTheApp() throws Exception {
        loggedIn(AppHost.settings(true), "bob", "bob-pw");
        Robolectric.buildService(S_TaskService.class).create().get().onTaskRemoved(new Intent());
        assertEquals("Task Kill : " + S_Define.appName(), ShadowToast.getTextOfLatestToast());
        assertFalse(DomainList.domainList().domainConn().isMSGLogined());
        assertFalse(DomainList.domainList().personalConn().isMSGLogined());
        assertTrue(AppHost.waitFor(() -> h.oLauncher.get().isFinishing()));
    }

    @Test
    public void backOnTheRoomListAsksThenEndsTheApp() throws Exception {
        h = AppHost.start(null);
        S_ActivityMain a = h.launch();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog d = AppHost.dialog(a.getString(R.string.stop_app, S_Define.appName()));
        AppHost.press(d, AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppHost.waitFor(() -> h.oLauncher.get().isFinishing()));
        assertTrue(S_Define.gAppClose);
    }

    @Test
    public void rotationLaysTheMenuOutAgain() throws Exception {
        h = AppHost.start(null);
        S_ActivityMain a = h.launch();
        LinearLayout oMenu = a.findViewById(R.id.layout_menu);
        assertEquals(LinearLayout.VERTICAL, oMenu.getOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        h.oMain.configurationChange();
        assertSame(a, h.oMain.get());    // the screen handles the change itself
        assertEquals(LinearLayout.HORIZONTAL, oMenu.getOrientation());
    }
}
