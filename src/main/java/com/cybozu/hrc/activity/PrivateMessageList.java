/*
 * Shows the current user's private messages in a list and opens a conversation screen for a tapped
 * one. doRefresh clears the shared mData list and starts LoadData, which fetches rows through
 * MessageDao off the UI thread. LoadData then appends the rows and hands MessageDao's error code
 * to notifyData on the UI thread. The adapter is backed by mData itself, so a change to that list
 * shows only after notifyDataSetChanged. A row's button reports through msgClickHandler, which
 * records the row index in mSelected before setBundle reads it.
 */
package com.cybozu.hrc.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cybozu.hrc.ListViewBinder;
import com.cybozu.hrc.R;
import com.cybozu.hrc.api.SinaApi;
import com.cybozu.hrc.dao.MessageDao;
import com.cybozu.hrc.preference.HrcSettings;
import com.cybozu.hrc.utils.Const;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * private message list
 */
public class PrivateMessageList extends BaseActivity {

	protected ListView privateMsgList;

	protected ProgressBar mProgress;

	protected TextView mMsg;

	protected List<Map<String, Object>> mData = null;

	protected SimpleAdapter mAdapter;

	/**
	 * Result of the last load: 0 for success, otherwise one of the Const error codes that
	 * notifyData turns into a message.
	 */
	protected int mError = 0;

	/**
	 * Index into mData of the last tapped row; -1 until msgClickHandler sets it.
	 */
	protected int mSelected = -1;

	protected Button mPrivateMsg; 
	
	protected Button sendBtn; 
	
	protected EditText sendContent; 
	
	protected String  mTwiUserId = "";
	
	protected SinaApi mSinaApi;
	
	protected String  comment = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.privatemsg);

		// getView must run first: it creates mData, which initAdapter binds and doRefresh clears.
		getView();
		initAdapter();
		doRefresh();
		clearNotification();
	}
	
	/**
	 * Runs when the activity is launched again while already present, so the list reloads and the
	 * notification is cleared without recreating the screen.
	 */
	public void onNewIntent(Intent intent) {
		doRefresh();
		clearNotification();
	}
	
	private void clearNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		int notificationId = 1;
		// Cancels the notification posted with id 1, the only id this screen clears.
		nm.cancel(notificationId);
	}
	protected void getView() {

		privateMsgList = (ListView) findViewById(R.id.privatemsg_list);
		mProgress = (ProgressBar) findViewById(R.id.privatemsg_progress);
		mProgress.setVisibility(View.INVISIBLE);

		mMsg = (TextView) findViewById(R.id.privatemsg_msg);

		mData = new ArrayList<Map<String, Object>>();

		mPrivateMsg = (Button) findViewById(R.id.privatemsg_item_btn);
		
		sendContent = (EditText) findViewById(R.id.send_content);
		sendContent.setVisibility(View.GONE);
		sendBtn = (Button) findViewById(R.id.send_btn);
		sendBtn.setVisibility(View.GONE);
		
	}

	protected void initAdapter() {

		// Each row reads the four message.* keys from its map into the matching view;
		// ListViewBinder decides how each value is bound.
		mAdapter = new SimpleAdapter(this, mData, R.layout.privatemsg_item,
			new String[] { "message.senderScreenName",
					"message.text", "message.sender.profileImageUrl",
					"message.createdAt" }, new int[] {
					R.id.privatemsg_creator_name, R.id.privatemsg_content,
					R.id.privatemsg_item_pic, R.id.privatemsg_time });

		mAdapter.setViewBinder(new ListViewBinder(this));

		privateMsgList.setAdapter(mAdapter);
	}

	public void notifyData() {

		mProgress.setVisibility(View.INVISIBLE);
		// Network and service failures log the user out after the toast; no data only shows a
		// toast and leaves the list empty; any other code shows nothing.
		if (mError == 0) {
			mAdapter.notifyDataSetChanged();
		} else if (mError == Const.ERR_NETWORK) {
			Toast.makeText(PrivateMessageList.this,
					getText(R.string.network_fail), Toast.LENGTH_SHORT).show();
			logout();
		} else if (mError == Const.ERR_SERVICE) {
			Toast.makeText(PrivateMessageList.this,
					getText(R.string.service_fail), Toast.LENGTH_SHORT)
					.show();
			logout();
		} else if (mError == Const.ERR_NODATA) {
			Toast.makeText(PrivateMessageList.this,
					getText(R.string.no_message_data), Toast.LENGTH_SHORT)
					.show();
		} 
	}

	protected class LoadData extends
	AsyncTask<Integer, Integer, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Integer... params) {
			// Reset before the fetch; the final code is read from MessageDao in onPostExecute.
			mError = 0;
			// MessageDao is configured through static setters, so the credentials are set right
			// before each fetch.
			MessageDao.setParams(mUserName, mPassword, mUserId,
					PrivateMessageList.this);
			return MessageDao.getPrivateMsgList();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			// Runs on the UI thread and appends to the list doRefresh emptied, so the adapter's
			// list is never changed from the background thread.
			mData.addAll(result);
			mError = MessageDao.getError();
			notifyData();
		}
	}

	protected void doRefresh() {
		// Clearing and notifying first empties the screen while the load runs.
		mData.clear();
		mAdapter.notifyDataSetChanged();
		mProgress.setVisibility(View.VISIBLE);
		new LoadData().execute();
	}
	
	public void msgClickHandler(View v) {

		RelativeLayout vwParentRow = (RelativeLayout) v.getParent();

		ListView listView = (ListView) vwParentRow.getParent();

		// Finds the tapped row among the ListView's children, which are only the visible rows, so
		// the first visible position is added. Example: first visible position 10 and child 2 give
		// mSelected 12.
		for (int i = 0; i < listView.getCount(); i++) {
			if (listView.getChildAt(i).equals(vwParentRow)) {
				mSelected = listView.getFirstVisiblePosition() + i;
				break;
			}
		}
		moveToPriDetail();
	}

	private void moveToPriDetail() {
			Intent i = new Intent(this, PrivateMessageDetail.class);
			i.putExtras(setBundle());
			startActivity(i);
	}
	
	 private Bundle setBundle() {
		
		 Bundle bundle = new Bundle();
		 // mSelected must index an existing row of mData; msgClickHandler sets it before calling
		 // here.
		 Map<String,Object> map = mData.get(mSelected);
		 // The conversation partner is whichever side is not the current user
		 if (mUserId.equals(map.get("message.senderId").toString())) {
			 bundle.putString("twiUserId", map.get("message.recipientId").toString());
		 } else {
			 bundle.putString("twiUserId", map.get("message.senderId").toString());
		 }

		 return bundle;
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Menu_Refresh is matched in onOptionsItemSelected; Menu_Setting is BaseActivity's item. The
		// order argument puts refresh first.
		menu.add(Menu.NONE, Const.Menu_Refresh, 0,
				getText(R.string.refresh)).setIcon(R.drawable.refresh);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		boolean result = true;
		switch (item.getItemId()) {
		case Const.Menu_Refresh:
			doRefresh();
			break;
		// Setting and any other id return false, so the item counts as not handled here; the super
		// call above has already run for it.
		case Const.Menu_Setting:
		default:
			result = false;
			break;
		}
		return result;
	}
	
	private void moveToPreference() {
		Intent i = new Intent(this, HrcSettings.class);
		startActivity(i);
	}

}
