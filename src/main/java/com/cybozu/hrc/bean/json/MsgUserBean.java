package com.cybozu.hrc.bean.json;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The sender or the recipient of a private message. Its map keys take the "message.sender" or
 * "message.recipient" prefix, as MessageBean merges it.
 */
public class MsgUserBean
{
	private String profileImageUrl;

	/**
	 * An absent or JSON-null picture becomes "".
	 */
	public MsgUserBean(JSONObject json_user)
	{
		try{
			profileImageUrl = json_user.has("profile_image_url") && !json_user.isNull("profile_image_url") ? json_user.getString("profile_image_url") : "";
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public Map<String, Object> toSenderMap()
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("message.sender.profileImageUrl", profileImageUrl);
		return map;
	}

	public Map<String, Object> toRecipientMap()
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("message.recipient.profileImageUrl", profileImageUrl);
		return map;
	}
}
