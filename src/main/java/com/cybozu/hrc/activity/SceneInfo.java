/*
 * Shows the user's profile: name, score, saved picture, up to three badge medals and a list of
 * schedule history rows. onCreate binds an adapter with no cursor and starts LoadData in READONLY
 * mode. The same load runs again after returning from ScheduleAdd, and in REFRESH mode from the
 * menu or a new intent. Each load queries ScheduleNewDao off the UI thread; onPostExecute stores
 * the cursor, maps the badge strings, and fills the views. Tapping a row opens ScheduleView with
 * that row's _id.
 */
package com.cybozu.hrc.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.cybozu.hrc.R;
import com.cybozu.hrc.dao.ScheduleDao;
import com.cybozu.hrc.dao.ScheduleNewDao;
import com.cybozu.hrc.utils.Const;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SceneInfo extends BaseActivity {

	private ListView mListHistroy;
	private TextView mTxtUserName;
	private TextView mTxtScore;
	private TextView mTxtHis;

	private Button mAddSche;
	private Button mPrivateMsg;

	private ImageView mImgUser;
	private ImageView mBadgeOne;
	private ImageView mBadgeTwo;
	private ImageView mBadgeThree;

	private ProgressBar mProgress;

	/**
	 * Drawable ids; each stays 0 until getBadgeFromHRC maps a known value and keeps its old value
	 * when the stored string is unknown.
	 */
	private int badge1;
	private int badge2;
	private int badge3;

	private SimpleCursorAdapter mAdapter;
	private SharedPreferences settings;

	/**
	 * Latest cursor from LoadData; item clicks read rows from it by list position.
	 */
	private Cursor mCursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sceneinfo);

		getView();

		setDefaultContent();

		doRefresh(ScheduleNewDao.READONLY);
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The last loaded cursor is the adapter's; it closes with the screen.
		if (mCursor != null) {
			mCursor.close();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Reloads in REFRESH mode and cancels all notifications this app has posted.
		doRefresh(ScheduleNewDao.REFRESH);

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	private void getView() {
		mListHistroy = (ListView) findViewById(R.id.info_histroy);
		mImgUser = (ImageView) findViewById(R.id.info_pic);

		mBadgeOne = (ImageView) findViewById(R.id.info_badge_one);
		mBadgeTwo = (ImageView) findViewById(R.id.info_badge_two);
		mBadgeThree = (ImageView) findViewById(R.id.info_badge_three);

		mTxtUserName = (TextView) findViewById(R.id.info_username);
		mTxtScore = (TextView) findViewById(R.id.info_score);
		mTxtHis = (TextView) findViewById(R.id.info_his);

		mAddSche = (Button) findViewById(R.id.info_addsch);
		mPrivateMsg = (Button) findViewById(R.id.info_private_msg);

		mProgress = (ProgressBar) findViewById(R.id.info_progress);

		// The same preference file the check-in screen writes its location into.
		settings = getSharedPreferences("com.cybozu.hrc.preference", MODE_PRIVATE);
	}

	private void setListener() {

		mAddSche.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moveToAdd();
			}
		});

		mPrivateMsg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moveToPrivateMsgView();
			}
		});

		mListHistroy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter is bound to this cursor, so the list position is also the row index.
				mCursor.moveToPosition(position);
				moveToSchView(mCursor.getInt(mCursor.getColumnIndex("_id")));
			}

		});
	}

	private void moveToSchView(int schId) {
		Intent i = new Intent(this, ScheduleView.class);
		Bundle b = new Bundle();
		b.putInt("sche_id", schId);
		i.putExtras(b);
		startActivity(i);
	}

	private void moveToAdd() {
		Intent i = new Intent(this, ScheduleAdd.class);
		Bundle b = new Bundle();
		// The new schedule gets a fixed sceneId of 999 and the current user as its only attendee.
		// Missing preferences give empty strings.
		b.putInt("sceneId", 999);
		b
				.putStringArray("attendeeId", new String[] { settings.getString(
						"settings.userid", "") });
		b.putStringArray("attendeeName", new String[] { settings.getString(
				"user.screenName", "") });
		i.putExtras(b);
		// Request code 0 is the one onActivityResult checks to reload.
		startActivityForResult(i, 0);
	}

	private void moveToPrivateMsgView() {
		Intent i = new Intent(this, PrivateMessageList.class);
		startActivity(i);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Returning from ScheduleAdd reloads with READONLY whatever the result code.
		if (requestCode == 0) {
			doRefresh(ScheduleNewDao.READONLY);
		}
	}

	public void doRefresh(int mode) {
		// The progress bar stays visible until onPostExecute hides it; mode is passed as the
		// task's only parameter.
		mProgress.setVisibility(View.VISIBLE);
		new LoadData().execute(mode);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, Const.Menu_Refresh, 4, getText(R.string.sync)).setIcon(R.drawable.sync);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case Const.Menu_Refresh:		
			doRefresh(ScheduleNewDao.REFRESH);
			return true;
		default:
			return false;
		}
		
	}

	protected class LoadData extends AsyncTask<Integer, Integer, Cursor> {

		@Override
		protected Cursor doInBackground(Integer... params) {
				// Gives the DAO the credentials and context before the query runs.
				ScheduleDao.setParams(mUserName, mPassword, mUserId,
						SceneInfo.this);

			return ScheduleNewDao.getScheduleData(params[0]);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
	
		}

		@Override
		protected void onPostExecute(Cursor result) {

			mCursor = result;

			// Badges are mapped before setUIData reads them.
			getBadgeFromHRC();
			mProgress.setVisibility(View.GONE);
			setUIData();
		}
	}

	private void setDefaultContent() {
		// mCursor is still null here, so the list stays empty until setUIData calls changeCursor.
		mAdapter = new SimpleCursorAdapter(this, R.layout.histroyitem, mCursor,
				new String[] { "sched_start_date",
						"sched_title" }, new int[] {
						R.id.histroy_date, R.id.histroy_title });
		mListHistroy.setAdapter(mAdapter);
	}

	private void setUIData() {
		
		File path = new File(Environment.getExternalStorageDirectory(), "HRC");
		// Makes sure the HRC folder exists on external storage; the picture file is named by the
		// stored preference.
		path.mkdirs();
		
		String filename = settings.getString("user.profileImageUrl", "");
		File pic = new File(path, filename);		
		FileInputStream in = null ;
		Bitmap bitmap = null ;
		try {
			in = new FileInputStream(pic);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// An empty name, or a file that was not found or not decoded, shows the default icon.
		// Otherwise the decoded bitmap is shown.
		if(filename.equals("") || filename == null || bitmap == null){
			mImgUser.setImageResource(R.drawable.default_user_icon);
		}else {
			mImgUser.setImageBitmap(bitmap);
			}
		
		mBadgeOne.setImageResource(badge1);
		mBadgeTwo.setImageResource(badge2);
		mBadgeThree.setImageResource(badge3);

		mTxtUserName.setText(settings.getString("user.screenName", ""));
		mTxtScore.setText(getText(R.string.info_score)
				+ settings.getString("user.score", "0"));

		mTxtHis.setText(getText(R.string.info_history));

		// changeCursor closes the previous cursor, which leaves only the latest one for onDestroy
		// to close.
		mAdapter.changeCursor(mCursor);

		if (mCursor.getCount() == 0) {

		}
	}

	/**
	 * badge1 accepts "1" to "4" (gold, silver, copper, iron); badge2 and badge3 accept only "2" or
	 * "3". The empty default matches none of these.
	 */
	private void getBadgeFromHRC() {

		String badgeOne = settings.getString("user.badge1", "");
		String badgeTwo = settings.getString("user.badge2", "");
		String badgeThree = settings.getString("user.badge3", "");

		if (badgeOne != null) {
			if (badgeOne.equals("1")) {
				badge1 = R.drawable.medal_gold;
			} else if (badgeOne.equals("2")) {
				badge1 = R.drawable.medal_silver;
			} else if (badgeOne.equals("3")) {
				badge1 = R.drawable.medal_copper;
			} else if (badgeOne.equals("4")) {
				badge1 = R.drawable.medal_iron;
			}
		}

		if (badgeTwo != null) {
			if (badgeTwo.equals("2")) {
				badge2 = R.drawable.medal_silver;
			} else if (badgeTwo.equals("3")) {
				badge2 = R.drawable.medal_copper;
			}
		}

		if (badgeThree != null) {
			if (badgeThree.equals("2")) {
				badge3 = R.drawable.medal_silver;
			} else if (badgeThree.equals("3")) {
				badge3 = R.drawable.medal_copper;
			}
		}
	}

}
