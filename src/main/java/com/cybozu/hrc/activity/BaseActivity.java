/*
 * Base for activities that need a stored login. On create it reads the token, secret and ids from
 * the shared preference file and sends the user to Login if the token is empty. It adds a settings
 * item and a "more" item to the options menu. logout blanks the stored token and secret, and Back
 * finishes the activity.
 */
package com.cybozu.hrc.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.cybozu.hrc.MoreDialog;
import com.cybozu.hrc.R;
import com.cybozu.hrc.preference.HrcSettings;
import com.cybozu.hrc.utils.Const;
import com.cybozu.hrc.utils.StringUtils;

/**
 * Base Activity for login/settings/more menu. 
 *
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Holds the stored token, and mPassword holds the token secret. When the token is empty,
	 * getUserAndPassword puts the demo account values here instead.
	 */
	protected String mUserName; 
	protected String mPassword;
	protected String mUserId;
	protected String mHrcId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The boolean result is not used here; when it is false, Login has already been started
		// and finish called.
		isUserLogin();

	}

	@Override    
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);       
     
		// Menu_Setting and Menu_More must match the cases in onOptionsItemSelected.
		menu.add(Menu.NONE, Const.Menu_Setting, 3, getText(R.string.menu_settings)).setIcon(
        R.drawable.setting);
		menu.add(Menu.NONE, Const.Menu_More,5,getText(R.string.more)).setIcon(R.drawable.more);      
		return true;
	}
    
	@Override    
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
    	
		switch (item.getItemId()) {

			case Const.Menu_More:
				new MoreDialog(BaseActivity.this).show();
				break;
			case Const.Menu_Setting:
			{
				Intent i = new Intent(BaseActivity.this,
					 HrcSettings.class);
				startActivity(i);
				break;
			}
			
		}
		// Returns false even after handling an item.
		return false;
	}
	protected void logout() {
	    	// Uses the same file and keys that getUserAndPassword reads. The tokens are set to
	    	// empty strings rather than removed, so later reads see the same value as when they
	    	// were never set. commit writes before finish runs.
	    	SharedPreferences settings = getSharedPreferences("com.cybozu.hrc.preference", Activity.MODE_PRIVATE);
	    	SharedPreferences.Editor editor = settings.edit();
			editor.putString("hrc.token", "");
	    	editor.putString("hrc.token_secret", "");
	 
	     editor.commit();
	    	finish();
	}
    
    
       protected boolean isUserLogin() {
 		boolean isUserLogin= true;
 		
 		getUserAndPassword()
;
 		// getUserAndPassword has already replaced an empty token with the demo_account string, so
 		// this branch runs only when that string is empty as well.
 		if(StringUtils.isEmpty(mUserName)){
			startActivity(createIntent());
			isUserLogin= false;
			finish();
 		}
 		return isUserLogin;
    	}
    	
	private Intent createIntent() {
		Intent i = new Intent(BaseActivity.this, Login.class);
              Bundle bundle = new Bundle();
              // Login receives the message under the "userNotLogin" key.
              bundle.putString("userNotLogin", getText(R.string.error_user_notlogin).toString());
		i.putExtras(bundle);
		return i;
	}
    	
    	
    	
    	

	private void getUserAndPassword() {
		SharedPreferences settings = getSharedPreferences("com.cybozu.hrc.preference",
				MODE_PRIVATE);

		mUserName = settings.getString("hrc.token",
				"");

		mPassword = settings.getString("hrc.token_secret",
				"");

		mUserId = settings.getString("settings.userid", "");
		
		mHrcId = settings.getString("user.hrcId", "");
	
		// A missing token switches to the demo account, demo password and demo id. mHrcId keeps
		// the stored value or "".
		if (StringUtils.isEmpty(mUserName)) {
			mUserName = getResources().getString(R.string.demo_account);
			mPassword = getResources().getString(R.string.demo_password);
			mUserId = getResources().getString(R.string.demo_id);
		
		}
	}

	
	
	/**
	 * handle the click Back button
	 */
	@Override    
	public boolean onKeyDown(int keyCode, KeyEvent event) {    
	     // Only the first event of a held Back key calls finish. The event is still passed to
	     // super afterwards.
	     if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {    
		      finish(); 
		         
	     }    
	     return super.onKeyDown(keyCode, event);    
	 }
}
