/*
 * Base for activities that need the stored login data and a current position. onCreate loads
 * tokens, ids, login time and login type from preferences, then the range settings. Each onResume
 * starts the analytics session, runs a background cell-location lookup, registers GPS and network
 * updates for the providers that are enabled, and builds mGpsLocation as a "latitude,longitude"
 * string. onPause ends the session and removes the updates. Back asks before finishing, and logout
 * clears credentials and local data.
 */
package com.cybozu.hrc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.cybozu.hrc.R;
import com.cybozu.hrc.autocheckin.servive.CellIdInfoManager;
import com.cybozu.hrc.bean.Settings;
import com.cybozu.hrc.dao.MobileMsgDao;
import com.cybozu.hrc.dao.ScheduleNewDao;
import com.cybozu.hrc.dao.VoteDao;
import com.cybozu.hrc.preference.HrcSettings;
import com.cybozu.hrc.utils.Const;
import com.cybozu.hrc.utils.LocationUtils;
import com.cybozu.hrc.utils.ServiceUtils;
import com.cybozu.hrc.utils.SettingUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivityNew extends Activity{
	protected String mUserId;
	protected String mHrcId;
	protected String mToken;
	protected String mTokenAccess;
	/**
	 * Both managers are given the same location system service in onCreate; they differ only by
	 * name.
	 */
	protected LocationManager gpsManager;
	protected LocationManager netManager;
	protected String mGpsLocation;//Get the latitude and longitude
	protected Settings mSettings;
	protected Location net_gps_Location = null;
	protected Location callLoaction = null;
	/**
	 * Epoch milliseconds read from "user.login.time", or 0 when that key is absent.
	 */
	protected long loginTime;
	protected String loginWeiboType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isUserLogin();
		getRangeSettings();
		gpsManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		netManager = (LocationManager) getSystemService(LOCATION_SERVICE);
	}
	
	/**
	 * Writes callLoaction from a background thread and always returns null. getGpsLocation runs in
	 * the same onResume without waiting for this task, so it may see the previous cell location or
	 * null.
	 */
	protected class LoadCallLocation extends AsyncTask<Integer, Integer, Location> {
		CellIdInfoManager cellManager = new CellIdInfoManager(BaseActivityNew.this);

		@Override
		protected Location doInBackground(Integer... params) {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// With no SIM, callLoaction keeps its earlier value.
			if(tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT){
				Log.i("data","tel--pnull");
			}else{
				cellManager.getCellID();
				callLoaction = cellManager.getCellLocation();
			}
			
			return null;
		}
	}
	/**
	 * All callbacks are empty. getGpsLocation reads positions through LocationUtils, not through
	 * this listener.
	 */
	protected final LocationListener locationListener = new LocationListener(){

	@Override
	public void onLocationChanged(Location location) {
		}
	
		@Override
		public void onProviderDisabled(String provider) {
		}
	
		@Override
		public void onProviderEnabled(String provider) {
		}
	
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	
	};
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		new LoadCallLocation().execute();
		if (gpsManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			// Asks for updates at least 100000 ms (100 s) apart, with no minimum distance.
			gpsManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100000, 0, locationListener);
		}
		if (netManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
			netManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100000, 0, locationListener);
		}
		getGpsLocation();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		 gpsManager.removeUpdates(locationListener);
		 netManager.removeUpdates(locationListener);
	}
