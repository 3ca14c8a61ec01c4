/*
 * Robolectric tests for the invitation screens, built on InviteJobSupport's setup: the in-process
 * server, the app logged in as alice, a contacts provider and a shadowed SMS service. Each test
 * opens a screen through the drawer, through startActivity or by building the activity directly.
 * It acts on the invite screen's tab activities, taken from its LocalActivityManager, and checks
 * started intents, sent SMS, toasts, dialogs and the server's store and log. The static S_Define
 * fields set by inRoom and gInviteTool decide what the invite screen shows and sends, so they are
 * set before it opens.
 */
package com.bradevo.inframeeting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Invitations by SMS, e-mail, call and KakaoTalk; the invite prompt; the resolution list. */
@RunWith(RobolectricTestRunner.class)
public class InviteJobTest extends InviteJobSupport {
    /**
     * Download and room-invite e-mails end with this text, and the download SMS is exactly this
     * text.
     */
    private static final String DOWNLOAD = "https://play.google.com/store/apps/details?id=bradevo.iseeusee";

    /** Checks the rows showing these names in a tab's list, then presses the tab's send button. */
    private static void checkAndSend(Activity xTab, String... aNames) {
        ListView o = xTab.findViewById(android.R.id.list);
        ListAdapter a = o.getAdapter();
        // Each row's view is built from the adapter rather than taken from the list's children, so
        // rows count whether shown or not; every row whose name matches is checked, and with no
        // names nothing is, which tests an empty send.
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, o);
            for (String c : aNames)
                if (((TextView) v.findViewById(R.id.name_phone)).getText().toString().equals(c)) ((CheckBox) v.findViewById(R.id.check_phone)).setChecked(true);
        }
        xTab.findViewById(R.id.btn_selectok).performClick();
        // The send button's work is queued on the main looper; idling runs it before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The invite screen as the drawer or the meeting screen opens it, on the tab with this tag. */
    private static ActivityController<S_ActivitySendSMS> inviteScreen(String cTab) {
        // Takes the next SendSMS start the app made and builds it, failing if there is none; the
        // tab is switched afterwards, and idling lets that tab's activity start.
        ActivityController<S_ActivitySendSMS> o = started(S_ActivitySendSMS.class);
        ((TabHost) o.get().findViewById(R.id.tab_host)).setCurrentTabByTag(cTab);
        shadowOf(Looper.getMainLooper()).idle();
        return o;
    }

    /** The invite screen closed itself after sending; it goes as the system ends it. */
    private static void closed(ActivityController<S_ActivitySendSMS> xScreen) {
        // Fails unless the screen called finish on its own.
        assertTrue(xScreen.get().isFinishing());
        xScreen.pause().stop().destroy();
    }

    /** alice in room "talk" (password "pw"), where the meeting screen keeps the room it shows. */
    private static void inRoom() {
        // Set before an invite screen opens, so what it sends names room talk with password pw.
        S_Define.gCurRoomId = "talk";
        S_Define.gCurRoomPassword = "pw";
    }

    @Test
    public void drawerSendsTheDownloadLinkByEmailAndSms() throws Exception {
        // Dan has a mobile number and an e-mail, Eve only an e-mail, so Eve gets has_phone_number
        // 0 and no phone row.
        Contacts.add(new Object[] {7, "Dan", "010-1234-5678", "dan@example.com"}, new Object[] {8, "Eve", null, "eve@example.com"});
        S_ActivityMain a = startApp();
        tapDrawer(S_MenuHomeItemClickListener.MenuItem_SendUrl);
        ActivityController<S_ActivitySendSMS> c = inviteScreen("Tab3");
        S_ActivitySendSMS o = c.get();
        assertEquals(a.getString(R.string.send_app_download_url), o.getTitle());
        // Checking Eve on Tab3 starts one ACTION_SEND addressed to her alone.
        checkAndSend(o.fLocalActivityManager.getActivity("Tab3"), "Eve");
        Intent oMail = nextStarted(Intent.ACTION_SEND);
        assertArrayEquals(new String[] {"eve@example.com"}, oMail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(oMail.getStringExtra(Intent.EXTRA_TEXT).endsWith(DOWNLOAD));
        closed(c);

        // again, on the SMS tab it opens with: nobody checked first, then Dan
        tapDrawer(S_MenuHomeItemClickListener.MenuItem_SendUrl);
        // Built without picking a tab, to check the tab the screen opens on the second time, Tab4.
        c = started(S_ActivitySendSMS.class);
        o = c.get();
        TabHost oTabs = o.findViewById(R.id.tab_host);
        assertEquals("Tab4", oTabs.getCurrentTabTag());
        // Switching to the first tab and back is part of what the toast counts below check.
        oTabs.setCurrentTab(0);
        oTabs.setCurrentTab(1);
        Activity oSms = o.fLocalActivityManager.getActivity("Tab4");
        // With no one checked there is a select_valid_phone toast, no SMS is sent, and the screen
        // stays open.
        checkAndSend(oSms);
        assertEquals(a.getString(R.string.select_valid_phone), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertFalse(o.isFinishing());
        // Dan's number gets the download link alone, as a single text message.
        checkAndSend(oSms, "Dan");
        ShadowSmsManager.TextSmsParams p = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("010-1234-5678", p.getDestinationAddress());
        assertEquals(DOWNLOAD, p.getText());
        closed(c);

        // the radio reports the SMS sent, then delivered: one message each, however often the screen opened or switched tabs
        int n = ShadowToast.shownToastCount();
        // Replays the sent PendingIntent's saved intent as an ordered broadcast with RESULT_OK, as
        // a successful send report.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(shadowOf(p.getSentIntent()).getSavedIntent(), null, null, null, Activity.RESULT_OK, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(n + 1, ShadowToast.shownToastCount());
        assertEquals(a.getString(R.string.start_ok), ShadowToast.getTextOfLatestToast());
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(shadowOf(p.getDeliveryIntent()).getSavedIntent(), null, null, null, Activity.RESULT_OK, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(n + 2, ShadowToast.shownToastCount());
        assertEquals(a.getString(R.string.received_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roomInviteSendsTheInviteLinkByEmailAndSms() throws Exception {
        Contacts.add(new Object[] {7, "Dan", "010-1234-5678", "dan@example.com"});
        S_ActivityMain a = startApp();
        inRoom();
        // The expected SMS invite; its query names room ACME.talk, password pw and the inviter
        // Alice.
        String cInvite = S_Define.getInviteUrlforSMS("2", "Alice", "ACME", "talk", "pw");
        assertTrue(cInvite.contains("room=ACME.talk&pass=pw&boss=Alice"));

        S_Define.gInviteTool = "EMAIL";    // as the meeting screen's "Invite members" (its handler 314 also asks for the download link)
        a.startActivity(new Intent(a, S_ActivitySendSMS.class));
        ActivityController<S_ActivitySendSMS> c = inviteScreen("Tab3");
        assertEquals(a.getString(R.string.send_invite_message), c.get().getTitle());
        checkAndSend(c.get().fLocalActivityManager.getActivity("Tab3"), "Dan");
        String cMail = nextStarted(Intent.ACTION_SEND).getStringExtra(Intent.EXTRA_TEXT);
        // The room-invite mail is the invite link at the start and the download link at the end.
        assertTrue(cMail, cMail.startsWith(cInvite) && cMail.endsWith(DOWNLOAD));
        closed(c);

        a.startActivity(new Intent(a, S_ActivitySendSMS.class));
        c = inviteScreen("Tab4");
        checkAndSend(c.get().fLocalActivityManager.getActivity("Tab4"), "Dan");
        // The invite SMS goes as a multipart message whose parts join back to exactly the invite
        // link, without the download link.
        ShadowSmsManager.TextMultipartParams p = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("010-1234-5678", p.getDestinationAddress());
        assertEquals(cInvite, String.join("", p.getParts()));
        closed(c);
    }

    @Test
    public void callTabsAddAFavouriteAndCallIt() throws Exception {
        S_ActivityMain a = startApp();
        inRoom();
        S_Define.gInviteTool = "CALL";    // as the meeting screen's "Call members" sets it (its handler 314 opens the address book instead)
        a.startActivity(new Intent(a, S_ActivitySendSMS.class));
        ActivityController<S_ActivitySendSMS> c = inviteScreen("Tab1");
        S_ActivitySendSMS o = c.get();
        assertEquals(a.getString(R.string.call_members), o.getTitle());
        Activity oFavorites = o.fLocalActivityManager.getActivity("Tab1");
        checkAndSend(oFavorites);    // nobody to call yet
        // With no favourite checked, the screen shows an alert with select_member instead of
        // calling anyone.
        assertEquals(a.getString(R.string.select_member), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // the members tab lists the domain's other members (1300); Bob becomes a favourite (331 F_FAVORITE)
        ((TabHost) o.findViewById(R.id.tab_host)).setCurrentTab(1);
        Activity oMembers = o.fLocalActivityManager.getActivity("Tab2");
        // The members list is filled from the server's answer, so the test waits for its adapter.
        waitFor(() -> ((ListView) oMembers.findViewById(android.R.id.list)).getAdapter() != null);
        checkAndSend(oMembers, "Bob");
        // The server records the favourite under ALICE with Bob's e-mail; it is polled because the
        // store changes only after the server handles the request.
        waitFor(() -> serverStore("mInviteFavorites").containsKey("ALICE"));
        assertEquals("bob@example.com", serverStore("mInviteFavorites").get("ALICE"));
        // Adding a favourite switches the screen back to Tab1.
        assertEquals("Tab1", ((TabHost) o.findViewById(R.id.tab_host)).getCurrentTabTag());

        checkAndSend(oFavorites, "Bob");
        // The call reaches the server, which cannot deliver it and logs the invite with domain,
        // room, password, inviter and Bob's address.
        waitFor(() -> serverLog().contains("invite not delivered"));
        assertTrue(serverLog(), serverLog().contains("ACME, talk, pw, 2, Alice | bob@example.com"));
        closed(c);
    }

    @Test
    public void kakaoInviteGoesToTheKakaoTalkApp() throws Exception {
        S_ActivityMain a = startApp();
        inRoom();
        Intent oOpen = new Intent(a, S_ActivitySendKakao.class);
        // Counts the dialogs shown so far, to prove that the next start asks nothing.
        int nDialogs = ShadowDialog.getShownDialogs().size();
        assertTrue(Robolectric.buildActivity(S_ActivitySendKakao.class, oOpen).setup().get().isFinishing());    // no KakaoTalk: nothing asked
        assertEquals(nDialogs, ShadowDialog.getShownDialogs().size());

        ResolveInfo oApp = new ResolveInfo();
        oApp.activityInfo = new ActivityInfo();
        oApp.activityInfo.packageName = "com.kakao.talk";
        oApp.activityInfo.name = "com.kakao.talk.Share";
        // Registers a resolver entry for a plain-text SEND to com.kakao.talk, so that such an
        // intent resolves and the screen treats KakaoTalk as present.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.kakao.talk"), oApp);
        S_ActivitySendKakao o = Robolectric.buildActivity(S_ActivitySendKakao.class, oOpen).setup().get();
        // Drains every start made so far, so the next-started checks below only see new ones.
        nextStarted("");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();    // cancel
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(o.isFinishing());
        // Cancelling finishes the screen without starting KakaoTalk.
        assertNull(shadowOf(o).getNextStartedActivity());

        o = Robolectric.buildActivity(S_ActivitySendKakao.class, oOpen).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();    // emergency
        shadowOf(Looper.getMainLooper()).idle();
        Intent oSent = shadowOf(o).getNextStartedActivity();
        assertEquals("com.kakao.talk", oSent.getPackage());
        // The shared text ends with the Kakao invite link for this room.
        assertTrue(oSent.getStringExtra(Intent.EXTRA_TEXT).endsWith(S_Define.getInviteUrlforKAKAO("1", "Alice", "ACME", "talk", "pw")));
        assertTrue(o.isFinishing());
    }

    @Test
    public void invitePromptOpensTheMainScreenWithTheInvite() throws Exception {
        S_ActivityMain a = startApp();
        // The SMS extra carries an invite link from Bob for room talk on ACME.
        Intent oOpen = new Intent(a, S_ActivitySMSstart.class).putExtra("SMS", S_Define.getInviteUrlforSMS("2", "Bob", "ACME", "talk", "pw"));
        S_ActivitySMSstart o = Robolectric.buildActivity(S_ActivitySMSstart.class, oOpen).setup().get();
        nextStarted("");
        AlertDialog oAsk = (AlertDialog) ShadowDialog.getLatestDialog();
        // The prompt's title names the room as ACME.talk and the inviter as Bob, both taken from
        // the link.
        assertEquals(a.getString(R.string.call_meeting, "ACME.talk", "Bob"), shadowOf(oAsk).getTitle().toString());
        oAsk.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();    // declined
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(o.isFinishing());
        // Declining finishes the prompt and starts nothing.
        assertNull(shadowOf(o).getNextStartedActivity());

        o = Robolectric.buildActivity(S_ActivitySMSstart.class, oOpen).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent oMain = shadowOf(o).getNextStartedActivity();
        assertEquals(S_ActivityMain.class.getName(), oMain.getComponent().getClassName());
        // Accepting starts the main screen and passes the SMS extra on unchanged.
        assertEquals(oOpen.getStringExtra("SMS"), oMain.getStringExtra("SMS"));
        assertTrue(o.isFinishing());
    }

    @Test
    public void resolutionListShowsTheBackCameraSizes() throws Exception {
        startApp();    // its main screen sets up the camera sizes
        S_ActivitySelectResolution o = Robolectric.buildActivity(S_ActivitySelectResolution.class).setup().get();
        ListView oList = o.getListView();
        StringBuilder c = new StringBuilder();
        // Reads each row's radio label by building its view from the adapter.
        for (int i = 0; i < oList.getAdapter().getCount(); i++)
            c.append(((RadioButton) oList.getAdapter().getView(i, null, oList).findViewById(R.id.radio_resolution)).getText()).append(";");
        assertEquals("320 x 240;640 x 480;", c.toString());    // Robolectric's camera, smallest first
        // Picking a size finishes the list.
        shadowOf(oList).performItemClick(1);
        assertTrue(o.isFinishing());
    }
}
