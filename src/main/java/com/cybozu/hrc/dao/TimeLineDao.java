/*
 * Loads weibo timelines from Sina or QQ: the friends timeline for a request, and the posts of the
 * official account, whose id comes from a string resource for each service. Both methods turn each
 * item into a map, drop profile image URLs when icons are switched off in the settings, and number
 * items from 0 under timeline.no. Failures go to the shared BaseDao error code, and the maps built
 * before a failure are returned.
 */
package com.cybozu.hrc.dao;

import com.cybozu.hrc.R;
import com.cybozu.hrc.api.Api;
import com.cybozu.hrc.api.QQApi;
import com.cybozu.hrc.api.SinaApi;
import com.cybozu.hrc.bean.json.TimeLine;
import com.cybozu.hrc.utils.Const;
import com.cybozu.hrc.utils.SettingUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeLineDao extends BaseDao {
	public static List<Map<String, Object>> getFriends(String request,
			String weibo_type) {
		Api api;
		if (weibo_type.equals("1")) {
			api = new SinaApi();
		} else {
			api = new QQApi();
		}
		String response = "";
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		
			try {
				response = api.getFriends(BaseDao.user_name,
						BaseDao.user_passwd, request);
			} catch (Exception e) {
				setError(Const.ERR_NETWORK);
			}
			
			try {
				JSONObject js_result = new JSONObject(response);

				// A false status does not return here; the code goes on to read result, and any
				// exception ends in the empty catch.
				if (!js_result.getBoolean("status")) {
					// statusがtrue以外の場合
					setError(Const.ERR_SERVICE);
				} else if (js_result.isNull("result")) {
					setError(Const.ERR_NODATA);
				}

				JSONArray results = js_result.getJSONArray("result");
				int userCount = results.length();

				for (int i = 0; i < userCount; i++) {
					JSONObject json = results.getJSONObject(i);
					TimeLine timeLine = new TimeLine(json);
					
					if(!SettingUtils.getSettings(context).isShowIcon()){
						timeLine.getUserBean().setProfileImageUrl(null);
					}
					
					Map<String, Object> userMap = timeLine.toMap();					
					userMap.put("timeline.no", i);
					// Every entry is flagged is_official in both methods, whoever wrote it.
					userMap.put("is_official", true);
					dataList.add(userMap);
				}
			} catch (Exception e2) {
			}
		return dataList;
	}

	public static List<Map<String, Object>> getOfficalWeibo(String weibo_type) {
		String response = "";
		String weiboid ;
		Api api;
		if(weibo_type.equals("1")){
			api = new SinaApi();
			// Sina uses the vip_user_type string and QQ uses vip_user_type_qq.
			weiboid =context.getResources().getString(R.string.vip_user_type) ; 
		}else{
			api = new QQApi();
			weiboid = context.getResources().getString(R.string.vip_user_type_qq);
		}
		
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
			try {
				response = api.getOfficial(BaseDao.user_name,
						BaseDao.user_passwd, weiboid);

			} catch (Exception e1) {
				// 検索で問題が起きった
				setError(Const.ERR_NETWORK);
			}
			try {

				JSONObject js_result = new JSONObject(response);

				// There is no status check here; a missing result array throws and is only logged.
				JSONArray results = js_result.getJSONArray("result");
				int count = results.length();

				for (int i = 0; i < count; i++) {
					JSONObject json = results.getJSONObject(i);
					TimeLine timeLine = new TimeLine(json);
					
					if(!SettingUtils.getSettings(context).isShowIcon()){
						timeLine.getUserBean().setProfileImageUrl(null);
					}
					
					Map<String, Object> userMap = timeLine.toMap();
					userMap.put("timeline.no", i);
					userMap.put("is_official", true);
					dataList.add(userMap);
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}


		return dataList;
	}
}