/**
 * get latitude and longitude from the newer of the last known location and the cell location,
 * or a default position if neither is known
 *
 */
	protected void getGpsLocation() {
		net_gps_Location = LocationUtils.getLocationObject(this);
		// When both sources are known, the one with the later fix time wins; on equal times the
		// cell location is used. For example, a net time of 1000 against a cell time of 900 gives
		// the net position. The two checks below apply only when exactly one source is null.
		if (net_gps_Location == null && callLoaction == null) {
			// Fixed default position in the same "latitude,longitude" form.
			mGpsLocation = "31.2078687,121.5344828";
		} else {
			if (net_gps_Location != null && callLoaction != null) {
				if (net_gps_Location.getTime() > callLoaction.getTime()) {
					mGpsLocation = net_gps_Location.getLatitude() + "," + net_gps_Location.getLongitude();
				} else {
					mGpsLocation = callLoaction.getLatitude() + "," + callLoaction.getLongitude();
				}
			}

			if (callLoaction == null) {
				mGpsLocation = net_gps_Location.getLatitude() + "," + net_gps_Location.getLongitude();
			}
			if (net_gps_Location == null) {
				mGpsLocation = callLoaction.getLatitude() + "," + callLoaction.getLongitude();
			}
		}
	}
	protected void compareLoginTime(){
		// isUserLogin must have run first, as onCreate does; otherwise loginWeiboType is null and
		// this call throws.
		if (loginWeiboType.equals("1")) {
			// With no stored login time, loginTime is 0, so the difference is the full current
			// epoch time and the prompt appears.
			long newtime = System.currentTimeMillis();
			// one week in milliseconds
			if(newtime - loginTime > 604800000L){
				final AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
				mBuilder.setIcon(android.R.drawable.ic_dialog_alert);
				mBuilder.setTitle("提示");
				mBuilder.setMessage("系统检测到您是使用新浪微博帐号登入已超过一个星期，请注销用户，重新登入。（警告！如不重新登入，在使用本APP涉及到与微博有关功能时将失败或者导致APP崩溃。）点击YES现在就可注销用户");
				mBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						logout();
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
				
			}
		}
	}
	/**
	 * Stored credentials are cleared first, and the poller, which read them, is stopped. Any
	 * exception from clearing local data is only logged, so finish still runs.
	 */
	protected void logout() {
		String PREFS_NAME = "com.cybozu.hrc.preference";

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor mEditor = settings.edit();
		mEditor.putString("hrc.token", "");
		mEditor.putString("hrc.token_secret", "");
	
		mEditor.commit();
		ServiceUtils.stopService(this);
		try{
			MobileMsgDao.delectAllData(this);
			ScheduleNewDao.delectAllData(this);
			VoteDao.detAll(this);
			// These static lists outlive this activity, so they are emptied here.
			SceneMeeting.mData_checkinfo.clear();
			SceneWeibo.mData_Friend.clear();
			SceneOfficial.mData_official.clear();
		}catch(Exception e){
			e.printStackTrace();
		}
		finish();
	}
	/**
	 * Only loads the stored values into fields and never redirects. Missing keys give empty
	 * strings and a login time of 0.
	 */
	protected void isUserLogin() {
		SharedPreferences settings = getSharedPreferences("com.cybozu.hrc.preference", MODE_PRIVATE);
		mToken = settings.getString("hrc.token", "");
		mTokenAccess = settings.getString("hrc.token_secret", "");
		mUserId = settings.getString("settings.userid", "");
		mHrcId = settings.getString("user.hrcId", "");
		loginTime = settings.getLong("user.login.time",0);
		loginWeiboType = settings.getString("user.weibo.type","");
	}

	protected void getRangeSettings() {
		
		// Replaces mSettings on each call with the current values from SettingUtils.
		mSettings = SettingUtils.getSettings(this);

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back event opens a confirmation dialog, and only Yes finishes the activity.
		// Returning false keeps the event from super, so Back alone does not close it. Other keys
		// and repeated Back events go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
			mBuilder.setIcon(android.R.drawable.ic_dialog_alert);
			mBuilder.setTitle(R.string.logout);
			mBuilder.setMessage(R.string.whether_logout);
			mBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).setNegativeButton("No", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).show();
			return false;
		}
		
		
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Only the settings item is added here. onOptionsItemSelected handles just Menu_Setting.
		menu.add(Menu.NONE, Const.Menu_Setting, 1, getText(R.string.menu_settings)).setIcon(R.drawable.setting);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {

		case Const.Menu_Setting: {
			Intent intent = new Intent(this, HrcSettings.class);
			startActivity(intent);
			break;
		}

		}
		// Returns false even after starting the settings screen.
		return false;
	}
	protected abstract void doRefresh();
}
