/*
 * Shows a pull-to-refresh list of saved text messages read through MobileMsgDao, and lets the user
 * copy, text or delete one through a quick-action popup. onCreate reads the local data first and
 * starts a LoadData download only when that cursor is empty; pulling the header down starts
 * LoadNewData, and a confirmed delete starts DelectMsgData. Each task's onPostExecute stores its
 * cursor in mCursor, records MobileMsgBaseDao's error code and calls notifyData. notifyData hands
 * mCursor to the adapter and shows either the empty-state text or an error toast. The adapter
 * reads rows straight from mCursor, and selectItem carries the tapped row position from the list
 * to the popup handler.
 */
package com.cybozu.hrc.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cybozu.hrc.R;
import com.cybozu.hrc.dao.MobileMsgBaseDao;
import com.cybozu.hrc.dao.MobileMsgDao;
import com.cybozu.hrc.utils.PullRefreshContainerView;
import com.cybozu.hrc.utils.custompopupwindow.ActionItem;
import com.cybozu.hrc.utils.custompopupwindow.QuickAction;

public class ScheduleFastSend extends BaseActivityNew{
	
	
	/**
	 * Current message rows. The adapter's getView, the popup handler and notifyData all read this
	 * field, so each task replaces it before calling notifyData.
	 */
	private Cursor mCursor;

