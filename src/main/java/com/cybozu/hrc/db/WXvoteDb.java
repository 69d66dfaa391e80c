/*
 * Holds the local vote list in a "vote" table of its own database file. open builds the helper and
 * writable connection that every other method needs, and close releases it. Rows are inserted from
 * maps, deleted one by one or all at once, and read back newest id first. VoteDao relies on that
 * order to find the highest stored id.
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

/*ここは回覧に関するデータベース情報*/
public class WXvoteDb {

	public static final String KEY_ID = "_id";
	public static final String KEY_TITLE = "title";
	public static final String KEY_DEADLINE = "deadline";
	public static final String KEY_CREATE_AT = "create_at";

	private static final String TAG = "WXVoteDB";
	/* Database情報 */
	private static final String DATABASE_NAME = "HRC_VOTE";
	private static final String DATABASE_TABLE = "vote";
	/**
	 * Raising this number makes onUpgrade drop and rebuild the table on next open.
	 */
	private static final int DATABASE_VERSION = 3;

	private static final String DATABASE_CREATE_WXVOTE = "create table "
			+ DATABASE_TABLE + " (" + KEY_ID + " integer primary key, "

			+ KEY_TITLE + " text, " + KEY_DEADLINE + " text, " + KEY_CREATE_AT
			+ " text);";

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
			db.execSQL(DATABASE_CREATE_WXVOTE);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// テーブル削除
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion);
			// Stored votes are discarded, not migrated.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);

		}
	}

	public WXvoteDb(Context context) {
		this.mcontext = context;
	}

	/* 接続 */
	public WXvoteDb open() throws SQLException {
		mDbHelper = new DatabaseHelper(mcontext);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/* 切断 */
	public void close() {
		mDbHelper.close();
	}

	/* データベースに追加する */
	public long addVote(Map<String, Object> info) {

		ContentValues initialValues = new ContentValues();
		// id becomes the rowid, so a duplicate id fails to insert and this returns -1. A non-Long
		// id throws ClassCastException. Note the map key "deadline_dt" feeds the deadline column.
		initialValues.put(KEY_ID, (Long) info.get("id"));
		initialValues.put(KEY_TITLE, (String) info.get("title"));
		initialValues.put(KEY_DEADLINE, (String) info.get("deadline_dt"));
		initialValues.put(KEY_CREATE_AT, (String) info.get("create_at"));
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/* 削除 */
	public boolean deletevote(long rowid) {
		// True only when a row with this id existed.
		return mDb.delete(DATABASE_TABLE, KEY_ID + "=" + rowid, null) > 0;
	}

	/* すべて削除 */
	public boolean deleteAll() {
		// False when the table was already empty.
		return mDb.delete(DATABASE_TABLE, null, null) > 0;
	}

	/* すべて取得 */
	public Cursor fetchAllVotes() {
		// Descending _id puts the highest id in the first row.
		return mDb.query(DATABASE_TABLE, new String[] { KEY_ID, KEY_TITLE,
				KEY_DEADLINE, KEY_CREATE_AT }, null, null, null, null,
				"_id desc");
	}

}
