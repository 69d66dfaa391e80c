/*
 * Holds the login credentials, the Android context and the last error code as static fields that
 * every DAO subclass reads. setParams must run before any subclass method uses them, and each call
 * resets the error to 0.
 */
package com.cybozu.hrc.dao;

import android.content.Context;

public abstract class BaseDao {
	protected static String user_name;

	protected static String user_passwd;

	protected static String user_id;

	protected static String user_hrc_id;

	/**
	 * One value shared by all subclasses, so the last setError call wins.
	 */
	protected static int error;

	protected static Context context;

	public static void setParams(String user_name, String user_passwd,
			String user_id, Context _context) {
		BaseDao.user_name = user_name;
		BaseDao.user_passwd = user_passwd;
		BaseDao.user_id = user_id;
		BaseDao.context = _context;
		error = 0;
	}

	/**
	 * Same as the four-argument form but also stores user_hrc_id, which the other overload leaves
	 * at its previous value.
	 */
	public static void setParams(String user_name, String user_passwd,
			String user_id, String user_hrc_id, Context _context) {
		BaseDao.user_name = user_name;
		BaseDao.user_passwd = user_passwd;
		BaseDao.user_id = user_id;
		BaseDao.user_hrc_id = user_hrc_id;
		BaseDao.context = _context;
		error = 0;
	}
	
	public static Boolean setError(int Error) {
		error = Error;
		return true;
	}

	public static int getError() {
		return error;
	}
}
