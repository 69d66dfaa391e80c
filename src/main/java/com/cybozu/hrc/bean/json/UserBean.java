package com.cybozu.hrc.bean.json;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A weibo user as the server sends it: the "user" of a timeline post, the "user_info" of a
 * check-in and the "result" of a sign-in (which also carries the backend's own "hrc_id"). toMap
 * gives the "user.*" keys the lists read and the sign-in stores.
 */
public class UserBean extends BaseBean
{
	private String weiboId;
	private String hrcId;
	private String screenName;
	private String profileImageUrl;

	/**
	 * Absent or JSON-null strings become "".
	 */
	public UserBean(JSONObject json_user)
	{
		try{
			weiboId = json_user.has("id") && !json_user.isNull("id") ? json_user.getString("id") : "";
			hrcId = json_user.has("hrc_id") && !json_user.isNull("hrc_id") ? json_user.getString("hrc_id") : "";
			screenName = json_user.has("screen_name") && !json_user.isNull("screen_name") ? json_user.getString("screen_name") : "";
			profileImageUrl = json_user.has("profile_image_url") && !json_user.isNull("profile_image_url") ? json_user.getString("profile_image_url") : "";
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public String getWeiboId() {
		return weiboId;
	}
	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	@Override
	public Map<String, Object> toMap()
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user.weiboId", weiboId);
		map.put("user.hrcId", hrcId);
		map.put("user.screenName", screenName);
		map.put("user.profileImageUrl", profileImageUrl);
		return map;
	}
}
