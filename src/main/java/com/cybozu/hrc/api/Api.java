/*
 * Declares the client operations of a microblog backend: login, check-ins with or without a
 * picture, message checks, friends, nearby search, comments and posting. Every call except
 * checkIn_hidden identifies the user by a token and token_secret pair. Results come back as a
 * parsed UserBean, a boolean, a Comment array or the raw response string, and any failure surfaces
 * as Exception.
 */
package com.cybozu.hrc.api;

import com.cybozu.hrc.bean.Comment;
import com.cybozu.hrc.bean.json.UserBean;

public interface Api {
	public UserBean login_ver2(String token, String token_secret,
			String version, String type) throws Exception;

	public boolean checkIn(String token, String token_secret, String checkInInfo)
			throws Exception;

	public boolean checkInPic(String token, String token_secret,
			String checkInInfo, String filepath) throws Exception;

	/**
	 * Identifies the user by id, name and weibo id instead of a token pair; QQApi treats error
	 * code SCH_SINAAPI_00002 as failure here.
	 */
	public boolean checkIn_hidden(String userId, String userName, String weiboId,
			String info) throws Exception;

	public boolean checkMsgExist(String token, String token_secret, String id)
			throws Exception;

	public String addFriend(String token, String token_secret, String id)
			throws Exception;

	public String searchCheckin(String token, String token_secret, String id)
			throws Exception;

	public String getOfficial(String token, String token_secret, String id)
			throws Exception;

	public String getFriends(String token, String token_secret, String id)
			throws Exception;

	public String searchCheckinNearby(String token, String token_secret,
			String weibo_id, String search_type, String distance,
			String version_type) throws Exception;

	/**
	 * QQApi returns null, not an empty array, when the server reports a false status.
	 */
	public Comment[] getRetweets(String token, String token_secret, String id)
			throws Exception;

	public boolean sendRetweet(String token, String token_secret, String id)
			throws Exception;

	public String sendWeibo(String token, String token_secret, String comment)
			throws Exception;

	public String weiboRepost(String token, String token_secret,
			String comment, String tid) throws Exception;

}
