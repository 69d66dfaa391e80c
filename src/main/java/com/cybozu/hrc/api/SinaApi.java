/*
 * Wraps remote methods for login, check-ins, comments, friends and messages behind the Api
 * interface. Each call creates its own ApiLink, fills a parameter map and sends it by method name.
 * Most calls put the caller's first two arguments under "token" and "token_secret", whatever those
 * parameters are named. Results come back either as raw response text or as values read from its
 * JSON: a UserBean, a Comment array, a JSONObject, or a boolean taken from status or error_code.
 * The instance holds no state, so calls need no particular order.
 */
package com.cybozu.hrc.api;

import android.util.Log;

import com.cybozu.hrc.bean.Comment;
import com.cybozu.hrc.bean.json.UserBean;
import com.cybozu.hrc.exception.UserPassException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SinaApi implements Api {
	public SinaApi() {

	}

	/**
	 * Sends no parameters and builds the UserBean from the whole response object, not from a
	 * result member as login does; the response is logged verbatim.
	 */
	public UserBean demo_login() throws Exception {
		ApiLink api = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		Object response = api.access(this.getClass(), "demo_user_login", map);
		JSONObject jsonObj = new JSONObject(response.toString());
		Log.i("JsonObj", jsonObj + " ");
		return new UserBean(jsonObj);
	}

	public UserBean login(String userName, String password, String version)
			throws Exception {
		ApiLink api = new ApiLink();
		UserBean user = null;
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", userName);
		map.put("password", password);
		Object response = api.access(this.getClass(),
				"weibo_user_login_mobile", map);
		JSONObject jsonObj = new JSONObject(response.toString());
		// A false status with error code SCH_SINAAPI_00001 throws UserPassException, and any other
		// failure returns null. On success the result member becomes the UserBean.
		if (!jsonObj.getBoolean("status")) {
			if (jsonObj.getString("error_code").equals("SCH_SINAAPI_00001"))
				throw new UserPassException();
		} else {
			jsonObj = jsonObj.getJSONObject("result");
			user = new UserBean(jsonObj);
		}
		return user;
	}

	/**
	 * Follows the same outcome rules as login, but sends the token pair with version and client
	 * type to the "_new" remote method.
	 */
	@Override
	public UserBean login_ver2(String userName, String Password,
			String Version, String Client) throws Exception {
		ApiLink api = new ApiLink();
		UserBean user = null;
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", userName);
		map.put("token_secret", Password);
		map.put("version_type", Version);
		map.put("client_type", Client);
		Object response = api.access(this.getClass(),
				"weibo_user_login_mobile_new", map);
		JSONObject jsonObj = new JSONObject(response.toString());
		if (!jsonObj.getBoolean("status")) {
			if (jsonObj.getString("error_code").equals("SCH_SINAAPI_00001"))
				throw new UserPassException();
		} else {
			jsonObj = jsonObj.getJSONObject("result");
			user = new UserBean(jsonObj);
		}
		return user;
	}

	@Override
	public boolean checkIn(String userName, String password, String checkInInfo)
			throws Exception {
		ApiLink api = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", userName);
		map.put("token_secret", password);
		map.put("check_info", checkInInfo);
		Object response = api.access(this.getClass(), "weibo_check_in", map);

		JSONObject jsonObj = new JSONObject(response.toString());
		// Success means error_code is anything but SCH_SINAAPI_00003. The code is compared as an
		// Object, so a numeric code never matches and gives true; a missing error_code throws
		// JSONException.
		return !jsonObj.get("error_code").equals("SCH_SINAAPI_00003");

	}

	@Override
	public boolean checkInPic(String userName, String password, String status,
			String pic) throws Exception {
		ApiLink api = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", userName);
		map.put("token_secret", password);
		map.put("status", status);
		map.put("pic", pic);
		Object response = api.access(this.getClass(), "weibo_upload", map);

		JSONObject jsonObj = new JSONObject(response.toString());
		// Applies the same error-code rule as checkIn to the upload response, which carries the
		// status text and the picture.
		return !jsonObj.get("error_code").equals("SCH_SINAAPI_00003");

	}

	@Override
	public boolean checkIn_hidden(String userid, String username,
			String weiboid, String info) throws Exception {
		ApiLink api = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		// This variant sends plain user and account ids instead of a token pair.
		map.put("user_id", userid);
		map.put("user_name", username);
		map.put("weibo_id", weiboid);
		map.put("check_info", info);
		Object response = api.access(this.getClass(),
				"weibo_check_in_hidden", map);

		JSONObject jsonObj = new JSONObject(response.toString());
		// Here the failure code is SCH_SINAAPI_00002; any other error_code reports success.
		return !(jsonObj == null)
				&& !jsonObj.get("error_code").equals("SCH_SINAAPI_00002");

	}

	@Override
	public Comment[] getRetweets(String userName, String password, String msgId)
			throws Exception {

		ApiLink api = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", userName);
		map.put("token_secret", password);
		map.put("id", msgId);
		Object response = api.access(this.getClass(), "weibo_comment_list", map);

		JSONObject jsonObj = new JSONObject(response.toString());

		// Status is compared as text, so a boolean or string false gives null; otherwise result
		// must be an array.
		if ("false".equals(String.valueOf(jsonObj.get("status")))) {
			return null;
		} else {
			JSONArray jsonArr = jsonObj.getJSONArray("result");
			Comment[] comment = new Comment[jsonArr.length()];
			for (int i = 0; i < jsonArr.length(); i++) {
				// Each element yields a Comment from, in order, user.id, user.screen_name, text,
				// created_at and user.profile_image_url. An empty array gives a zero-length
				// result, and a missing field throws JSONException.
				comment[i] = new Comment(jsonArr.getJSONObject(i)
						.getJSONObject("user").getString("id").toString(),
						jsonArr.getJSONObject(i).getJSONObject("user")
								.getString("screen_name").toString(), jsonArr
								.getJSONObject(i).getString("text").toString(),
						jsonArr.getJSONObject(i).getString("created_at")
								.toString(), jsonArr.getJSONObject(i)
								.getJSONObject("user")
								.getString("profile_image_url"));
			}
			return comment;
		}
	}

	public JSONObject getDirectMsgs(String userName, String password,
			String twiUserId) throws Exception {

		ApiLink api = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", userName);
		map.put("token_secret", password);
		map.put("uid", twiUserId);
		Object response = api.access(this.getClass(), "weibo_list_dm", map);
		JSONObject jsonObj = new JSONObject(response.toString());
		// Returns the whole parsed response rather than its result member; getPrivateMsgDetail
		// calls the same remote method but returns the raw text.
		if ("false".equals(String.valueOf(jsonObj.get("status")))) {
			return null;
		} else {
			return jsonObj;
		}
	}

	@Override
	public boolean checkMsgExist(String userName, String password, String id)
			throws Exception {

		ApiLink api = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", userName);
		map.put("token_secret", password);
		map.put("id", id);
		Object response = api.access(this.getClass(), "weibo_id_info", map);
		JSONObject jsonObj = new JSONObject(response.toString());
		// The answer depends only on the top-level "wei" key: true when the response lacks it,
		// false when it is present.
		return !jsonObj.has("wei");
	}

	@Override
	public boolean sendRetweet(String userName, String password, String search)
			throws Exception {
		ApiLink api = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", userName);
		map.put("token_secret", password);
		map.put("search", search);
		Object response = api.access(this.getClass(), "weibo_comment", map);

		JSONObject jsonObj = new JSONObject(response.toString());
		// Returns the response status read through getBoolean, which throws if status is missing
		// or not a boolean-like value.
		return jsonObj.getBoolean("status");

	}

	public String sendDirectMsg(String userName, String password, String uid,
			String text) throws Exception {
		ApiLink api = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", userName);
		map.put("token_secret", password);
		map.put("uid", uid);
		map.put("text", text);
		Object response = api.access(this.getClass(), "weibo_send_messages",
				map);
		// The raw response text is returned without checking status.
		return response.toString();

	}

	@Override
	public String getFriends(String userName, String password, String search)
			throws Exception {
		// getFriends, getOfficial and searchCheckin share one shape: the token pair plus one
		// field, with the raw text returned.
		ApiLink api = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", userName);
		map.put("token_secret", password);
		map.put("search", search);
		Object response = api.access(this.getClass(), "weibo_get_friends_timeline",
				map);
		return response.toString();
	}

	@Override
	public String getOfficial(String userName, String password, String uid)
			throws Exception {
		ApiLink api = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", userName);
		map.put("token_secret", password);
		map.put("uid", uid);
		Object response = api.access(this.getClass(), "weibo_user_timeline",
				map);
		return response.toString();
	}

	@Override
	public String searchCheckin(String userName, String password, String search)
			throws Exception {
		ApiLink api = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", userName);
		map.put("token_secret", password);
		map.put("search", search);
		Object response = api.access(this.getClass(),
				"weibo_search_checkin", map);
		return response.toString();
	}

	public boolean isFriend(String userName, String password, String id)
			throws Exception {
		ApiLink api = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", userName);
		map.put("token_secret", password);
		map.put("id", id);
		Object response = api.access(this.getClass(),
				"weibo_check_friend", map);
		JSONObject jsonObj = new JSONObject(response.toString());
		// Friendship is reported by the status flag itself, read the same way as in sendRetweet.
		return jsonObj.getBoolean("status");

	}

	@Override
	public String addFriend(String userName, String password, String id)
			throws Exception {
		ApiLink api = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", userName);
		map.put("token_secret", password);
		map.put("id", id);
		Object response = api.access(this.getClass(), "weibo_add_friend", map);

		return response.toString();

	}

	public String getPrivateMsgList(String userName, String password)
			throws Exception {

		ApiLink api = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		// Only the token pair is sent, and the raw response text is returned.
		map.put("token", userName);
		map.put("token_secret", password);

		Object response = api.access(this.getClass(), "weibo_private_message_list", map);

		return response.toString();
	}

	public String getPrivateAcptList(String userName, String password,
			long refreshTime) throws Exception {

		ApiLink api = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", userName);
		map.put("token_secret", password);
		// Appending the long to an empty string gives decimal text, so 30 becomes "30", sent as
		// "minute".
		map.put("minute", refreshTime + "");

		Object response = api.access(this.getClass(), "weibo_private_accept_list", map);

		return response.toString();
	}

	public String getPrivateMsgDetail(String userName, String password,
			String twiUserId) throws Exception {

		ApiLink api = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", userName);
		map.put("token_secret", password);
		map.put("uid", twiUserId);

		// Calls the same remote method as getDirectMsgs, but returns the unchecked raw text.
		Object response = api.access(this.getClass(), "weibo_list_dm", map);

		return response.toString();
	}

	@Override
	public String sendWeibo(String userName, String password, String comment)
			throws Exception {
		ApiLink api = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", userName);
		map.put("token_secret", password);
		map.put("comment", comment);
		Object response = api.access(this.getClass(), "weibo_Update",
				map);
		return response.toString();
	}

	@Override
	public String searchCheckinNearby(String userName, String password,
			String weibo_id, String search_type, String distance,
			String version_type) throws Exception {
		ApiLink api = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		// search_type, distance and version_type pass through unchanged as strings.
		map.put("token", userName);
		map.put("token_secret", password);
		map.put("search_type", search_type);
		map.put("distance", distance);
		map.put("version_type", version_type);
		// The weibo_id argument is sent under "user_id".
		map.put("user_id", weibo_id);
		Object response = api.access(this.getClass(),
				"weibo_search_checkin_nearby", map);
		return response.toString();
	}

	@Override
	public String weiboRepost(String userName, String password, String comment,
			String tid) throws Exception {
		ApiLink api = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", userName);
		map.put("token_secret", password);
		map.put("comment", comment);
		// Sends the comment text together with tid; the raw response text is returned.
		map.put("tid", tid);
		Object response = api.access(this.getClass(), "weibo_repost",
				map);
		return response.toString();
	}

}
