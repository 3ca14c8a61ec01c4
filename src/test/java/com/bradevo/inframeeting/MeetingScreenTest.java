package com.bradevo.inframeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Jobs F1-F27 of one member on the meeting screen, entered from S_ActivityMain on the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {MeetingHarness.YuvJpegShadow.class, MeetingHarness.TextureFrameShadow.class, MeetingHarness.SurfaceAttachShadow.class, MeetingHarness.VideoAttachShadow.class})
public class MeetingScreenTest {
    private final MeetingHarness h = new MeetingHarness();

    @After
    public void stop() {
        h.stop();
    }

    @Test
    public void createdRoomIsEnteredAndLeft() throws Exception {
        h.oServer = MeetingHarness.startServer(null);
        h.login("alice", "alice-pw");
        S_ActivityPanel a = h.createRoom("Weekly");
        assertEquals("Weekly", S_Define.gCurRoomId);
        assertTrue(S_Define.IamOwner());
        assertNotNull(S_Define.gMasterPanel);
        h.leaveRoom();
    }
}
