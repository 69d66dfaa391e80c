/*
 * Shows the votes stored for mHrcId in a pull-to-refresh list and lets the user create a vote, see
 * its results, share it to WeChat or delete it. VoteDao queries and WXApi calls run in AsyncTasks.
 * The cursor-returning tasks store their result in voteData and call notifyData, which swaps that
 * cursor into the adapter. Rows read voteData directly. A tap on a row's settings icon records its
 * position in selectItem and opens the three-item QuickAction built in setAction. onCreate must
 * call setAction and getView before doRefresh, because the load tasks use the adapter, views and
 * bean those two methods create.
 */
package com.cybozu.hrc.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cybozu.hrc.R;
import com.cybozu.hrc.api.WXApi;
import com.cybozu.hrc.bean.VoteDetailBean;
import com.cybozu.hrc.bean.json.CVoteBean;
import com.cybozu.hrc.dao.VoteDao;
import com.cybozu.hrc.utils.AddVoteDialog;
import com.cybozu.hrc.utils.Const;
import com.cybozu.hrc.utils.PullRefreshContainerView;
import com.cybozu.hrc.utils.VoteDetilDialog;
import com.cybozu.hrc.utils.custompopupwindow.ActionItem;
import com.cybozu.hrc.utils.custompopupwindow.QuickAction;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements AddVoteListener so that AddVoteDialog can hand a finished vote to onSendData.
 */
