/*
 * Holds the check-in options as two parallel lists in one lazily created shared instance: Opt_name
 * holds the display names and Opt_tag the matching sub_id values. loadCheckInOpt fetches the
 * options through ScheduleApi and passes the JSON to CheckDataLoad, which fills the lists of the
 * object it is given.
 */
package com.cybozu.hrc.utils;

import com.cybozu.hrc.api.ScheduleApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckInOptionManagerNew {
	public static CheckInOptionManagerNew optManager = null;

	private CheckInOptionManagerNew() {
	}

	public final String SCENE_ID = "scene_id";
	public final String SUB_ID = "sub_id";
	public final String NAME = "name";
	public final String NAME_CH = "name_ch";
	public final String NAME_EN = "name_en";
	public int error = 0;
	public List<String> Opt_name = new ArrayList<String>();
	public List<String> Opt_tag = new ArrayList<String>();
	

	/**
	 * Double-checked creation under the class lock, so concurrent first callers get one instance.
	 */
	public static CheckInOptionManagerNew getInstance() {
		if (optManager == null) {
			synchronized (CheckInOptionManagerNew.class) {
				if (optManager == null) {
					optManager = new CheckInOptionManagerNew();
				}
			}
		}
		return optManager;
	}
	
	/**
	 * On any failure the passed object's error becomes Const.ERR_NETWORK. On success it is this
	 * object's error that is reset to 0.
	 */
	public void loadCheckInOpt(CheckInOptionManagerNew managerObject)
	{
		ScheduleApi api = new ScheduleApi();
		String result = null;
		try {
			result = api.getCheckInOption();
			
			
			CheckDataLoad(result, managerObject);
			
			error = 0;
		} catch (Exception e) {
			managerObject.error = Const.ERR_NETWORK;
			e.printStackTrace();
		}
	}
	public void CheckDataLoad(String result, CheckInOptionManagerNew managerObj) throws JSONException
	{
		
		JSONArray json_array = new JSONObject(result).getJSONArray("result");

		JSONObject option;
		Locale locale = Locale.getDefault();
		// Index 0 is always an "all" entry tagged -1, ahead of the server options. The lists are
		// not cleared, so each call appends another full set.
		managerObj.Opt_name.add("all");
		managerObj.Opt_tag.add("-1");
		for (int i = 0; i < json_array.length(); ++i) {
			option = json_array.getJSONObject(i);

			// The name language follows the default locale: name_ch for zh, name_en otherwise.
			if (locale.getLanguage().equals("zh")) {
				managerObj.Opt_name.add(option.getString(NAME_CH));
			} else {
				managerObj.Opt_name.add(option.getString(NAME_EN));
			}
			managerObj.Opt_tag.add(option.getString(SUB_ID));
		}

	}
}
