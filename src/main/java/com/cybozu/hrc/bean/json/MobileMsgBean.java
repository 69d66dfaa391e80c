/*
 * Holds one mobile message read from a JSON object and flattens it into "mobile.msg."-prefixed map
 * entries. Unlike the other beans, missing or null keys become null, or 0 for the id, instead of
 * empty strings. The class is Serializable with a fixed serialVersionUID of 1.
 */
package com.cybozu.hrc.bean.json;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MobileMsgBean extends BaseBean implements Serializable{
	private static final long serialVersionUID = 1L;

	private long id;
	private String  mobileMsgCode;
	private String	mobileMsgContent;
	private String	mobileMsgUrlPath;
	/**
	 * Boxed Integers let an absent or null user_id or valid_flg stay null instead of zero.
	 */
	private Integer	mobileMsgHrcId;
	private String	mobileMsgCreateTime;
	private Integer	mobileMsgFlg;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getMobileMsgCode() {
		return mobileMsgCode;
	}
	public void setMobileMsgCode(String code) {
		this.mobileMsgCode = code;
	}
	public String getMobileMsgContent() {
		return mobileMsgContent;
	}
	public void setMobileMsgContent(String content) {
		this.mobileMsgContent = content;
	}
	public String getMobileMsgUrlPath() {
		return mobileMsgUrlPath;
	}
	public void setMobileMsgUrlPath(String path) {
		this.mobileMsgUrlPath = path;
	}
	public Integer getMobileMsgHrcId() {
		return mobileMsgHrcId;
	}
	public void setMobileMsgHrcId(Integer hrc_id) {
		this.mobileMsgHrcId = hrc_id;
	}
	public String getMobileMsgCreateTime() {
		return mobileMsgCreateTime;
	}
	public void setMobileMsgCreateTime(String create_time) {
		this.mobileMsgCreateTime = create_time;
	}

	public Integer getMobileMsgFlg() {
		return mobileMsgFlg;
	}
	
	public void setMobileMsgFlg(Integer flg) {
		this.mobileMsgFlg = flg;
	}

	/**
	 * Exceptions while reading are printed and swallowed, such as getInt failing on a non-numeric
	 * user_id. Every field after the failing one then stays at its default.
	 */
	public MobileMsgBean(JSONObject json_mobileMsg){

			try {
					// getLong coerces a numeric string such as "42" to 42. A missing or null id
					// becomes 0L.
					id = json_mobileMsg.has("id") && !json_mobileMsg.isNull("id") ? json_mobileMsg.getLong("id") :0L;
					mobileMsgCode = json_mobileMsg.has("code") && !json_mobileMsg.isNull("code") ? json_mobileMsg.getString("code") :null;
					mobileMsgContent = json_mobileMsg.has("content") && !json_mobileMsg.isNull("content") ? json_mobileMsg.getString("content") :null;
					mobileMsgUrlPath = json_mobileMsg.has("url_path") && !json_mobileMsg.isNull("url_path") ? json_mobileMsg.getString("url_path") :null;
					mobileMsgHrcId = json_mobileMsg.has("user_id") && !json_mobileMsg.isNull("user_id") ? Integer.valueOf(json_mobileMsg.getInt("user_id")) :null;
					mobileMsgCreateTime=json_mobileMsg.has("create_at") && !json_mobileMsg.isNull("create_at") ? json_mobileMsg.getString("create_at") :null;
					mobileMsgFlg=json_mobileMsg.has("valid_flg") && !json_mobileMsg.isNull("valid_flg") ? Integer.valueOf(json_mobileMsg.getInt("valid_flg")) :null;


			} catch (Exception e) {
				e.printStackTrace();
			}
}


	@Override
	public Map<String, Object> toMap()
	{
		// Null fields are stored as null values, which HashMap permits, so all seven keys are
		// always present in the returned map.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile.msg.id", id);
		map.put("mobile.msg.code", mobileMsgCode);
		map.put("mobile.msg.content", mobileMsgContent);
		map.put("mobile.msg.url.path", mobileMsgUrlPath);
		map.put("mobile.msg.hrc.id", mobileMsgHrcId);
		map.put("mobile.msg.create.time", mobileMsgCreateTime);
		map.put("mobile.msg.flg", mobileMsgFlg);


		return map;
	}

}
