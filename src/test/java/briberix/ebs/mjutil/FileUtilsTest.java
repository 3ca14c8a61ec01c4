/*
 * Runs FileUtils under Robolectric. A stub content provider registered under the authority
 * "picked" answers any query with one row, whose _data column holds a path built from the URI's
 * last segment. This lets getPath be checked on content URIs next to file and http URIs. The
 * second test checks getExtension and isLocal on plain strings.
 */
package briberix.ebs.mjutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    /** A picker's provider: each row's file path in the _data column. */
    public static class PickedFiles extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A single column, MediaStore's DATA, which is the column getPath must read for the
            // expected path to come back.
            MatrixCursor oCursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            oCursor.addRow(new Object[]{"/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg"});
            return oCursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void getPathResolvesFileAndContentUris() {
        Robolectric.setupContentProvider(PickedFiles.class, "picked");
        assertEquals("/sdcard/DCIM/7.jpg", FileUtils.getPath(RuntimeEnvironment.getApplication(), Uri.parse("content://picked/images/7")));
        assertEquals("/sdcard/a b.png", FileUtils.getPath(RuntimeEnvironment.getApplication(), Uri.fromFile(new java.io.File("/sdcard/a b.png"))));
        // An http URI is neither a file nor a content URI, and getPath returns null for it.
        assertNull(FileUtils.getPath(RuntimeEnvironment.getApplication(), Uri.parse("http://host/x.jpg")));
    }

    @Test
    public void extensionAndLocality() {
        // Only the last dot counts and the query string is dropped, so file.name.pdf?x=1 gives
        // .pdf.
        assertEquals(".pdf", FileUtils.getExtension("http://127.0.0.1/up/file.name.pdf?x=1"));
        // The dot in the directory name dir.d does not count, so a file name without a dot gives
        // an empty string.
        assertEquals("", FileUtils.getExtension("/sdcard/dir.d/README"));
        assertTrue(FileUtils.isLocal("/sdcard/a.mp4"));
        // The scheme check ignores case, so an upper-case HTTPS URL still counts as remote.
        assertFalse(FileUtils.isLocal("HTTPS://host/a.mp4"));
    }
}
