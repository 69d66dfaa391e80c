/*
 * Returns the fourteen activity category labels, in Chinese when the default locale's language is
 * zh and in English otherwise. The array is rebuilt on every call, so a locale change is picked
 * up.
 */
package com.cybozu.hrc.utils;

import java.util.Locale;

public class CategoryManager 
{
	private static String [] category = null;
	
	public static String [] getInstance()
	{
		Locale lc = Locale.getDefault();
		if(lc.getLanguage().equals("zh"))
			category = new String [] {"交友", "运动", "卡拉OK", "桌游", "美食", "电影", "打牌", "喝茶", "旅游", "演出", "团购", "公益", "展览", "其它"};
		else 
			category = new String [] {"Make friends", "Sports", "Karaoke", "Board Game", "Food", "Movie", "Card Game", "Tea Time", "Travel", "Performance", "Group Buying", "Charity", "Exhibition", "Other"};
		return category;
	}
};
