package com.bradevo.inframeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import briberix.ebs.mjutil.S_Constant;
import host.AppHost;

/** Jobs E: room list, joining, creating, auto-join from an invite, the server's prompts in a room. */
@RunWith(RobolectricTestRunner.class)
public class RoomJobTest {
    private static final String X = S_Constant.x01, Y = S_Constant.y01;
    private AppHost h;
    private OtherDevice oAlice;

    @After
    public void stop() {
        if (oAlice != null) oAlice.close();
        if (h != null) h.stop();
    }

    /** Alice's device on ISEEUSEE with a room she owns. */
    static OtherDevice aliceWithRoom(AppHost xHost, String cRoom, String cPwd) throws Exception {
        return ownerWithRoom(xHost, "alice", "Alice", cRoom, cPwd);
    }

    /** A member's device on ISEEUSEE with a room it owns (a member is in one room at a time). */
    static OtherDevice ownerWithRoom(AppHost xHost, String cId, String cNick, String cRoom, String cPwd) throws Exception {
        OtherDevice o = OtherDevice.login(xHost.oServer.msgPort(), "ISEEUSEE", cId, cId + "-pw", false);
        assertEquals("1", o.next("10")[3]);
        o.send("1200", String.join(X, cNick + "#", cRoom, cPwd, "", ""));
        assertEquals("1", o.next("1200")[3]);
        return o;
    }

    /** After the login: the room list page, refreshed until row nRow is there, its join dialog, the password, then a button. */
    static void join(S_ActivityMain a, int nRow, String cPwd, int nButton) throws Exception {
        ListView oRooms = a.findViewById(R.id.list_room);
        assertTrue(AppHost.waitFor(() -> oRooms.getAdapter() != null));
        a.findViewById(R.id.menu_room_list).performClick();
        a.findViewById(R.id.btn_refreshRoom).performClick();
        assertTrue(AppHost.waitFor(() -> oRooms.getAdapter().getCount() > nRow));
        shadowOf(oRooms).performItemClick(nRow);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();    // shown by the click
        ((EditText) d.findViewById(R.id.edit_roomPassword)).setText(cPwd);
        AppHost.press(d, nButton);
    }

    /** The panel was asked for, with the server's screen, control and media addresses. */
    private void assertPanelStartedWithTheRoomsAddresses(String cRoom) throws Exception {
        assertTrue(AppHost.waitFor(() -> h.started(S_ActivityPanel.class) == 1));
        S_NewConnectionManager c = DomainList.domainList().domainConn();
        assertEquals(cRoom, S_Define.gCurRoomId);
        assertEquals("127.0.0.1:" + h.oServer.ssPort(), c.mSSIP + ":" + c.mSSPort);
        assertEquals("127.0.0.1:" + h.oServer.scPort(), c.mSCIP + ":" + c.mSCPort);
        assertEquals(String.valueOf(h.oServer.mediaPort()), c.mTCPSendPort);
    }

    private S_ActivityMain bobLoggedIn() throws Exception {
        return h.account("bob", "bob-pw").launchLoggedIn();
    }

    @Test
    public void roomListShowsTheDomainsRoomsOnRefresh() throws Exception {
        h = AppHost.start(AppHost.settings(true));
        oAlice = aliceWithRoom(h, "Alpha", "pw1");
        OtherDevice oDave = ownerWithRoom(h, "dave", "Dave", "Beta", "");
        S_ActivityMain a = bobLoggedIn();
        a.findViewById(R.id.menu_room_list).performClick();
        assertTrue(a.findViewById(R.id.pageRoomList).isShown());
        a.findViewById(R.id.btn_refreshRoom).performClick();
        ListView oRooms = a.findViewById(R.id.list_room);
        assertTrue(AppHost.waitFor(() -> oRooms.getAdapter() != null && oRooms.getAdapter().getCount() == 2));
        assertEquals("1) Alpha (Alice)Lock(1)", row(oRooms, 0));
        assertEquals("2) Beta (Dave)Open(1)", row(oRooms, 1));
        oDave.close();
    }

    private static String row(ListView xList, int n) {
        View v = xList.getAdapter().getView(n, null, xList);
        return AppHost.screenText(v).replace("\n", "");
    }

