/*
 * Logs in to Sina or QQ weibo with the stored credentials plus the vip and client type strings,
 * and maps the outcome to the shared error code.
 */
package com.cybozu.hrc.dao;

import com.cybozu.hrc.R;
import com.cybozu.hrc.api.Api;
import com.cybozu.hrc.api.QQApi;
import com.cybozu.hrc.api.SinaApi;
import com.cybozu.hrc.bean.json.UserBean;
import com.cybozu.hrc.exception.UserPassException;
import com.cybozu.hrc.utils.Const;

public class UserDao extends BaseDao {
	
	public static UserBean getUserData (String weibotype){
		Api api;
		
		if(weibotype.equals("1")){
			api = new SinaApi();
		}else{
			api = new QQApi();
		}
	
		UserBean user = null;
		// Resets first so that a stale code left by another DAO does not survive a successful
		// login.
		BaseDao.setError(0);	
		
		try {				
			// A null user or a UserPassException gives ERR_LOGIN; any other exception gives
			// ERR_NETWORK.
			user = api.login_ver2(BaseDao.user_name,BaseDao.user_passwd,context.getString(R.string.vip_type),context.getString(R.string.client_type));
			
			if(user == null){
				// 認証に失敗。再度ログインしてください
				BaseDao.setError(Const.ERR_LOGIN);
			}else{
				BaseDao.setError(0);		
			}	 
			
					} catch (UserPassException e) {
						// 認証に失敗。再度ログインしてください
						BaseDao.setError(Const.ERR_LOGIN);
					} catch (Exception e2) {
						// 通信エラー
						BaseDao.setError(Const.ERR_NETWORK);
					}			
		
	  return user; 
	}
}
