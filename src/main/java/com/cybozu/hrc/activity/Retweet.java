/*
 * Shows one post passed in through the intent extras, lists its replies, and lets the user reply,
 * reload, or start a schedule for the post's participants. doRefresh runs getRetweets on a worker
 * thread, which fetches replies through SinaApi or QQApi depending on loginWeiboType and turns
 * each Comment into a row map. Those rows are swapped into the adapter's list on the UI thread,
 * and the handler then hides the progress bar and notifies the adapter. Sending builds a JSON
 * payload in the shared search field before sendRetweet posts it. The schedule button collects
 * attendees and opens ScheduleAdd; on success a congratulation reply carrying the schedule link is
 * posted.
 */
package com.cybozu.hrc.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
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
import com.cybozu.hrc.api.Api;
import com.cybozu.hrc.api.QQApi;
import com.cybozu.hrc.api.SinaApi;
import com.cybozu.hrc.bean.Comment;
import com.cybozu.hrc.bean.DateFormatBean;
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

import org.json.JSONException;
import org.json.JSONObject;

public class Retweet extends BaseActivityNew{

	/**
	 * Replies from the last successful fetch; setBundleContent reads their author ids and names.
	 * Stays null until a fetch returns.
	 */
	private Comment[] comments;//回复数据	
	
	private String[] attendeeId;//参与人ID
	
	private String[] attendeeName;//参与人Name
	
	/**
	 * Scene value from the extras; only a positive value enables the extra repost in sendRetweet.
	 */
	private Integer sceneId;

	private ImageView twiPic;
	
	private TextView twiName;
	
	private TextView twiTime;
	
	private TextView twiContent;
	
	private EditText retContent;
	
	private ListView retList;
		
	private SimpleAdapter mAdapter;

	private Button sendBtn;
	
	private Button refrBtn;
	
	private Button scheBtn;
	
	private ProgressBar mProgress;
	 
	private String msgId = ""; 
	
	private String twiUserId = ""; 
	
	private String twiUserName = ""; 
	
	/**
	 * JSON payload posted by sendRetweet; written by setSearchContent or notifySche just before
	 * each send.
	 */
	private String search = "";
	
	private Handler handler;
	
	/**
	 * Backing list of mAdapter; changed only on the UI thread, followed by notifyDataSetChanged.
	 */
	private List<Map<String, Object>> retweets = null;
	
