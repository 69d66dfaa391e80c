/*
 * Builds a Settings object from the default shared preferences. Stored strings are parsed from
 * their first space-separated token. Missing or empty values fall back to 50, 24 and 5. Both flags
 * default to false.
 */
package com.cybozu.hrc.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cybozu.hrc.bean.Settings;

public class SettingUtils {

	public static Settings getSettings(Context mContext){
		Settings setting=new Settings();
		SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(mContext);
		String strDistance=mSettings.getString("distance", "");
		String strTime=mSettings.getString("time", "");
		boolean isRefresh=mSettings.getBoolean("isRefresh", false);
		String strInteval=mSettings.getString("intervalTime","");
		boolean isShowIcon=mSettings.getBoolean("isShowIcon", false);
		if(!StringUtils.isEmpty(strDistance)){
			// For example "50 m" gives 50; a first token that isn't an integer throws
			// NumberFormatException.
			setting.setDistance(Integer.parseInt(strDistance.split(" ")[0]));
		}else {
			setting.setDistance(50);
		}
		if(!StringUtils.isEmpty(strTime)){
			setting.setTime(Integer.parseInt(strTime.split(" ")[0]));
		}else {
			setting.setTime(24);
		}
		setting.setRefresh(isRefresh);
		if(!StringUtils.isEmpty(strInteval)){
			setting.setIntervalTime(Integer.parseInt(strInteval.split(" ")[0]));
		}else{
			setting.setIntervalTime(5);
		}
		setting.setShowIcon(isShowIcon);
		return setting;
	}
	
}
