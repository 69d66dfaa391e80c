/*
 * Works like the older schedule DAO, but the API call also carries the user's credentials and
 * returns per-day groups that include almanac (huangli) entries. writeDb clears the local table,
 * inserts every schedule of every day, stores each day's huangli under its "today" value in
 * HuangManager's map and saves that map. getScheduleData then calls HuangManager.loadInstance
 * before returning. Download failures set ERR_NETWORK but the local rows are still returned.
 */
package com.cybozu.hrc.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.cybozu.hrc.api.ScheduleApi;
import com.cybozu.hrc.bean.json.ScheduleBean;
import com.cybozu.hrc.db.SchedDbAdapter;
import com.cybozu.hrc.utils.Const;
import com.cybozu.hrc.utils.HuangManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * スケジュールのデータを取得するクラス
 */
public class ScheduleNewDao extends BaseDao {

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
				setError(Const.ERR_NETWORK);
			}
		}
		schedDb.open();
		Cursor cur = schedDb.fetchAllSched();
		// ？まだ存在ない
		if (cur.getCount() == 0) {
			// deactivate and requery reuse the same cursor for the reloaded table instead of
			// fetching a new one.
			cur.deactivate();
			try {
				writeDb();
			} catch (Exception e) {
				e.printStackTrace();
				setError(Const.ERR_NETWORK);
			}
			cur.requery();
			cur.moveToFirst();
		}
		//黄暦
		HuangManager.loadInstance(context);
		
		schedDb.close();
		return cur;
	}

	/**
	 * データベースに書込
	 */
	private static void writeDb() throws Exception {
		ScheduleApi sche = new ScheduleApi();
		SchedDbAdapter iDb = new SchedDbAdapter(context);

		// HRC_idをSharedPreferenceから取得
		SharedPreferences sp = context.getSharedPreferences(
				"com.cybozu.hrc.preference", context.MODE_PRIVATE);
		String HRC_id = sp.getString("user.hrcId", "");
		String response = sche.getThreeMonthScheduleNew(HRC_id,BaseDao.user_name,BaseDao.user_passwd);

		JSONObject res = new JSONObject(response);

		//黄暦
		Map<String,Map<String,String>> huang = HuangManager.getInstance();
		iDb.open();
		iDb.deleteAll();
		
		// HuangManager.saveInstance is called only inside this branch, i.e. when result is
		// non-null.
		if (!res.isNull("result")) {
			JSONArray results = res.getJSONArray("result");
			for (int i = 0; i < results.length(); i++) {
				//黄暦
				Map<String,String> huangli=new HashMap<String,String>();
				// Days without huangli keep whatever entry HuangManager's map already holds for
				// that date.
				if(!results.getJSONObject(i).isNull("huangli")){
					
					// nn, yi and ji must all be present, or getString throws and writeDb stops,
					// keeping only the rows already inserted.
					huangli.put("nn", results.getJSONObject(i).getJSONObject("huangli").getString("nn"));
					
					huangli.put("yi", results.getJSONObject(i).getJSONObject("huangli").getString("yi"));
					
					huangli.put("ji", results.getJSONObject(i).getJSONObject("huangli").getString("ji"));
					
					huang.put(results.getJSONObject(i).getString("today"), huangli);
				}
				//スケジュール
				JSONArray schedules = results.getJSONObject(i).getJSONArray("myschedule");
				// Every day must carry a myschedule array, even an empty one, or getJSONArray
				// throws.
				for(int j=0;j<schedules.length();j++){
					iDb.addSched(new ScheduleBean(schedules.getJSONObject(j)).toMap());
				}
			}

		//黄暦
		HuangManager.saveInstance(context);
		}
		
		iDb.close();
	}

	/**
	 * delete data
	 */
	public static  void delectAllData(Context context) throws Exception {
		SchedDbAdapter dbScheduleAdapter = new SchedDbAdapter(context);
		dbScheduleAdapter.open();
		dbScheduleAdapter.deleteAll();
		dbScheduleAdapter.close();
	}
	
}
