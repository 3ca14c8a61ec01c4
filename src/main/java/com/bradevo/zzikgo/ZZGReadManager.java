package com.bradevo.zzikgo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Read marks (tbz_read) and notification counts (tbz_count) in the ZZG database.
 * A count row is keyed by domain, group key, folder key and chat block key; a level that a push
 * does not name is stored as "". In the queries a null argument matches every value of its level,
 * so clearing (domain, group, null, null) clears the group with all folders and chat blocks below
 * it. Called from the UI thread, the push service and worker threads.
 */
public class ZZGReadManager {

	public static ZZGReadManager gReadMan = null;

	private static final String READ_TBL = "tbz_read";
	private static final String COUNT_TBL = "tbz_count";

	private SQLiteDatabase mDB;

	private ZZGReadManager(SQLiteDatabase db) {
		mDB = db;
	}

	public static void createReadMan(SQLiteDatabase db) {
		gReadMan = new ZZGReadManager(db);
	}

	public synchronized boolean isExistsID(String uniqueId) {
		Cursor c = mDB.rawQuery("SELECT 1 FROM " + READ_TBL + " WHERE F_READ_KEY = ?", new String[] { uniqueId });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public synchronized void setReadKey(String uniqueId) {
		mDB.execSQL("INSERT OR IGNORE INTO " + READ_TBL + " (F_READ_KEY) VALUES (?)", new Object[] { uniqueId });
	}

	/** One more notification for the given level; null keys are stored as "". */
	public synchronized void addNotifyCount(String domain, String groupKey, String key, String fileKey) {
		Object[] args = new Object[] { nz(domain), nz(groupKey), nz(key), nz(fileKey) };
		mDB.execSQL("INSERT OR IGNORE INTO " + COUNT_TBL + " (F_DOMAIN, F_GROUP_KEY, F_KEY, F_FILE_KEY, F_COUNT) VALUES (?, ?, ?, ?, 0)", args);
		mDB.execSQL("UPDATE " + COUNT_TBL + " SET F_COUNT = F_COUNT + 1"
				+ " WHERE F_DOMAIN = ? AND F_GROUP_KEY = ? AND F_KEY = ? AND F_FILE_KEY = ?", args);
	}

	/** Deletes the counts of the given level and of everything below it (null = any). */
	public synchronized void clearNotifyCount(String domain, String groupKey, String key, String fileKey) {
		ArrayList<String> args = new ArrayList<String>();
		mDB.execSQL("DELETE FROM " + COUNT_TBL + where(args, domain, groupKey, key, fileKey), args.toArray());
	}

	public synchronized void clearNotifyAll() {
		mDB.execSQL("DELETE FROM " + COUNT_TBL);
	}

	/** Sum of the counts that match (null = any). */
	public synchronized int getNotifyCount(String domain, String groupKey, String key, String fileKey) {
		ArrayList<String> args = new ArrayList<String>();
		Cursor c = mDB.rawQuery("SELECT SUM(F_COUNT) FROM " + COUNT_TBL + where(args, domain, groupKey, key, fileKey),
				args.toArray(new String[0]));
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** Rows (group_key, count) of the domain. */
	public synchronized Cursor getGroupNotifyCount(String domain) {
		return mDB.rawQuery("SELECT F_GROUP_KEY AS group_key, SUM(F_COUNT) AS count FROM " + COUNT_TBL
				+ " WHERE F_DOMAIN = ? GROUP BY F_GROUP_KEY", new String[] { nz(domain) });
	}

	/** Rows (key, count) of the folders of a group, replies and chat blocks included. */
	public synchronized Cursor getFolderNotifyCount(String domain, String groupKey) {
		return mDB.rawQuery("SELECT F_KEY AS key, SUM(F_COUNT) AS count FROM " + COUNT_TBL
				+ " WHERE F_DOMAIN = ? AND F_GROUP_KEY = ? AND F_KEY <> '' GROUP BY F_KEY",
				new String[] { nz(domain), nz(groupKey) });
	}

	/** Rows (file_key, count) of the chat blocks of a folder. */
	public synchronized Cursor getChatBlockNotifyCount(String domain, String groupKey, String folderKey) {
		return mDB.rawQuery("SELECT F_FILE_KEY AS file_key, SUM(F_COUNT) AS count FROM " + COUNT_TBL
				+ " WHERE F_DOMAIN = ? AND F_GROUP_KEY = ? AND F_KEY = ? AND F_FILE_KEY <> '' GROUP BY F_FILE_KEY",
				new String[] { nz(domain), nz(groupKey), nz(folderKey) });
	}

	private static String where(ArrayList<String> args, String domain, String groupKey, String key, String fileKey) {
		String[] columns = { "F_DOMAIN", "F_GROUP_KEY", "F_KEY", "F_FILE_KEY" };
		String[] values = { domain, groupKey, key, fileKey };
		StringBuilder sql = new StringBuilder();

		for (int i = 0; i < columns.length; i++) {
			if (values[i] == null)
				continue;
			sql.append(args.isEmpty() ? " WHERE " : " AND ").append(columns[i]).append(" = ?");
			args.add(values[i]);
		}
		return sql.toString();
	}

	private static String nz(String value) {
		return (value == null) ? "" : value;
	}
}