	private ListView mList;
	private PullRefreshContainerView mContainerView;
	private TextView mRefreshHeader;
	private TextView nullData;
	private ProgressBar mMainPro;
	private ProgressBar mpro;
	private ImageView mimg;
	private FrameLayout mContainerViewFrame;
	private mySimpleCursorAdapter mAdapter;
	private View mview;
	private LayoutInflater mInflater;
	private QuickAction fastMsgQA;
	/**
	 * Row position of the last tapped settings icon, set by the icon's click listener in getView
	 * and read by the popup actions.
	 */
	private int selectItem = 0;
	/**
	 * Error code from MobileMsgBaseDao after the last task: -1 and -2 produce toasts in
	 * notifyData. It stays 0 when onCreate finds local rows, so no toast is shown then.
	 */
	private int error = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scence_schedule_fast_send);
		// The adapter is built while mCursor is still null, so it starts with no cursor and shows
		// no rows until notifyData gives it one.
		initAdatper();
		setAction();
		getView();
		mCursor = getALLData();
		
		// An empty local store triggers a download; otherwise the local rows are shown at once
		// with no network call.
		if(mCursor.getCount()==0){
			new LoadData().execute();
		} else {
			mMainPro.setVisibility(View.GONE);
			notifyData();
		}
		
	}
	
	public void setAction(){
		// The ids 0, 1 and 2 given here are the actionId values that the click switch below
		// matches.
		ActionItem copy = new ActionItem(0, "拷贝内容", getResources().getDrawable(R.drawable.copy));
		ActionItem sendMsg = new ActionItem(1, "发送短信", getResources().getDrawable(R.drawable.send_msg));
		ActionItem deleteData = new ActionItem(2, "删除信息", getResources().getDrawable(R.drawable.garbage));
		
		fastMsgQA = new QuickAction(this, 0);
		fastMsgQA.addActionItem(copy);
		fastMsgQA.addActionItem(sendMsg);
		fastMsgQA.addActionItem(deleteData);
		
		fastMsgQA.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				switch(actionId){
				case 0:
					// The popup acts on whichever row's icon set selectItem last; moving mCursor
					// there makes the content column read that row.
					mCursor.moveToPosition(selectItem);
					ClipboardManager cbm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
					cbm.setText(mCursor.getString(mCursor.getColumnIndex("content")));
					Toast.makeText(ScheduleFastSend.this, "内容以复制到系统剪切板！", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					mCursor.moveToPosition(selectItem);
					// An smsto: URI with no number opens a messaging app with only the body filled
					// in from sms_body.
					Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"));
					intent.putExtra("sms_body", mCursor.getString(mCursor.getColumnIndex("content")));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					startActivity(intent);
					break;
				case 2:
					// The row's _id is read before the dialog opens, because redrawing the list moves
					// mCursor while the dialog is open.
					mCursor.moveToPosition(selectItem);
					final int msgId = mCursor.getInt(mCursor.getColumnIndex("_id"));
					// The confirmation dialog opens only when an active network is reported;
					// otherwise only a toast appears and nothing is deleted.
					if(checkNetWorkState()){
						AlertDialog.Builder mBuilder = new AlertDialog.Builder(ScheduleFastSend.this);
						mBuilder.setIcon(android.R.drawable.ic_dialog_alert);
						mBuilder.setTitle("注意");
						mBuilder.setMessage("确定要删除?");
						mBuilder.setPositiveButton("Yes",
				                new DialogInterface.OnClickListener() {
				                    public void onClick(DialogInterface dialog, int id) {
				                    	// msgId is final so this listener can capture it, and it
				                    	// arrives as params[0] in DelectMsgData.
				                    	new DelectMsgData().execute(msgId);
				                    }
				                })
				                .setNegativeButton("No",
				                new DialogInterface.OnClickListener() {
				                    public void onClick(DialogInterface dialog, int id) {
				                        dialog.cancel();
				                    }
				                }).show();
					}else{
						Toast.makeText(ScheduleFastSend.this, getText(R.string.network_fail), Toast.LENGTH_SHORT).show();
					}
					break;
				}
				
			}
		});
	}
	
	public void initAdatper(){
		mAdapter = new mySimpleCursorAdapter(this,mCursor);
	}
	
	public void getView(){
		nullData = (TextView) findViewById(R.id.fast_msg_container_null);
		nullData.setText("暂无您的消息..\n \n "
				+"登入我们的网站www.schedule-site.example \n \n"
				+"->进去“我的日程-日程速递”...\n\n"
				+" ->编辑要发的文本...\n\n"
				+"最后这里只需下拉就能同步日程消息...\n\n"
				+" 还能直接发短信给朋友！");
		nullData.setTextSize(17f);
		
		mMainPro = (ProgressBar) findViewById(R.id.scene_schedule_fast_msg_pro);
		mMainPro.setVisibility(View.VISIBLE);
		
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The inflated header is handed to the container as its refresh header; its arrow, spinner
		// and text are the views the state listener below switches.
		mview = mInflater.inflate(R.layout.refreshheader, null);
		mview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));

		mpro = (ProgressBar)mview.findViewById(R.id.fast_msg_pro);
		mpro.setVisibility(View.GONE);

		mimg = (ImageView)mview.findViewById(R.id.fast_msg_jiantou);

		mRefreshHeader = (TextView)mview.findViewById(R.id.fast_msg_refreshtext);
		mRefreshHeader.setGravity(Gravity.CENTER);
		mRefreshHeader.setText("下拉可以刷新...");
		
		mContainerView = (PullRefreshContainerView) findViewById(R.id.fast_msg_container);
		mContainerView.setRefreshHeader(mview);
		mContainerView.setOnChangeStateListener(new PullRefreshContainerView.OnChangeStateListener() {

		public void onChangeState(PullRefreshContainerView container, int state) {
			// Idle shows the arrow and hides the spinner. Pull hides the empty-state text. Release
			// rotates the arrow with arrow_an, held at its end by setFillAfter. Loading swaps the
			// arrow for the spinner and starts LoadNewData, whose onPostExecute calls
			// completeRefresh.
			switch (state) {
			case PullRefreshContainerView.STATE_IDLE:
				mimg.setVisibility(View.VISIBLE); 
				mpro.setVisibility(View.GONE);
				break;
			case PullRefreshContainerView.STATE_PULL:
				nullData.setVisibility(View.GONE);
				mRefreshHeader.setText("下拉刷新...");
				break;
			case PullRefreshContainerView.STATE_RELEASE:
				Animation an = AnimationUtils.loadAnimation(ScheduleFastSend.this, R.anim.arrow_an);
				an.setFillAfter(true);
				mimg.startAnimation(an); 
				mRefreshHeader.setText("松开刷新...");
				mimg.setVisibility(View.VISIBLE);
				break;
			case PullRefreshContainerView.STATE_LOADING:
				mimg.setVisibility(View.GONE);
				mpro.setVisibility(View.VISIBLE);
				mRefreshHeader.setText("刷新中...");
				new LoadNewData().execute();
				break;
			}
		}

		 });
		 
		 // The list belongs to the pull container, so styling and the adapter are applied to that
		 // instance.
		 mList = mContainerView.getList();
		 mList.setDividerHeight(0);
		 mList.setVerticalFadingEdgeEnabled(false);
		 mList.setBackgroundColor(getResources().getColor(R.color.gray_white));
		 mList.setAdapter(mAdapter);
	}

	@Override
		protected void onResume() {
			super.onResume();
			// Stops location updates on both managers inherited from the base activity, using the
			// shared listener.
			gpsManager.removeUpdates(locationListener);
			netManager.removeUpdates(locationListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The current cursor is the adapter's; it closes with the screen.
		if (mCursor != null) {
			mCursor.close();
		}
	}
		
	
	/**
	 * 返回
	 * @param v
	 */
	public void toBack(View v){
		finish();
	}

    protected class LoadData extends AsyncTask<Integer, Integer, Cursor> {

		@Override
		protected Cursor doInBackground(Integer... params) {
			// Each task passes the same session values to MobileMsgDao before its own DAO call,
			// here on the worker thread.
			MobileMsgDao.setParams(mToken, mTokenAccess, mHrcId, mUserId, ScheduleFastSend.this);		
			return MobileMsgDao.readMobileMsgData();
		}
	
		protected void onPostExecute(Cursor result){
			// The empty local cursor from onCreate was never the adapter's, so it is closed here.
			mCursor.close();
			mCursor = result;
			mCursor.moveToFirst();
			// Read on the UI thread after the DAO call has returned, so the code describes that
			// call.
			error = MobileMsgBaseDao.getError(); 
			mMainPro.setVisibility(View.GONE);
			notifyData();
									
		}
    }
	
	/**
	 * Overrides getView itself and leaves bindView empty, so rows are filled only in getView and
	 * from the activity's mCursor. CursorAdapter still counts rows from the cursor it was given
	 * through changeCursor, which notifyData keeps equal to mCursor.
	 */
	public class mySimpleCursorAdapter extends CursorAdapter{

		private LayoutInflater myInflater;
		private Context mContext;
		
		public mySimpleCursorAdapter(Context context, Cursor c) {
			super(context, c);
			myInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mContext = context;
		}


		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return myInflater.inflate(R.layout.fast_msg_list_data, parent, false);
		}


		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			// Throws when the position is past the end of mCursor. That cannot happen while
			// mCursor is the same cursor the adapter counts.
			if (!mCursor.moveToPosition(position)) {
	            throw new IllegalStateException("couldn't move cursor to position " + position);
	        }

	        View v;
	        // Recycled row views are reused; a new one is inflated only when the list offers none.
	        if (convertView == null) {
	            v = newView(mContext, mCursor, parent);
	        } else {
	            v = convertView;
	        }
	        
	        TextView time = (TextView) v.findViewById(R.id.fast_msg_list_time);
	        // Columns are read by position, with 2 as the time and 1 as the content, so the DAO's
	        // column order must keep that layout.
	        time.setText(mCursor.getString(2));
	        
	        TextView content = (TextView)v.findViewById(R.id.fast_msg_list_content);
	        content.setText(mCursor.getString(1));
	        
	        ImageView act = (ImageView)v.findViewById(R.id.fast_msg_list_setting_img);
	        // The position is stored on the icon so its click can report which row the popup acts
	        // on; for example, tapping the third row's icon sets selectItem to 2.
	        act.setTag(position);
	        act.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectItem = Integer.valueOf(v.getTag().toString());
					fastMsgQA.show(v);
					
				}
			});
	        
			return v;
		}
		
	}
	
	
	/**
	 * Reads stored messages without a download; onCreate uses the count of this cursor to decide
	 * whether LoadData runs.
	 */
	protected Cursor getALLData(){
		MobileMsgDao.setParams(mToken,mTokenAccess,mHrcId,mUserId,this);
		return MobileMsgDao.getMobileMsgData();
	}
	
	public void notifyData(){
		// changeCursor closes the cursor the adapter held before, so cursors replaced by
		// LoadNewData and DelectMsgData are closed here.
		mAdapter.changeCursor(mCursor);
		if(mCursor.getCount()==0){
			nullData.setVisibility(View.VISIBLE);
		} else {
			nullData.setVisibility(View.GONE);
		}
		
		// -1 is reported as a database error and -2 as a network failure; any other code shows no
		// toast.
		switch(error){
		case -1:
        	Toast.makeText(this, "数据库操作错误", Toast.LENGTH_SHORT).show();
        	break;
        case -2:
        	Toast.makeText(this, getText(R.string.network_fail), Toast.LENGTH_SHORT).show();
        	break;
		}
		
	}
	
	protected class LoadNewData extends AsyncTask<Integer, Integer, Cursor> {

		@Override
		protected Cursor doInBackground(Integer... params) {
			MobileMsgDao.setParams(mToken, mTokenAccess, mHrcId, mUserId, ScheduleFastSend.this);		
			return MobileMsgDao.getMobileMsgNewData();
		}
	
		protected void onPostExecute(Cursor result){
			
			mCursor = result;
			mCursor.moveToFirst();
			error = MobileMsgBaseDao.getError(); 
			mContainerView.completeRefresh();
			// The toast reports MobileMsgDao.result_num as the number of records fetched.
			Toast.makeText(ScheduleFastSend.this, "获取"+MobileMsgDao.result_num+"条记录", Toast.LENGTH_SHORT).show();
			notifyData();
									
		}
		
		
    }
	
	protected class DelectMsgData extends AsyncTask<Integer, Integer, Cursor> {

		@Override
		protected Cursor doInBackground(Integer... params) {
			MobileMsgDao.setParams(mToken, mTokenAccess, mHrcId, mUserId, ScheduleFastSend.this);		
			// Runs on the background thread and deletes the row whose _id case 2 read before the
			// dialog.
			return MobileMsgDao.delectMobileMsgData(params[0]);
		}
	
		protected void onPostExecute(Cursor result){
			
			mCursor = result;
			mCursor.moveToFirst();
			error = MobileMsgBaseDao.getError(); 
			notifyData();
									
		}
		
		
    }


	@Override
	protected void doRefresh() {
		
	}
	
	
	//获得当前设备网络连接状态
	public boolean checkNetWorkState(){
		// Returns false only when getActiveNetworkInfo reports no active network.
		boolean connected = true;
		ConnectivityManager mConManager = (ConnectivityManager)
			getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConManager.getActiveNetworkInfo();
		if(info == null){
			connected = false;
		}
		return connected;
	}
	
	// back key closes the activity; no key event is reported as handled
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
            	finish(); 
				return false;	
            }
        return false;
	}
	
	
}
