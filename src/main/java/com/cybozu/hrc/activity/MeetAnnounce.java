/*
 * Lets the user edit announcement text, prefilled from the "announce_msg" extra, and post it
 * through the Sina or QQ API chosen by the stored login type. A toast reports the result, and the
 * screen closes after the click.
 */
package com.cybozu.hrc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cybozu.hrc.R;
import com.cybozu.hrc.api.Api;
import com.cybozu.hrc.api.QQApi;
import com.cybozu.hrc.api.SinaApi;
import com.cybozu.hrc.utils.Const;

public class MeetAnnounce extends BaseActivityNew {

	private Button m_btn;

	private EditText m_et;

	private String comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meetannounce);

		String announce_msg = getIntent().getExtras().getString("announce_msg");

		m_et = (EditText) findViewById(R.id.meetedit);
		m_et.setText(announce_msg);
		m_et.setSelection(m_et.length());// focus the cursor end position after the text

		m_btn = (Button) findViewById(R.id.meetbtn);
		m_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				announce();
				// The send runs within this click, so its toast is shown before the screen
				// finishes.
				finish();
			}
		});
	}

	private void announce() {
		Api api;
		// Any login type other than "1" uses the QQ API.
		if (loginWeiboType.equals("1")) {
			api = new SinaApi();
		} else {
			api = new QQApi();
		}
		comment = m_et.getText().toString();
		// error stays 0 only when sendWeibo returns without an exception; only then is the success
		// toast shown.
		int error = 0;
		try {
			api.sendWeibo(mToken, mTokenAccess, comment);
		} catch (Exception e) {
			error = Const.ERR_NETWORK;
			Toast.makeText(MeetAnnounce.this, getText(R.string.network_fail), Toast.LENGTH_SHORT).show();
		}
		if (error == 0) {
			Toast.makeText(MeetAnnounce.this, getText(R.string.success), Toast.LENGTH_SHORT).show();
		}

	}

	public void toBack(View v) {
		finish();
	}

	/**
	 * Left empty; this screen has nothing to reload.
	 */
	@Override
	protected void doRefresh() {

	}

}
