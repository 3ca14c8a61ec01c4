/*
 * Covers S_String2Text and S_String2Text_Download, buffers that keep appended text in memory. Once
 * the text grows large, they write it to a file under user.dir/TEMP and report FILENAME=path as
 * the result. Before each test user.dir points at a temporary folder and FOR_UNIX is set true, and
 * both are restored after, so the spill path starts with the temp folder and "/TEMP/". The tests
 * also check how S_MjSocketUtil parses a FILENAME reply, and that stream input arriving in short
 * reads is taken whole.
 */
package briberix.ebs.mjutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;

import briberix.ebs.Socket.S_MjSocketUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class S_String2TextTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The previous user.dir and FOR_UNIX, both JVM-wide, which restore puts back.
     */
    String cUserDir;
    boolean bUnix;

    @Before
    public void spillUnderTmp() { cUserDir = System.getProperty("user.dir"); bUnix = S_Constant.FOR_UNIX; System.setProperty("user.dir", tmp.getRoot().getPath()); S_Constant.FOR_UNIX = true; }

    @After
    public void restore() { System.setProperty("user.dir", cUserDir); S_Constant.FOR_UNIX = bUnix; }

    /** A reader that hands out at most 10 chars a read, as a network stream may. */
    static BufferedReader trickle(String cData) {
        return new BufferedReader(new StringReader(cData)) {
            // Caps each read at 10 chars, so a 20-char string takes two reads, and a reader that
            // stopped after one short read would lose half of it.
            @Override public int read(char[] c, int o, int n) throws IOException { return super.read(c, o, Math.min(n, 10)); }
        };
    }

    @Test
    public void textPastSizeViaFileSpillsToAFileNamedInTheResult() throws Exception {
        S_String2Text oText = new S_String2Text();
        oText.Add("small");
        assertEquals("small", oText.GetResult());

        // Seventeen chunks of 1000 copies each push the text into a file; the Korean characters
        // check that the spill is encoded in DATABASE_CHARSET, not just in ASCII.
        String cChunk = S_MjUtil.replicate("가나다 0123456789", 1000);
        for (int i = 0; i < 17; i++) oText.Add(cChunk);
        String cResult = oText.GetResult();
        assertTrue(cResult, cResult.startsWith("FILENAME=" + tmp.getRoot().getPath() + "/TEMP/"));
        String cPath = S_MjUtil.rightOf(cResult, "FILENAME=");
        // The file holds everything added, including the earlier "small", so the spill starts from
        // the whole buffer, not from the chunk that overflowed.
        assertEquals("small" + S_MjUtil.replicate(cChunk, 17), new String(Files.readAllBytes(new File(cPath).toPath()), S_Constant.DATABASE_CHARSET));

        // a reply names the spilled file as FILENAME=size,x01path
        String cMsg = "RESULT=1" + S_Constant.x01 + "FILENAME=" + new File(cPath).length() + "," + S_Constant.x01 + cPath;
        assertEquals(cPath, S_MjSocketUtil.getFileName(cMsg));
        assertEquals(new File(cPath).length(), S_MjSocketUtil.getFileSize(cMsg));
        // Without the size-and-comma form, getFileName finds no path and returns an empty string.
        assertEquals("", S_MjSocketUtil.getFileName("FILENAME=" + cPath));
        // A message without a FILENAME key gives size 0.
        assertEquals(0, S_MjSocketUtil.getFileSize("RESULT=1"));

        // Clear also deletes the spilled file.
        oText.Clear();
        assertFalse(new File(cPath).exists());

        S_String2Text oStream = new S_String2Text();
        oStream.AddStream(trickle("0123456789abcdefghij"));
        assertEquals("a short read is not the end", "0123456789abcdefghij", oStream.GetResult());
    }

    @Test
    public void downloadBufferSpillsAStreamInTheAgentCharset() throws Exception {
        S_String2Text_Download oText = new S_String2Text_Download();
        // 12000 lines of mixed Korean and ASCII with CRLF endings; read back in gAgentCharSet, the
        // file must equal the input with its line ends intact.
        String cData = S_MjUtil.replicate("한글 text\r\n", 12000);
        oText.AddStream(new BufferedReader(new StringReader(cData)));
        String cPath = S_MjUtil.rightOf(oText.GetResult(), "FILENAME=");
        assertEquals(cData, new String(Files.readAllBytes(new File(cPath).toPath()), S_Constant.gAgentCharSet));

        S_String2Text_Download oStream = new S_String2Text_Download();
        oStream.AddStream(trickle("0123456789abcdefghij"));
        assertEquals("a short read is not the end", "0123456789abcdefghij", oStream.GetResult());
    }
}
