/*
 * Holds one comment's user id, name, content, picture URL and time, and turns a comment into a map
 * keyed by upper-case, column-style names.
 */
package com.cybozu.hrc.bean;

import java.util.HashMap;
import java.util.Map;

public class Comment 
{
	public String retUserId;
	public String retName;
	public String retContent;
	public String retPicUrl;
	public String retTime;
	
	/**
	 * The parameters take the time before the picture URL, which is not the order the fields are
	 * declared in.
	 */
	public Comment(String retUserId, String retName, String retContent, String retTime, String retPicUrl)
	{
		this.retUserId = retUserId;
		this.retName = retName;
		this.retContent = retContent;
		this.retPicUrl = retPicUrl;
		this.retTime = retTime;
	}
	
	/**
	 * A null argument throws NullPointerException on the first field access.
	 */
	public static Map<String,Object> changeCommentToMap(Comment retComment)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("CREATOR_NAME", retComment.retName);
		

		map.put("CONTENT", retComment.retContent);
		map.put("PIC", retComment.retPicUrl);
		map.put("CTIME", retComment.retTime);
		return map;
	}
}
