/*
 * Checks S_MjUtil's helpers with fixed inputs: splitting at the first or last delimiter, key=value
 * lookup in message arrays, and splitting fields on the x01 separator. It also covers parsing
 * dates by pattern, converting to and from Delphi day numbers, and file-name, directory and file
 * I/O helpers run inside a JUnit temporary folder.
 */
package briberix.ebs.mjutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.GregorianCalendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class S_MjUtilTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void leftAndRightOfSplitAtTheFirstOrLastDelimiter() {
        assertEquals("a", S_MjUtil.leftOf("a=b=c", "="));
        assertEquals("b=c", S_MjUtil.rightOf("a=b=c", "="));
        assertEquals("a=b", S_MjUtil.leftOfR("a=b=c", "="));
        assertEquals("c", S_MjUtil.rightOfR("a=b=c", "="));
        // When the delimiter is absent, leftOf and rightOf both give an empty string, not the
        // whole input.
        assertEquals("", S_MjUtil.leftOf("abc", "="));
        assertEquals("", S_MjUtil.rightOf("abc", "="));
    }

    @Test
    public void getValueOfKeyIgnoresCaseAndFallsBackOnEmptyValues() {
        String[] aMsg = {"RESULT=1", "NAME=", "URL=http://h/?a=b", "NAME=late"};
        // Lookup ignores the key's case, and only the first '=' splits, so the URL value keeps its
        // own "?a=b".
        assertEquals("1", S_MjUtil.getValueOfKey(aMsg, "result"));
        assertEquals("http://h/?a=b", S_MjUtil.getValueOfKey(aMsg, "URL"));
        // The first NAME is empty, so the three-argument form returns the default instead of going
        // on to NAME=late.
        assertEquals("none", S_MjUtil.getValueOfKey(aMsg, "NAME", "none"));
        assertEquals("", S_MjUtil.getValueOfKey(aMsg, "MISSING"));
    }

    @Test
    public void getListFromTextKeepsEmptyFields() {
        String x = S_Constant.x01;
        // Consecutive and trailing separators each yield an empty field, so three separators give
        // four fields.
        assertArrayEquals(new String[]{"a", "", "b", ""}, S_MjUtil.getListFromText("a" + x + x + "b" + x, x));
        assertArrayEquals(new String[]{""}, S_MjUtil.getListFromText("", x));
        assertArrayEquals(new String[]{"abc"}, S_MjUtil.getListFromText("abc", x));
    }

    @Test
    public void datesFromFormatsAndDelphiDays() {
        // GregorianCalendar months start at zero, so 2 is March; the time is in the default zone.
        long t = new GregorianCalendar(2024, 2, 5, 14, 30, 15).getTimeInMillis();
        assertEquals(t, S_MjUtil.str2JavaDate("05/03/2024 14:30:15", "DD/MM/YYYY HH:NN:SS"));
        // The pattern has no seconds, so they read as zero, 15000 ms less than t; yy reads 24 as
        // 2024.
        assertEquals(t - 15000, S_MjUtil.str2JavaDate("240305_1430", "yymmdd_hhnn"));
        // A blank string gives 0 instead of an exception.
        assertEquals(0, S_MjUtil.str2JavaDate(" ", "YYYY"));
        assertEquals(t, S_MjUtil.str2date(S_MjUtil.date2str(new java.util.Date(t))).getTime());

        // Delphi counts days from 1899-12-30, so the epoch is day 25569; the fraction .375 is nine
        // hours, which this assertion expects for Java time 0.
        assertEquals(25569.375, S_MjUtil.java2DelphiDate(0), 1e-9);
        // The round trip through a double can drift by under a millisecond, hence the 1 ms
        // tolerance.
        assertEquals(t, S_MjUtil.delphiDate2Java(S_MjUtil.java2DelphiDate(t)), 1);
        // shown to the minute; a minute ending in 9 is rounded up to the next ten
        assertEquals("2024/03/05 10:20", S_MjUtil.delphiDate2String(S_MjUtil.java2DelphiDate(new GregorianCalendar(2024, 2, 5, 10, 20, 0).getTimeInMillis())));
        assertEquals("2024/03/05 11:00", S_MjUtil.delphiDate2String(S_MjUtil.java2DelphiDate(new GregorianCalendar(2024, 2, 5, 10, 59, 59).getTimeInMillis())));
        // Day 0 is 1899-12-30, and at midnight the time part is left off.
        assertEquals("1899/12/30", S_MjUtil.delphiDate2String(0));
    }

    @Test
    public void fileNamesPathsAndDirectoryFilters() throws Exception {
        // A backslash is accepted as a path separator.
        assertEquals("a.txt", S_MjUtil.extractFileName("C:\\dir\\a.txt"));
        // The directory part keeps its trailing slash, and the dot in y.d is not taken as an
        // extension.
        assertEquals("/x/y.d/", S_MjUtil.extractFilePath("/x/y.d/README"));
        assertEquals("", S_MjUtil.extractFileExt("/x/y.d/README"));

        String cDir = tmp.getRoot() + "/sub";
        assertTrue(S_MjUtil.makeDirectory(cDir));
        for (String c : new String[]{"ab1cd.txt", "AB2.TXT", "xab.txt", "ab3.log"}) S_MjUtil.saveStringToFile(cDir + "/" + c, c);
        // The mask matches regardless of case, as AB2.TXT shows, but must cover the whole name, so
        // xab.txt and ab3.log are left out.
        File[] a = S_MjUtil.getFileNamesFromDir(cDir, "ab*.txt");
        // Sorted because the order of a directory listing is not fixed.
        Arrays.sort(a);
        assertEquals("[AB2.TXT, ab1cd.txt]", Arrays.toString(Arrays.stream(a).map(File::getName).toArray()));
        assertEquals("xab.txt", new String(S_MjUtil.readFromFile(cDir + "/xab.txt")));
        // fileExist accepts a backslash separator as well.
        assertTrue(S_MjUtil.fileExist(cDir + "\\xab.txt"));
        assertTrue(S_MjUtil.deleteFile(cDir + "/xab.txt"));
        assertFalse(S_MjUtil.fileExist(cDir + "/xab.txt"));
    }
}
