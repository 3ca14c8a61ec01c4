package com.bradevo.zzikgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Read marks and notification counts in zzg_upload.db, opened as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class ZZGReadManagerTest {
	private ZZGReadManager oRead;

	@Before
	public void open() {
		ZZGDatabase.openDB(RuntimeEnvironment.getApplication());
		ZZGReadManager.createReadMan(ZZGDatabase.DB());
		oRead = ZZGReadManager.gReadMan;
		// The pushes of one domain "d": a new folder in group g, a new upload in folder k1,
		// two replies to upload f1 and one reply in group g2; and one reply in domain "e".
		oRead.addNotifyCount("d", "g", null, null);
		oRead.addNotifyCount("d", "g", "k1", null);
		oRead.addNotifyCount("d", "g", "k1", "f1");
		oRead.addNotifyCount("d", "g", "k1", "f1");
		oRead.addNotifyCount("d", "g2", "k2", "f2");
		oRead.addNotifyCount("e", "g", "k1", "f1");
	}

	@After
	public void close() {
		ZZGDatabase.closeDB();
	}

	private static Map<String, Integer> rows(Cursor xCursor) {
		Map<String, Integer> oRows = new HashMap<>();
		while (xCursor.moveToNext())
			oRows.put(xCursor.getString(0), xCursor.getInt(1));
		xCursor.close();
		return oRows;
	}

	@Test
	public void nullKeysMatchEveryValueOfTheirLevel() {
		assertEquals(5, oRead.getNotifyCount("d", null, null, null));
		assertEquals(4, oRead.getNotifyCount("d", "g", null, null));
		assertEquals(3, oRead.getNotifyCount("d", "g", "k1", null));
		assertEquals(2, oRead.getNotifyCount("d", "g", "k1", "f1"));
		assertEquals(3, oRead.getNotifyCount(null, null, null, "f1"));
		assertEquals(0, oRead.getNotifyCount("d", "g", "k9", null));

		assertEquals(Map.of("g", 4, "g2", 1), rows(oRead.getGroupNotifyCount("d")));
		// The group-level row (no folder) and the folder-level row (no upload) are not listed below.
		assertEquals(Map.of("k1", 3), rows(oRead.getFolderNotifyCount("d", "g")));
		assertEquals(Map.of("f1", 2), rows(oRead.getChatBlockNotifyCount("d", "g", "k1")));
	}

	@Test
	public void clearingALevelClearsEverythingBelowIt() {
		oRead.clearNotifyCount("d", "g", "k1", null);
		assertEquals(1, oRead.getNotifyCount("d", "g", null, null));
		assertEquals(1, oRead.getNotifyCount("d", "g2", null, null));
		assertEquals(1, oRead.getNotifyCount("e", null, null, null));

		oRead.clearNotifyCount("d", "g", null, null);
		assertEquals(1, oRead.getNotifyCount("d", null, null, null));

		oRead.clearNotifyAll();
		assertEquals(0, oRead.getNotifyCount(null, null, null, null));
	}

	@Test
	public void readMarksAreKeptOnce() {
		assertFalse(oRead.isExistsID("k1::f1"));
		oRead.setReadKey("k1::f1");
		oRead.setReadKey("k1::f1");
		assertTrue(oRead.isExistsID("k1::f1"));
		assertFalse(oRead.isExistsID("k1::f2"));
	}
}
