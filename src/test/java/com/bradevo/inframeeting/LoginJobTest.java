package com.bradevo.inframeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;

/** The app's login chain (config INI, TCP 8001, WS 9/10 personal and domain, 1201) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private AppHost h;

    /** The server (free ports; HTTP on 80, where the hosts file sends the app's config URL), then the app from its launcher with the stored id and password. */
    private S_ActivityMain startApp(String cId, String cPwd) throws Exception {
        h = AppHost.start(AppHost.settings(true)).account(cId, cPwd);
        return h.launch();
    }

    @After
    public void stop() {
        if (h != null) h.stop();
    }

    @Test
    public void loginReachesTheDomainAndItsRoomList() throws Exception {
        S_ActivityMain a = startApp("alice", "alice-pw");
        DomainList d = DomainList.domainList();
        ListView oRooms = a.findViewById(R.id.list_room);
        AppHost.waitFor(() -> d.domainConn().isMSGLogined() && oRooms.getAdapter() != null);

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
        // ACME (ZZG) shows the main menu, without the ZZikGo part whose pages only board builds make
        assertTrue(a.findViewById(R.id.pageMenu).isShown() && !a.findViewById(R.id.layout_zzg_menu).isShown());
        assertEquals(0, oRooms.getAdapter().getCount());    // the 1201 reply: no rooms yet
    }

    @Test
    public void expiredLicenceStopsTheLoginAndClosesTheApp() throws Exception {
        S_ActivityMain a = startApp("carol", "carol-pw");
        String cText = a.getString(R.string.license_expired);
        AppHost.waitFor(() -> AppHost.dialog(cText) != null);
        AlertDialog oDlg = AppHost.dialog(cText);
        assertNotNull(oDlg);
        assertFalse(DomainList.domainList().personalConn().isMSGLogined());
        assertFalse(DomainList.domainList().domainConn().isMSGLogined());
        assertFalse(a.findViewById(R.id.btn_refreshRoom).isEnabled());

        AppHost.press(oDlg, AlertDialog.BUTTON_POSITIVE);
        AppHost.waitFor(() -> h.oLauncher.get().isFinishing());
        assertTrue(S_Define.gAppClose);
        assertTrue(h.oLauncher.get().isFinishing());
    }

    @Test
    public void wrongPasswordIsToldAndNothingLogsIn() throws Exception {
        startApp("bob", "nope");
        assertTrue(AppHost.waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(DomainList.domainList().personalConn().isMSGLogined());
    }
}
