/*
 * Robolectric tests that drive the main screen's left drawer and the settings dialogs it opens,
 * against the host AppHost starts. They check toasts, started intents, stored preferences, the
 * status caption and the connection state DomainList reports. A test starts a host, usually logged
 * in through loggedIn, then acts through small helpers that tap rows, find dialogs by title and
 * fill fields. Results that come back from the server later are polled with waitFor, and stop()
 * ends the host after each test that started one.
 */
package com.bradevo.inframeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;

/** Jobs C and D: the drawer's rows and the settings dialog (password, register page, domain, id, nickname). */
@RunWith(RobolectricTestRunner.class)
public class DrawerSettingsJobTest {
    private AppHost h;
    private S_ActivityMain a;

    /**
     * Runs after each test, passing or failing, so no host outlives its test; the null check
     * covers a test that failed before starting one.
     */
    @After
    public void stop() {
        if (h != null) h.stop();
    }

    /**
     * Starts the host with the account cId/cPwd and launches the main screen already logged in; it
     * sets both h and a, so it must run before row, settings or caption.
     */
    private void loggedIn(String cId, String cPwd) throws Exception {
        h = AppHost.start(AppHost.settings(true)).account(cId, cPwd);
        a = h.launchLoggedIn();
    }

    /** Taps a drawer row (the drawer's own list) and runs what it posted. */
    private void row(int n) {
        // The shadow's click fires the drawer's item listener for position n as if it were tapped.
        shadowOf((ListView) a.findViewById(R.id.broad_left_drawer)).performItemClick(n);
        shadowOf(a.getMainLooper()).idle();
    }

    /** The settings dialog from the drawer: row 1 (login) or 2 (domain select). */
    private AlertDialog settings(int nRow) {
        // Any row other than 1 looks up the dialog titled DomainSelect.
        row(nRow);
        return AppHost.dialog(a.getString(nRow == 1 ? R.string.Login : R.string.DomainSelect));
    }

    private static void type(Dialog d, int nId, String c) {
        ((EditText) d.findViewById(nId)).setText(c);
    }

    /**
     * Polls until the drawer's open state equals bOpen, redrawing the activity before each check;
     * false means it never matched within AppHost's wait.
     */
    private boolean drawerSettles(boolean bOpen) throws InterruptedException {
        return AppHost.waitFor(() -> {
            AppHost.draw(a);
            return a.fMenuHomeDrawer.fDrawLayout.isDrawerOpen(a.fMenuHomeDrawer.fDrawLeftMenu) == bOpen;
        });
    }

    /**
     * follow() comes first so the latest start is recorded in aStarted; the URL is the data of the
     * last entry, and an empty list makes get(-1) throw.
     */
    private String lastUrl() {
        h.follow();
        return h.aStarted.get(h.aStarted.size() - 1).getDataString();
    }

    private String caption() {
        return ((TextView) a.findViewById(R.id.text_Status)).getText().toString();
    }

    @Test
    public void drawerRowsDoWhatTheyOffer() throws Exception {
        h = AppHost.start(null);
        a = h.launch();
        ListView oRows = a.findViewById(R.id.broad_left_drawer);
        assertEquals(7, oRows.getAdapter().getCount());    // no upload list (QMento) and no logo upload here
        a.findViewById(R.id.btMainMenu).performClick();
        assertTrue(drawerSettles(true));

        row(6);    // version: no action
        assertTrue(AppHost.screenText(oRows).contains(a.getString(R.string.version, "3.1.0.3")));
        row(0);    // clock: closes the drawer
        assertTrue(drawerSettles(false));

        row(2);    // domain select without an id
        assertEquals(a.getString(R.string.enter_login_info), ShadowToast.getTextOfLatestToast());
        // The invite row sets the invite tool to EMAIL with the download-link flag and starts the
        // SMS screen once.
        row(3);
        assertEquals("EMAIL", S_Define.gInviteTool);
        assertTrue(S_Define.gSendAppDownUrl);
        assertEquals(1, h.started(S_ActivitySendSMS.class));
        row(4);
        Intent i = h.last(S_ActivityFavoriteAddress.class);
        assertEquals(1, i.getIntExtra("_option_", 0));
        assertEquals("Y", i.getStringExtra("MAIN_MENU"));
        row(5);
        assertEquals("http://www.home-four.example/", lastUrl());

        // Unlike domain select, the login settings open while logged out, and their register
        // button starts the sign-up page.
        AlertDialog d = settings(1);
        assertNotNull(d);
        d.findViewById(R.id.button_regi_member).performClick();
        assertEquals("http://www.service-three.example/register/", lastUrl());
    }

