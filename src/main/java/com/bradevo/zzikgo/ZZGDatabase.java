/*
 * Keeps one shared SQLite connection for an upload store, in which a master table holds one row
 * per group KEY and an upload table holds one row per file within a group. openDB creates the
 * helper and writable database on first use, and on every call prunes master rows left with no
 * files; callers then use DB() or execQuery, and closeDB releases both handles together. The
 * schema is built by replaying numbered DDL steps from getDDL, all of them in onCreate for a new
 * file, and only the missing ones in onUpgrade.
 */
package com.bradevo.zzikgo;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import briberix.ebs.mjutil.S_MjUtil;

public class ZZGDatabase extends SQLiteOpenHelper {
	
	public static final String KIND_REAL		= "real";
	public static final String KIND_LOCAL		= "local";
	public static final String TYPE_IMAGE		= "image";
	public static final String TYPE_VIDEO		= "video";
	public static final String PROG_START		= "S";
	public static final String PROG_FINISH		= "F";
	
	/** 업로드 마스터 파일 테이블  */
	public static final String UPLOAD_MASTER_TBL	= "tbz_upload_master";
	/** 업로드 파일 테이블  */
	public static final String UPLOAD_TBL			= "tbz_upload";
	
	/**
	 * Column names shared by both upload tables; which table has which column is fixed in getDDL
	 * version 1.
	 */
	public final static String UID				= "F_UID";
	public final static String DOMAIN			= "F_DOMAIN";
	
	public final static String KEY				= "F_KEY";
	public final static String FILE_KEY			= "F_FILE_KEY";
	public final static String TAG				= "F_TAG";
	public final static String TITLE			= "F_TITLE";
	public final static String MEMO				= "F_MEMO";
	public final static String LATITUDE			= "F_LATITUDE";
	public final static String LONGITUDE		= "F_LONGITUDE";
	public final static String ADDRESS			= "F_ADDRESS";
	public final static String KIND				= "F_KIND";
	public final static String FILE_TYPE		= "F_FILE_TYPE";
	public final static String FILE_URL			= "F_FILE_URL";
	public final static String THUMB_URL		= "F_THUMB_URL";
	public final static String SHORT_URL		= "F_SHORT_URL";
	public final static String FILE_NAME		= "F_FILE_NAME";
	public final static String FILE_SIZE		= "F_FILE_SIZE";
	public final static String DURATION			= "F_DURATION";
	
	public final static String CAPTURE_START	= "F_CAPTURE_START";
	public final static String CAPTURE_END		= "F_CAPTURE_END";
	public final static String CAPTURE_PROG		= "F_CAPTURE_PROG";
	
	public final static String UPLOAD_START		= "F_UPLOAD_START";
	public final static String UPLOAD_END		= "F_UPLOAD_END";
	public final static String UPLOAD_PROG		= "F_UPLOAD_PROG";
	public final static String UPLOAD_SIZE		= "F_UPLOAD_SIZE";
	public final static String UPLOAD_STOP		= "F_UPLOAD_STOP";

	public final static String ADD_PROG			= "F_ADD_PROG";
	public final static String MEMBER			= "F_MEMBER";
	
	public final static String BOOKMARK			= "F_BOOKMARK";
	public final static String ZZG_SERVER		= "F_ZZG_SERVER";
	
	public final static String _ORDER			= "_ORDER";
	public final static String _MODIFY			= "_MODIFY";
	public final static String _SYNC			= "_SYNC";
	
	/**
	 * Set together in openDB and cleared together in closeDB; isOpen and openDB treat the store as
	 * open only when both are non-null.
	 */
	private static ZZGDatabase mDBHelper		= null;
	private static SQLiteDatabase mDB			= null;
	
	public final static String DATABASE_NAME		= "zzg_upload.db";
	/**
	 * Must equal the highest case in getDDL, because onCreate replays steps 1 through this value;
	 * a new schema step needs a new case and a bump here.
	 */
	public final static int DATABASE_VERSION		= 5;
	
	/**
	 * If either handle is missing, both are rebuilt after closeDB releases any half-open one;
	 * getWritableDatabase is what triggers onCreate or onUpgrade, and its SQLException reaches the
	 * caller.
	 */
	public static SQLiteDatabase openDB(Context context) throws SQLException {
		
		if( mDBHelper == null || mDB == null) {
			closeDB();
			mDBHelper		= new ZZGDatabase(context, DATABASE_NAME, null, DATABASE_VERSION);
			mDB 			= mDBHelper.getWritableDatabase();
		}
		// Runs on every call, not only when the database is first opened.
		clearMaster();
		return mDB;
	}

