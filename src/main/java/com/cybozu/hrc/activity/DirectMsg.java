/*
 * Shows a post passed in through the intent extras, loads the direct messages exchanged with that
 * post's author, and lets the user send a message, reload the list, or start a schedule that
 * includes everyone in the conversation. A reload runs getdirectMsgs on a background thread. The
 * rows are then handed to the UI thread, and the handler hides the progress bar and notifies the
 * adapter. The schedule flow collects the attendees into two arrays and opens ScheduleAdd with
 * request code 3. When that screen returns OK, the returned link is sent to the author as a direct
 * message.
 */
package com.cybozu.hrc.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cybozu.hrc.ListViewBinder;
import com.cybozu.hrc.R;
import com.cybozu.hrc.api.SinaApi;
import com.cybozu.hrc.bean.DateFormatBean;
import com.cybozu.hrc.bean.json.MessageBean;
import com.cybozu.hrc.utils.DateUtils;
import com.cybozu.hrc.utils.PictureManager;
import com.cybozu.hrc.utils.SettingUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectMsg extends BaseActivity {

	private SimpleAdapter mAdapter;

	private ProgressBar mProgress;

	private Handler handler;

	private ImageView twiPic;// twitter's owner picture
	private TextView twiName;// twitter's owner name
	private TextView twiTime;// twitter's time
	private TextView twiContent;// twitter's content

	private EditText msgContent;// Direct Message input
	private Button sendBtn;// send Direct Message button
	private Button refrBtn;// refresh Direct Message List button
	private Button scheBtn;// send schedule to the user button

	private ListView msgList;// Direct Message list

	// user who send this twitter's id

	private String twiUserId = "";

	private String twiUserName = "";

	// direct message
	private String comment = "";

	// scene's id
	private Integer sceneId;

	// schedule add link
	private Spanned scheLink;

	// get attendee's id and user name
	private String[] attendeeId;
	private String[] attendeeName;

	private JSONArray msgs;

	private List<Map<String, Object>> directMsgs = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retweet);
		// getView must run first because it finds the views and creates directMsgs, which
		// initAdapter binds to the list. setListener must run before doRefresh because it creates
		// the handler that the refresh thread posts to.
		getView();
		setContent();
		initAdapter();
		setListener();
		doRefresh();

	}

	/**
	 * send direct message; a failed send is reported
	 */
	private void sendDirectMsg() {
		SinaApi api = new SinaApi();
		try {
			// Sends whatever is in comment, so callers set that field first.
			api.sendDirectMsg(mUserName, mPassword, twiUserId, comment);
		} catch (Exception e) {
			Toast.makeText(this, getText(R.string.network_fail), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * set button listener
	 */
	private void setListener() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				mProgress.setVisibility(View.INVISIBLE);
				mAdapter.notifyDataSetChanged();

			}
		};
		// send direct message button listener
		sendBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Emptying the rows before the send keeps the old conversation off screen until
				// the reload's handler message brings the new rows.
				directMsgs.clear();
				mAdapter.notifyDataSetChanged();
				comment = msgContent.getText().toString();
				sendDirectMsg();
				msgContent.setText("");
				doRefresh();
				mAdapter.notifyDataSetChanged();

			}
		});

		// refresh direct message list button
		refrBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				directMsgs.clear();
				mAdapter.notifyDataSetChanged();
				doRefresh();
			}
		});

		// send schedule button listener
		scheBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					// On a JSON error logout runs, but the next two steps still run with the
					// attendee arrays as they were last set.
					setBundleContent();
				} catch (JSONException e) {
					logout();
				}
				moveToScheduleAdd();
				// Runs after the schedule screen has been started, so the post's fields are stored
				// while it is open.
				saveRetData();

			}
		});

	}

	/**
	 * refresh direct message list
	 */
	private void doRefresh() {
		mProgress.setVisibility(View.VISIBLE);
		// A new thread is started for each call; getdirectMsgs being synchronized keeps
		// overlapping refreshes from loading at the same time.
		new Thread() {

			public void run() {
				getdirectMsgs();
				handler.sendEmptyMessage(0);
			}
		}.start();

	}

	/**
	 * move to ScheduleAdd for sending schedule
	 */
	private void moveToScheduleAdd() {
		Intent i = new Intent(this, ScheduleAdd.class);
		// The incoming extras are reused, so ScheduleAdd receives the post's fields along with the
		// scene id and the attendee arrays.
		Bundle b = getIntent().getExtras();
		b.putInt("sceneId", sceneId);
		b.putStringArray("attendeeId", attendeeId);
		b.putStringArray("attendeeName", attendeeName);
		i.putExtras(b);
		// Request code 3 is the case onActivityResult waits for.
		startActivityForResult(i, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 3:
			if (resultCode == RESULT_OK) {
				// The returned link is parsed as HTML; notifySche uses its toString, which keeps
				// the text without the markup.
				scheLink = Html.fromHtml(data.getExtras().getString("scheLink"));
				try {
					notifySche();
				} catch (JSONException e) {

					e.printStackTrace();
				}

				// Reloads so the congratulation message just sent shows in the list.
				doRefresh();
			}
			break;
		}

	}

	/**
	 * set schedule's attendee id and name
	 * 
	 * @throws JSONException
	 */
	private void setBundleContent() throws JSONException {

		// The author comes first, followed by each new sender in message order, with duplicates
		// matched by id. For example, author A and senders A, B, A give ids [A, B]. A name is
		// added only together with a new id, so the two lists stay index-aligned.
		List<String> idList = new LinkedList<String>();
		List<String> nameList = new LinkedList<String>();
		idList.add(twiUserId);
		nameList.add(twiUserName);
		// Before the messages have loaded, or when their load failed, only the post's author attends.
		for (int i = 0; msgs != null && i < msgs.length(); i++) {
			JSONObject o = msgs.getJSONObject(i);
			MessageBean msg = new MessageBean(o);

			if (!idList.contains(msg.getSenderId())) {
				idList.add(msg.getSenderId());
				nameList.add(msg.getSenderScreenName());
			}
		}

		// Copies both lists into arrays in the same order, so attendeeId[i] and attendeeName[i]
		// describe the same user.
		attendeeId = new String[idList.toArray().length];
		attendeeName = new String[nameList.toArray().length];
		for (int i = 0; i < idList.toArray().length; i++) {
			attendeeId[i] = (String) idList.toArray()[i];
			attendeeName[i] = (String) nameList.toArray()[i];

		}

	}

	/**
	 * init Adapter of post data
	 */
	private void initAdapter() {
		mAdapter = new SimpleAdapter(this, directMsgs, R.layout.retweet_item,
				new String[] { "message.senderScreenName", "message.text", "message.sender.profileImageUrl",
						"message.createdAt" }, new int[] { R.id.retweet_creator_name, R.id.retweet_content,
						R.id.retweet_item_pic, R.id.retweet_time });
		mAdapter.setViewBinder(new ListViewBinder(this));

		msgList.setAdapter(mAdapter);

	}

	/**
	 * get direct message list; any failure stops loading the rest. The rows reach the adapter's
	 * list on the UI thread, before the handler's notify.
	 */
	private synchronized void getdirectMsgs() {
		// Rows are built in a local list so that directMsgs, which the adapter reads, is changed
		// only on the UI thread.
		final List<Map<String, Object>> loaded = new ArrayList<Map<String, Object>>();
		SinaApi api = new SinaApi();
		try {
			// Reads the "result" array and keeps it in msgs, which setBundleContent uses later. If
			// a later row fails, the rows built before the failure are still shown.
			msgs = api.getDirectMsgs(mUserName, mPassword, twiUserId).getJSONArray("result");
			for (int i = 0; i < msgs.length(); i++) {
				JSONObject o = msgs.getJSONObject(i);
				MessageBean msg = new MessageBean(o);
				DateFormat inDF = DateFormatBean.HRC_DATE_FORMAT;
				Date today = Calendar.getInstance().getTime();
				// The created time is parsed with HRC_DATE_FORMAT and replaced by what
				// DateUtils.compareDate returns for it against the current time.
				msg.setCreatedAt(DateUtils.compareDate(today, inDF.parse(msg.getCreatedAt())));
				Map<String, Object> map = msg.toMap();
				if (!SettingUtils.getSettings(this).isShowIcon()) {
					// When icons are turned off in the settings, the picture column is blanked.
					map.put("message.sender.profileImageUrl", null);
				}
				loaded.add(map);

			}
		} catch (Exception e) {
		}
		runOnUiThread(new Runnable() {
			public void run() {
				directMsgs.clear();
				directMsgs.addAll(loaded);
			}
		});
	}

	/**
	 * save retweet data
	 */
	private void saveRetData() {
		Bundle bd = getIntent().getExtras();
		// The post's extras are stored in the private file com.cybozu.hrc.preference2; commit
		// writes them before it returns.
		SharedPreferences settings = getSharedPreferences("com.cybozu.hrc.preference2", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("twiName", bd.getString("twiName"));
		editor.putString("twiTime", bd.getString("twiTime"));
		editor.putString("twiContent", bd.getString("twiContent"));
		editor.putInt("SCENE", bd.getInt("SCENE"));
		editor.putString("twiId", bd.getString("twiId"));
		editor.putString("twiUserId", bd.getString("twiUserId"));
		editor.putString("twiName", bd.getString("twiName"));
		editor.commit();
	}

	/**
	 * notify that the schedule is created
	 * 
	 * @throws JSONException
	 */
	private void notifySche() throws JSONException {
		// The message is the congratulations text followed directly by the link's plain text.
		comment = getText(R.string.congratulations) + scheLink.toString();
		sendDirectMsg();
	}

	/**
	 * set twitter's content
	 */
	private void setContent() {
		Bundle bd = getIntent().getExtras();
		twiPic.setImageDrawable(PictureManager.getDrawable(bd.getString("twiPic"), this));
		twiName.setText(bd.getString("twiName"));
		twiTime.setText(bd.getString("twiTime"));
		twiContent.setText(Html.fromHtml(bd.getString("twiContent")));
		// Bundle.getInt yields 0 when SCENE is absent. The post's display name also serves as the
		// author's attendee name.
		sceneId = bd.getInt("SCENE");
		twiUserId = bd.getString("twiUserId");
		twiUserName = bd.getString("twiName");
	}

	/**
	 * get all views element
	 */
	private void getView() {
		twiPic = (ImageView) findViewById(R.id.twitter_owner_pic);
		twiName = (TextView) findViewById(R.id.twitter_owner_name);
		twiTime = (TextView) findViewById(R.id.twitter_time);
		twiContent = (TextView) findViewById(R.id.twitter_content);
		msgContent = (EditText) findViewById(R.id.retweet_content);
		sendBtn = (Button) findViewById(R.id.retweet_btn);
		// The retweet layout is reused, so only the send button's label is changed here.
		sendBtn.setText(getText(R.string.dirMsg_btn));
		refrBtn = (Button) findViewById(R.id.retweet_refresh_btn);
		scheBtn = (Button) findViewById(R.id.retweet_schedule_btn);

		mProgress = (ProgressBar) findViewById(R.id.retweet_progress);
		mProgress.setVisibility(View.INVISIBLE);
		msgList = (ListView) findViewById(R.id.retweet_list);
		// The one list the adapter is bound to; later methods clear and refill it in place and
		// never replace it.
		directMsgs = new ArrayList<Map<String, Object>>();
	}

}
