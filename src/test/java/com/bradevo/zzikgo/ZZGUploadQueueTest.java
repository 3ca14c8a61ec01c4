/*
 * Checks that the board builds' upload queue survives a reload from the app's database:
 * loadedQueue opens the database and loads UploadList from it, tests add files through
 * newLocalFile and change their items, then either load again and compare the memos and order, or
 * read the location newLocalFile took from a clip's metadata.
 */
package com.bradevo.zzikgo;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The upload queue that board builds keep in zzg_upload.db (UploadList), as the app reloads it after a restart. */
@RunWith(RobolectricTestRunner.class)
public class ZZGUploadQueueTest {

	@After
	public void close() {
		// Closes the database after each test, so the next test opens it again.
		ZZGDatabase.closeDB();
	}

	/** The queue on the app's database, loaded as the app does at start. */
	private static UploadList loadedQueue(Context c) {
		ZZGDatabase.openDB(c);
		UploadList l = UploadList.getList();
		// No handler is attached here.
		l.setHanlder(null);
		l.setDB(ZZGDatabase.DB());
		// load runs after setDB, since it reads from that database.
		l.load();
		return l;
	}

	@Test
	public void reloadKeepsTheMemos() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		UploadList l = loadedQueue(c);
		for (String cKey : new String[] {"UP-A", "UP-B"}) {
			File f = new File(c.getFilesDir(), cKey + ".txt");
			Files.write(f.toPath(), cKey.getBytes());
			l.newLocalFile("ACME", "ws://127.0.0.1:7005/upload", "F1", f.getPath(), cKey);
		}
		UploadList.UploadItem oFirst = l.first();
		// The first memo is set inside an update together with a capture time, and the second one
		// alone, so both ways must persist.
		oFirst.beginUpdate();    // as the recorders set a memo together with the capture times
		oFirst.setMemo("Beach");
		oFirst.setCaptureEnd(1000);
		oFirst.endUpdate();
		l.get(1).setMemo("Dunes");

		// Reloading replaces the items in memory with the stored ones.
		l.load();
		assertEquals("Beach", l.get(0).getMemo());
		assertEquals("Dunes", l.get(1).getMemo());
		assertEquals("the queue keeps its order", l.get(0).getOrder() + 1, l.get(1).getOrder());
	}

	@Test
	public void aClipKeepsThePlaceItWasTakenAt() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		UploadList l = loadedQueue(c);
		File f = new File(c.getFilesDir(), "UP-M.mp4");
		Files.write(f.toPath(), new byte[16]);
		// The location uses the ISO 6709 form; the item keeps latitude and longitude without the
		// sign.
		ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_LOCATION, "+37.5665+126.9780/");
		UploadList.UploadItem o = l.newLocalFile("ACME", "ws://127.0.0.1:7005/upload", "F1", f.getPath(), "UP-M");
		assertEquals("37.5665", o.getLatitude());
		assertEquals("126.9780", o.getLongitude());
	}
}