    @Test
    public void lockedRoomIsJoinedWithItsPasswordAfterAWrongOne() throws Exception {
        h = AppHost.start(AppHost.settings(true));
        oAlice = aliceWithRoom(h, "Alpha", "pw1");
        S_ActivityMain a = bobLoggedIn();
        join(a, 0, "nope", AlertDialog.BUTTON_POSITIVE);
        String cFail = a.getString(R.string.fail_to_join_room, "wrong room password");
        assertTrue(AppHost.waitFor(() -> AppHost.dialog(cFail) != null));
        assertEquals(0, h.started(S_ActivityPanel.class));

        join(a, 0, "pw1", AlertDialog.BUTTON_POSITIVE);
        assertPanelStartedWithTheRoomsAddresses("Alpha");
        assertTrue(oAlice.next("1202")[4].startsWith("Bob#" + X + "BOB" + X));    // Alice is told who joined
        assertFalse(S_Define.gVoiceJoinRoom);
    }

    @Test
    public void openRoomIsJoinedVoiceOnly() throws Exception {
        h = AppHost.start(AppHost.settings(true));
        oAlice = aliceWithRoom(h, "Beta", "");
        S_ActivityMain a = bobLoggedIn();
        join(a, 0, "", AlertDialog.BUTTON_NEUTRAL);
        assertPanelStartedWithTheRoomsAddresses("Beta");
        assertTrue(S_Define.gVoiceJoinRoom);
        assertEquals("Bob!", DomainList.domainList().nickName());
    }

    @Test
    public void conferenceIsCreatedAndStartedAfterANameTheServerRefuses() throws Exception {
        h = AppHost.start(AppHost.settings(true));
        S_ActivityMain a = bobLoggedIn();
        a.findViewById(R.id.menu_create_room).performClick();
        assertTrue(a.findViewById(R.id.pageRoomCreate).isShown());
        ((EditText) a.findViewById(R.id.edit_NickNameAsOwner)).setText("Bob");
        a.findViewById(R.id.btn_startConference).performClick();    // no room name
        String cFail = a.getString(R.string.fail_to_create_room, "empty room name");
        assertTrue(AppHost.waitFor(() -> AppHost.dialog(cFail) != null));
        assertTrue(AppHost.waitFor(() -> a.findViewById(R.id.btn_startConference).isEnabled()));

        ((EditText) a.findViewById(R.id.edit_RoomName)).setText("Gamma");
        ((EditText) a.findViewById(R.id.edit_Password)).setText("pw3");
        ((CheckBox) a.findViewById(R.id.check_presentationMode)).setChecked(true);
        a.findViewById(R.id.btn_startConference).performClick();
        assertPanelStartedWithTheRoomsAddresses("Gamma");
        assertTrue(S_Define.IamOwner());
        assertTrue(S_Define.gPresentationMode);
        assertEquals("pw3", S_Define.gCurRoomPassword);
    }

    @Test
    public void inviteLinkThroughTheLauncherOffersTheRoomAfterLogin() throws Exception {
        h = AppHost.start(AppHost.settings(true));
        oAlice = aliceWithRoom(h, "Alpha", "pw1");
        h.account("bob", "bob-pw");
        S_ActivityMain a = h.open(new Intent(Intent.ACTION_VIEW, Uri.parse(S_Define.getInviteUrlforKAKAO("0", "Alice", "ISEEUSEE", "Alpha", "pw1"))));
        assertTrue(h.oLauncher != null && a != null);
        String cTitle = a.getString(R.string.join_room) + "Alpha";
        assertTrue(AppHost.waitFor(() -> AppHost.dialog(cTitle) != null));
        AlertDialog d = AppHost.dialog(cTitle);
        assertEquals("pw1", ((EditText) d.findViewById(R.id.edit_roomPassword)).getText().toString());
        AppHost.press(d, AlertDialog.BUTTON_POSITIVE);
        assertPanelStartedWithTheRoomsAddresses("Alpha");
    }

    @Test
    public void inviteLinkWithoutPasswordAsksForIt() throws Exception {
        h = AppHost.start(AppHost.settings(true));
        oAlice = aliceWithRoom(h, "Alpha", "pw1");
        h.account("bob", "bob-pw");
        S_ActivityMain a = h.open(new Intent(Intent.ACTION_VIEW, Uri.parse(S_Define.getInviteUrlforKAKAO("0", "Alice", "ISEEUSEE", "Alpha", "pw1").replace("&pass=pw1", ""))));
        String cTitle = a.getString(R.string.join_room) + "Alpha";
        assertTrue(AppHost.waitFor(() -> AppHost.dialog(cTitle) != null));
        assertEquals("", ((EditText) AppHost.dialog(cTitle).findViewById(R.id.edit_roomPassword)).getText().toString());
    }