	private Spanned scheLink;
	/**
	 *  Called when the activity is first created. 
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.retweet);
        // Order matters: setContent needs the views from getView, initAdapter needs the list
        // getView creates, and setListener creates the handler that doRefresh's thread posts to.
        getView();
        setContent();
        initAdapter();
        setListener();
        doRefresh();
    }
    
	private boolean sendRetweet() {
		
		Api api;
		
		// loginWeiboType "1" selects SinaApi; any other value uses QQApi.
		if (loginWeiboType.equals("1")) 
			api = new SinaApi();
    	else
    		api = new QQApi();
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		try {
			// The reply goes through the chosen service's sendRetweet with the prepared search
			// payload; an exception from this or the repost shows a toast and returns false.
			api.sendRetweet(mToken, mTokenAccess, search);
			
			// Also repost to the weibo service for scene messages unless disabled in settings
			if (sceneId>0 && !sp.getBoolean("isRetweet", false))	
			{
				api.weiboRepost(mToken, mTokenAccess,retContent.getText().toString(), msgId);
			}
		} catch (Exception e) {
			Toast.makeText(this, getText(R.string.network_fail), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	/**
	 * 设置 search字符串
	 * @throws JSONException 
	 */
	private void setSearchContent() throws JSONException {

		String comment = retContent.getText().toString();
		
		// The payload holds the post id, a null cid and the typed reply text.
		JSONObject o = new JSONObject();
		o.put("id",  msgId);
		o.put("cid", null);
		o.put("comment", comment);
		search = o.toString();
	}
	/**
	 * Set listener
	 */
	private void setListener(){
		// Created in onCreate on the UI thread, so handleMessage runs there. The loading thread
		// only posts to the UI thread and never touches the views or the adapter's list.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mProgress.setVisibility(View.INVISIBLE);
				mAdapter.notifyDataSetChanged();
			}
	      };
		sendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// The list is emptied and redrawn before sending so old replies do not show
					// during the reload.
					retweets.clear();
					mAdapter.notifyDataSetChanged();
					setSearchContent();
					// A failed send keeps the typed reply.
					if (sendRetweet())
						retContent.setText("");
					doRefresh();
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				} 
					
				doRefresh();
			}
		});
		refrBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				retweets.clear();
				mAdapter.notifyDataSetChanged();
				doRefresh();
			}
			
		});
		scheBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// setBundleContent must run first, because moveToScheduleAdd puts the attendee
				// arrays it builds.
				setBundleContent();
				moveToScheduleAdd();
				saveRetData();
			}
			
		});
		
		
	}
	
	protected void doRefresh() {
		mProgress.setVisibility(View.VISIBLE);
		// Loads on a plain thread. The rows and the adapter's notify both reach the UI thread once
		// the load ends.
		new Thread() {
		
        	public void run () {
        		getRetweets();
      		  	handler.sendEmptyMessage(0);				

								}	
			}.start();
	}
	/**
	 * move To ScheduleAdd
	 */
	private void moveToScheduleAdd() {
		// The extras this screen received are reused and extended with the scene and attendees, so
		// ScheduleAdd also sees the post's own values.
		Intent i = new Intent(this, ScheduleAdd.class);
		Bundle b = getIntent().getExtras();
		
		b.putInt("sceneId", sceneId);
		b.putStringArray("attendeeId", attendeeId);
		b.putStringArray("attendeeName", attendeeName);
		i.putExtras(b);
		// Request code 3 is matched in onActivityResult.
		startActivityForResult(i, 3);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    	switch(requestCode) {
			case 3: //schedule add
				if (resultCode == RESULT_OK) {

						// ScheduleAdd returns the link as HTML; it becomes styled text whose plain
						// text goes into the reply.
						scheLink = Html.fromHtml(data.getExtras().getString("scheLink"));
						try {
							notifySche();
						} catch (JSONException e) {
							e.printStackTrace();
						} 
							// Reloads even when building the notification reply threw.
							doRefresh();

					}
					break;
    	}
    }
	/**
	 * get bundle content
	 */
	private void setBundleContent(){
		
		// Attendees are the post author first, then each distinct reply author in reply order.
		// Names follow their ids. Example: author A with replies by B, A and C gives ids [A, B,
		// C]. Before replies have loaded, or when their load failed, only the author attends.
		List<String> idList = new LinkedList<String>();
		List<String> nameList = new LinkedList<String>();
		
		idList.add(twiUserId);
		nameList.add(twiUserName);
		
		for (int i=0;comments != null && i<comments.length;i++) {
			if (!idList.contains(comments[i].retUserId)) {
				idList.add(comments[i].retUserId);
				nameList.add(comments[i].retName);
			}
		}
		
		attendeeId = new String[idList.toArray().length];
		attendeeName = new String[nameList.toArray().length];
		
		for(int i=0;i<idList.toArray().length;i++){
			attendeeId[i] = (String)idList.toArray()[i];
			attendeeName[i] = (String)nameList.toArray()[i];
		}
		
	}

	private void initAdapter() {

		// Rows map the keys built by Comment.changeCommentToMap to the four reply views; the
		// adapter reads retweets directly.
		mAdapter = new SimpleAdapter(this, retweets, R.layout.retweet_item,
				new String[] { "CREATOR_NAME", "CONTENT", "PIC", "CTIME"}, new int[] {
					R.id.retweet_creator_name, R.id.retweet_content,
					R.id.retweet_item_pic, R.id.retweet_time});

		mAdapter.setViewBinder(new ListViewBinder(this));

		retList.setAdapter(mAdapter);
	}
	/**
	 * get retweets
	 */
	private synchronized void getRetweets() {
		// Rows are collected here and handed to the adapter's list on the UI thread, before the
		// handler's notify.
		final List<Map<String, Object>> loaded = new ArrayList<Map<String, Object>>();
		Api api;
		
		if (loginWeiboType.equals("1")) 
			api = new SinaApi();
    	else
    		api = new QQApi();
		
		try {
			// The method is synchronized on the activity, so refresh threads started close
			// together fetch one at a time; comments is replaced by each successful fetch.
			comments = api.getRetweets(mToken, mTokenAccess, msgId);
			
			Log.i("comment",comments+" ");
			DateFormat format;
			for (Comment c : comments) {
				// Sina times are parsed with SINA_DATE_FORMAT, all others with HRC_DATE_FORMAT.
				if (loginWeiboType.equals("1"))
					format = DateFormatBean.SINA_DATE_FORMAT;
				else
					format = DateFormatBean.HRC_DATE_FORMAT;
				Date currentTime = Calendar.getInstance().getTime();
				// retTime is replaced by DateUtils.compareDate's result for the current time
				// against the parsed time, so the row shows that result rather than the raw
				// string.
				c.retTime = DateUtils.compareDate(currentTime, format.parse(c.retTime));
				// When settings hide icons, the picture URL is dropped before the row map is
				// built.
				if(!SettingUtils.getSettings(this).isShowIcon())
					c.retPicUrl = null;
				loaded.add(Comment.changeCommentToMap(c));
			}

		  } catch (Exception e) {
		  }
		// Runs after a failure too: rows gathered before the exception still replace the list, and
		// an empty result clears it.
		runOnUiThread(new Runnable() {
			public void run() {
				retweets.clear();
				retweets.addAll(loaded);
			}
		});
	}
	/**
	 * Save twitter
	 */
	private void saveRetData() {
		// Copies the post's values from this screen's extras into the private
		// com.cybozu.hrc.preference2 file.
		Bundle bundle = getIntent().getExtras();
		
		// Each call overwrites the previously saved post under the same keys.
		SharedPreferences settings = getSharedPreferences("com.cybozu.hrc.preference2", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("twiName", bundle.getString("twiName"));
    	editor.putString("twiTime", bundle.getString("twiTime"));
    	editor.putString("twiContent", bundle.getString("twiContent"));
    	editor.putInt("SCENE", bundle.getInt("SCENE"));
    	editor.putString("twiId", bundle.getString("twiId"));
    	editor.putString("twiUserId", bundle.getString("twiUserId"));
    	editor.putString("twiName", bundle.getString("twiName"));
	    editor.commit();
		
	}
	
	private void notifySche() throws JSONException{
		
		// The reply text is the congratulations string followed by the schedule link's plain text.
		String comment =  getText(R.string.congratulations)+scheLink.toString();
		
		JSONObject o = new JSONObject();
		o.put("id",  msgId);
		o.put("cid", null);
		o.put("comment", comment);
		search = o.toString();
		// Goes through sendRetweet, so this reply also follows its repost rule and failure toast.
		sendRetweet();
	}
	 /**
     * Set twitter content
     */
    private void setContent() {
    	
    	Bundle bundle = getIntent().getExtras();

    	// A missing twiPic extra shows the default icon instead of loading one through
    	// PictureManager.
    	if (bundle.getString("twiPic") != null) 
    		twiPic.setImageDrawable(PictureManager.getDrawable(bundle
					.getString("twiPic"),this));
		else
			twiPic.setImageResource(R.drawable.default_user_icon);
    	
    	twiName.setText(bundle.getString("twiName"));
    	
    	twiTime.setText(bundle.getString("twiTime"));
    	
    	twiContent.setText(Html.fromHtml((bundle.getString("twiContent"))));
    	
    	// getInt returns 0 when SCENE is absent, which turns off the extra repost.
    	sceneId = bundle.getInt("SCENE");
    	
    	msgId = bundle.getString("twiId");
    	
    	twiUserId = bundle.getString("twiUserId");
    	
    	twiUserName = bundle.getString("twiName");
    	
    	// Without CAN_ADD_SCHEDULE the schedule button keeps its layout visibility.
    	if (bundle.containsKey("CAN_ADD_SCHEDULE")) {
    		if (bundle.getBoolean("CAN_ADD_SCHEDULE")) {
    			scheBtn.setVisibility(View.VISIBLE);
    		}
    		else {
    			scheBtn.setVisibility(View.GONE);
    		}
    	}

    }
    
    /**
     * get view
     */
    private void getView() {
    	
    	twiPic = (ImageView) findViewById(R.id.twitter_owner_pic);
    	
    	twiName = (TextView) findViewById(R.id.twitter_owner_name);
    	
    	twiTime = (TextView) findViewById(R.id.twitter_time);
    	
    	twiContent = (TextView) findViewById(R.id.twitter_content);

    	retContent = (EditText) findViewById(R.id.retweet_content);
    	
    	sendBtn = (Button) findViewById(R.id.retweet_btn);
    	
    	refrBtn = (Button) findViewById(R.id.retweet_refresh_btn);
    	
    	scheBtn = (Button) findViewById(R.id.retweet_schedule_btn);
    	mProgress = (ProgressBar) findViewById(R.id.retweet_progress);
    	mProgress.setVisibility(View.INVISIBLE);
    	
    	retList = (ListView) findViewById(R.id.retweet_list);
    	
    	// Created here so initAdapter can bind it; the same instance is kept and only refilled
    	// afterward.
    	retweets = new ArrayList<Map<String, Object>>();
		
    }

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The back key closes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}

		return false;
	}
}
