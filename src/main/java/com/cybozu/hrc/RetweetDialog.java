package com.cybozu.hrc;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cybozu.hrc.api.Api;
import com.cybozu.hrc.api.QQApi;
import com.cybozu.hrc.api.SinaApi;
import com.cybozu.hrc.utils.Const;

/**
 * Reposts the post whose id is stored under tmpRetweetId, using the comment the user typed.
 */
public class RetweetDialog extends Dialog {
	private Button d_btn;
	private EditText d_et;
	private String weibo_type;

	public RetweetDialog(Context context, String type) {
		super(context);

		setTitle(R.string.retweet_btn);
		weibo_type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retweet_dialog);

		d_et = (EditText) findViewById(R.id.content_edit);
		d_btn = (Button) findViewById(R.id.retweet_comment);

		d_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Context ct = RetweetDialog.this.getContext();
				Api api;
				// "1" selects Sina Weibo, anything else QQ
				if (weibo_type.equals("1"))
					api = new SinaApi();
				else
					api = new QQApi();
				// Missing preferences become empty strings and are still sent to weiboRepost.
				SharedPreferences settings = ct.getSharedPreferences("com.cybozu.hrc.preference", Context.MODE_PRIVATE);
		        String userName = settings.getString("hrc.token", "");
		        String password = settings.getString("hrc.token_secret", "");
		        String tid = settings.getString("tmpRetweetId", "");
				String comment = d_et.getText().toString();
				// The repost runs off the UI thread; its toast shows when it ends.
				new AsyncTask<Void, Void, Integer>() {
					@Override
					protected Integer doInBackground(Void... params) {
						int error = 0;
						try {
							api.weiboRepost(userName, password, comment, tid);
						} catch (Exception e) {
							error = Const.ERR_NETWORK;
						}
						return error;
					}

					@Override
					protected void onPostExecute(Integer error) {
						if (error == Const.ERR_NETWORK) {
							Toast.makeText(ct, ct.getString(R.string.network_fail), Toast.LENGTH_LONG).show();
						}
						if (error == 0) {
							Toast.makeText(ct, ct.getString(R.string.success),
									Toast.LENGTH_LONG).show();
						}
					}
				}.execute();
				// The dialog closes on failure too, and the typed comment is then lost.
				dismiss();
			}

		});
	}

	@Override
	protected void onStop() {
		Log.d("dialog.stop", "========");
	}
}
