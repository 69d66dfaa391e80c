/*
 * Loads the Sina private-message list and one conversation, replacing each message's created-at
 * with the result of comparing it to the current time before returning it as a map. Both methods
 * take the same path: call the API with the shared credentials, check status and result, then
 * convert entries one by one. Errors go to the shared BaseDao error code, and the returned list is
 * never null.
 */
package com.cybozu.hrc.dao;

import com.cybozu.hrc.api.SinaApi;
import com.cybozu.hrc.bean.DateFormatBean;
import com.cybozu.hrc.bean.json.MessageBean;
import com.cybozu.hrc.utils.Const;
import com.cybozu.hrc.utils.DateUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageDao extends BaseDao{
	
	public static List<Map<String, Object>> getPrivateMsgList(){
		SinaApi api = new SinaApi();
		
		String response = "";
		 List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>();
		try{	
			response = api.getPrivateMsgList(BaseDao.user_name, BaseDao.user_passwd);
		}catch(Exception e){
			 // An API failure here is recorded as ERR_SERVICE, not ERR_NETWORK; response stays "",
			 // so the parse below throws and an empty list is returned.
			 setError(Const.ERR_SERVICE);
		}
		
		try{
			
			JSONObject js_result = new JSONObject(response);
			if(!js_result.getBoolean("status")){
				// statusがtrue以外の場合
				setError(Const.ERR_SERVICE);
			}else if(js_result.isNull("result")){
				 //メッセージ空の場合
				  setError(Const.ERR_NODATA);
			}
			
			// Reached even when status is false or result is null; a null result makes
			// getJSONArray throw, and the empty catch then returns an empty list.
			JSONArray results = js_result.getJSONArray("result");
			for(int i = 0;i < results.length();i++){
				JSONObject json = results.getJSONObject(i);
				MessageBean bean = new MessageBean(json);
				DateFormat sdf = DateFormatBean.HRC_DATE_FORMAT;
				Date currentTime = Calendar.getInstance().getTime();
				// A date that does not parse with HRC_DATE_FORMAT ends the loop; messages already
				// added are still returned.
				bean.setCreatedAt(DateUtils.compareDate(currentTime,sdf.parse(bean.getCreatedAt())));
				dataList.add(bean.toMap());
			}
		}catch (Exception e) {
		}
	
		return dataList;
	}
	
	public static List<Map<String, Object>> getPrivateMsgDetail(String twi_user_id){

		SinaApi api = new SinaApi();

		String response = "";
	 	List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>();
		try{	
			response = api.getPrivateMsgDetail(BaseDao.user_name, BaseDao.user_passwd,twi_user_id);
		}catch(Exception e){
			 setError(Const.ERR_SERVICE);
		}
		
		try{
			
			JSONObject js_result = new JSONObject(response);
			if(!js_result.getBoolean("status")){
				// statusがtrue以外の場合
				setError(Const.ERR_SERVICE);
			}else if(js_result.isNull("result")){
				 //メッセージ空の場合
				  setError(Const.ERR_NODATA);
			}
			
			JSONArray results = js_result.getJSONArray("result");
			for(int i = 0;i < results.length();i++){
				JSONObject json = results.getJSONObject(i);
				MessageBean bean = new MessageBean(json);
				DateFormat sdf = DateFormatBean.HRC_DATE_FORMAT;
				Date currentTime = Calendar.getInstance().getTime();
				bean.setCreatedAt(DateUtils.compareDate(currentTime,sdf.parse(bean.getCreatedAt())));
				dataList.add(bean.toMap());
			}
		}catch (Exception e) {
		}
	
		return dataList;
	}
	
}
