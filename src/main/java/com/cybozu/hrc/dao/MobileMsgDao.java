/*
 * Serves the mail list from a local MobileMsgDB cache and keeps it in step with the remote mail
 * API. Public methods open the database, may pull from the API through readAllMsg or readLatestMsg
 * (which write into the shared msgDB field), fetch all rows as a Cursor on its first row, and
 * close the database. msgDB is static and replaced on each call, so the private pull methods only
 * work while a public method holds it open. Errors use the MobileMsgBaseDao code: -2 for API or
 * delete failures, -1 for a refused delete.
 */
package com.cybozu.hrc.dao;

import android.content.Context;
import android.database.Cursor;

import com.cybozu.hrc.api.MobileMsgApi;
import com.cybozu.hrc.bean.json.MobileMsgBean;
import com.cybozu.hrc.db.MobileMsgDB;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * メールのデータを取得するクラス
 */
public class MobileMsgDao extends MobileMsgBaseDao {
	private static MobileMsgDB msgDB;
	/**
	 * Number of messages the last pull fetched (readLatestMsg or readAllMsg), or 0 when its result
	 * was null.
	 */
	public static int result_num = 0;
	
	
	public static Cursor getMobileMsgData() {
		
		msgDB = new MobileMsgDB(mcontext);
		msgDB.open();
		//ローカルDBからキャッシュデータ取得するまず
		Cursor cur = msgDB.fetchAllMsg(0);
		cur.moveToFirst();
		msgDB.close();
		return cur;
	}
	public static Cursor readMobileMsgData() {
					
		msgDB = new MobileMsgDB(mcontext);
		msgDB.open();
		// リーディング
		try {
			// A failed pull is only logged, so the caller still gets whatever the cache holds.
			readAllMsg();
		} catch (Exception e) {
			//まずローカルDBのデータを返す。。
			e.printStackTrace();
		}
		
		// ローカル
		Cursor cur = msgDB.fetchAllMsg(0);
		cur.moveToFirst();
		msgDB.close();
		

		return cur;
	}
	
	
	public static Cursor getMobileMsgNewData() {
		result_num = 0;
		msgDB = new MobileMsgDB(mcontext);		
		msgDB.open();
		Cursor cur =null;
		
		// ローカルDBからデータを取得
		cur = msgDB.fetchAllMsg(0);
		// With an empty cache every mail is pulled. Otherwise the first row's _id is sent as the
		// latest id, so only newer mail is fetched and appended.
		cur.moveToFirst();				
		//ローカルDBからデータを取得して、ない場合、更新チェック
		if(cur.getCount()==0){			
			cur.deactivate();
			
			try {
				//取得可能なメール全件チェック 全て
				readAllMsg();
				cur.requery();
				cur.moveToFirst();
			} catch (Exception e) {
				e.printStackTrace();

			}
						
		}else{
			//ローカルDBの最新メールIDを取得する
			cur.moveToFirst();
			int newestid = cur.getInt(cur.getColumnIndex("_id")); 
			try {
				readLatestMsg(newestid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			cur.deactivate();
			cur.requery();	
			cur.moveToFirst();
		}
		
		cur.deactivate();
		cur.requery();	
		cur.moveToFirst();
		
		msgDB.close();
		

		return cur;
	}
	/**
	 * Deletes on the server first and removes the local row only after the API confirms, then
	 * returns the refreshed list.
	 */
	public static  Cursor delectMobileMsgData(int id){
		
		boolean status = false;
		
		//リモートDBで削除
		try {
			// If the remote call throws, status stays false. The local row is then kept and error
			// is -2.
			status = delectMsg(id);
		} catch (Exception e) {
			e.printStackTrace();
			setError(-2); //削除に失敗しました。
		}
		msgDB = new MobileMsgDB(mcontext);
		msgDB.open();
		//ローカルDBで削除
		if(status){
			msgDB.deleteMsg(id);
		}else if(error != -2){
			setError(-1);//ressponse error
		}
		//一覧を更新
		Cursor cur = msgDB.fetchAllMsg(0);
		cur.moveToFirst();
		msgDB.close();
		
		return cur; 
	}

	public static void delectAllData(Context context) throws Exception{
		msgDB = new MobileMsgDB(context);
		msgDB.open();
		msgDB.deleteAl();
		msgDB.close();
	}
	
	/**
	 * 削除
	 */
	private static boolean delectMsg(int id)throws Exception{
		MobileMsgApi mbMsgApi = new MobileMsgApi();
		String response = mbMsgApi.DelectMsg(MobileMsgDao.hrc_id,id);
		JSONObject res = new JSONObject(response);
		if(res.getString("status").equals("true")){
			return true;
		}
		return false;
	}
	
	
	/**
	 * 更新
	 */
	private static void readAllMsg() throws Exception{
		MobileMsgApi mbMsgApi = new MobileMsgApi();
		
		String response = mbMsgApi.getAllMsg(MobileMsgDao.hrc_id);
		JSONObject res = new JSONObject(response);
		// Runs only after the response parsed, so a malformed reply leaves the old cache in place;
		// a null result then leaves the cache empty with error -2.
		msgDB.deleteAl();
		
		if(!res.isNull("result")){
			JSONArray result = res.getJSONArray("result");
			result_num = result.length();
			for(int i=0;i<result.length();i++){
				msgDB.addMSG(new MobileMsgBean(result.getJSONObject(i)).toMap());
			}
		}else{
			setError(-2);//ApiError
		}
	}
	
	private static void readLatestMsg(Integer latest_id) throws Exception{
		MobileMsgApi mbApi = new MobileMsgApi();
		//APIに最新メールをけんさくする
		
		String response = mbApi.getLatestMsg(MobileMsgDao.hrc_id, latest_id);		
		JSONObject res = new JSONObject(response);		
		if(!res.isNull("result")){ 
						
			JSONArray result = res.getJSONArray("result");
			result_num = result.length();
			
			for(int i=0;i<result.length();i++){
				msgDB.addMSG(new MobileMsgBean(result.getJSONObject(i)).toMap());
			}
		}else{
			result_num = 0;
			setError(-2);//ApiError
		}
	}
	
}
