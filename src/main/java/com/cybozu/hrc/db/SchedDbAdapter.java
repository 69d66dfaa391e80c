/*
 * Stores schedule entries in a "schedule" table of the "HRC" database file through
 * SQLiteOpenHelper. open must run before any other method because it sets mDb. Entries are written
 * from maps keyed "sch.*", either inserted directly or upserted by id. They are read back as
 * cursors: all entries, or those whose start matches a day or an exact timestamp, all ordered by
 * start date newest first. A narrower update changes just the title and times of one row.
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

public class SchedDbAdapter {

	/**
	 * The KEY_* constants are the column names, shared with callers that read the returned
	 * cursors.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_TITLE = "sched_title";
	public static final String KEY_CATEGORY = "sched_category";
	public static final String KEY_START = "sched_start_date";
	public static final String KEY_END = "sched_end_date";
	public static final String KEY_MEMO = "sched_memo";
	public static final String KEY_SITE = "sched_site";
	public static final String KEY_FILE = "sched_file_name";
	public static final String KEY_PROVINCE = "province_id";
	public static final String KEY_CITY = "city_id";
	public static final String KEY_REG = "sched_reg";
	public static final String KEY_REG_DATE = "sched_reg_date";
	public static final String KEY_UPD = "sched_upd";
	public static final String KEY_UPD_DATE = "sched_upd_date";
	public static final String KEY_GROUP = "sched_group";
	public static final String KEY_REPLY = "sched_reply_num";
	public static final String KEY_TYPE = "sched_type";
	public static final String KEY_PUBLIC = "sched_public_flag";
	public static final String KEY_PARTICIPANT = "sched_participant_id";
	public static final String KEY_COORDINATE = "sched_coordinate";
	public static final String KEY_WORD = "sched_key_word";
	public static final String KEY_VERSION = "version";
	public static final String KEY_VALID = "valid_flg";

	private static final String TAG = "SchedDbAdapter";
	// DB
	private static final String DATABASE_NAME = "HRC";
	private static final String DATABASE_TABLE = "schedule";
	/**
	 * Raising this number drops and recreates the table on the next open, losing all schedules.
	 */
	private static final int DATABASE_VERSION = 2;

	/**
	 * Every column is text apart from the integer primary key and the two int columns. Group,
	 * reply, coordinate, version and valid exist in the table but are not written by addSched or
	 * updateSched, so they stay NULL.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ DATABASE_TABLE
			+ " ("
			+ KEY_ROWID
			+ " integer primary key, "
			+ KEY_CATEGORY
			+ " text, "
			+ KEY_TITLE
			+ " text, "
			+ KEY_START
			+ " text, "
			+ KEY_END
			+ " text, "
			+ KEY_MEMO
			+ " text, "
			+ KEY_SITE
			+ " text, "
			+ KEY_REG
			+ " text, "
			+ KEY_REG_DATE
			+ " text, "
			+ KEY_UPD
			+ " text, "
			+ KEY_UPD_DATE
			+ " text, "
			+ KEY_FILE
			+ " text, "
			+ KEY_WORD
			+ " text, "
			+ KEY_TYPE + " text, " + KEY_PUBLIC + " text, " + KEY_PARTICIPANT
			+ " text, " + KEY_GROUP + " text, " + KEY_REPLY + " text, "
			+ KEY_COORDINATE + " text, " + KEY_VERSION + " text, " + KEY_VALID
			+ " text, " + KEY_PROVINCE + " int, " + KEY_CITY + " int);";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {

			super(context, DATABASE_NAME, null, DATABASE_VERSION);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// テーブル作成
			db.execSQL(DATABASE_CREATE);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// テーブル削除
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion);
			// No migration: old rows are discarded and an empty table is created.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);

		}
	}

	public SchedDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/* 接続 */
	public SchedDbAdapter open() throws SQLException {
		// Builds a new helper per open. getWritableDatabase triggers onCreate or onUpgrade when
		// the file is new or older.
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/* 切断 */
	public void close() {
		mDbHelper.close();
	}

	/* データベースに追加する */
	public long addSched(Map<String, Object> taskInfo) {

		ContentValues initialValues = new ContentValues();
		// The entry id becomes the rowid, so inserting an id that is already stored fails and
		// insert returns -1.
		initialValues.put(KEY_ROWID, (Long) taskInfo.get("sch.id"));
		initialValues.put(KEY_TITLE, (String) taskInfo.get("sch.title"));
		initialValues.put(KEY_CATEGORY,
				(String) taskInfo.get("sch.category.id"));
		initialValues.put(KEY_START, (String) taskInfo.get("sch.startDate"));
		initialValues.put(KEY_END, (String) taskInfo.get("sch.endDate"));
		initialValues.put(KEY_MEMO, (String) taskInfo.get("sch.memo"));
		initialValues.put(KEY_SITE, (String) taskInfo.get("sch.site"));
		// A Long stored in a text column is kept as text by SQLite's column affinity.
		initialValues.put(KEY_REG, (Long) taskInfo.get("sch.regId"));
		initialValues.put(KEY_REG_DATE, (String) taskInfo.get("sch.regDate"));
		initialValues.put(KEY_UPD, (Long) taskInfo.get("sch.updId"));
		initialValues.put(KEY_UPD_DATE, (String) taskInfo.get("sch.updDate"));
		initialValues.put(KEY_FILE, (String) taskInfo.get("sch.fileName"));
		initialValues.put(KEY_WORD, (String) taskInfo.get("sch.key"));
		initialValues.put(KEY_PARTICIPANT,
				(String) taskInfo.get("sch.participantId"));
		initialValues.put(KEY_PUBLIC, (String) taskInfo.get("sch.publicFlag"));
		initialValues.put(KEY_TYPE, (String) taskInfo.get("sch.type"));
		// Wrong value types in the map throw ClassCastException. Missing keys store NULL.
		initialValues.put(KEY_PROVINCE, (Integer) taskInfo.get("sch.province"));
		initialValues.put(KEY_CITY, (Integer) taskInfo.get("sch.city"));
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/* データベースに更新する（存在しなければ追加） */
	public long updateSched(Map<String, Object> taskInfo) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ROWID, (Long) taskInfo.get("sch.id"));
		initialValues.put(KEY_TITLE, (String) taskInfo.get("sch.title"));
		initialValues.put(KEY_CATEGORY,
				(String) taskInfo.get("sch.category.id"));
		initialValues.put(KEY_START, (String) taskInfo.get("sch.startDate"));
		initialValues.put(KEY_END, (String) taskInfo.get("sch.endDate"));
		initialValues.put(KEY_MEMO, (String) taskInfo.get("sch.memo"));
		initialValues.put(KEY_SITE, (String) taskInfo.get("sch.site"));
		initialValues.put(KEY_REG, (Long) taskInfo.get("sch.regId"));
		initialValues.put(KEY_REG_DATE, (String) taskInfo.get("sch.regDate"));
		initialValues.put(KEY_UPD, (Long) taskInfo.get("sch.updId"));
		initialValues.put(KEY_UPD_DATE, (String) taskInfo.get("sch.updDate"));
		initialValues.put(KEY_FILE, (String) taskInfo.get("sch.fileName"));
		initialValues.put(KEY_WORD, (String) taskInfo.get("sch.key"));
		initialValues.put(KEY_PARTICIPANT,
				(String) taskInfo.get("sch.participantId"));
		initialValues.put(KEY_PUBLIC, (String) taskInfo.get("sch.publicFlag"));
		initialValues.put(KEY_TYPE, (String) taskInfo.get("sch.type"));
		initialValues.put(KEY_PROVINCE, (Integer) taskInfo.get("sch.province"));
		initialValues.put(KEY_CITY, (Integer) taskInfo.get("sch.city"));

		// Checks for an existing row with this id to choose between update and insert.
		Cursor mCursor = fetchSched((Long) taskInfo.get("sch.id"));
		boolean exists = mCursor.getCount() > 0;
		mCursor.close();
		if (exists) {
			// Returns the number of rows updated, while the insert branch returns the new rowid or
			// -1.
			return mDb.update(DATABASE_TABLE, initialValues, "_id = ?",
					new String[] { "" + (Long) taskInfo.get("sch.id") });
		} else {
			return mDb.insert(DATABASE_TABLE, null, initialValues);
		}
	}

	/* 削除 */
	public boolean deleteSched(long rowId) {
		// True only when a row with this id existed.
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public boolean deleteAll() {
		// Deletes all rows and returns false when the table was already empty.
		return mDb.delete(DATABASE_TABLE, null, null) > 0;
	}

	/* すべてのを取得する */
	public Cursor fetchAllSched() {
		// date() keeps only the day part, so entries on the same day have no defined order among
		// themselves. Starts that date() cannot parse give NULL and sort last in descending order.
		return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_TITLE,
				KEY_START, KEY_END, KEY_MEMO }, null, null, null, null,
				"date(sched_start_date) desc");
	}

	// 日付により行事表を取得する
	public Cursor fetchSchedByDate(String date) throws SQLException {
		// Matches on day alone: a start stored as "YYYY-MM-DD hh:mm" matches the argument
		// "YYYY-MM-DD" for that day. The cursor is moved to its first row, so check getCount
		// before reading.
		Cursor mCursor = mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID,
				KEY_TITLE, KEY_START, KEY_END }, "date(sched_start_date)=?",
				new String[] { String.valueOf(date) }, null, null,
				"date(sched_start_date) desc");
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/* datetimeで検索する */
	public Cursor fetchSchedByTime(String datetime) throws SQLException {
		// datetime() normalises starts to "YYYY-MM-DD HH:MM:SS", so the argument must use that
		// form and match to the second.
		Cursor mCursor = mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID,
				KEY_TITLE, KEY_START, KEY_END },
				"datetime(sched_start_date)=?",
				new String[] { String.valueOf(datetime) }, null,
				null, "datetime(sched_start_date) desc");

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/* 行事を取得する */
	public Cursor fetchSched(long rowId) throws SQLException {

		// Distinct query over all columns for one id, positioned on the first row if any.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, null, KEY_ROWID + "="
				+ rowId, null, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/* 更新 */
	public boolean updateSched(long rowId, String title, String start, String end) {

		// Changes only title, start and end, leaving the other columns as stored.
		ContentValues args = new ContentValues();
		args.put(KEY_TITLE, title);
		args.put(KEY_START, start);
		args.put(KEY_END, end);
		// True when the row with this id exists and was updated.
		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;

	}

}