	public static void closeDB() {
		if( mDB != null ) {
			mDB.close();
			mDB = null;
		}
		if( mDBHelper != null ) {
			mDBHelper.close();
			mDBHelper = null;
		}
	}

	/**
	 * Returns null before openDB or after closeDB.
	 */
	public static SQLiteDatabase DB() {
		return mDB;
	}
	
	public static boolean isOpen() {
		if( mDBHelper != null && mDB != null ) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Private, so the only instance is the one openDB keeps in mDBHelper.
	 */
	private ZZGDatabase(Context _context, String _dbName, SQLiteDatabase.CursorFactory _cursorFactory, int _dbVersion) {
		super(_context, _dbName, _cursorFactory, _dbVersion);		
	}

	/**
	 * Returns false both when no database is open and when the statement throws; the exception is
	 * dropped, so the caller gets no detail.
	 */
	public static boolean execQuery( String cmd ){
		boolean cExecOK = false;
		if( mDB != null ) {
			try {
				mDB.execSQL(cmd);
				cExecOK = true;
			}
			catch(SQLException ex) {}			
		}
		return cExecOK;
	}
	
	/**
	 * Deletes master rows whose KEY has no upload row, e.g. master keys A and B with upload rows
	 * only for A leaves just A; by SQL NOT IN rules, one upload row with a null KEY makes nothing
	 * match.
	 */
	public static void clearMaster() {
		String cmd = "";
		cmd += " DELETE FROM " + UPLOAD_MASTER_TBL + " WHERE " + KEY + " NOT IN ";
		cmd += " ( SELECT " + KEY + " FROM  " + UPLOAD_TBL + " GROUP BY  " + KEY + ") ";
		execQuery(cmd);
	}
	
	/**
	 * Returns the statements for one version step only; a version with no case yields an empty
	 * list.
	 */
	private static List<String> getDDL(int version) {
		
		List<String> ddlList	= new ArrayList<String>();
		
		switch(version) {
		case 1 : 
			// Upload rows are keyed by KEY plus FILE_KEY, so many files share one KEY, which is
			// the value clearMaster matches against the master table.
			ddlList.add( 
					"CREATE TABLE " + UPLOAD_TBL + " (" +
							"\n" + DOMAIN			+ " TEXT," + 
							"\n" + UID				+ " TEXT," + 
							"\n" + KEY				+ " TEXT," + 
							"\n" + FILE_KEY			+ " TEXT," + 
							"\n" + MEMO				+ " TEXT," + 
							"\n" + LATITUDE			+ " TEXT," + 
							"\n" + LONGITUDE		+ " TEXT," + 
							"\n" + ADDRESS			+ " TEXT," + 
							"\n" + KIND				+ " TEXT," + // local, real
							"\n" + FILE_TYPE		+ " TEXT," + // image, video
							"\n" + FILE_URL			+ " TEXT," + 
							"\n" + SHORT_URL		+ " TEXT," + 
							"\n" + THUMB_URL		+ " TEXT," + 
							"\n" + FILE_NAME		+ " TEXT," + 
							"\n" + FILE_SIZE		+ " INTEGER," + 
							"\n" + DURATION			+ " INTEGER," + 
							"\n" + BOOKMARK			+ " TEXT," + 
							"\n" + CAPTURE_START	+ " TEXT," + 
							"\n" + CAPTURE_END		+ " TEXT," + 
							"\n" + CAPTURE_PROG		+ " TEXT," + 
							"\n" + UPLOAD_START		+ " TEXT," + 
							"\n" + UPLOAD_END		+ " TEXT," + 
							"\n" + UPLOAD_PROG		+ " TEXT," + 
							"\n" + UPLOAD_SIZE		+ " INTEGER," + 
							"\n" + UPLOAD_STOP		+ " INTEGER," + 
							"\n" + _ORDER			+ " INTEGER," + 
							"\n" + _MODIFY			+ " INTEGER," + 
							"\n" + _SYNC			+ " INTEGER," + 
							"\n" +  " PRIMARY KEY (" + KEY + "," + FILE_KEY + ") " + 
							"\n" +  " )"
			); 
			ddlList.add( 
					"CREATE TABLE " + UPLOAD_MASTER_TBL + " (" +
							"\n" + DOMAIN			+ " TEXT," + 
							"\n" + UID				+ " TEXT," + 
							"\n" + KEY				+ " TEXT," + 
							"\n" + TAG				+ " TEXT," + 
							"\n" + MEMBER			+ " TEXT," + 
							"\n" + TITLE			+ " TEXT," + 
							"\n" + MEMO				+ " TEXT," + 
							"\n" + ADD_PROG			+ " TEXT," + 
							"\n" + _ORDER			+ " INTEGER," + 
							"\n" + _MODIFY			+ " INTEGER," + 
							"\n" + _SYNC			+ " INTEGER," + 
							"\n" +  " PRIMARY KEY (" + KEY + ") " + 
							"\n" +  " )"
			); 
			break;
		case 2:
			StringBuffer stBuffer	= new StringBuffer();
			stBuffer.append( " CREATE TABLE tbz_read (")
					.append( "     F_READ_KEY TEXT, " )
					.append( "     F_READ_SEQ INTEGER, ")
					.append( "     PRIMARY KEY ( F_READ_KEY )")
					.append( " )");
			ddlList.add(stBuffer.toString());
			break;
		case 3:
			stBuffer	= new StringBuffer();
			stBuffer.append( " CREATE TABLE tbz_count (")
					.append( "     F_GROUP_KEY  TEXT NOT NULL, " )
					.append( "     F_KEY        TEXT NOT NULL, " )
					.append( "     F_FILE_KEY   TEXT NOT NULL, " )
					.append( "     F_COUNT      INTEGER DEFAULT 0, " )
					.append( "     PRIMARY KEY ( F_GROUP_KEY, F_KEY, F_FILE_KEY )" )
					.append( " )" );
			ddlList.add(stBuffer.toString());
			break;
		// Drops and recreates tbz_count with F_DOMAIN added to its key, so counts stored under
		// version 3 are lost; the DROP needs the table made by step 3, which onCreate and
		// onUpgrade both run first.
		case 4:
			stBuffer	= new StringBuffer();
			stBuffer.append( " DROP TABLE tbz_count" );
			ddlList.add(stBuffer.toString());
			stBuffer	= new StringBuffer();
			stBuffer.append( " CREATE TABLE tbz_count (")
					.append( "     F_DOMAIN     TEXT NOT NULL, " )
					.append( "     F_GROUP_KEY  TEXT NOT NULL, " )
					.append( "     F_KEY        TEXT NOT NULL, " )
					.append( "     F_FILE_KEY   TEXT NOT NULL, " )
					.append( "     F_COUNT      INTEGER DEFAULT 0, " )
					.append( "     PRIMARY KEY ( F_DOMAIN, F_GROUP_KEY, F_KEY, F_FILE_KEY )" )
					.append( " )" );
			ddlList.add(stBuffer.toString());
			break;
		case 5:
			stBuffer	= new StringBuffer();
			// Adds the column that the ZZG_SERVER constant names; a new database also gets it this
			// way, after step 1 created the table.
			stBuffer.append( " ALTER TABLE tbz_upload ADD F_ZZG_SERVER TEXT " );
			ddlList.add(stBuffer.toString());
			break;
		
		}
		
		return ddlList;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Steps run in ascending order so later DROP and ALTER steps find the tables earlier steps
		// created, and a new database ends with the same schema as an upgraded one.
		for( int version = 1 ; version <= DATABASE_VERSION ; version ++ ) {
			List<String> ddlList = getDDL(version);
			if( ddlList != null ) {
				for( String ddl : ddlList ) {
					if( !S_MjUtil.isEmpty(ddl) ) {
						db.execSQL(ddl);
					}
				}
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
		// For example, old 3 and new 5 run steps 4 and 5; SQLiteOpenHelper runs this in a
		// transaction, so a failing step leaves the stored version unchanged.
		for( int version = oldVersion+1 ; version <= newVersion ; version ++ ) {
			List<String> ddlList = getDDL(version);
			if( ddlList != null ) {
				for( String ddl : ddlList ) {
					if( !S_MjUtil.isEmpty(ddl) ) {
						db.execSQL(ddl);
					}
				}
			}
		}
	}	
}
