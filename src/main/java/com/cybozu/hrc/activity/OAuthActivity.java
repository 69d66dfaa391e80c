package com.cybozu.hrc.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.cybozu.hrc.R;
import com.cybozu.hrc.bean.json.UserBean;
import com.cybozu.hrc.dao.BaseDao;
import com.cybozu.hrc.dao.UserDao;
import com.cybozu.hrc.utils.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/**
 * Takes the sign-in page's callback hrc://oauth?type=T&oauth_token=..&oauth_token_secret=..
 * (extra "URL" from HrcWebView), signs in to the backend with that token pair and stores the user
 * the other screens read. A refused pair goes back to Login.
 */
public class OAuthActivity extends Activity {

	private String mType;
	private String mToken;
	private String mTokenSecret;
	private ProgressDialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = Uri.parse(getIntent().getStringExtra("URL"));
		mType = uri.getQueryParameter("type");
		mToken = uri.getQueryParameter("oauth_token");
		mTokenSecret = uri.getQueryParameter("oauth_token_secret");
		mProgress = ProgressDialog.show(this, getText(R.string.login_logging),
				getText(R.string.login_wait_msg));
		new LoginTask().execute();
	}

	protected class LoginTask extends AsyncTask<Integer, Integer, UserBean> {

		@Override
		protected UserBean doInBackground(Integer... params) {
			BaseDao.setParams(mToken, mTokenSecret, "", OAuthActivity.this);
			UserBean user = UserDao.getUserData(mType);
			if (user != null) {
				// SceneMySchedule and SceneInfo read the picture as a file name in the HRC folder.
				String url = (String) user.toMap().get("user.profileImageUrl");
				try {
					File pic = new File(new File(Environment.getExternalStorageDirectory(), "HRC"), Uri.parse(url).getLastPathSegment());
					pic.getParentFile().mkdirs();
					InputStream in = new URL(url).openStream();
					FileOutputStream out = new FileOutputStream(pic);
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;)
						out.write(buf, 0, n);
					out.close();
					in.close();
					user.setProfileImageUrl(pic.getName());
				} catch (Exception e) {
					user.setProfileImageUrl("");
				}
			}
			return user;
		}

		@Override
		protected void onPostExecute(UserBean user) {
			mProgress.dismiss();
			if (user == null) {
				// -2 is a network failure; anything else is a refused token.
				Toast.makeText(OAuthActivity.this, getText(BaseDao.getError() == Const.ERR_NETWORK
						? R.string.network_fail : R.string.oauth_error), Toast.LENGTH_SHORT).show();
				// Back to the Login screen that opened the sign-in page.
				finish();
				return;
			}
			Map<String, Object> map = user.toMap();
			SharedPreferences.Editor editor = getSharedPreferences("com.cybozu.hrc.preference",
					MODE_PRIVATE).edit();
			editor.putString("hrc.token", mToken);
			editor.putString("hrc.token_secret", mTokenSecret);
			editor.putString("settings.userid", (String) map.get("user.weiboId"));
			editor.putString("user.hrcId", (String) map.get("user.hrcId"));
			editor.putString("user.screenName", (String) map.get("user.screenName"));
			editor.putString("user.profileImageUrl", (String) map.get("user.profileImageUrl"));
			editor.putString("user.weibo.type", mType);
			editor.putLong("user.login.time", System.currentTimeMillis());
			editor.commit();
			startActivity(new Intent(OAuthActivity.this, HRC.class));
			finish();
		}
	}
}
