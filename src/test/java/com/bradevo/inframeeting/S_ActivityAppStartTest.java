/*
 * Checks the launcher's cold start from a launch intent carrying an "SMS" extra. The launcher
 * shows its own screen, starts S_TaskService and passes the extra on to exactly one
 * S_ActivityMain. The main screen then shows its room list and, with no server and no stored id,
 * ends its login at the empty-id dialog.
 */
package com.bradevo.inframeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;

/** The launcher. */
@RunWith(RobolectricTestRunner.class)
public class S_ActivityAppStartTest {
    private AppHost h;

    @After
    public void stop() {
        // h stays null when AppHost.start throws, so teardown only stops a host that was actually
        // started.
        if (h != null) h.stop();
    }

    @Test
    public void launcherShowsItsScreenAndStartsTheMainScreenOnceWithTheInvite() throws Exception {
        h = AppHost.start(null);
        S_ActivityMain a = h.open(new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), S_ActivityAppStart.class.getName())
            .putExtra("SMS", "invite text"));
        // A single child under android.R.id.content means the launcher set its own layout before
        // handing over.
        assertEquals(1, ((ViewGroup) h.oLauncher.get().findViewById(android.R.id.content)).getChildCount());
        assertEquals(S_TaskService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // onCreate forwarded the intent; its onResume does not start the main screen a second time
        assertEquals(1, h.started(S_ActivityMain.class));
        // h.last returns the newest intent that started S_ActivityMain; it must still hold the
        // launcher's extra unchanged.
        assertEquals("invite text", h.last(S_ActivityMain.class).getStringExtra("SMS"));
        assertNotNull(S_Define.gMainActivity);
        assertTrue(a.findViewById(R.id.btn_refreshRoom).isShown());
        // no server here and no id stored: the login stops at its own check
        assertTrue(AppHost.waitFor(() -> AppHost.dialog(a.getString(R.string.login_id_empty)) != null));
    }
}
