package com.bradevo.inframeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The address book (favourite groups and the domain's members), from the drawer, the meeting screen and the board. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookJobTest extends InviteJobSupport {

    /** The address list of a page (0 favourites, 1 the domain's members). */
    private static ExpandableListView page(S_ActivityFavoriteAddress xBook, int nPage) {
        ViewPager o = (ViewPager) xBook.findViewById(R.id.container);
        return ((S_ActivityFavoriteAddress.SectionsPagerAdapter) o.getAdapter()).getItem(nPage).getView().findViewById(R.id.list_address);
    }

    /** A page as "group: nick nick; ...", checked ones marked "*"; checks the members named in aCheck. */
    private static String names(S_ActivityFavoriteAddress xBook, int nPage, String... aCheck) {
        AddressListAdapter a = (AddressListAdapter) page(xBook, nPage).getExpandableListAdapter();
        StringBuilder c = new StringBuilder();
        for (int i = 0; i < a.getGroupCount(); i++) {
            c.append(((AddressListAdapter.AddressGroup) a.getGroup(i)).getGroupName()).append(":");
            for (int j = 0; j < a.getChildrenCount(i); j++) {
                AddressListAdapter.AddressItem o = (AddressListAdapter.AddressItem) a.getChild(i, j);
                if (Arrays.asList(aCheck).contains(o.getNickName())) o.setChecked(true);
                c.append(" ").append(o.getNickName()).append(o.isChecked() ? "*" : "");
            }
            c.append("; ");
        }
        return c.toString();
    }

    /** The address book opened with this intent, its lists loaded (1304). */
    private static S_ActivityFavoriteAddress book(Intent xOpen) throws InterruptedException {
        S_ActivityFavoriteAddress o = xOpen == null ? started(S_ActivityFavoriteAddress.class).get()
            : Robolectric.buildActivity(S_ActivityFavoriteAddress.class, xOpen).setup().get();
        waitFor(() -> page(o, 1).getExpandableListAdapter().getGroupCount() > 0);
        return o;
    }

    /** Adds the checked members of the current page to a group, typed or (cGroup null) picked as the dialog's first. */
    private static void addToGroup(S_ActivityFavoriteAddress xBook, int nMenu, String cGroup) {
        shadowOf(xBook).clickMenuItem(nMenu);
        AlertDialog o = (AlertDialog) ShadowDialog.getLatestDialog();
        if (cGroup != null) ((EditText) o.findViewById(R.id.edit_select_group)).setText(cGroup);
        else shadowOf((ListView) o.findViewById(R.id.list_group)).performItemClick(0);
        o.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void drawerAddressBookGroupsAndDeletesFavourites() throws Exception {
        S_ActivityMain a = startApp();
        tapDrawer(S_MenuHomeItemClickListener.MenuItem_Address);
        ActivityController<S_ActivityFavoriteAddress> c = started(S_ActivityFavoriteAddress.class);
        S_ActivityFavoriteAddress o = c.get();
        waitFor(() -> page(o, 1).getExpandableListAdapter().getGroupCount() > 0);
        assertEquals(a.getString(R.string.main_menu_address), o.getSupportActionBar().getTitle());
        assertEquals("Address book: Bob Dave; ", names(o, 1));
        assertEquals("", names(o, 0));

        shadowOf(o).clickMenuItem(R.id.action_add_favorit_member_text);    // nobody checked
        assertEquals(a.getString(R.string.please_select_members_first), ShadowToast.getTextOfLatestToast());
        names(o, 1, "Bob");
        addToGroup(o, R.id.action_add_favorit_member_text, "Team");    // 1305, then the lists again (1304)
        waitFor(() -> names(o, 0).equals("Team: Bob; "));
        names(o, 1, "Dave");
        addToGroup(o, R.id.action_add_favorit_member_text, null);
        waitFor(() -> names(o, 0).equals("Team: Bob Dave; "));
        assertEquals("Team: Bob Dave; ", names(o, 0));

        ((ViewPager) o.findViewById(R.id.container)).setCurrentItem(0);
        assertEquals(a.getString(R.string.favorite), o.getSupportActionBar().getTitle());
        shadowOf(o).clickMenuItem(R.id.action_collapse_all);
        assertFalse(page(o, 0).isGroupExpanded(0));
        shadowOf(o).clickMenuItem(R.id.action_expand_all);
        assertTrue(page(o, 0).isGroupExpanded(0));
        names(o, 0, "Bob");
        shadowOf(o).clickMenuItem(R.id.action_delete_favorit_member);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();    // 1306
        waitFor(() -> names(o, 0).equals("Team: Dave; "));
        assertEquals("Team: Dave; ", names(o, 0));

        // turned: the screen is made again, with its lists
        S_ActivityFavoriteAddress oTurned = c.recreate().get();
        waitFor(() -> page(oTurned, 0).getExpandableListAdapter().getGroupCount() > 0);
        assertEquals("Team: Dave; ", names(oTurned, 0));
    }

    @Test
    public void meetingCallInvitesTheCheckedMembers() throws Exception {
        S_ActivityMain a = startApp();
        S_Define.gCurRoomId = "talk";    // alice's room, as the meeting screen keeps it
        S_Define.gCurRoomPassword = "pw";
        S_ActivityFavoriteAddress o = book(new Intent(a, S_ActivityFavoriteAddress.class).putExtra("_option_", 2));    // its "Call members"
        o.findViewById(R.id.button_ok).performClick();
        assertEquals(a.getString(R.string.select_registerd_members), ShadowToast.getTextOfLatestToast());
        names(o, 1, "Bob");
        o.findViewById(R.id.button_ok).performClick();
        waitFor(() -> serverLog().contains("invite not delivered"));
        assertTrue(serverLog(), serverLog().contains("ACME, talk, pw, 2, Alice | BOB, Bob"));
        assertTrue(o.isFinishing());
    }

    @Test
    public void boardGetsTheCheckedMembersBack() throws Exception {
        S_ActivityMain a = startApp();
        S_ActivityFavoriteAddress o = book(new Intent(a, S_ActivityFavoriteAddress.class).putExtra("_option_", 1)
            .putExtra("_input_select_member_", "DAVE"));    // as the board's group editor asks
        assertEquals("Address book: Bob Dave*; ", names(o, 1));
        names(o, 1, "Bob");
        o.findViewById(R.id.button_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(o).getResultCode());
        assertEquals("BOB\u0006Bob\u0001DAVE\u0006Dave", shadowOf(o).getResultIntent().getStringExtra("_result_select_member_"));
    }
}
