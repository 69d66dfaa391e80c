package com.cybozu.hrc.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.SimpleAdapter;

import com.cybozu.hrc.ListViewBinder;
import com.cybozu.hrc.R;
import com.cybozu.hrc.api.SinaApi;
import com.cybozu.hrc.dao.MessageDao;

import java.util.List;
import java.util.Map;

/**
 * The private messages with one user (extra "twiUserId"), with a box to send that user another.
 */
public class PrivateMessageDetail extends PrivateMessageList {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, which already loads the conversation.
		mTwiUserId = getIntent().getStringExtra("twiUserId");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getView() {
		super.getView();
		mSinaApi = new SinaApi();
		sendContent.setVisibility(View.VISIBLE);
		sendBtn.setVisibility(View.VISIBLE);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				comment = sendContent.getText().toString();
				try {
					mSinaApi.sendDirectMsg(mUserName, mPassword, mTwiUserId, comment);
				} catch (Exception e) {
					logout();
				}
				sendContent.setText("");
				doRefresh();
			}
		});
	}

	@Override
	protected void initAdapter() {
		mAdapter = new SimpleAdapter(this, mData, R.layout.privatedetail_item,
			new String[] { "message.senderScreenName",
					"message.text", "message.sender.profileImageUrl",
					"message.createdAt" }, new int[] {
					R.id.privatedetail_creator_name, R.id.privatedetail_content,
					R.id.privatedetail_item_pic, R.id.privatedetail_time });
		mAdapter.setViewBinder(new ListViewBinder(this));
		privateMsgList.setAdapter(mAdapter);
	}

	@Override
	protected void doRefresh() {
		mData.clear();
		mAdapter.notifyDataSetChanged();
		mProgress.setVisibility(View.VISIBLE);
		new LoadDetailData().execute();
	}

	protected class LoadDetailData extends
	AsyncTask<Integer, Integer, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Integer... params) {
			mError = 0;
			MessageDao.setParams(mUserName, mPassword, mUserId,
					PrivateMessageDetail.this);
			return MessageDao.getPrivateMsgDetail(mTwiUserId);
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			mData.addAll(result);
			mError = MessageDao.getError();
			notifyData();
		}
	}
}
