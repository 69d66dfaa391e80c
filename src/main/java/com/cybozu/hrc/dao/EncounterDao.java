/*
 * Fetches nearby check-ins (encounters) for the logged-in user from Sina or QQ weibo and returns
 * one map per result, numbered by position. A network failure returns an empty list at once with
 * ERR_NETWORK. A parse failure sets ERR_SERVICE and returns the maps built so far.
 */
package com.cybozu.hrc.dao;

import com.cybozu.hrc.api.Api;
import com.cybozu.hrc.api.QQApi;
import com.cybozu.hrc.api.SinaApi;
import com.cybozu.hrc.bean.json.EncounterBean;
import com.cybozu.hrc.utils.Const;
import com.cybozu.hrc.utils.SettingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * すれ違い一覧データ取得用Dao
 */
public class EncounterDao extends BaseDao {

	public static List<Map<String, Object>> getEncounterData(
			String search_type, String distance, String version_type,String weibo_type) {
		Api api ;
		if(weibo_type.equals("1")){
			api = new SinaApi();
		}else{
			api = new QQApi();
		}
		
		String response = null;
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();

		// Parsed outside both try blocks, so a non-numeric search_type throws to the caller; the
		// int is handed to each EncounterBean.
		int type = (new Integer(search_type)).intValue();
		try {
			response = api.searchCheckinNearby(BaseDao.user_name,BaseDao.user_passwd,
					BaseDao.user_id, search_type, distance, version_type);
		} catch (Exception e) {
			// 検索で問題が起きった
			setError(Const.ERR_NETWORK);
			return dataList;

		}
		try {
			JSONObject js_result = new JSONObject(response);

			// 結果が空の場合
			if (js_result.isNull("result")) {
				setError(Const.ERR_NODATA);
			} else {
				JSONArray results = js_result.getJSONArray("result");
				int count = results.length();

				for (int i = 0; i < count; i++) {
					JSONObject json = results.getJSONObject(i);
					EncounterBean encounter = new EncounterBean(json, type,context);
					map = encounter.toMap();
					
					if(!SettingUtils.getSettings(context).isShowIcon()){
						// Clears the profile image entry when icons are switched off in the
						// settings.
						map.put("encounter.userprofile", null);
					}
					
					// Zero-based position, e.g. the third result gets 2.
					map.put("encounter.no", i);
					dataList.add(map);
				}
			}
		} catch (Exception e) {
			setError(Const.ERR_SERVICE);
		}

		return dataList;
	}

}
