/*
 * Drives the folder view end to end under Robolectric: each test seeds the in-process server
 * through ZZGJobSupport with a public group, a folder and a picture upload by another member, logs
 * the app user in, hands a push to the app's push service and taps its notification to open
 * ZZGMasterViewActivity. From there the tests click buttons, dialogs and popup menus, found by
 * walking the view tree or by taking the next recorded activity start. They then check both the
 * screen and what the server holds, through fresh client requests. The field o holds one test's
 * server and must be stopped after each test.
 */
package com.bradevo.zzikgo;

import static com.bradevo.zzikgo.ZZGJobSupport.W;
import static com.bradevo.zzikgo.ZZGJobSupport.X;
import static com.bradevo.zzikgo.ZZGJobSupport.next;
import static com.bradevo.zzikgo.ZZGJobSupport.open;
import static com.bradevo.zzikgo.ZZGJobSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.bradevo.inframeeting.DomainList;
import com.bradevo.inframeeting.S_ActivityMain;
import com.bradevo.inframeeting.uPushService_GcmListener;

import bradevo.iseeusee.R;

/**
 * The folder view in this build: a push opens the folder's upload in
 * ZZGMasterViewActivity, which lists the uploads and replies, takes and changes text replies, plays
 * an upload in the image viewer, edits an upload and sends or saves its link, against the
 * replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class ZZGFolderViewJobTest {
	/**
	 * The domain of every seeded group, folder and push; the send-link test checks that the link
	 * names it.
	 */
	private static final String DOM = "ACME";
	/**
	 * Null until seed runs, so stop only stops a server that was started.
	 */
	private ZZGJobSupport o;
	/**
	 * The PNG bytes uploaded by seed, compared byte for byte with the file the image viewer
	 * downloads.
	 */
	private byte[] aPicture;
	/**
	 * The file URL the upload server returned; a saved link must carry it, and the missing-picture
	 * case is built from it.
	 */
	private String cPictureUrl;

	/** Bob's public group G1 with folder F1 for everybody and his picture U1 there, uploaded to the upload server. */
	private void seed() throws Exception {
		// A single section, key, value triple put over the server's settings, whose value lists
		// DOM among the domains.
		o = new ZZGJobSupport("ACCOUNT bob", "DOMAINS", "ISEEUSEE,ACME");
		// Each send logs a member in, sends one header and logs out again; the folder and upload
		// that follow name G1 and F1, so this order has to hold.
		o.send("BOB", "bob-pw", DOM, "1723", String.join(X, "action=new", "group_key=G1", "user=BOB", "title=Trips", "access=public", "share=*", "upload_file_key="));
		o.send("BOB", "bob-pw", DOM, "1713", String.join(X, "BOB", "F1", "Beach", "sea", "*", "", "G1"));
		// One pixel is set so the image is not uniform, which gives the download check distinct
		// bytes to compare.
		BufferedImage oImage = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		oImage.setRGB(2, 2, 0xff8000);
		ByteArrayOutputStream oPng = new ByteArrayOutputStream();
		ImageIO.write(oImage, "png", oPng);
		aPicture = oPng.toByteArray();
		// UP1 is the upload key that the registration below points at and that names the viewer's
		// downloaded file, UP1.png.
		cPictureUrl = o.upload("BOB", DOM, "F1", "UP1", "png", aPicture);
		// Registers upload U1 in folder F1 against upload key UP1; the pushes name U1 as their
		// file_key.
		o.send("BOB", "bob-pw", DOM, "1715", String.join(X, "BOB", "F1", "U1", "Sunset", "image", "*", "UP1"));
	}

	@After
	public void stop() {
		// Stopping in an @After releases the server and the spinner property even when a test
		// fails.
		if (o != null) o.stop();
	}

	/** A zzg_notify message handed to the app's push service. */
	private static void push(String cNotify) throws Exception {
		// The notify text is URL-encoded into the zzg_notify extra, so its separator characters
		// are carried through the intent.
		Intent oMsg = new Intent().putExtra("zzg_notify", URLEncoder.encode(cNotify, "UTF-8"));
		// Creates the service and runs a single startCommand, so the push is handled before this
		// returns.
		Robolectric.buildService(uPushService_GcmListener.class, oMsg).create().startCommand(0, 1);
	}

	/** The count of the last launcher badge broadcast. */
	private static int badge() {
		// Walks from the newest broadcast back, so the latest badge count wins.
		List<Intent> a = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (int i = a.size() - 1; i >= 0; i--)
			if ("android.intent.action.BADGE_COUNT_UPDATE".equals(a.get(i).getAction())) return a.get(i).getIntExtra("badge_count", -1);
		// No badge broadcast at all gives -1, which differs from a count of 0.
		return -1;
	}

	/** The first view under xRoot, depth first, that xWhich accepts. */
	private static View find(View xRoot, Predicate<View> xWhich) {
		// Pre-order: the root is tested before its children, so with nested matches the outer view
		// wins.
		if (xWhich.test(xRoot)) return xRoot;
		if (xRoot instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) xRoot).getChildCount(); i++) {
				View v = find(((ViewGroup) xRoot).getChildAt(i), xWhich);
				if (v != null) return v;
			}
		// Null when nothing under xRoot matches, which lets tests assert that a button is absent.
		return null;
	}

	/** The button of xActivity showing drawable nRes. */
	private static View button(Activity xActivity, int nRes) {
		// Matches on the resource id Robolectric records for the drawable, since these image
		// buttons are told apart only by their icons.
		return find(xActivity.getWindow().getDecorView(), v -> v instanceof ImageButton && ((ImageButton) v).getDrawable() != null
			&& shadowOf(((ImageButton) v).getDrawable()).getCreatedFromResId() == nRes);
	}

	private ZZGMasterViewActivity openByPush() throws Exception {
		seed();
		return openByPush("U1", "Sunset");
	}

	/** An upload is pushed while the app runs; the launcher badge counts it until its notification opens it. */
	private ZZGMasterViewActivity openByPush(String cFileKey, String cMemo) throws Exception {
		// The earlier login must be stored before startApp, which launches the app as already
		// logged in.
		o.loggedInBefore("alice", "alice-pw", DOM);
		S_ActivityMain a = o.startApp();
		String cPush = chatPush(cFileKey, cMemo);
		// With an empty group_key the push must post no notification; the next line asserts that.
		push(cPush.replace("group_key=G1", "group_key="));    // a push without its group is dropped
		assertEquals(0, shadowOf(notes()).size());
		push(cPush);
		// After the one valid push the launcher badge shows 1; the opened view is expected to
		// reset it to 0.
		assertEquals(1, badge());
		return tapLastNotice(a);
	}

	/** Bob's push of his upload cFileKey in folder F1. */
	private static String chatPush(String cFileKey, String cMemo) {
		return String.join(W, "action=chat", "domain=" + DOM, "group_key=G1", "key=F1", "file_key=" + cFileKey, "is_new=true",
			"uid=BOB", "nick=Bob", "tag=", "title=Beach", "memo=" + cMemo);
	}

	private static NotificationManager notes() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The tap reaches the launcher (singleTop), which hands the extras to the main screen (singleTask). */
	private ZZGMasterViewActivity tapLastNotice(S_ActivityMain a) {
		List<Notification> aNotes = shadowOf(notes()).getAllNotifications();
		// Replays the newest notification's content intent on the launcher, then passes the
		// activity the launcher starts on to the main screen.
		o.h.oLauncher.newIntent(shadowOf(aNotes.get(aNotes.size() - 1).contentIntent).getSavedIntent());
		o.h.oMain.newIntent(next(o.h.oLauncher.get()));
		ZZGMasterViewActivity v = open(a, ZZGMasterViewActivity.class);
		// Returns only once the subtitle layout carries a tag; the tests read the upload's text
		// and menus after this point.
		waitFor(() -> v.findViewById(R.id.layout_subtitle).getTag() != null);
		return v;
	}

	@Test
	public void pushOpensTheUploadItNamesAndClearsTheBadge() throws Exception {
		ZZGMasterViewActivity v = openByPush();
		assertEquals("Sunset", ((TextView) v.findViewById(R.id.text_sub_title)).getText().toString());
		assertEquals(0, badge());
		// Recorded replies would be queued for an upload that only board builds run: not offered here.
		assertNull(button(v, R.drawable.ic_player_record_128));
	}

	/** The dialog shown last. */
	private static android.app.Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void textReplyIsListedUnderTheUploadAndChanged() throws Exception {
		ZZGMasterViewActivity v = openByPush();
		View oReply = button(v, R.drawable.ic_text_white_48);
		oReply.performClick();
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();    // no text: nothing is sent
		oReply.performClick();
		((EditText) dialog().findViewById(R.id.edit_text)).setText("Nice one");
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		ExpandableListView oList = (ExpandableListView) find(v.getWindow().getDecorView(), x -> x instanceof ExpandableListView);
		// The reply count shows 1 only after the reply has come back, so the adapter is read after
		// this wait.
		waitFor(() -> "1".equals(((TextView) v.findViewById(R.id.text_chat_count)).getText().toString()));
		ZZGMasterAdapter.ZZGMasterItem r = (ZZGMasterAdapter.ZZGMasterItem) oList.getExpandableListAdapter().getChild(0, 0);
		assertEquals("Nice one", r.mReply);
		// Upper-cased because the app logged in with the lower-case id.
		assertEquals("ALICE", r.mUID.toUpperCase());

		// The writer changes the reply through its menu.
		oList.getExpandableListAdapter().getChildView(0, 0, true, null, oList).findViewById(R.id.reply_play_button).performLongClick();
		((EditText) dialog().findViewById(R.id.edit_text)).setText("Nice one, really");
		dialog().findViewById(R.id.btn_modify).performClick();
		// Waits until the adapter's first reply holds the changed text.
		waitFor(() -> "Nice one, really".equals(((ZZGMasterAdapter.ZZGMasterItem) oList.getExpandableListAdapter().getChild(0, 0)).mReply));
	}

	@Test
	public void viewClosedAfterTheNextOneOpensLeavesItTheReplies() throws Exception {
		ZZGMasterViewActivity v1 = openByPush();
		// a second notice opens the folder again; the main screen (singleTask) ends the first view after that
		push(chatPush("U1", "Sunset"));
		// The second view opens from the main screen, which now stands in for the launcher path's
		// first activity.
		ZZGMasterViewActivity v2 = tapLastNotice(o.h.oMain.get());
		Instrumentation oLife = new Instrumentation();
		// Pause, stop and destroy run in lifecycle order on the first view only after the second
		// view is open.
		oLife.callActivityOnPause(v1);
		oLife.callActivityOnStop(v1);
		oLife.callActivityOnDestroy(v1);

		button(v2, R.drawable.ic_text_white_48).performClick();
		((EditText) dialog().findViewById(R.id.edit_text)).setText("Nice one");
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The reply from the second view must still count 1 after the first view's teardown.
		waitFor(() -> "1".equals(((TextView) v2.findViewById(R.id.text_chat_count)).getText().toString()));
	}

	@Test
	public void playShowsThePictureFetchedByItsUrl() throws Exception {
		ZZGMasterViewActivity v = openByPush();
		v.findViewById(R.id.layout_subtitle).performLongClick();
		// A long click on the subtitle opens the upload's menu, whose play button starts the image
		// viewer.
		dialog().findViewById(R.id.btn_play).performClick();
		ZZGImageViewerActivity oViewer = open(v, ZZGImageViewerActivity.class);
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "UP1.png");
		// The progress view hides when the download ends, and only then is the file compared.
		waitFor(() -> oViewer.findViewById(R.id.progress).getVisibility() == View.GONE);
		assertArrayEquals(aPicture, Files.readAllBytes(f.toPath()));

		// a picture the server does not have leaves no empty file to be taken for it later
		Intent oGone = new Intent().putExtra("URL", cPictureUrl.replace("UP1.png", "GONE.png")).putExtra("TITLE", "Gone");
		ZZGImageViewerActivity oGoneViewer = Robolectric.buildActivity(ZZGImageViewerActivity.class, oGone).setup().get();
		waitFor(() -> oGoneViewer.findViewById(R.id.progress).getVisibility() == View.GONE);
		// After a failed download no file of that name may remain in the files folder.
		assertFalse(new File(f.getParent(), "GONE.png").exists());
	}

	@Test
	public void editChangesTheTextOfMyUpload() throws Exception {
		seed();
		// A text upload by the app user, so the edit screen applies to it.
		o.send("ALICE", "alice-pw", DOM, "1715", String.join(X, "ALICE", "F1", "N1", "Note", "text", "*", ""));
		ZZGMasterViewActivity v = openByPush("N1", "Note");

		for (String cText : new String[] {"", "Note, mended"}) {    // an emptied text is refused
			v.findViewById(R.id.layout_subtitle).performLongClick();
			dialog().findViewById(R.id.btn_modify).performClick();
			ZZGUploadEditActivity oEdit = open(v, ZZGUploadEditActivity.class);
			((EditText) oEdit.findViewById(R.id.edit_description)).setText(cText);
			oEdit.findViewById(R.id.button_ok).performClick();
			// The empty text must leave the edit screen open, and the second text must close it.
			assertEquals(!cText.isEmpty(), oEdit.isFinishing());
		}
		// Checked after the loop: the successful save must not show a later toast over the
		// refusal.
		assertEquals(v.getString(R.string.enter_description), ShadowToast.getTextOfLatestToast());
		waitFor(() -> "Note, mended".equals(((TextView) v.findViewById(R.id.text_sub_title)).getText().toString()));
		// Read back as the other member, so the change is checked on the server and not only on
		// screen.
		String cList = o.send("BOB", "bob-pw", DOM, "1711", String.join(X, "BOB", "F1"));
		assertTrue(cList, cList.contains(String.join(W, "F1", "N1", "text", "Note, mended", "ALICE")));
	}

	/** Picks cItem of the popup menu shown last. */
	private static void pick(String cItem) {
		ListView l = dialog().findViewById(R.id.popup_menu_list);
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (cItem.equals(l.getAdapter().getItem(i))) l.performItemClick(null, i, i);
	}

	/** The link screen for the open upload, in the mode of menu item nMode. */
	private static ZZGUploadLinkActivity linkScreen(ZZGMasterViewActivity v, int nMode) {
		button(v, R.drawable.ic_link_white_96).performClick();
		pick(v.getString(nMode));
		return open(v, ZZGUploadLinkActivity.class);
	}

	@Test
	public void sendLinkPutsTheLinkIntoTheMembersInbox() throws Exception {
		ZZGUploadLinkActivity l = linkScreen(openByPush(), R.string.send_link);
		l.findViewById(R.id.button_link_ok).performClick();    // nobody chosen
		// With no member chosen, the OK button must only show this toast.
		waitFor(() -> "There is no host information for the member.".equals(ShadowToast.getTextOfLatestToast()));

		l.findViewById(R.id.button_select_member).performClick();
		// Answers the member picker as it would, returning id and nickname joined by W.
		shadowOf(l).receiveResult(next(l), Activity.RESULT_OK, new Intent().putExtra("_result_select_member_", "BOB" + W + "Bob"));
		// OK is pressed only once the member's host is known.
		waitFor(() -> DomainList.domainList().existsMemberHost("BOB"));
		l.findViewById(R.id.button_link_ok).performClick();
		waitFor(l::isFinishing);

		// The member's inbox is read in the member's own domain.
		String cInbox = o.send("BOB", "bob-pw", "BOB", "1711", String.join(X, "BOB", "BOB_inbox"));
		assertTrue(cInbox, cInbox.contains(W + "image" + W + "Sunset" + W + "ALICE" + W));
		assertTrue(cInbox, cInbox.contains(W + "icuc_link://" + DOM + "/"));    // the link names the folder's domain
	}

	@Test
	public void saveLinkPutsTheLinkIntoMyFolder() throws Exception {
		seed();
		o.send("ALICE", "alice-pw", "ALICE", "1723", String.join(X, "action=new", "group_key=P1", "user=ALICE", "title=Mine", "access=private", "share=", "upload_file_key="));
		o.send("ALICE", "alice-pw", "ALICE", "1713", String.join(X, "ALICE", "PF1", "Saved", "", "ALICE", "", "P1"));
		ZZGUploadLinkActivity l = linkScreen(openByPush("U1", "Sunset"), R.string.save_link);
		l.findViewById(R.id.button_link_ok).performClick();    // no folder chosen
		waitFor(() -> l.getString(R.string.please_select_folder).equals(ShadowToast.getTextOfLatestToast()));

		l.findViewById(R.id.button_select_folder).performClick();
		// Peeked, not taken, so open can still consume the same start and the result can be
		// matched to this request.
		Intent oAsk = shadowOf(l).peekNextStartedActivity();
		ZZGSelectFolderActivity f = open(l, ZZGSelectFolderActivity.class);
		ExpandableListView oFolders = f.findViewById(R.id.list_folder);
		waitFor(() -> oFolders.getExpandableListAdapter().getGroupCount() > 0);
		// Clicking the first folder's name sets the picker's result, which is handed back to the
		// link screen.
		oFolders.getExpandableListAdapter().getChildView(0, 0, true, null, oFolders).findViewById(R.id.text_folder_name).performClick();
		shadowOf(l).receiveResult(oAsk, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		l.findViewById(R.id.button_link_ok).performClick();
		waitFor(l::isFinishing);

		// The app's personal connection logs out first, so the test client's login with the same
		// id is not refused as already logged in.
		DomainList.domainList().personalConn().logout();
		String cFolder = o.send("ALICE", "alice-pw", "ALICE", "1711", String.join(X, "ALICE", "PF1"));
		assertTrue(cFolder, cFolder.contains(W + "image" + W + "Sunset" + W + "ALICE" + W + "Alice" + W + cPictureUrl + W));
	}
}
