/*
 * Client for the QQ microblog backend. Each method packs its arguments into a string map, calls
 * one named SOAP operation through a freshly created ApiLink, and either returns the raw response
 * text or parses it as JSON into a boolean, a UserBean or a Comment array. No state is shared
 * between calls, and ApiLink picks the endpoint from this class's simple name. Failure is
 * signalled in the JSON by a status flag or an error_code string, and each method reads these in
 * its own way.
 */
package com.cybozu.hrc.api;

import com.cybozu.hrc.bean.Comment;
import com.cybozu.hrc.bean.json.UserBean;
import com.cybozu.hrc.exception.UserPassException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 腾讯接口
 * 
 */
public class QQApi implements Api {

	/**
	 * Logs in with username and password. A true status yields a UserBean built from the result
	 * object. A false status throws UserPassException for code SCH_SINAAPI_00001 and otherwise
	 * returns null, so callers must check for null.
	 */
	public UserBean login(String user, String pass, String version)
			throws Exception {
		ApiLink qqApi = new ApiLink();
		UserBean userBean = null;
		JSONObject json;
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", user);
		map.put("password", pass);
		Object result = qqApi.access(getClass(), "weibo_user_login_mobile",
				map);
		json = new JSONObject(result.toString());
		// getBoolean also accepts the strings true and false and throws JSONException when status
		// is missing.
		boolean status = json.getBoolean("status");
		if (status == false) {
			String error_code = json.getString("error_code");
			if (error_code.equals("SCH_SINAAPI_00001")) {
				throw new UserPassException();
			}
		} else {
			json = json.getJSONObject("result");
			userBean = new UserBean(json);
		}
		return userBean;
	}

	/**
	 * Handles the result the same way as login, but authenticates with a token pair and sends
	 * version and type under version_type and client_type.
	 */
	@Override
	public UserBean login_ver2(String token, String token_secret,
			String version, String type) throws Exception {
		ApiLink qqApi = new ApiLink();
		UserBean userBean = null;
		JSONObject json;
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("token_secret", token_secret);
		map.put("version_type", version);
		map.put("client_type", type);
		Object result = qqApi.access(getClass(),
				"weibo_user_login_mobile_new", map);
		json = new JSONObject(result.toString());
		boolean status = json.getBoolean("status");
		if (status == false) {
			String error_code = json.getString("error_code");
			if (error_code.equals("SCH_SINAAPI_00001")) {
				throw new UserPassException();
			}
		} else {
			json = json.getJSONObject("result");
			userBean = new UserBean(json);
		}
		return userBean;
	}

