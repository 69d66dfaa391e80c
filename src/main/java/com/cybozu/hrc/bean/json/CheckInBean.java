/*
 * Builds a check-in record from one JSON object and flattens it into a map with
 * "checkin."-prefixed keys for display. The constructor reads each key with a has/isNull guard,
 * falling back to empty strings, zero, false or the current date. It also captures the
 * construction time, which toMap later compares against the creation date. A nested user_info
 * object becomes a UserBean, and that bean's own map is merged into the result.
 */
package com.cybozu.hrc.bean.json;

import com.cybozu.hrc.bean.DateFormatBean;
import com.cybozu.hrc.utils.DateUtils;
import com.cybozu.hrc.utils.DistanceUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckInBean extends BaseBean
{
	private String id;
	private String haoUserLoginName;
	private String sceneId;
	private String subSceneId;
	private String weiboMsgId;
	private String weiboId;
	private String weiboType;
	private String msg;
	private String coordinate;
	private Date createAt;
	private String distance;
	private int comments;
	private int vflg;
	private UserBean user;
	private int recommend;
	private boolean friendExists;
	private String pic_path;
	
	public boolean isFriendExists() {
		return friendExists;
	}

	public void setFriendExists(boolean friendExists) {
		this.friendExists = friendExists;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHaoUserLoginName() {
		return haoUserLoginName;
	}

	public void setHaoUserLoginName(String haoUserLoginName) {
		this.haoUserLoginName = haoUserLoginName;
	}

	public String getSceneId() {
		return sceneId;
	}

	public void setSceneId(String sceneId) {
		this.sceneId = sceneId;
	}

	public String getSubSceneId() {
		return subSceneId;
	}

	public void setSubSceneId(String subSceneId) {
		this.subSceneId = subSceneId;
	}

	public String getWeiboMsgId() {
		return weiboMsgId;
	}

	public void setWeiboMsgId(String weiboMsgId) {
		this.weiboMsgId = weiboMsgId;
	}

	public String getWeiboId() {
		return weiboId;
	}

	public void setWeiboId(String weiboId) {
		this.weiboId = weiboId;
	}

	public String getWeiboType() {
		return weiboType;
	}

	public void setWeiboType(String weiboType) {
		this.weiboType = weiboType;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
	}

	public Date getCreateAt() {
		return createAt;
	}

	public void setCreateAt(Date createAt) {
		this.createAt = createAt;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public int getVflg() {
		return vflg;
	}

	/**
	 * Writes the vflg field that getVflg returns.
	 */
	public void setVfig(int fig) {
		this.vflg = fig;
	}

	public UserBean getUser() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}

	public int getRecommend() {
		return recommend;
	}

	public void setRecommend(int recommend) {
		this.recommend = recommend;
	}
	
	/**
	 * Any exception thrown while reading is printed and swallowed, such as a create_at string that
	 * does not match "yyyy-MM-dd HH:mm:ss". Every field after the failing one then keeps its Java
	 * default (null, 0 or false).
	 */
	public CheckInBean(JSONObject json_checkIn)
	{
		// currentTime is fixed here, so the relative time in toMap is measured from construction,
		// not from when toMap runs.
		currentTime = Calendar.getInstance().getTime();
		df = DateFormatBean.HRC_DATE_FORMAT;
		try{
			id = json_checkIn.has("id") && !json_checkIn.isNull("id") ? json_checkIn.getString("id") : "";
			haoUserLoginName = json_checkIn.has("hao_user_login_name") && !json_checkIn.isNull("hao_user_login_name") ? json_checkIn.getString("hao_user_login_name") : "";
			sceneId = json_checkIn.has("scene_id") && !json_checkIn.isNull("scene_id") ? json_checkIn.getString("scene_id") : "";
			subSceneId = json_checkIn.has("sub_scene_id") && !json_checkIn.isNull("sub_scene_id") ? json_checkIn.getString("sub_scene_id") : "";
			weiboMsgId = json_checkIn.has("weibo_msg_id") && !json_checkIn.isNull("weibo_msg_id") ? json_checkIn.getString("weibo_msg_id") : "";
			weiboId = json_checkIn.has("weibo_id") && !json_checkIn.isNull("weibo_id") ? json_checkIn.getString("weibo_id") : "";
			weiboType = json_checkIn.has("weibo_type") && !json_checkIn.isNull("weibo_type") ? json_checkIn.getString("weibo_type") : "";
			msg = json_checkIn.has("msg") && !json_checkIn.isNull("msg") ? json_checkIn.getString("msg") : "";
			coordinate = json_checkIn.has("coordinate") && !json_checkIn.isNull("coordinate") ? json_checkIn.getString("coordinate") : "";
			// A missing or null create_at becomes the construction-time date, which makes the two
			// timestamps compared in toMap nearly equal.
			createAt = json_checkIn.has("create_at") && !json_checkIn.isNull("create_at") ? df.parse(json_checkIn.getString("create_at")) : new Date();
			distance = json_checkIn.has("distance") && !json_checkIn.isNull("distance") ? json_checkIn.getString("distance") : "";
			friendExists = json_checkIn.has("friend_exists") && !json_checkIn.isNull("friend_exists") ? json_checkIn.getBoolean("friend_exists") : false;
			vflg = json_checkIn.has("v_flg") && !json_checkIn.isNull("v_flg") ? json_checkIn.getInt("v_flg") : 0;
			
			// The count is read as a string. A missing or null value is mapped to the literal
			// "null", which the branch below turns into zero. A string such as "12" parses to 12.
			// A non-numeric one makes parseInt throw, so user, recommend and pic_path are left
			// unset.
			String comm = json_checkIn.has("comments") && !json_checkIn.isNull("comments") ? json_checkIn.getString("comments") : "null";

			if(comm.equals("null"))
			{
				comments = 0;
			}else{
				comments = Integer.parseInt(comm);
			}
			
			user = json_checkIn.has("user_info") && !json_checkIn.isNull("user_info") ? new UserBean(json_checkIn.getJSONObject("user_info")) : null;
			recommend = json_checkIn.has("recommendFlg") && !json_checkIn.isNull("recommendFlg") ? json_checkIn.getInt("recommendFlg") : 0;
			// Only isNull is tested here. org.json treats an absent key as null too, so a missing
			// pic_path also yields "".
			pic_path=json_checkIn.isNull("pic_path")?"":json_checkIn.getString("pic_path");
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Package-private fields set by the constructor and read by toMap.
	 */
	Date currentTime;
	DateFormat df;
	@Override
	public Map<String, Object> toMap() 
	{
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("checkin.id", id);
		map.put("checkin.haoUserLoginName", haoUserLoginName);
		map.put("checkin.sceneId", sceneId);
		map.put("checkin.subSceneId", subSceneId);
		map.put("checkin.weiboMsgId", weiboMsgId);
		map.put("checkin.weiboId", weiboId);
		map.put("checkin.weiboType", weiboType);
		map.put("checkin.msg", msg);
		map.put("checkin.coordinate", coordinate);
		// Passes the captured construction time and the parsed creation date to
		// DateUtils.compareDate.
		map.put("checkin.createAt", DateUtils.compareDate(currentTime, createAt));	
		map.put("checkin.distance", DistanceUtils.format(distance));	
		map.put("checkin.pic",pic_path);
		// Zero, one and any negative count get the singular label. So 0 gives "0 comment", 1 gives
		// "1 comment" and 5 gives "5 comments".
		if(comments<=1)
		{
			map.put("checkin.comments", comments+" comment");
		}
		else
		{
			map.put("checkin.comments", comments +" comments");
		}	

		// User entries are merged after the check-in keys, so any equal key from the user map
		// replaces the value put above.
		if(user != null)
		{
			map.putAll(user.toMap());
		}	
		
		// This is put last, so the recommend flag survives even if the user map held the same key.
		map.put("checkin.recommed", recommend);
		
		return map;
	}
}
