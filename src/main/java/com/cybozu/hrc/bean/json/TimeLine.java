/*
 * Builds one timeline entry from a JSON object and turns it into display-ready map values through
 * toMap. The creation time is parsed with one date format and, if that fails, with a second. If
 * both fail, the constructor stops and every other field stays unset. Missing text, picture and id
 * fall back to the literal string "null", and a missing comment count falls back to zero. toMap
 * gives the entry's age against the time this object was created, formats the distance through
 * DistanceUtils, and merges in the nested user's map.
 */
package com.cybozu.hrc.bean.json;

import com.cybozu.hrc.bean.DateFormatBean;
import com.cybozu.hrc.utils.DateUtils;
import com.cybozu.hrc.utils.DistanceUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TimeLine extends BaseBean {
	/**
	 * Captured once at construction, so toMap measures age against when the bean was built, not
	 * when toMap runs.
	 */
	Date currentTime = Calendar.getInstance().getTime();  

	private Date createdAt;
	
	private String distance;
	
	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	private String text;
	
	private String thumbnailPic;
	
	private String id;
	
	private int comments;
	
	private UserBean userBean;
	
	public TimeLine(JSONObject timeline){
		super();
		try {
			// A missing or null created_at yields the current date without trying the second
			// format.
			createdAt = timeline.has("created_at")&&!timeline.isNull("created_at")?DateFormatBean.HRC_DATE_FORMAT.parse(timeline.getString("created_at")):new Date();
		} catch (Exception e) {
			try {
				createdAt = timeline.has("created_at")&&!timeline.isNull("created_at")?DateFormatBean.SINA_DATE_FORMAT.parse(timeline.getString("created_at")):new Date();
			} catch (Exception e2) {
				e2.printStackTrace();
				return;
			}
		} 
		try {			
			text = timeline.has("text")&&!timeline.isNull("text")?timeline.getString("text"):"null";
			distance = timeline.has("distance")&&!timeline.isNull("distance")?timeline.getString("distance"):"";
			thumbnailPic = timeline.has("thumbnail_pic")&&!timeline.isNull("thumbnail_pic")?timeline.getString("thumbnail_pic"):"null";
			id = timeline.has("id")&&!timeline.isNull("id")?timeline.getString("id"):"null";
			String cc = timeline.has("comments")&&!timeline.isNull("comments")?timeline.getString("comments"):"null";
			// A count that is neither "null" nor an integer makes parseInt throw. The catch below
			// then leaves comments at 0 and userBean unset.
			if(cc.equals("null")){
			    comments = 0;
			} else {
			    comments = Integer.parseInt(cc);
			}
            userBean = timeline.has("user")&&!timeline.isNull("user")?new UserBean(timeline.getJSONObject("user")):null;
            
		} catch (Exception e) {
            e.printStackTrace();
        } 

	}
	
	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getThumbnailPic() {
		return thumbnailPic;
	}

	public void setThumbnailPic(String thumbnailPic) {
		this.thumbnailPic = thumbnailPic;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public UserBean getUserBean() {
		return userBean;
	}

	public void setUserBean(UserBean userBean) {
		this.userBean = userBean;
	}
	
	@Override
	public Map<String, Object> toMap(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("timeline.createat", DateUtils.compareDate(currentTime, createdAt));
		map.put("timeline.id", id);
		// Picks the label: 0 and 1 give "0 comment" and "1 comment", while 2 gives "2 comments".
		if(comments <= 1){
		    map.put("timeline.comments", comments+" comment");
		} else {
		    map.put("timeline.comments", comments+" comments");
		}
		map.put("timeline.distance", DistanceUtils.format(distance));
		map.put("timeline.text", text);
		map.put("timeline.pic", thumbnailPic);
		if (userBean != null){
			map.putAll(userBean.toMap());
		}
		return map;
	}

	
	
}
