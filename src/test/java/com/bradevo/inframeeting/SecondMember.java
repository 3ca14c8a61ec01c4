package com.bradevo.inframeeting;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The second member of a room: its own app, in its own JVM (S_Define holds the app's state in
 * statics), driven by command lines on stdin and answering on stdout. Started by {@link Remote};
 * not a test of its own (surefire picks up no class of this name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {MeetingHarness.YuvJpegShadow.class, MeetingHarness.TextureFrameShadow.class, MeetingHarness.SurfaceAttachShadow.class, MeetingHarness.VideoAttachShadow.class})
public class SecondMember {
    private static final String REPLY = "@@MEMBER ";

    @Test
    public void run() throws Exception {
        MeetingHarness h = new MeetingHarness();
        BlockingQueue<String> oLines = new LinkedBlockingQueue<>();
        Thread oReader = new Thread(() -> {
            try (BufferedReader o = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String c; (c = o.readLine()) != null; ) oLines.add(c);
            } catch (Exception e) {
                // the parent is gone
            }
            oLines.add("quit");
        });
        oReader.setDaemon(true);
        oReader.start();
        PrintStream oOut = System.out;
        oOut.println(REPLY + "ready");
        while (true) {
            h.idle();    // between commands too: the app keeps running while it is asked
            String c = oLines.poll(10, TimeUnit.MILLISECONDS);
            if (c == null) continue;
            String[] a = c.split(" ", 2);
            String cArg = a.length > 1 ? a[1] : "";
            String cReply = "ok";
            try {
                switch (a[0]) {
                    case "login": h.login(cArg.split(" ")[0], cArg.split(" ")[1]); break;
                    case "join": h.joinRoom(cArg); break;
                    case "leave": h.leaveRoom(); break;
                    case "look": cReply = h.look(cArg); break;
                    case "inroom": cReply = S_Define.gPanelActivity != null ? "yes" : "no"; break;
                    case "state": cReply = h.state(); break;
                    case "accept": {    // OK on the shown dialog with this string resource as its message
                        android.content.Context x = h.oPanel.get();
                        AlertDialog o = MeetingHarness.dialog(x.getString(x.getResources().getIdentifier(cArg, "string", x.getPackageName())));
                        if (o == null) cReply = "none";
                        else o.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                        break;
                    }
                    case "face": h.touch(S_Define.gMyFacePanel, 1100); break;
                    case "share":    // a picture, red on the left and blue on the right
                        h.chooseSource(R.id.row_imagefile);
                        h.pick(MeetingHarness.jpeg("halves.jpg", MeetingHarness.RED, MeetingHarness.BLUE, 160, 240));
                        break;
                    case "source": h.chooseSource(R.id.row_backcamera); cReply = String.valueOf(ShadowToast.getTextOfLatestToast()); break;
                    case "tap": h.tapIcon(cArg); break;
                    case "quit":
                        h.stop();
                        oOut.println(REPLY + "bye");
                        return;
                    default: cReply = "unknown " + c;
                }
            } catch (Throwable e) {
                cReply = "error " + e;
            }
            oOut.println(REPLY + cReply);
        }
    }

    /** The parent's handle on a second member's JVM. */
    public static class Remote implements AutoCloseable {
        private final Process oProcess;
        private final PrintStream oIn;
        private final BlockingQueue<String> oReplies = new LinkedBlockingQueue<>();
        private final List<String> aLog = new ArrayList<>();
        /** The local app, kept running while Bob is asked. */
        public MeetingHarness oLocal;

        /** Starts the member with the test class path and the test JVM's settings; xLocal keeps running meanwhile. */
        public Remote(MeetingHarness xLocal) throws Exception {
            oLocal = xLocal;
            String cCp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
            List<String> aCmd = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", cCp, "-Xmx1g", "-Drobolectric.usePreinstrumentedJars=false", "--add-opens=java.base/java.io=ALL-UNNAMED", "-Dfile.encoding=UTF-8"));
            for (String k : new String[] {"jdk.net.hosts.file", "robolectric.offline", "robolectric.dependency.dir"})
                if (System.getProperty(k) != null) aCmd.add("-D" + k + "=" + System.getProperty(k));
            aCmd.addAll(List.of("org.junit.runner.JUnitCore", SecondMember.class.getName()));
                        oProcess = new ProcessBuilder(aCmd).redirectErrorStream(true).start();
            oIn = new PrintStream(oProcess.getOutputStream(), true, StandardCharsets.UTF_8);
            Thread o = new Thread(() -> {
                try (BufferedReader r = new BufferedReader(new InputStreamReader(oProcess.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String c; (c = r.readLine()) != null; ) {
                        synchronized (aLog) {
                            aLog.add(c);
                        }
                        if (c.contains(REPLY)) oReplies.add(c.substring(c.indexOf(REPLY) + REPLY.length()));
                    }
                } catch (Exception e) {
                    // the member ended
                }
                oReplies.add("ended");
            });
            o.setDaemon(true);
            o.start();
            assertTrue(log(), "ready".equals(reply(60000)));
        }

        private String reply(long xMs) {
            long n = System.currentTimeMillis() + xMs;
            String c = null;
            while (c == null && System.currentTimeMillis() < n) {
                oLocal.idle();
                c = oReplies.poll();
            }
            return c;
        }

        /** Sends a command and returns its answer; the local app keeps running meanwhile. */
        public String ask(String xCommand) {
            oIn.println(xCommand);
            String c = reply(30000);
            assertTrue(xCommand + " → " + c + "\n" + log(), c != null && !c.startsWith("error") && !c.equals("ended"));
            return c;
        }

        /** Asks again until the answer satisfies xWanted (at most 10 s); returns the last answer. */
        public String askUntil(String xCommand, Predicate<String> xWanted) {
            long n = System.currentTimeMillis() + 10000;
            String c = ask(xCommand);
            while (!xWanted.test(c) && System.currentTimeMillis() < n) c = ask(xCommand);
            return c;
        }

        public String log() {
            synchronized (aLog) {
                return String.join("\n", aLog.subList(Math.max(0, aLog.size() - 60), aLog.size()));
            }
        }

        @Override
        public void close() throws Exception {
            oIn.println("quit");
            if (!oProcess.waitFor(20, TimeUnit.SECONDS)) oProcess.destroyForcibly();
        }
    }
}
