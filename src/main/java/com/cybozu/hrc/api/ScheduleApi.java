/*
 * Sends schedule, category, region and check-in requests to named remote methods through the link
 * from getApiLink(), building a fresh parameter map for each call. Most getters return the
 * response text as is. A few parse it as JSON and return null when the "status" flag is false.
 * Adding and updating both gather the bean's fields, the token pair kept in private preferences
 * and the current location into one JSON object, then send its text as the single "schedule_info"
 * parameter. Nothing is stored between calls, so the methods can be called in any order.
 */
package com.cybozu.hrc.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cybozu.hrc.bean.json.ScheduleBean;
import com.cybozu.hrc.utils.LocationUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ScheduleApi extends BaseApi {
	/**
	 * Remote method names for the two calls that send a whole schedule; the other requests spell
	 * their method names inline.
	 */
	private final String METHOD_ADDSCHEDULE = "sch_schedule_add";
	private final String METHOD_UPDATESCHEDULE = "sch_schedule_modify";
	/**
	 * JSON keys shared by setParas and setUpdateParas; USER, LOGIN_NAME and PASSWORD are also the
	 * keys addSchedule strips from its log copy.
	 */
	private final String CATEGORY_ID = "sched_category_id";
	private final String USER = "user_name";
	private final String TITLE = "sched_title";
	private final String CONTENT = "sched_memo";
	private final String ADDRESS = "sched_site";
	private final String STARTTIME = "sched_start_date";
	private final String ENDTIME = "sched_end_date";
	private final String PARTIDS = "sched_participant_id";
	private final String REGID = "sched_reg_id";
	private final String PUBLIC_FLAG = "sched_public_flag";
	private final String ID = "id";
	private final String LOCATION = "sched_coordinate";
	private final String LOGIN_NAME = "loginname";
	private final String PASSWORD = "password";
	private final String VERSION_TYPE = "version_type";
	private final String VIP_TYPE = "vip_type";
	private final String PROVINCE_ID = "province_id";
	private final String CITY_ID = "city_id";

	/**
	 * Gets schedules from server.
	 * 
	 * @param user
	 * @param passwd
	 * @return the new schedules from server
	 * @throws Exception
	 */
	public String getSchedule(String user, String passwd) throws Exception {
		// Sends the credentials under "loginname" and "password"; the three-argument overload
		// calls the same remote method with token keys instead.
		Map<String, String> params = new HashMap<String, String>();
		params.put(LOGIN_NAME, user);
		params.put(PASSWORD, passwd);
		Object response = getApiLink().access(this.getClass(),
				"sch_schedule_HrcUser", params);
		return response.toString();
	}

	public String getThreeMonthSchedule(String hrcid) throws Exception {
		Calendar iCalendar = Calendar.getInstance();
		iCalendar.setTimeInMillis(System.currentTimeMillis());
		int year = iCalendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so the value sent is month + 1: in March MONTH is 2 and
		// "month" goes out as "3". Only the current year and month are sent.
		int month = iCalendar.get(Calendar.MONTH);// current month-1;
		Map<String, String> params = new HashMap<String, String>();
		params.put("year", String.valueOf(year));
		params.put("month", String.valueOf(month + 1));
		params.put("user_id", hrcid);
		Object response = getApiLink().access(this.getClass(),
				"sch_schedule_list_3month", params);
		return response.toString();
	}

	public String getThreeMonthScheduleNew(String hrcid, String token,
			String token_secret) throws Exception {
		// Sends the same date fields as getThreeMonthSchedule, plus the token pair, to a separate
		// remote method.
		Calendar iCalendar = Calendar.getInstance();
		iCalendar.setTimeInMillis(System.currentTimeMillis());
		int year = iCalendar.get(Calendar.YEAR);
		int month = iCalendar.get(Calendar.MONTH);// current month-1;
		Map<String, String> params = new HashMap<String, String>();
		params.put("year", String.valueOf(year));
		params.put("month", String.valueOf(month + 1));
		params.put("user_id", hrcid);
		params.put("token", token);
		params.put("token_secret", token_secret);
		Object response = getApiLink().access(this.getClass(),
				"sch_schedule_list_3month_new", params);
		return response.toString();
	}

	/**
	 * Gets schedules from server.
	 * 
	 * @param user
	 * @param passwd
	 * @param refresh
	 *            , the last refresh time
	 * @return the new schedules from server
	 * @throws Exception
	 */
	public String getSchedule(String user, String passwd, String refresh)
			throws Exception {
		// Despite the parameter names, user and passwd travel under "token" and "token_secret", so
		// callers pass the token pair here along with the last refresh time.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", user);
		params.put("token_secret", passwd);
		params.put("refresh_time", refresh);
		Object response = getApiLink().access(this.getClass(),
				"sch_schedule_HrcUser", params);
		return response.toString();
	}

	/**
	 * Gets schedules by id from server.
	 * 
	 * @param scheId
	 * @param user
	 * @param passwd
	 * @return the new schedule from server
	 * @throws Exception
	 */
	public ScheduleBean getScheduleById(int scheId, String user, String passwd)
			throws Exception {
		ScheduleBean retBean = null;
		Map<String, String> map = new HashMap<String, String>();
		// The id goes out as decimal text, so 42 becomes "42", with the credentials under
		// "username" and "passwd".
		map.put(ID, String.valueOf(scheId));
		map.put("username", user);
		map.put("passwd", passwd);
		Object response = getApiLink().access(this.getClass(),
				"sch_schedule_info", map);

		JSONObject jsonObj = new JSONObject(response.toString());

		// Status is compared as text, so a JSON boolean false and the string "false" both give
		// null; any other status yields a new bean.
		if (!jsonObj.get("status").toString().equals("false")) {
			jsonObj.getJSONObject("result");
			retBean = new ScheduleBean();
		}
		return retBean;
	}

	public String[] getScheduleCategory(String language) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("lang", language);
		Object response = getApiLink().access(this.getClass(),
				"sch_getHaoCategory", map);

		JSONObject jsonObj = new JSONObject(response.toString());

		String[] category;
		// getBoolean accepts a boolean or the strings "true"/"false" and throws JSONException for
		// anything else or for a missing status.
		if (!jsonObj.getBoolean("status"))
			category = null;
		else {
			jsonObj = jsonObj.getJSONObject("result");
			// Categories are keyed "1" to cate_count inside result and land at index key-1: with
			// cate_count "3", keys "1", "2" and "3" fill category[0..2]. A count of 0 gives an
			// empty array, and a non-numeric count throws NumberFormatException.
			int count = Integer.parseInt(jsonObj.getString("cate_count"));
			category = new String[count];
			for (int i = 0; i < count; i++) {
				category[i] = jsonObj.getString(String.valueOf(i + 1));
			}
		}
		return category;
	}

	public String getProvinceList() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		Object response = getApiLink().access(this.getClass(),
				"get_province_list", map);

		// On success the whole response text is returned, not only its result member, so callers
		// parse it again; a false status gives null.
		JSONObject jsonObj = new JSONObject(response.toString());
		if (!jsonObj.getBoolean("status"))
			return null;
		else {
			return response.toString();
		}
	}

	public String getCityList(int pid) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		// The province id is sent as decimal text; the result follows the same null-or-full-text
		// rule as getProvinceList.
		map.put("lang", String.valueOf(pid));
		Object response = getApiLink().access(this.getClass(), "get_city_list",
				map);

		JSONObject jsonObj = new JSONObject(response.toString());
		if (!jsonObj.getBoolean("status"))
			return null;
		else {
			return response.toString();
		}
	}

	public String getUnreadMsgInfo(String HRC_id) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", HRC_id);
		Object response = getApiLink().access(this.getClass(),
				"get_unread_msg_info", map);
		return response.toString();
	}

	/**
	 * add a schedule to server.
	 * 
	 * @param bean
	 *            , the schedule to add
	 * @param context
	 * @return a new ScheduleBean if the server accepted it, otherwise null
	 * @throws Exception
	 */

	public ScheduleBean addSchedule(ScheduleBean bean, Context context)
			throws Exception {
		ScheduleBean retBean = null;

		// append parameters
		JSONObject obj = new JSONObject();
		// setParas fills obj from the bean, the stored preferences and the current location before
		// anything is logged or sent.
		setParas(obj, bean, context);
		// log a copy without the credentials
		JSONObject logObj = new JSONObject(obj.toString());
		logObj.remove(USER);
		logObj.remove(LOGIN_NAME);
		logObj.remove(PASSWORD);
		Log.v("AddSchedule", logObj.toString());

		// Get response result
		Map<String, String> schedule_info = new HashMap<String, String>();
		schedule_info.put("schedule_info", obj.toString());
		Object response = getApiLink().access(this.getClass(),
				METHOD_ADDSCHEDULE, schedule_info);

		JSONObject jsonObj = new JSONObject(response.toString());
		// get throws JSONException when the response has no error_code, so such a response fails
		// here before status is checked.
		Log.v("error_code", jsonObj.get("error_code").toString());
		if (!jsonObj.get("status").toString().equals("false")) {
			// On success the result member is handed to ScheduleBean's JSON constructor; a status
			// of "false", read as text, leaves null.
			retBean = new ScheduleBean(jsonObj.getJSONObject("result"));
		}
		return retBean;
	}

	public ScheduleBean updateSchedule(ScheduleBean bean, Context context)
			throws Exception {
		ScheduleBean retBean = null;

		// append parameters
		JSONObject obj = new JSONObject();
		// setUpdateParas writes the bean's id along with the same fields setParas writes.
		setUpdateParas(obj, bean, context);

		// Get response result
		Map<String, String> schedule_info = new HashMap<String, String>();
		schedule_info.put("schedule_info", obj.toString());
		Object response = getApiLink().access(this.getClass(),
				METHOD_UPDATESCHEDULE, schedule_info);

		JSONObject jsonObj = new JSONObject(response.toString());
		// Success is signalled only by a non-null return; nothing from the response is copied into
		// the returned bean.
		if (!jsonObj.get("status").toString().equals("false")) {

			retBean = new ScheduleBean();
		}

		return retBean;
	}

	private void setParas(JSONObject obj, ScheduleBean bean, Context context)
			throws Exception {
		// The token and secret come from the private "com.cybozu.hrc.preference" store and default
		// to empty strings when absent; the token is written under both USER and LOGIN_NAME, the
		// secret under PASSWORD.
		SharedPreferences settings = context.getSharedPreferences(
				"com.cybozu.hrc.preference", Context.MODE_PRIVATE);
		String Name = settings.getString("hrc.token", "");
		String Password = settings.getString("hrc.token_secret", "");
		String gps = LocationUtils.getLocation(context);

		obj.put(USER, Name);
		obj.put(TITLE, bean.getSchedTitle());
		obj.put(CONTENT, bean.getSchedMemo());
		obj.put(ADDRESS, bean.getSchedSite());
		obj.put(STARTTIME, bean.getSchedStartDate());
		obj.put(ENDTIME, bean.getSchedEndDate());
		obj.put(PARTIDS, bean.getSchedParticipantId());
		obj.put(CATEGORY_ID, bean.getSchedCategoryId());
		obj.put(PUBLIC_FLAG, bean.getSchedPublicFlag());
		obj.put(LOCATION, gps);
		obj.put(LOGIN_NAME, Name);
		obj.put(PASSWORD, Password);
		obj.put(VERSION_TYPE, bean.getVersionType());
		obj.put(VIP_TYPE, bean.getVipType());
		obj.put(PROVINCE_ID, bean.getProvince());
		obj.put(CITY_ID, bean.getCity());
		obj.put(REGID, bean.getSchedRegId());
	}

	/**
	 * Keep in step with setParas: this writes the same keys plus ID, and sends VERSION_TYPE as the
	 * literal "1" instead of the bean's version type.
	 */
	private void setUpdateParas(JSONObject obj, ScheduleBean bean,
			Context context) throws Exception {
		SharedPreferences settings = context.getSharedPreferences(
				"com.cybozu.hrc.preference", Context.MODE_PRIVATE);
		String Name = settings.getString("hrc.token", "");
		String Password = settings.getString("hrc.token_secret", "");
		String gps = LocationUtils.getLocation(context);

		obj.put(ID, bean.getId());
		obj.put(USER, Name);
		obj.put(TITLE, bean.getSchedTitle());
		obj.put(CONTENT, bean.getSchedMemo());
		obj.put(ADDRESS, bean.getSchedSite());
		obj.put(STARTTIME, bean.getSchedStartDate());
		obj.put(ENDTIME, bean.getSchedEndDate());
		obj.put(PARTIDS, bean.getSchedParticipantId());
		obj.put(CATEGORY_ID, bean.getSchedCategoryId());
		obj.put(PUBLIC_FLAG, bean.getSchedPublicFlag());
		obj.put(LOCATION, gps);
		obj.put(LOGIN_NAME, Name);
		obj.put(PASSWORD, Password);
		obj.put(VERSION_TYPE, "1");
		obj.put(VIP_TYPE, bean.getVipType());
		obj.put(PROVINCE_ID, bean.getProvince());
		obj.put(CITY_ID, bean.getCity());
		obj.put(REGID, bean.getSchedRegId());
	}

	public String getCheckInOption() throws Exception {

		// Get response result
		Map<String, String> param = new HashMap<String, String>();
		// The request carries no parameters; the raw response text is returned.
		Object response = getApiLink().access(this.getClass(),
				"get_checkin_option", param);

		return response.toString();
	}

	public String fileTest(String tmp) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		// String.valueOf turns a null tmp into the text "null" instead of failing.
		map.put("str", String.valueOf(tmp));
		Object response = getApiLink().access(this.getClass(), "get_file", map);
		return response.toString();
	}

}