public class SceneWXVote extends BaseActivityNew implements AddVoteDialog.AddVoteListener{
	/**
	 * Shared by the adapter's getView and the quick-action handler. Each load or delete task
	 * replaces it, so positions in it match list positions.
	 */
	private Cursor voteData; 
	private IWXAPI mWxapi;
	private ListView mList;
	private ImageView mimg;
	private ProgressBar mpro;
	private TextView mRefreshHeader;
	private PullRefreshContainerView myPullList;
	private myVoteCursorAdapter mAdapter;
	private LinearLayout myTech;
	private AddVoteDialog mAddVoteDialog;
	private LayoutInflater mInflater;
	private LoadVoteResult mLoadVoteResult;
	private ProgressDialog mDialog;
	private View mview;
	private QuickAction voteSettingQA;
	/**
	 * Position of the row whose settings icon was tapped last. Every quick-action case moves
	 * voteData to it before reading columns.
	 */
	private int selectItem = 0;
	/**
	 * Created once in setAction. Case 0 refills this same instance, LoadVoteResult reads its id,
	 * and it is then passed to VoteDetilDialog.
	 */
	private VoteDetailBean mVoteDetailBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_wx_vote);
		mWxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		setAction();
		getView();
		// getView has already run, so when the load finishes, notifyData finds mAdapter, myTech
		// and myPullList set.
		doRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume stops updates for locationListener on both inherited location managers.
		gpsManager.removeUpdates(locationListener);
		netManager.removeUpdates(locationListener);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The current cursor is the adapter's; it closes with the screen.
		if (voteData != null) {
			voteData.close();
		}
	}
	public void setAction(){
		this.mVoteDetailBean = new VoteDetailBean();
		ActionItem look = new ActionItem(0, "查看结果", getResources().getDrawable(R.drawable.look));
		ActionItem shareWX = new ActionItem(1, "分享到微信", getResources().getDrawable(R.drawable.copy));
		ActionItem delete = new ActionItem(2, "删除投票", getResources().getDrawable(R.drawable.garbage));
		// The ids 0, 1 and 2 given to the items above are the values the switch below tests. A new
		// item needs its own id and a matching case.
		this.voteSettingQA = new QuickAction(this, 0);
		this.voteSettingQA.addActionItem(look);
		this.voteSettingQA.addActionItem(shareWX);
		this.voteSettingQA.addActionItem(delete);
		this.voteSettingQA.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				switch (actionId) {
				case 0:
					//查看结果
					voteData.moveToPosition(selectItem);
					// The row's fields are copied into the bean before the task starts, because
					// the task and the result dialog read only the bean.
					mVoteDetailBean.setId(Integer.toString(voteData.getInt(voteData.getColumnIndex("_id"))));
					mVoteDetailBean.setTitle(voteData.getString(voteData.getColumnIndex("title")));
					mVoteDetailBean.setDeadline(voteData.getString(voteData.getColumnIndex("deadline")));
					mVoteDetailBean.setCreatAt(voteData.getString(voteData.getColumnIndex("create_at")));
					// Shown before the task starts. LoadVoteResult.onPostExecute dismisses it.
					showProDialog();
					mLoadVoteResult = new LoadVoteResult();
					mLoadVoteResult.execute();
					break;
				case 1:
					//分享到微信
					mWxapi.registerApp("YOUR_WX_APP_ID");
					voteData.moveToPosition(selectItem);
					WXWebpageObject webPage = new WXWebpageObject();
					// The page address carries the row's _id as the vote_id query parameter.
					webPage.webpageUrl = "http://vote.example/wxvote/index?vote_id=" + voteData.getInt(voteData.getColumnIndex("_id"));
					WXMediaMessage msg = new WXMediaMessage(webPage);
					msg.title = voteData.getString(voteData.getColumnIndex("title")) + "选哪天？";
					msg.description = "请选择您方便的时间和地点!";
					msg.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.select_which_day));
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// The current time in milliseconds gives each request its own transaction
					// string.
					req.transaction = Long.toString(System.currentTimeMillis());
					req.message = msg;
					mWxapi.sendReq(req); 
					// The screen closes right after the request is handed to the WeChat API.
					finish();
					break;
				case 2:
					// Reads the row's id here, before the dialog, because redrawing the list moves
					// the cursor while the dialog is open.
					voteData.moveToPosition(selectItem);
					final int voteId = voteData.getInt(voteData.getColumnIndex("_id"));
					// With no active network, a toast is shown, no dialog opens and nothing is
					// deleted.
					if (!checkNetWorkState()) {
						Toast.makeText(SceneWXVote.this,
								getText(R.string.network_fail), Toast.LENGTH_SHORT).show();
					} else {
						final AlertDialog.Builder mBuilder = new AlertDialog.Builder(SceneWXVote.this);
						mBuilder.setIcon(android.R.drawable.ic_dialog_alert);
						mBuilder.setTitle("注意");
						mBuilder.setMessage("确定要删除?");
						mBuilder.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// The delete runs only on Yes. NO just cancels the dialog.
										new DelectVote().execute(voteId);
									}

								}).setNegativeButton("NO",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).show();
					}
					break;
				default:
					break;
				}
			}
		});
	}
	public void showProDialog() {
		// The dialog is indeterminate and cancelable. Back can close it while the task keeps
		// running, and onPostExecute still calls dismiss.
		this.mDialog = ProgressDialog.show(this, "", "Loading. Please wait...",
				true);
		this.mDialog.setCancelable(true);
	}
	public void getView() {
		this.myTech = (LinearLayout) findViewById(R.id.scene_wx_vote_teach);
		mInflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the layout params are set explicitly on the next line.
		mview = mInflater.inflate(R.layout.refreshheader, null);
		mview.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		mpro = (ProgressBar) mview.findViewById(R.id.fast_msg_pro);
		// The spinner stays hidden until STATE_LOADING swaps it in for the arrow.
		mpro.setVisibility(View.GONE);
		mimg = (ImageView) mview.findViewById(R.id.fast_msg_jiantou);
		mRefreshHeader = (TextView) mview.findViewById(R.id.fast_msg_refreshtext);
		mRefreshHeader.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		mRefreshHeader.setText("下拉可以刷新...");
		myPullList = (PullRefreshContainerView) findViewById(R.id.vote_list);
		myPullList.setRefreshHeader(mview);
		myPullList
				.setOnChangeStateListener(new PullRefreshContainerView.OnChangeStateListener() {
					@Override
					public void onChangeState(
							PullRefreshContainerView container, int state) {
						// Only STATE_LOADING starts a load.
						switch (state) {
						case PullRefreshContainerView.STATE_IDLE:
							mimg.setVisibility(View.VISIBLE);
							mpro.setVisibility(View.GONE);
							break;
						case PullRefreshContainerView.STATE_PULL:
							mRefreshHeader.setText("下拉刷新...");
							break;
						case PullRefreshContainerView.STATE_RELEASE:
							Animation animation = AnimationUtils.loadAnimation(
									SceneWXVote.this, R.anim.arrow_an);
							// The arrow stays in the animation's end state after the animation
							// finishes.
							animation.setFillAfter(true);
							mimg.startAnimation(animation);
							mRefreshHeader.setText("松开刷新...");
							mimg.setVisibility(View.VISIBLE);
							break;
						case PullRefreshContainerView.STATE_LOADING:
							mimg.setVisibility(View.GONE);
							mpro.setVisibility(View.VISIBLE);
							mRefreshHeader.setText("刷新中...");
							// Every pull that reaches the loading state starts a fresh task.
							new LoadNewVote().execute();
							break;
						default:
							break;
						}
					}
				});
		mList = myPullList.getList();
		mList.setDividerHeight(0);
		mList.setVerticalFadingEdgeEnabled(false);
		mList.setBackgroundColor(this.getResources()
				.getColor(R.color.gray_white));
		// voteData is still null here, because LoadAllData has not finished. A CursorAdapter with
		// a null cursor reports no rows, and notifyData later supplies the real cursor.
		mAdapter = new myVoteCursorAdapter(this, voteData); 
		mList.setAdapter(mAdapter);
	}

	/**
	 * The (View) parameter is the form an XML onClick handler needs.
	 */
	public void AddVoteBtn(View v) throws Exception {
		mAddVoteDialog = new AddVoteDialog(this, R.style.fulldialog);
		mAddVoteDialog.setAddVoteListener(this);
		mAddVoteDialog.show();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams params = mAddVoteDialog.getWindow()
				.getAttributes();
		// The size is applied after show(), stretching the dialog to the full display width and
		// height.
		params.height = display.getHeight();
		params.width = display.getWidth();
		mAddVoteDialog.getWindow().setAttributes(params);
	}

	@Override
	protected void doRefresh() {
		new LoadAllData().execute();
	}

	@Override
	public void onSendData(CVoteBean c) {
		// The creator is stamped with mHrcId before the upload.
		c.setCreator(this.mHrcId);
		new SendDataToCreateVote().execute(c);
	}
	public void notifyData(){
		// voteData must be non-null here. changeCursor closes the adapter's previous cursor. When
		// the result is empty, the teach view is shown and the list's visibility is left as it
		// was.
		if(voteData.getCount()==0){
			mAdapter.changeCursor(voteData);
			myTech.setVisibility(View.VISIBLE);
		}else{
			myPullList.setVisibility(View.VISIBLE);
			myTech.setVisibility(View.GONE);
			mAdapter.changeCursor(voteData);
		}
	}
	public boolean checkNetWorkState() {
		boolean connected = true;
		ConnectivityManager mConManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// The result depends only on whether an active network exists. With no network at all,
		// getActiveNetworkInfo returns null and this yields false.
		if (mConManager.getActiveNetworkInfo() == null) {
			connected = false;
		}
		return connected;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Menu_regWX and Menu_Logout must match the cases in onOptionsItemSelected.
		menu.add(Menu.NONE, Const.Menu_regWX, 3, getText(R.string.memu_regwx)).setIcon(
				R.drawable.wx_icon);
		// Order 2 puts logout before the regWX item, which has order 3.
		menu.add(Menu.NONE, Const.Menu_Logout, 2, getText(R.string.logout)).setIcon(
				R.drawable.logout);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case Const.Menu_Logout:
			final AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
			mBuilder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(
					R.string.logout).setMessage(R.string.whether_logout);
			mBuilder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Yes only closes this activity.
							finish();
						}

					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).show();
			break;
		case Const.Menu_regWX:
			mWxapi.registerApp("YOUR_WX_APP_ID");
			break;
		default:
			break;
		}
		// Returns false whichever item was handled.
		return false;
	}
	protected class LoadAllData extends AsyncTask<Integer, Integer, Cursor> {
		@Override
		protected Cursor doInBackground(Integer... integer) {
			VoteDao dao = new VoteDao(SceneWXVote.this);
			// The query runs off the UI thread, and the cursor is handed to onPostExecute on the
			// UI thread.
			return  dao.getAllVote(SceneWXVote.this.mHrcId);
		}
        @Override
		protected void onPostExecute(Cursor result) {
        	// No moveToFirst is needed here, because getView positions the cursor for every row.
        	voteData = result;
			notifyData();
		}
	}
	protected class LoadNewVote extends AsyncTask<Integer, Integer, Cursor> {
		@Override
		protected Cursor doInBackground(Integer... integer) {
			VoteDao dao = new VoteDao(SceneWXVote.this);
			return  dao.getVoteNew(SceneWXVote.this.mHrcId);
		}
        @Override
		protected void onPostExecute(Cursor result) {
        	voteData = result;
        	voteData.moveToFirst();
        	// Ends the refreshing state that STATE_LOADING of the pull listener started.
        	myPullList.completeRefresh(); 
			notifyData();
		}
	}
	protected class SendDataToCreateVote extends
			AsyncTask<CVoteBean, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(CVoteBean... params) {
			WXApi api = new WXApi();
			boolean result = false;
			try {
				// Any exception counts as a failure and leads to the failure toast.
				result = api.createVote(params[0], SceneWXVote.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
        @Override
		protected void onPostExecute(Boolean result) {
        	if(result){
				// On success, the full vote list is reloaded from VoteDao.
				doRefresh();
        		Toast.makeText(SceneWXVote.this,"投票创建成功,下拉刷新下...", Toast.LENGTH_SHORT).show();
        	}else
        		Toast.makeText(SceneWXVote.this,"投票创建失败，请检查网络状态", Toast.LENGTH_SHORT).show();
		}
	}
	protected class LoadVoteResult extends
			AsyncTask<Integer, Integer, String> {
		/**
		 * Each click creates a new task, so this list starts empty every time. add(i, map) appends
		 * in array order.
		 */
		LinkedList<Map<String, String>> lList = new LinkedList<Map<String, String>>();
		@Override
		protected String doInBackground(Integer... params) {
			String result = null;
			WXApi api = new WXApi();
			try {
				// If the fetch throws, result stays null, and onPostExecute only dismisses the
				// progress dialog.
				result = api.getVoteResult(mVoteDetailBean.getId());
			} catch (Exception e) {
			}
			return result;
		}
        @Override
		protected void onPostExecute(String result) {
        	// The progress dialog closes on every outcome, also when nothing can be shown.
        	mDialog.dismiss();
        	try {
				if (result != null) {
					// For example, {"result":[{"title":"A","num":"3"},{"title":"B","num":"1"}]}
					// yields two maps in that order. A missing or null "result" shows no dialog. A
					// missing title or num throws and is silently dropped by the catch.
					JSONObject obj = new JSONObject(result);
					if (!obj.isNull("result")) {
						JSONArray arry = obj.getJSONArray("result");
						for (int i = 0; i < arry.length(); i++) {
							JSONObject o = new JSONObject(arry.getJSONObject(i).toString());
							Map<String, String> map = new HashMap<String, String>();
							map.put("title", o.getString("title"));
							map.put("num", o.getString("num"));
							lList.add(i,map);
						}
						WindowManager windowManager = getWindowManager();
						Display display = windowManager.getDefaultDisplay();
						// The screen width is stored in the bean before the bean goes to
						// VoteDetilDialog.
						mVoteDetailBean.setWlenght(display.getWidth());
						mVoteDetailBean.setItem(lList);
						VoteDetilDialog vd = new VoteDetilDialog(SceneWXVote.this,R.style.fulldialog,mVoteDetailBean);
						vd.show();
						WindowManager.LayoutParams params = vd.getWindow().getAttributes();
						params.height = display.getHeight();
						params.width = display.getWidth();
						vd.getWindow().setAttributes(params);
					}
				}
			} catch (Exception e) {
				return;
			}
		}
	}
	protected class DelectVote extends
			AsyncTask<Integer, Integer, Cursor> {
		@Override
		protected Cursor doInBackground(Integer... params) {
			VoteDao dao = new VoteDao(SceneWXVote.this);
			// Deletes the vote whose id case 2 read before the confirm dialog was shown.
			return dao.delectVote(SceneWXVote.this.mHrcId, params[0]);
		}
        @Override
		protected void onPostExecute(Cursor result) {
        	// The cursor returned by the delete call becomes the list's data, as with the load
        	// tasks.
        	voteData = result;
        	voteData.moveToFirst();
			notifyData();
		}
	}
	/**
	 * Rows are built in getView from the activity's voteData instead of the cursor CursorAdapter
	 * passes in. After changeCursor(voteData), both refer to the same object.
	 */
	public class myVoteCursorAdapter extends CursorAdapter {
		private LayoutInflater myInflater;
		private Context mContext;

		public myVoteCursorAdapter(Context context, Cursor c) {
			super(context, c);
			myInflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// The context is kept so getView can call newView itself.
			mContext = context;
		}

		// rows are filled in getView from the activity's cursor
		@Override
		public void bindView(View view, Context context, Cursor cursor) {

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			// The row is inflated without attaching it, because the ListView adds it.
			return myInflater.inflate(R.layout.vote_list_data, parent, false);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A position the cursor cannot reach, such as one at or past getCount(), throws
			// IllegalStateException.
			if (!voteData.moveToPosition(position)) {
				throw new IllegalStateException("couldn't move cursor to position"
						+ position);
			}
			View v;
			if (convertView == null) {
				v = newView(mContext, voteData, parent);
			} else {
				v = convertView;
				
			}
			TextView title = (TextView) v.findViewById(R.id.vote_list_title);
			// Columns are read by index, 1 and 3, so they depend on the column order of the DAO's
			// query.
			title.setText(voteData.getString(1));
			TextView create_at = (TextView)v.findViewById(R.id.vote_list_create_at);
			create_at.setText(voteData.getString(3));
			ImageView act = (ImageView) v.findViewById(R.id.vote_setting_img);
			// The tag is rewritten on every bind, so a recycled row reports its current position.
			// The click listener is also replaced each time.
			act.setTag(position);
			act.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag holds an Integer, so parsing its string returns the same position,
					// for example 2 becomes selectItem 2.
					selectItem = Integer.valueOf(v.getTag().toString());
					voteSettingQA.show(v);
				}
			});
			return v;
		}
	}
}