    @Test
    public void passwordChangeIsRefusedForAWrongCurrentOneThenTakenForTheNextLogin() throws Exception {
        // The first attempt gives a wrong current password with matching new ones; the failure
        // toast carries the server's reason formatted into password_change_failed.
        loggedIn("alice", "alice-pw");
        settings(1).findViewById(R.id.button_change_password).performClick();
        // The change-password dialog appears only after the queued click runs, so the looper is
        // idled before it is looked up by title.
        shadowOf(a.getMainLooper()).idle();
        AlertDialog d = AppHost.dialog(a.getString(R.string.change_password));
        type(d, R.id.edit_password, "wrong");
        type(d, R.id.edit_new_password, "alice-new");
        type(d, R.id.edit_conform_password, "alice-new");
        AppHost.press(d, AlertDialog.BUTTON_POSITIVE);
        String cFail = a.getString(R.string.password_change_failed, "wrong current password");
        // The answer comes back from the server later, so the toast is polled rather than read at
        // once.
        assertTrue(AppHost.waitFor(() -> cFail.equals(ShadowToast.getTextOfLatestToast())));

        settings(1).findViewById(R.id.button_change_password).performClick();
        shadowOf(a.getMainLooper()).idle();
        d = AppHost.dialog(a.getString(R.string.change_password));
        type(d, R.id.edit_password, "alice-pw");
        type(d, R.id.edit_new_password, "alice-new");
        type(d, R.id.edit_conform_password, "alice-new");
        AppHost.press(d, AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppHost.waitFor(() -> a.getString(R.string.password_changed).equals(ShadowToast.getTextOfLatestToast())));
        // The new password is stored in the infra.ini preferences under INFRA_MYPASS, which the
        // restart below logs in with.
        assertEquals("alice-new", RuntimeEnvironment.getApplication().getSharedPreferences("infra.ini", Context.MODE_PRIVATE).getString("INFRA_MYPASS", ""));

        h.stopApp();    // the next start logs in with the stored new password
        h.launch();
        assertTrue(AppHost.waitFor(() -> DomainList.domainList().domainConn().isMSGLogined()));
    }

    @Test
    public void domainPickedFromTheListIsLoggedInAfterAnUnknownOneIsRefused() throws Exception {
        loggedIn("alice", "alice-pw");
        assertEquals("ACME", DomainList.domainList().domain());
        AlertDialog d = settings(2);
        type(d, R.id.edit_domain, "nosuch");
        AppHost.press(d, AlertDialog.BUTTON_POSITIVE);
        // An unknown domain name is refused with domain_invalid straight away, and the current
        // domain stays ACME.
        assertEquals(a.getString(R.string.domain_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals("ACME", DomainList.domainList().domain());

        d = settings(2);
        // The select button opens a popup list of domains whose first row is ISEEUSEE; picking it
        // fills the domain field and disables the nickname field.
        d.findViewById(R.id.button_select_domain).performClick();
        ListView oMenu = ShadowDialog.getLatestDialog().findViewById(R.id.popup_menu_list);
        assertEquals("ISEEUSEE", oMenu.getAdapter().getItem(0));
        shadowOf(oMenu).performItemClick(0);
        assertEquals("ISEEUSEE", ((EditText) d.findViewById(R.id.edit_domain)).getText().toString());
        assertFalse(d.findViewById(R.id.edit_nickname).isEnabled());
        AppHost.press(d, AlertDialog.BUTTON_POSITIVE);
        // The caption shows name, upper-cased id and the new domain, with the iam_admin text
        // appended for this account.
        assertTrue(AppHost.waitFor(() -> caption().equals(a.getString(R.string.login_at, "Alice", "ALICE", "ISEEUSEE") + a.getString(R.string.iam_admin))));
        assertTrue(DomainList.domainList().domainConn().isMSGLogined());

        // the new link is repaired when it drops, like the first one
        h.oServer.dropLinks("alice");
        // Waiting first for the drop makes the next wait see a reconnect rather than the old link;
        // both the domain and the personal links must come back.
        assertTrue(AppHost.waitFor(() -> !DomainList.domainList().domainConn().isMSGLogined()));
        assertTrue(AppHost.waitFor(() -> DomainList.domainList().domainConn().isMSGLogined() && DomainList.domainList().personalConn().isMSGLogined()));
    }

    @Test
    public void newIdInTheLoginSettingsLogsInAsThatUser() throws Exception {
        loggedIn("alice", "alice-pw");
        AlertDialog d = settings(1);
        type(d, R.id.edit_id, "bob");
        type(d, R.id.edit_password, "");
        AppHost.press(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.enter_id_and_pwd), ShadowToast.getTextOfLatestToast());

        d = settings(1);
        type(d, R.id.edit_id, "bob");
        type(d, R.id.edit_password, "bob-pw");
        AppHost.press(d, AlertDialog.BUTTON_POSITIVE);
        // With bob-pw the app logs in as bob on ISEEUSEE, and the caption carries no admin suffix.
        assertTrue(AppHost.waitFor(() -> caption().equals(a.getString(R.string.login_at, "Bob", "BOB", "ISEEUSEE"))));
        assertEquals("BOB", DomainList.domainList().personalConn().domain());
    }

    @Test
    public void changedNicknameIsSentAfterTheDomainLogsInAgain() throws Exception {
        loggedIn("alice", "alice-pw");
        AlertDialog d = settings(2);
        assertEquals("Alice", ((EditText) d.findViewById(R.id.edit_nickname)).getText().toString());
        type(d, R.id.edit_nickname, "Al!ce");
        AppHost.press(d, AlertDialog.BUTTON_POSITIVE);
        // Al!ce is refused with nick_error at once, while the plain name below is accepted.
        assertEquals(a.getString(R.string.nick_error), ShadowToast.getTextOfLatestToast());

        d = settings(2);
        type(d, R.id.edit_nickname, "Ally");
        AppHost.press(d, AlertDialog.BUTTON_POSITIVE);
        // The accepted name is confirmed by toast once the domain has logged in again, and
        // DomainList then holds it.
        assertTrue(AppHost.waitFor(() -> a.getString(R.string.change_user_nickname, "Ally").equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("Ally", DomainList.domainList().nickName());
        assertTrue(DomainList.domainList().domainConn().isMSGLogined());
    }
}
