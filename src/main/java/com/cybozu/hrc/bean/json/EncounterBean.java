/*
 * Builds an encounter record from one JSON object and flattens it into "encounter."-prefixed map
 * entries. The constructor reads each key with a has/isNull guard. It also keeps the Android
 * Context and the search-type key. toMap uses both to build a localized count sentence from string
 * resources.
 */
package com.cybozu.hrc.bean.json;

import android.content.Context;

import com.cybozu.hrc.R;
import com.cybozu.hrc.bean.DateFormatBean;
import com.cybozu.hrc.utils.DateUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EncounterBean extends BaseBean
{
	private Context context;
	private String id;
	private String haoUserLoginName;
	private String username;
	private String userprofile;
	private String tid;
	private String weiboId;
	private String coordinate;
	private Date createAt;
	private boolean friendExists;
	private int sex;
	private int cnt;
	private int SearchType;

	/**
	 * key selects the period wording in toMap. Exceptions while reading are printed and swallowed,
	 * leaving later fields at their Java defaults.
	 */
	public EncounterBean(JSONObject json_en, int key, Context contx)
	{
		// Captured once, so the relative time in toMap is measured from construction.
		currentTime = Calendar.getInstance().getTime();
		try{
			SearchType = key;
			context = contx;
					
			id = json_en.has("id") && !json_en.isNull("id") ? json_en.getString("id") : "";
			haoUserLoginName = json_en.has("hao_user_login_name") && !json_en.isNull("hao_user_login_name") ? json_en.getString("hao_user_login_name") : "";
			
			username = json_en.has("name") && !json_en.isNull("name") ? json_en.getString("name") : "";
			
			userprofile = json_en.has("profile_image_url") && !json_en.isNull("profile_image_url") ? json_en.getString("profile_image_url") : "";
			
			tid = json_en.has("tid") && !json_en.isNull("tid") ? json_en.getString("tid") : "";
			
			weiboId = json_en.has("weibo_id") && !json_en.isNull("weibo_id") ? json_en.getString("weibo_id") : "";
			
			coordinate = json_en.has("coordinate") && !json_en.isNull("coordinate") ? json_en.getString("coordinate") : "";
			
			DateFormat df = DateFormatBean.HRC_DATE_FORMAT;
			createAt = json_en.has("created_at") && !json_en.isNull("created_at") ? df.parse(json_en.getString("created_at")) : new Date();
			
			sex = json_en.has("sex") && !json_en.isNull("sex") ? json_en.getInt("sex") : 0;
			
			// A missing or null cnt defaults to 1, not 0.
			cnt = json_en.has("cnt") && !json_en.isNull("cnt") ? json_en.getInt("cnt") : 1;
			
			friendExists = json_en.has("friend_exists") && !json_en.isNull("friend_exists") ? json_en.getBoolean("friend_exists") : false;	
		}
		catch(Exception e){
			e.printStackTrace();
		}
	} 
	
	Date currentTime;
	
	@Override
	public Map<String, Object> toMap() 
	{
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("encounter.id", id);
		map.put("encounter.login_name", haoUserLoginName);
		map.put("encounter.weibo_id", weiboId);
		map.put("encounter.coordinate", coordinate);
		map.put("encounter.sex", sex);
		map.put("encounter.is_friend", friendExists);
		map.put("encounter.create_at", DateUtils.compareDate(currentTime, createAt));
				
		map.put("encounter.username", username);
		map.put("encounter.userprofile", userprofile);
		map.put("encounter.tid", tid);
		

		// Keys 0, 1 and 2 pick the day, week or month resource, and any other value leaves
		// "encounter.num" out of the map. For key 1 and cnt 3 the entry is the week string, a
		// space, encounter_1, then " 3 ", then encounter_2. The stored Context must be non-null
		// for these three keys.
		switch(SearchType)
		{
			case 0:
			{
				String day = context.getString(R.string.day);
				map.put("encounter.num", day + " " + context.getString(R.string.encounter_1) + " " + cnt + " " + context.getString(R.string.encounter_2));
			}
			break;
			
			case 1:
			{
				String week = context.getString(R.string.week);
				map.put("encounter.num", week + " " + context.getString(R.string.encounter_1) + " " + cnt + " " + context.getString(R.string.encounter_2));
			}
			break;
				
			case 2:
			{
				String month = context.getString(R.string.month);
				map.put("encounter.num", month + " " + context.getString(R.string.encounter_1) + " " + cnt + " " + context.getString(R.string.encounter_2));
			}
			break;			
		}
		
		return map;
	}
}
