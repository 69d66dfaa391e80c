/*
 * Searches check-ins on Sina or QQ weibo and turns each result into a map for a list view, adding
 * flags for verified users, friends and position. Failures are reported through the shared BaseDao
 * error code. The list returned holds the entries built before any failure, and is empty when the
 * response cannot be parsed.
 */
package com.cybozu.hrc.dao;

import com.cybozu.hrc.api.Api;
import com.cybozu.hrc.api.QQApi;
import com.cybozu.hrc.api.SinaApi;
import com.cybozu.hrc.bean.json.CheckInBean;
import com.cybozu.hrc.utils.Const;
import com.cybozu.hrc.utils.SettingUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckInDao extends BaseDao {
	public static List<Map<String, Object>> getCheckInSecneData(String request,
			String weibo_type) {
		Api api;
		// Only "1" selects Sina; any other value selects QQ.
		if (weibo_type.equals("1")) {
			api = new SinaApi();
		} else {
			api = new QQApi();
		}
		String response = "";
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		try {
			response = api.searchCheckin(BaseDao.user_name,
					BaseDao.user_passwd, request);
		} catch (Exception e1) {
			// 検索で問題が起きった
			setError(Const.ERR_NETWORK);
		}

		try {
			// After a network failure response is still "", so parsing throws, the empty catch
			// swallows it and an empty list is returned with ERR_NETWORK set.
			JSONObject js_result = new JSONObject(response);

			if (!js_result.getBoolean("status")) {
				// statusがtrue以外の場合      // APIでエラーが起きった場合
				setError(Const.ERR_SERVICE);
				return dataList;
			} else if (js_result.isNull("result")) {
				//メッセージ空の場合
				setError(Const.ERR_NODATA);
			}

			JSONArray results = js_result.getJSONArray("result");
			int count = results.length();
			for (int i = 0; i < count; i++) {
				JSONObject json = results.getJSONObject(i);
				CheckInBean checkIn = new CheckInBean(json);
						
				if(!SettingUtils.getSettings(context).isShowIcon()){
					checkIn.getUser().setProfileImageUrl(null);
				}
						
						
				Map<String, Object> map = checkIn.toMap();
				boolean isFriend = false;
				// The logged-in user's own check-ins always count as a friend's.
				if (BaseDao.user_id.equals(checkIn.getUser().getWeiboId())) {
					isFriend = true;
				} else {
					isFriend = checkIn.isFriendExists();
				}

				boolean isVflg = false;
				if (checkIn.getVflg() == 1) {
					isVflg = true;
				}
				map.put("v_flg", isVflg);
				map.put("is_friend", isFriend);
				map.put("checkin.no", i);
				map.put("is_official", true);
				dataList.add(map);
			}
		}  catch (Exception e2) {
		}

		return dataList;
	}
}