	/**
	 * Returns false only when error_code equals SCH_SINAAPI_00003. Any other code, including a
	 * non-string value, counts as success, and get throws JSONException if the response has no
	 * error_code key.
	 */
	@Override
	public boolean checkIn(String token, String token_secret, String checkInInfo)
			throws Exception {
		ApiLink qqApi = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("token_secret", token_secret);
		map.put("check_info", checkInInfo);

		Object result = qqApi.access(getClass(), "weibo_check_in", map);
		JSONObject resJsonObject = new JSONObject(result.toString());
		
		Object errorcode = resJsonObject.get("error_code");
		if (errorcode.equals("SCH_SINAAPI_00003")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The interface's checkInInfo and filepath arrive here as status and pic and go to
	 * weibo_upload; success is judged as in checkIn.
	 */
	@Override
	public boolean checkInPic(String token, String token_secret,
			String status, String pic) throws Exception {
		ApiLink qqApi = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("token_secret", token_secret);
		map.put("status", status);
		// pic is forwarded as the given string; no file content is read here.
		map.put("pic", pic);

		Object result = qqApi.access(getClass(), "weibo_upload", map);
		JSONObject resJsonObject = new JSONObject(result.toString());
		
		Object errorcode = resJsonObject.get("error_code");
		if (errorcode.equals("SCH_SINAAPI_00003")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Checks in without a token. Unlike checkIn, the failure code tested is SCH_SINAAPI_00002.
	 */
	@Override
	public boolean checkIn_hidden(String userId, String userName,
			String weiboId, String info) throws Exception {
		ApiLink qqApi = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", userId);
		map.put("user_name", userName);
		map.put("weibo_id", weiboId);
		map.put("check_info", info);

		Object result = qqApi.access(getClass(), "weibo_check_in_hidden", map);
		JSONObject resJsonObject = new JSONObject(result.toString());
		if (resJsonObject == null) {
			return false;
		}
		Object errorcode = resJsonObject.get("error_code");
		if (errorcode.equals("SCH_SINAAPI_00002")) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Lists the comments on message msgId and returns null when status is false. Otherwise each
	 * element of result yields one Comment from the nested user's id, screen_name and
	 * profile_image_url plus its text and created_at, so an empty result gives an empty array.
	 */
	@Override
	public Comment[] getRetweets(String token, String token_secret, String msgId)
			throws Exception {
		ApiLink qqApi = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("token_secret", token_secret);
		map.put("id", msgId);

		Object result = qqApi.access(getClass(), "weibo_comment_list", map);
		JSONObject resJsonObject = new JSONObject(result.toString());
		// status may arrive as a boolean or as a string
		if ("false".equals(resJsonObject.get("status").toString())) {
			return null;
		}
		JSONArray jsonArray = resJsonObject.getJSONArray("result");

		Comment[] comment = new Comment[jsonArray.length()];

		// An element lacking any of these keys makes getJSONObject or getString throw, which
		// aborts the whole list.
		for (int i = 0; i < jsonArray.length(); i++) {
			comment[i] = new Comment(jsonArray.getJSONObject(i)
					.getJSONObject("user").getString("id").toString(),
					jsonArray.getJSONObject(i).getJSONObject("user")
							.getString("screen_name").toString(), jsonArray
							.getJSONObject(i).getString("text").toString(),
					jsonArray.getJSONObject(i).getString("created_at")
							.toString(), jsonArray.getJSONObject(i)
							.getJSONObject("user").getString("profile_image_url"));
		}
		return comment;

	}

	/**
	 * Fetches the direct-message thread with twiUserId and returns the whole parsed response, or
	 * null when status is false. getPrivateMsgDetail calls the same operation but returns raw
	 * text.
	 */
	public JSONObject getDirectMsgs(String token, String token_secret,
			String twiUserId) throws Exception {
		ApiLink qqApi = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("token_secret", token_secret);
		map.put("uid", twiUserId);

		Object result = qqApi.access(getClass(), "weibo_list_dm", map);
		JSONObject resJsonObject = new JSONObject(result.toString());
		if ("false".equals(resJsonObject.get("status").toString())) {
			return null;
		}
		return resJsonObject;
	}

	/**
	 * Returns true exactly when the response has no top-level key wei; status is not read.
	 */
	@Override
	public boolean checkMsgExist(String token, String token_secret, String id)
			throws Exception {
		ApiLink qqApi = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("token_secret", token_secret);
		map.put("id", id);

		Object result = qqApi.access(getClass(), "weibo_id_info", map);
		JSONObject resJsonObject = new JSONObject(result.toString());
		return !resJsonObject.has("wei");
	}

	/**
	 * The comment text travels under the search key, and the response's status flag is the result.
	 */
	@Override
	public boolean sendRetweet(String token, String token_secret, String search)
			throws Exception {
		ApiLink qqApi = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("token_secret", token_secret);
		map.put("search", search);

		Object result = qqApi.access(getClass(), "weibo_comment", map);
		JSONObject resJsonObject = new JSONObject(result.toString());
		return resJsonObject.getBoolean("status");
	}

	/**
	 * Returns the raw response without checking status.
	 */
	public String sendDirectMsg(String token, String token_secret, String uid,
			String text) throws Exception {
		ApiLink qqApi = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("token_secret", token_secret);
		map.put("uid", uid);
		map.put("text", text);

		Object result = qqApi.access(getClass(), "weibo_send_messages", map);

		return result.toString();
	}

	@Override
	public String getFriends(String token, String token_secret, String search)
			throws Exception {
		ApiLink qqApi = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("token_secret", token_secret);
		map.put("search", search);
		Object result = qqApi.access(getClass(),
				"weibo_get_friends_timeline", map);
		return result.toString();
	}

	@Override
	public String getOfficial(String token, String token_secret, String uid)
			throws Exception {
		ApiLink qqApi = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("token_secret", token_secret);
		map.put("uid", uid);
		Object result = qqApi.access(getClass(), "weibo_user_timeline", map);
		return result.toString();
	}

	/**
	 * Forwards the search string unchanged and returns the unparsed reply.
	 */
	@Override
	public String searchCheckin(String token, String token_secret, String search)
			throws Exception {
		ApiLink qqApi = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("token_secret", token_secret);
		map.put("search", search);

		Object result = qqApi.access(getClass(), "weibo_search_checkin", map);
		return result.toString();
	}

	/**
	 * Uses the status flag of weibo_check_friend as the answer.
	 */
	public boolean isFriend(String token, String token_secret, String id)
			throws Exception {
		ApiLink qqApi = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("token_secret", token_secret);
		map.put("id", id);

		Object result = qqApi.access(getClass(), "weibo_check_friend", map);
		JSONObject resJsonObject = new JSONObject(result.toString());
		return resJsonObject.getBoolean("status");
	}

	@Override
	public String addFriend(String token, String token_secret, String id)
			throws Exception {
		ApiLink qqApi = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("token_secret", token_secret);
		map.put("id", id);

		Object result = qqApi.access(getClass(), "weibo_add_friend", map);
		return result.toString();
	}

	/**
	 * Takes only the token pair and returns the raw list text.
	 */
	public String getPrivateMsgList(String token, String token_secret)
			throws Exception {
		ApiLink qqApi = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("token_secret", token_secret);

		Object result = qqApi
				.access(getClass(), "weibo_private_message_list", map);
		return result.toString();
	}

	/**
	 * refreshTime is sent as decimal text under the key minute; for example, 15 becomes "15".
	 */
	public String getPrivateAcptList(String token, String token_secret,
			long refreshTime) throws Exception {
		ApiLink qqApi = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("token_secret", token_secret);
		map.put("minute", refreshTime + "");

		Object result = qqApi.access(getClass(), "weibo_private_accept_list",
				map);
		return result.toString();
	}

	public String getPrivateMsgDetail(String token, String token_secret,
			String twiUserId) throws Exception {
		ApiLink qqApi = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("token_secret", token_secret);
		map.put("uid", twiUserId);

		Object result = qqApi.access(getClass(), "weibo_list_dm", map);
		return result.toString();
	}

	/**
	 * Calls the same weibo_repost operation as weiboRepost, but without a tid parameter.
	 */
	@Override
	public String sendWeibo(String token, String token_secret, String comment)
			throws Exception {
		ApiLink qqApi = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("token_secret", token_secret);
		map.put("comment", comment);

		Object result = qqApi.access(getClass(), "weibo_repost", map);
		return result.toString();
	}

	/**
	 * weibo_id is sent under the key user_id; the other values are forwarded under their own
	 * names.
	 */
	@Override
	public String searchCheckinNearby(String token, String token_secret,
			String weibo_id, String search_type, String distance,
			String version_type) throws Exception {
		ApiLink qqApi = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("token_secret", token_secret);
		map.put("search_type", search_type);
		map.put("distance", distance);
		map.put("version_type", version_type);
		map.put("user_id", weibo_id);

		Object result = qqApi
				.access(getClass(), "weibo_search_checkin_nearby", map);
		return result.toString();
	}

	/**
	 * Sends tid together with comment to weibo_repost and returns the raw reply.
	 */
	@Override
	public String weiboRepost(String token, String token_secret,
			String comment, String tid) throws Exception {
		ApiLink qqApi = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("token_secret", token_secret);
		map.put("comment", comment);
		map.put("tid", tid);

		Object result = qqApi.access(getClass(), "weibo_repost", map);
		return result.toString();
	}
}
