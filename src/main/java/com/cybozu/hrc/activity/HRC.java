/*
 * Home screen of the app. On first launch it hands over to the help screen. After that it starts
 * the background services and shows four tabs, each hosting an activity. The tab activities run in
 * this group through its LocalActivityManager. onNewIntent reuses that manager to reach the
 * schedule tab by its tag. An update check runs in an AsyncTask once the tabs are built and may
 * offer to open a downloaded package.
 */
package com.cybozu.hrc.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.cybozu.hrc.R;
import com.cybozu.hrc.autocheckin.servive.StartAlarm;
import com.cybozu.hrc.dao.ScheduleNewDao;
import com.cybozu.hrc.utils.ServiceUtils;
import com.cybozu.hrc.utils.UpdateUtils;

import java.io.File;
import java.util.Calendar;

public class HRC extends ActivityGroup {

	private LocalActivityManager localActivityManager;
	/*
	 * tab scene
	 */

	public static String tab_Position;// tab position
	/**
	 * Set from the "action" extra; when true, onCreate selects the second tab.
	 */
	private boolean action = false;// open the second tab on start
	public Intent intent_One;
	public Intent intent_Two;
	public Intent intent_Three;
	public Intent intent_Four;
	public Intent intent_Five;
	public static PendingIntent sender;
	public static Calendar calendar;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences settings = getSharedPreferences("com.cybozu.hrc.preference", MODE_PRIVATE);
		// The default "false" means a missing key also leads to the help screen.
		String read_help = settings.getString("user.readed.help", "false");
		if (read_help.equals("false")){
			Intent intent = new Intent(HRC.this, UseHelp.class);
			intent.putExtra("action", false);
			startActivity(intent);
			// Returning right after finish keeps the rest of onCreate from starting services or
			// building tabs.
			finish();	
			return;
		}

		ServiceUtils.startService(HRC.this);
		action = getIntent().getBooleanExtra("action", false);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isAutoCheckin = prefs.getBoolean("isautocheckin", false);
		if (isAutoCheckin) {
			Intent intent = new Intent(this, StartAlarm.class);
			startService(intent);
		}

		setContentView(R.layout.main);	

		

		final TabHost host = (TabHost) findViewById(R.id.tabhost);
		// Register to receive the "TabChanged" event when the selected tab has
		// changed
		host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			public void onTabChanged(String tabId) {
				tab_Position = tabId;

			}
		});
		localActivityManager = getLocalActivityManager();
		// The TabHost needs setup with the activity manager before tabs can take intents as their
		// content.
		host.setup(localActivityManager);

		// Each indicator is inflated separately because one view can belong to only one tab.
		LinearLayout info = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_style, null);
		TextView t_info = (TextView) info.findViewById(R.id.tab_text);
		t_info.setText(getText(R.string.tab_info));
		ImageView i_info = (ImageView) info.findViewById(R.id.tab_image);
		i_info.setImageResource(R.drawable.info);

		LinearLayout vote = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_style, null);
		TextView t_vote = (TextView) vote.findViewById(R.id.tab_text);
		t_vote.setText(getText(R.string.tab_wx_vote));
		ImageView i_vote = (ImageView) vote.findViewById(R.id.tab_image);
		i_vote.setImageResource(R.drawable.chat);

		LinearLayout more = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_style, null);
		TextView t_more = (TextView) more.findViewById(R.id.tab_text);
		t_more.setText(getText(R.string.tab_more));
		ImageView i_more = (ImageView) more.findViewById(R.id.tab_image);
		i_more.setImageResource(R.drawable.more);

		LinearLayout encounter = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_style, null);
		TextView t_encounter = (TextView) encounter.findViewById(R.id.tab_text);
		t_encounter.setText(getText(R.string.tab_leisure));
		ImageView i_encounter = (ImageView) encounter.findViewById(R.id.tab_image);
		i_encounter.setImageResource(R.drawable.love);

		/*
		 * schedule start tab
		 */

		intent_One = new Intent().setClass(this, SceneMySchedule.class);
		// Tags "one", "two", "three" and "five" are used; onNewIntent looks up tab "one" by its
		// tag.
		host.addTab(host.newTabSpec("one").setIndicator(info).setContent(intent_One));

		/*
		 * vote start tab
		 */

		intent_Two = new Intent().setClass(this, SceneWXVote.class);
		host.addTab(host.newTabSpec("two").setIndicator(vote).setContent(intent_Two));

		/*
		 * Encounters start tab
		 */
		intent_Three = new Intent().setClass(this, SceneMeeting.class);
		host.addTab(host.newTabSpec("three").setIndicator(encounter).setContent(intent_Three));

		/*
		 * more start tab
		 */

		intent_Five = new Intent().setClass(this, SceneMore.class);
		host.addTab(host.newTabSpec("five").setIndicator(more).setContent(intent_Five));

		new Update().execute();

		if (action) {
			// Index 1 is the tab tagged "two", which hosts SceneWXVote.
			host.setCurrentTab(1);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		final TabHost host = (TabHost) findViewById(R.id.tabhost);
	
		
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Clears every notification this app has posted before handling the new intent.
		nm.cancelAll();
		// Only the presence of the "Web" extra matters; the browser opens a fixed address, not the
		// extra's value.
		String Url = intent.getStringExtra("Web");
		if (Url != null) {
			
			Uri uri = Uri.parse("http://schedule.example/msg");   
			  Intent i = new Intent(Intent.ACTION_VIEW, uri);   
			  startActivity(i);   
		} else {

			/*
			 * add new tab enter specify children Tab resume at that location
			 */
			host.setCurrentTabByTag("one");
			((SceneMySchedule) getLocalActivityManager().getActivity("one")).doRefresh(ScheduleNewDao.REFRESH);
			NotificationManager nm_sub = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm_sub.cancelAll();
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		
	}

	@Override
	protected void onPause() {

		super.onPause();

	}

	/**
	 * check the update
	 * 
	 */
	protected class Update extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {

			return UpdateUtils.update(HRC.this);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A result of 0 from UpdateUtils.update is the only case that shows the install
			// prompt.
			if (result == 0) {
				new AlertDialog.Builder(HRC.this).setTitle((HRC.this.getText(R.string.update)))
						.setPositiveButton("YES", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								File path = Environment.getExternalStorageDirectory();
								// The package is expected at Download/hrc.apk on external storage.
								// The package-archive MIME type makes the view intent open it for
								// installation.
								File file = new File(path, "/Download/hrc.apk");
								Intent intent = new Intent();
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setAction(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
								startActivity(intent);
							}

						}).setNegativeButton("NO", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}

				}).show();
			}
		}

	}
}
