/*
 * Keeps the mail API token pair, the HRC id, the weibo id, the context and the last error as
 * static fields for the mail DAO. These are separate from BaseDao and have their own error code,
 * which setParams resets to 0.
 */
package com.cybozu.hrc.dao;

import android.content.Context;

public class MobileMsgBaseDao {
	protected static String hrc_id;
	protected static String token;

	protected static String token_secret;
	protected static String weibo_id;
	protected static int error;
	protected static Context mcontext;
	/**
	 * Leaves weibo_id at its previous value.
	 */
	public static void setParams(String token,String token_secret
			, String hrc_id, Context _context){
		MobileMsgBaseDao.token = token;
		MobileMsgBaseDao.token_secret = token_secret;
		MobileMsgBaseDao.hrc_id = hrc_id;
		MobileMsgBaseDao.mcontext = _context;
		error = 0;
	}
	public static void setParams(String token,String token_secret
			, String hrc_id,String weibo_id, Context _context){
		MobileMsgBaseDao.token = token;
		MobileMsgBaseDao.token_secret = token_secret;
		MobileMsgBaseDao.hrc_id = hrc_id;
		MobileMsgBaseDao.weibo_id = weibo_id;
		MobileMsgBaseDao.mcontext = _context;
		error = 0;
	}
	
	
	public static Boolean setError(int Error){
		error = Error;		
		return true;
	}
	
	public static int getError(){
		return error;
	}
}
