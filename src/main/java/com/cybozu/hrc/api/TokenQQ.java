/*
 * Holds the app key and secret as constants, plus four mutable static token strings that start
 * empty and are shared across the process.
 */
package com.cybozu.hrc.api;

public class TokenQQ {
	public final static String customKey = "YOUR_QQ_APP_KEY";// AppKey
	public final static String customSecret = "YOUR_QQ_APP_SECRET";// AppSecret
	public static String requestToken = "";
	public static String requestTokenSecret = "";
	public static String accessToken = "";
	public static String accessTokenSecret = "";
}
