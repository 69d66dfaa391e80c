package com.cybozu.hrc.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cybozu.hrc.R;
import com.cybozu.hrc.utils.Const;
import com.cybozu.hrc.utils.StringUtils;

/**
 * The launcher: with a stored token it goes straight to HRC, else it offers the Sina or QQ
 * sign-in page.
 */
public class Login extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences settings = getSharedPreferences("com.cybozu.hrc.preference", MODE_PRIVATE);
		if (!StringUtils.isEmpty(settings.getString("hrc.token", ""))) {
			startActivity(new Intent(this, HRC.class));
			finish();
			return;
		}
		setContentView(R.layout.login);
		// The message BaseActivity sends when a screen needed a sign-in.
		((TextView) findViewById(R.id.login_msg)).setText(getIntent().getStringExtra("userNotLogin"));
	}

	public void loginSina(View v) {
		openSignIn("1");
	}

	public void loginQQ(View v) {
		openSignIn("2");
	}

	/**
	 * The sign-in page redirects to hrc://oauth, which HrcWebView hands to OAuthActivity.
	 */
	private void openSignIn(String type) {
		SharedPreferences.Editor editor = getSharedPreferences("com.cybozu.hrc.preference", MODE_PRIVATE).edit();
		editor.putString("user.weibo.type", type);
		editor.commit();
		Intent intent = new Intent(this, HrcWebView.class);
		intent.putExtra("type", "login");
		intent.putExtra("Url", Const.GROUP_LIFE_RUL + "?type=" + type);
		intent.putExtra("title", getString(R.string.login_title_text));
		startActivity(intent);
	}
}