    @Test
    public void smsInviteAtStartLogsInOnceAndOffersTheRoom() throws Exception {
        h = AppHost.start(AppHost.settings(true));
        oAlice = aliceWithRoom(h, "Alpha", "pw1");
        h.account("bob", "bob-pw");
        S_ActivityMain a = h.open(new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), S_ActivityAppStart.class.getName())
            .putExtra("SMS", S_Define.getInviteUrlforSMS("0", "Alice", "ISEEUSEE", "Alpha", "pw1")));
        String cTitle = a.getString(R.string.join_room) + "Alpha";
        assertTrue(AppHost.waitFor(() -> AppHost.dialog(cTitle) != null));
        assertNull(AppHost.dialog(a.getString(R.string.already_logined_force_login)));    // one login chain
        AppHost.press(AppHost.dialog(cTitle), AlertDialog.BUTTON_POSITIVE);
        assertPanelStartedWithTheRoomsAddresses("Alpha");
    }

    /** Bob in Alice's room "Alpha" with its panel. */
    private S_ActivityPanel bobInAlicesRoom() throws Exception {
        h = AppHost.start(AppHost.settings(true));
        oAlice = aliceWithRoom(h, "Alpha", "");
        join(bobLoggedIn(), 0, "", AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppHost.waitFor(() -> h.started(S_ActivityPanel.class) == 1));
        assertNotNull(oAlice.next("1202"));
        return h.create(S_ActivityPanel.class);
    }

    @Test
    public void controlRequestAndOwnerOfferAreAnsweredFromTheirDialogs() throws Exception {
        S_ActivityPanel p = bobInAlicesRoom();
        OtherDevice oSc = new OtherDevice(h.oServer.scPort());
        try {
            String cMe = "ISEEUSEE\u0006Alpha" + X + "" + X + "Alice#";
            oSc.text("IAMOWNER" + Y + cMe);
            oSc.text("SET_TARGET_CONTROL" + Y + cMe + X + "Bob#");
            String cControl = p.getString(R.string.controller_requested);
            assertTrue(AppHost.waitFor(() -> AppHost.dialog(cControl) != null));
            AppHost.press(AppHost.dialog(cControl), AlertDialog.BUTTON_POSITIVE);
            assertEquals("ACCEPT_CTRL_MODE=Bob#", oAlice.next("1209")[4]);
        } finally {
            oSc.close();
        }

        oAlice.send("1210", "Alpha" + X + "ASSIGN_BOSS=Bob#");
        String cBoss = p.getString(R.string.conference_manager_requested);
        assertTrue(AppHost.waitFor(() -> AppHost.dialog(cBoss) != null));
        AppHost.press(AppHost.dialog(cBoss), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Bob#", oAlice.next("1214")[4]);
        assertTrue(AppHost.waitFor(S_Define::IamOwner));
    }

    @Test
    public void roomClosedByItsOwnerEndsTheMeeting() throws Exception {
        S_ActivityPanel p = bobInAlicesRoom();
        oAlice.send("1203", "Alice#" + X + "Alpha");
        assertTrue(AppHost.waitFor(p::isFinishing));
    }

    @Test
    public void forcedLoginOfTheSameIdElsewhereEndsTheApp() throws Exception {
        h = AppHost.start(AppHost.settings(true));
        bobLoggedIn();
        oAlice = OtherDevice.login(h.oServer.msgPort(), "ISEEUSEE", "bob", "bob-pw", true);
        assertEquals("1", oAlice.next("10")[3]);
        assertTrue(AppHost.waitFor(() -> h.oLauncher.get().isFinishing()));
        assertTrue(S_Define.gIsKillSelf);
    }

    @Test
    public void leaveMessageOnTheMediaLinkNamesTheDomain() throws Exception {
        DomainList.domainList().initConnections();
        S_NewConnectionManager c = new S_NewConnectionManager();
        DomainList.domainList().addDomain("ACME");
        c.setDomain(DomainList.domainList().getDomain("ACME"));
        S_Define.gCurRoomId = "Alpha";
        S_Define.gCurRoomPassword = "pw1";
        c.nickName("Bob#");
        try (ServerSocket s = new ServerSocket(0)) {
            c.mSSIP = "127.0.0.1";
            c.mTCPSendPort = String.valueOf(s.getLocalPort());
            c.startTCP();
            DataInputStream oIn = new DataInputStream(s.accept().getInputStream());
            assertTrue(AppHost.waitFor(c::isTCPConnected));
            c.sendToEXITROOM();
            byte[] b = new byte[oIn.readInt()];
            oIn.readFully(b);
            assertEquals("XACME\u0006Alpha" + X + "pw1" + X + "Bob#", new String(b, StandardCharsets.UTF_8));
            c.stopAll();
        }
    }
}
