/*
 * Reads the schedule from the local SchedDbAdapter table, refreshing it from the three-month
 * schedule API on request or when the table is empty. writeDb replaces the whole table with the
 * API's result, using the HRC id stored in the app's preferences.
 */
package com.cybozu.hrc.dao;

import android.content.SharedPreferences;
import android.database.Cursor;

import com.cybozu.hrc.api.ScheduleApi;
import com.cybozu.hrc.bean.json.ScheduleBean;
import com.cybozu.hrc.db.SchedDbAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * スケジュールのデータを取得するクラス
 */
public class ScheduleDao extends BaseDao {
	
	public static final int READONLY = 1;
	public static final int REFRESH = 2;

	public static Cursor getScheduleData(int mode) {
		
				
		SchedDbAdapter schedDb = new SchedDbAdapter(context);
		
		// 現在の情報を書き込む
		if (mode == REFRESH) {
			try {
				writeDb();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		schedDb.open();
		Cursor cur  = schedDb.fetchAllSched();
		
		//？まだ存在ない
		if(cur.getCount()==0) {
			// An empty table triggers a second download, so in REFRESH mode an empty server result
			// is fetched twice.
			try {
				writeDb();
			} catch (Exception e) {
				e.printStackTrace();
			}
			cur.close();
			cur  = schedDb.fetchAllSched();
		}

		schedDb.close();
		return cur;
	}

	private static void writeDb() throws Exception {
		ScheduleApi sche = new ScheduleApi();
		SchedDbAdapter schedDb = new SchedDbAdapter(context);

		// HRC_idをSharedPreferenceから取得
		SharedPreferences sp = context.getSharedPreferences(
				"com.cybozu.hrc.preference", context.MODE_PRIVATE);
		String HRC_id = sp.getString("user.hrcId", "");

		String response = sche.getThreeMonthSchedule(HRC_id);
		JSONObject res = new JSONObject(response);

		schedDb.open();
		// Clearing comes after parsing, so a malformed response keeps the old rows; a null result
		// leaves the table empty.
		schedDb.deleteAll();

		if (!res.isNull("result")) {
			JSONArray results = res.getJSONArray("result");
			for (int i = 0; i < results.length(); i++) {
				schedDb.addSched(new ScheduleBean(results.getJSONObject(i)).toMap());
			}
		}

		schedDb.close();
	}
	

}
