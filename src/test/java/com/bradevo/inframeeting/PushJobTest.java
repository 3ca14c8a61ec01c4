package com.bradevo.inframeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bradevo.zzikgo.ZZGReadManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.iid.FirebaseInstanceId;

import java.net.URLEncoder;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import briberix.ebs.mjutil.S_Constant;

/** The push token, the meeting-invite push, the board pushes and the Play-services check. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest extends InviteJobSupport {
    private final Application oApp = RuntimeEnvironment.getApplication();

    /** A push message as the push service hands it to the app: data key and value (URL-encoded by the server). */
    private void push(String cKey, String cValue) throws Exception {
        Intent o = new Intent().putExtra("from", "push-sender").putExtra(cKey, URLEncoder.encode(cValue, S_Constant.gMyCharSet));
        Robolectric.buildService(uPushService_GcmListener.class, o).create().startCommand(0, 1);
    }

    private List<Notification> shown() {
        return shadowOf((NotificationManager) oApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @After
    public void stopRepeats() {
        uPushService_GcmListener.stopNotification(oApp);
    }

    @Test
    public void tokenGoesToTheServerAfterLogin() throws Exception {
        startApp();
        Intent[] oRegister = {null};
        waitFor(() -> {
            Intent o = shadowOf(oApp).getNextStartedService();
            if (o != null && o.getComponent().getClassName().equals(uPushService_REGService.class.getName())) oRegister[0] = o;
            return oRegister[0] != null;
        });
        assertNotNull(oRegister[0]);
        Robolectric.buildService(uPushService_REGService.class, oRegister[0]).create().startCommand(0, 1);
        String cToken = FirebaseInstanceId.getInstance().getToken();
        waitFor(() -> cToken.equals(serverStore("mPushTokens").get("ALICE")));
        assertEquals(cToken, serverStore("mPushTokens").get("ALICE"));
    }

    @Test
    public void withoutPlayServicesTheUserIsAskedToInstallThem() throws Exception {
        PlayServices.gResult = ConnectionResult.SERVICE_MISSING;
        startApp();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog o = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(o.isShowing());
        assertTrue(shadowOf(o).getMessage().toString().contains("Google Play services"));
        for (Intent x; (x = shadowOf(oApp).getNextStartedService()) != null; )
            assertFalse(x.getComponent().getClassName().equals(uPushService_REGService.class.getName()));
    }

    @Test
    public void meetingInvitePushJoinsTheRoomWhenTapped() throws Exception {
        S_ActivityMain a = startApp();
        bobOpensRoom("50% off", "pw");
        push("iseeusee", "ACME\u000650% off\u0006pw\u00062\u0006Bob");
        waitFor(() -> shown().size() == 1);
        Notification o = shown().get(0);
        assertEquals(S_Define.appName() + a.getString(R.string.invite_push_message, "50% off", "pw", "Bob", ""), shadowOf(o).getContentText());

        // swiped away: gone, and no repeat left to show it again (every 4 s)
        Intent oSwiped = shadowOf(o.deleteIntent).getSavedIntent();
        oApp.sendBroadcast(oSwiped);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shown().size());
        assertNull(ReflectionHelpers.getStaticField(uPushService_GcmListener.class, "mNotificationTimer"));

        push("iseeusee", "ACME\u000650% off\u0006pw\u00062\u0006Bob");
        waitFor(() -> shown().size() == 1);
        Intent oTap = shadowOf(shown().get(0).contentIntent).getSavedIntent();
        assertEquals(S_ActivityAppStart.class.getName(), oTap.getComponent().getClassName());
        assertEquals(S_Define.getInviteUrlforSMS("2", "Bob", "ACME", "50% off", "pw"), oTap.getStringExtra("SMS"));
        oLauncher.newIntent(oTap);
        Intent oToMain = nextStarted(S_ActivityMain.class.getName());
        assertEquals(oTap.getStringExtra("SMS"), oToMain.getStringExtra("SMS"));
        oMain.newIntent(oToMain);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle()).endsWith("50% off"));
        AlertDialog oJoin = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.join_room) + "50% off", shadowOf(oJoin).getTitle().toString());
        oJoin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] oPanel = {null};
        waitFor(() -> (oPanel[0] = shadowOf(oApp).getNextStartedActivity()) != null && oPanel[0].getComponent().getClassName().equals(S_ActivityPanel.class.getName()));
        assertEquals(S_ActivityPanel.class.getName(), oPanel[0].getComponent().getClassName());
        assertEquals("50% off", S_Define.gCurRoomId);
    }

    @Test
    public void boardPushesCountAndNotify() throws Exception {
        S_ActivityMain a = startApp();
        push("zzikgo", "ACME\u0006G1\u0006bob\u0006Bob\u0006cats\u0006Kitten");
        assertEquals(1, shown().size());
        assertEquals(S_Define.appName() + " Upload Kitten(cats) from Bob(bob)", shadowOf(shown().get(0)).getContentText());
        assertEquals("ACME\u0006G1\u0006bob\u0006Bob\u0006cats\u0006Kitten", shadowOf(shown().get(0).contentIntent).getSavedIntent().getStringExtra("ZZG"));

        int n = ZZGReadManager.gReadMan == null ? 0 : ZZGReadManager.gReadMan.getNotifyCount("ACME", "G1", null, null);
        push("zzg_notify", "action=chat\u0006domain=ACME\u0006group_key=G1\u0006uid=bob\u0006nick=Bob");    // a chat block push without its key
        assertEquals(n, ZZGReadManager.gReadMan.getNotifyCount("ACME", "G1", null, null));
        String cReply = "action=reply\u0006domain=ACME\u0006group_key=G1\u0006key=K1\u0006file_key=F1\u0006uid=bob\u0006nick=Bob\u0006reply=Nice";
        push("zzg_notify", cReply);
        assertEquals(n + 1, ZZGReadManager.gReadMan.getNotifyCount("ACME", "G1", null, null));
        Notification o = shown().get(0);
        assertEquals(a.getString(R.string.new_reply), shadowOf(o).getContentTitle());
        assertEquals(a.getString(R.string.reply_push_message, "Bob", "bob", "Nice"), shadowOf(o).getContentText());
        assertEquals(cReply, shadowOf(o.contentIntent).getSavedIntent().getStringExtra("ZZG_NOTIFY"));
        Intent oBadge = shadowOf(oApp).getBroadcastIntents().get(shadowOf(oApp).getBroadcastIntents().size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", oBadge.getAction());
        assertEquals(ZZGReadManager.gReadMan.getNotifyCount("ACME", null, null, null), oBadge.getIntExtra("badge_count", -1));
        assertEquals(S_ActivityAppStart.class.getName(), oBadge.getStringExtra("badge_count_class_name"));

        push("zzg_notify", cReply.replace("reply=Nice", "reply=100%"));    // a % in the text is shown as it is
        String cText = a.getString(R.string.reply_push_message, "Bob", "bob", "100%");
        assertTrue(shown().stream().anyMatch(x -> cText.equals(String.valueOf(shadowOf(x).getContentText()))));
    }
}
