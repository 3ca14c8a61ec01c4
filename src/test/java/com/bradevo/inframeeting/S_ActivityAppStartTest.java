package com.bradevo.inframeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class S_ActivityAppStartTest {
    @Test
    public void launcherShowsItsScreenAndTheMainScreenGetsTheInvite() {
        Intent oLaunch = new Intent(Intent.ACTION_MAIN).putExtra("SMS", "invite text");
        S_ActivityAppStart oStart = Robolectric.buildActivity(S_ActivityAppStart.class, oLaunch).setup().get();
        assertEquals(1, ((ViewGroup) oStart.findViewById(android.R.id.content)).getChildCount());

        // onResume reopens the last screen (the main screen when none stopped) after onCreate forwarded the intent
        assertEquals(S_ActivityMain.class.getName(), shadowOf(oStart).getNextStartedActivity().getComponent().getClassName());
        Intent oMain = shadowOf(oStart).getNextStartedActivity();
        assertEquals(S_ActivityMain.class.getName(), oMain.getComponent().getClassName());
        assertEquals("invite text", oMain.getStringExtra("SMS"));

        ActivityController<S_ActivityMain> oCtl = Robolectric.buildActivity(S_ActivityMain.class, oMain).setup();
        assertNotNull(S_Define.gMainActivity);
        assertTrue(oCtl.get().findViewById(R.id.btn_refreshRoom).isShown());
        oCtl.pause().stop().destroy();
    }
}
