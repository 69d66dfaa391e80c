/*
 * Stores messages in a single table inside its own database file through SQLiteOpenHelper. Callers
 * must call open, which builds the helper and obtains a writable database in mDb, before any other
 * method; until then mDb is null. Rows come from maps keyed "mobile.msg.*" and are stored under
 * the message id as primary key. Reads filter by flg or by _id and return cursors that stay the
 * caller's to close.
 */
package com.cybozu.hrc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Map;

public class MobileMsgDB {
	public static final String KEY_ID = "_id";
	public static final String KEY_CODE = "code";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_URL_PATH = "url_path";
	public static final String KEY_HRCID = "hrcid_id";
	public static final String KEY_CREATE_TIME = "create_time";
	public static final String KEY_FLG = "flg";

	private static final String TAG = "MobileMsgDB";
	// DB
	private static final String DATABASE_NAME = "HRC_MSG";
	/**
	 * Raising this number makes onUpgrade run on the next open, which drops all stored messages.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_TABLE = "mobilemsg";

	/**
	 * _id is an integer primary key, so SQLite uses the message id itself as the rowid.
	 */
	private static final String DATABASE_CREATE_MOBILEMSG = "create table "
			+ DATABASE_TABLE + " (" + KEY_ID + " integer primary key, "

			+ KEY_CODE + " text, " + KEY_CONTENT + " text, " + KEY_URL_PATH
			+ " text, " + KEY_HRCID + " integer, " + KEY_CREATE_TIME
			+ " text, " + KEY_FLG + " integer);";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mcontext;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {

			super(context, DATABASE_NAME, null, DATABASE_VERSION);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// テーブル作成
			db.execSQL(DATABASE_CREATE_MOBILEMSG);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// テーブル削除
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion);
			// Drops the table without migrating data, then recreates it empty.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);

		}
	}

	public MobileMsgDB(Context context) {
		this.mcontext = context;
	}

	/* 接続 */
	public MobileMsgDB open() throws SQLException {
		// A new helper is built on every open. getWritableDatabase runs onCreate or onUpgrade
		// first when needed.
		mDbHelper = new DatabaseHelper(mcontext);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/* 切断 */
	public void close() {
		mDbHelper.close();
	}

	/* データベースに追加する */
	public long addMSG(Map<String, Object> info) {

		ContentValues initialValues = new ContentValues();
		// Each cast throws ClassCastException if the map holds another type, for example an
		// Integer where a Long is expected here. A missing key stores NULL.
		initialValues.put(KEY_ID, (Long) info.get("mobile.msg.id"));
		initialValues.put(KEY_CODE, (String) info.get("mobile.msg.code"));
		initialValues.put(KEY_CONTENT,
				(String) info.get("mobile.msg.content"));
		initialValues.put(KEY_URL_PATH,
				(String) info.get("mobile.msg.url.path"));
		initialValues.put(KEY_HRCID, (Integer) info.get("mobile.msg.hrc.id"));
		initialValues.put(KEY_CREATE_TIME,
				(String) info.get("mobile.msg.create.time"));
		initialValues.put(KEY_FLG, (Integer) info.get("mobile.msg.flg"));
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/* データベースに更新する（存在しなければ追加） */
	public long updateMSG(Map<String, Object> info) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, (Long) info.get("mobile.msg.id"));
		initialValues.put(KEY_CODE, (String) info.get("mobile.msg.code"));
		initialValues.put(KEY_CONTENT,
				(String) info.get("mobile.msg.content"));
		initialValues.put(KEY_URL_PATH,
				(String) info.get("mobile.msg.url.path"));
		initialValues.put(KEY_HRCID, (Integer) info.get("mobile.msg.hrc.id"));
		initialValues.put(KEY_CREATE_TIME,
				(String) info.get("mobile.msg.create.time"));
		initialValues.put(KEY_FLG, (Integer) info.get("mobile.msg.flg"));

		// The row is looked up before writing so an existing id becomes an update rather than a
		// failed insert.
		Cursor mCursor = fetchMsg((Long) info.get("mobile.msg.id"));
		boolean exists = mCursor.getCount() > 0;
		mCursor.close();
		if (exists) {
			// The return value is the updated row count here, but the new rowid (or -1) from the
			// insert branch.
			return mDb.update(DATABASE_TABLE, initialValues,
					"_id = ?",
					new String[] { "" + (Long) info.get("mobile.msg.id") });
		} else {
			return mDb.insert(DATABASE_TABLE, null, initialValues);
		}
	}

	/* 削除 */
	public boolean deleteMsg(long rowId) {
		return mDb.delete(DATABASE_TABLE, KEY_ID + "=" + rowId, null) > 0;
	}

	public boolean deleteAl() {
		// A null where clause deletes every row, so an already empty table returns false.
		return mDb.delete(DATABASE_TABLE, null, null) > 0;
	}

	/* flgにより取得する */
	public Cursor fetchAllMsg(int flg) {
		// Returns only four columns, newest _id first, for rows whose flg equals the given value.
		return mDb.query(DATABASE_TABLE, new String[] { KEY_ID, KEY_CONTENT,
				KEY_CREATE_TIME, KEY_FLG },
				" flg =\"" + flg + "\"", null, null, null,
				"_id desc");
	}

	/* メッセージを取得する */
	public Cursor fetchMsg(long rowId) throws SQLException {

		// Distinct query over all columns, positioned on the first row. With no match the cursor
		// is empty, so check getCount before reading.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, null, KEY_ID + "="
				+ rowId, null, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

}
