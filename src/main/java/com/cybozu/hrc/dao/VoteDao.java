/*
 * Keeps a local SQLite copy of votes in step with the remote API and hands out cursors over that
 * copy. Each public method opens a new WXvoteDb in the static voteDB field, and the private read
 * methods write into it, so they work only while a caller holds it open. An empty table triggers a
 * full download; otherwise only rows newer than the highest stored _id are requested. Deletion
 * goes to the server first and touches the local row only when the server reports success.
 */
package com.cybozu.hrc.dao;

import android.content.Context;
import android.database.Cursor;

import com.cybozu.hrc.api.WXApi;
import com.cybozu.hrc.bean.json.VoteInfoBean;
import com.cybozu.hrc.db.WXvoteDb;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoteDao {
	/**
	 * Static, so every constructor call replaces the context used by all instances.
	 */
	private static Context mcontext;
	public static int result_num = 0;
	/**
	 * Replaced at the start of each public method and closed before it returns.
	 */
	private static WXvoteDb voteDB;
	/**
	 * Set to -2 when an API response has no usable "result" field.
	 */
	private static int error;

	public VoteDao(Context context) {
		mcontext = context;
	}

	public void setError(int i) {
		error = i;
	}

	/* 回覧を取得（DBが空ならすべて、そうでなければ最新分） */

	public Cursor getAllVote(String user_id) {
		// The table is queried before any network call so its row count can choose between a full
		// and an incremental fetch.
		voteDB = new WXvoteDb(mcontext);
		voteDB.open();
		Cursor cur = voteDB.fetchAllVotes();
		// Empty table: the cursor is deactivated during the download and requeried afterwards to
		// pick up the inserted rows. If the download throws, requery is skipped and the cursor
		// stays deactivated.
		if (cur.getCount() == 0) {
			cur.deactivate();
			try {
				readAllVote(user_id);
				cur.requery();
				cur.moveToFirst();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// 最新情報を取得する
			cur.moveToFirst();
			try {
				// The first row's _id is the starting point for the incremental fetch. The cursor
				// is requeried afterwards, so it returns the added rows.
				readLatestVote(user_id,
						cur.getInt(cur.getColumnIndex(WXvoteDb.KEY_ID)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs even when the incremental fetch failed, so the caller still gets the rows
			// already stored.
			cur.requery();
			cur.moveToFirst();
		}
		voteDB.close();
		return cur;
	}

	/**
	 * Static and independent of mcontext; returns true only when at least one row was removed.
	 */
	public static boolean detAll(Context context) {
		voteDB = new WXvoteDb(context);
		voteDB.open();
		boolean result = voteDB.deleteAll();
		voteDB.close();
		return result;
	}

	/**
	 * Follows the same full-or-incremental flow as getAllVote.
	 */
	public Cursor getVoteNew(String user_id) {
		voteDB = new WXvoteDb(mcontext);
		voteDB.open();
		Cursor cur = voteDB.fetchAllVotes();
		cur.moveToFirst();
		if (cur.getCount() == 0) {
			cur.deactivate();
			try {
				readAllVote(user_id);
				cur.requery();
				cur.moveToFirst();

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// 最新情報を取得する
			cur.moveToFirst();
			try {
				readLatestVote(user_id,
						cur.getInt(cur.getColumnIndex(WXvoteDb.KEY_ID)));

			} catch (Exception e) {
				e.printStackTrace();
			}
			cur.requery();
			cur.moveToFirst();
		}
		voteDB.close();
		return cur;
	}

	/**
	 * Reads stored rows only, with no network call.
	 */
	public Cursor getVote() {
		voteDB = new WXvoteDb(mcontext);
		voteDB.open();
		Cursor cur = voteDB.fetchAllVotes();
		cur.moveToFirst();
		voteDB.close();
		return cur;

	}

	public Cursor delectVote(String user_id, int vote_id) {
		boolean status = false;
		// status stays false when the API call throws.
		try {
			status = delVote(user_id, vote_id);
		} catch (Exception e) {
			e.printStackTrace();
		}

		voteDB = new WXvoteDb(mcontext);
		voteDB.open();
		if (status) {
			// The local row is removed only after the server confirms. The refreshed cursor is
			// returned in either case.
			voteDB.deletevote(vote_id);
		}
		Cursor cur = voteDB.fetchAllVotes();
		cur.moveToFirst();
		voteDB.close();
		return cur;
	}

	/* 削除API呼出 */
	private boolean delVote(String user_id, int vote_id) throws Exception {
		WXApi api = new WXApi();
		String response = api.deleteVote(user_id, Integer.toString(vote_id));
		JSONObject postreturn = new JSONObject(response);
		// Missing "status" makes getString throw, which delectVote catches and treats as false.
		return postreturn.getString("status").equals("true");
	}

	/* 回覧情報取得 */
	private void readAllVote(String userid) throws Exception {

		WXApi api = new WXApi();
		String apidata = api.getAllVote(userid);
		JSONObject res = new JSONObject(apidata);
		// The table is cleared before "result" is checked. A response without it leaves the table
		// empty and sets error to -2. A result array of 3 objects yields 3 addVote calls.
		voteDB.deleteAll();
		// データベースに追加
		if (!res.isNull("result")) {
			JSONArray result = res.getJSONArray("result");
			for (int i = 0; i < result.length(); i++) {
				VoteInfoBean info = new VoteInfoBean(result.getJSONObject(i));
				voteDB.addVote(info.toMap());
			}
		} else {
			setError(-2);
		}

	}

	/* 最新回覧情報取得 */
	private void readLatestVote(String userid, Integer latest_id)
			throws Exception {
		WXApi api = new WXApi();
		// latest_id is the highest stored _id. Returned rows are appended without clearing, and a
		// row whose id is already stored fails to insert; the -1 from insert is ignored.
		String apidata = api.readLatestVote(userid,
				Integer.toString(latest_id.intValue()));
		JSONObject res = new JSONObject(apidata);
		if (!res.isNull("result")) {
			JSONArray result = res.getJSONArray("result");
			int n = result.length();
			for (int i = 0; i < n; i++) {
				VoteInfoBean info = new VoteInfoBean(result.getJSONObject(i));
				voteDB.addVote(info.toMap());
			}
		} else {
			setError(-2);
		}
	}

}
