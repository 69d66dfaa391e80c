/*
 * A two-page screen swiped through a ViewFlow: page 0 lists nearby check-ins and page 1 lists
 * encounters, each in a ListView fed by a SimpleAdapter over a list of maps. doRefresh starts an
 * AsyncTask for the visible page only. The task appends its results to that page's list, copies
 * the DAO's error into mError and calls notifyData, which re-enables loading and either updates
 * the adapter or shows an error toast. Popup menus for time, distance and check-in sub-scene
 * change the query values and reload. The page widgets (progress bars, refresh image, label) are
 * fields assigned inside SceneMeetingAdapter.getView, and loads and popups reach them through
 * those fields.
 */
package com.cybozu.hrc.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cybozu.hrc.ListViewBinder;
import com.cybozu.hrc.ListViewBinderEncounter;
import com.cybozu.hrc.R;
import com.cybozu.hrc.RetweetDialog;
import com.cybozu.hrc.api.Api;
import com.cybozu.hrc.api.QQApi;
import com.cybozu.hrc.api.SinaApi;
import com.cybozu.hrc.dao.BaseDao;
import com.cybozu.hrc.dao.CheckInDao;
import com.cybozu.hrc.dao.EncounterDao;
import com.cybozu.hrc.utils.CheckInOptionManagerNew;
import com.cybozu.hrc.utils.CircleFlowIndicator;
import com.cybozu.hrc.utils.Const;
import com.cybozu.hrc.utils.LeisureTDilog;
import com.cybozu.hrc.utils.ViewFlow;
import com.cybozu.hrc.utils.custompopupwindow.ActionItem;
import com.cybozu.hrc.utils.custompopupwindow.QuickAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneMeeting extends WeiboInfoActivity implements ViewFlow.ViewSwitchListener{

	/**
	 * Index of the visible page (0 check-ins, 1 encounters), set by onSwitched; doRefresh uses it
	 * to choose which page to load.
	 */
	private int mPosition = 0;
	/**
	 * Backing list of mMeetingAdapter; doRefresh clears it and LoadMeetingData appends to it on
	 * the UI thread.
	 */
	private List<Map<String, Object>> mMettingData = new ArrayList<Map<String, Object>>(); //偶遇数据
	/**
	 * Static, so every instance of this class shares this list and other classes can read it.
	 */
	public static List<Map<String, Object>> mData_checkinfo = new ArrayList<Map<String, Object>>(); //附近签到数据

	private ProgressBar mCheckInInfoPro;
	private SimpleAdapter mCheckIninfoAdapter;
	private  SimpleAdapter mMeetingAdapter;

	private TextView meetSetInfo;
	private ListView mCheckInInfoList;
	private ListView mMeetingList;
	private QuickAction qaTime;
	private QuickAction qaDistance;
	private QuickAction qaCheckinScene;

	/**
	 * String forms of intSearchType and intDistance, sent to EncounterDao; both popup listeners
	 * set each pair together.
	 */
	protected String SearchType;
	protected String Distance;
	/**
	 * A popup item's action id is its index plus one, so "本周" is added with id 2 and selects index
	 * 1.
	 */
	private String[] optTime = { "本日", "本周", "本月" };
	private String[] optDistance = { "100米", "200米", "300米", "400米", "500米", "600米",
			"700米", "800米", "900米", "1千米" };

	/**
	 * True while no encounter load is running; doRefresh sets it false and notifyData case 0 sets
	 * it back, so refresh taps during a load are ignored.
	 */
	private boolean LoadMettingDataSwitch = true;
	private ImageView refreshimg;
	private ProgressBar pro;
	private ViewFlow mViewFlow;
	
	/**
	 * -1 means no sub-scene was picked, and getCheckinInfoData then leaves sub_scene_id out of the
	 * request.
	 */
	private int mSubSceneId = -1;

	private CheckInOptionManagerNew checkOptManager = null; //选项数据

	private boolean LoadCheckInfoDataSwitch = true;

	/**
	 * Static flag read by onResume, which reloads the visible page once and clears the flag.
	 */
	public static boolean checkResult = false;  //是否需要刷新附近签到数据

	/**
	 * Indices into optTime and optDistance, used to build the meetSetInfo label.
	 */
	private int intDistance,intSearchType ;
	/**
	 * Adapter
	 */
	private SceneMeetingAdapter mMainActAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_meeting);
		setMeetSet();
		setDistanceSet();
		checkOptManager = CheckInOptionManagerNew.getInstance();
		
		// Defaults are index 2 ("本月") and index 1 ("200米"); the string copies below must match
		// them.
		intSearchType = 2;
		intDistance = 1;
		
		SearchType = "2";
		Distance = "1";
		mMainActAdapter = new SceneMeetingAdapter(this);
		// Creates both SimpleAdapters, so it must run before setViewBinder is called on them.
		initAdapter();

		mMeetingAdapter.setViewBinder(new ListViewBinderEncounter(this));
		mCheckIninfoAdapter.setViewBinder(new ListViewBinder(this));

		mViewFlow = (ViewFlow) findViewById(R.id.scene_metting);
		// Setting the adapter lets the ViewFlow build its two pages through
		// SceneMeetingAdapter.getView.
		mViewFlow.setAdapter(mMainActAdapter);
		mViewFlow.setOnViewSwitchListener(this);

		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.leisure_page);
		mViewFlow.setFlowIndicator(indic);
		
		// mPosition starts at 0, so this first load fetches nearby check-ins.
		doRefresh();
		
		showTDialog();
	}

	protected void showTDialog(){
		
		LeisureTDilog ldialog = new LeisureTDilog(this,
				R.style.leisuredialog);
		ldialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部取消Dialog显示
		ldialog.show();

		// The size is set on the window after show(), so the dialog covers the whole default
		// display.
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams params = ldialog.getWindow()
				.getAttributes();
		params.height = display.getHeight();
		params.width = display.getWidth();
		ldialog.getWindow().setAttributes(params);
	}

	@Override
	protected void onResume() {

		super.onResume();
		compareLoginTime();
		// Rebuilds the sub-scene popup from the option manager each time the screen comes back.
		notifyOptData();
		if (checkResult) {
			doRefresh();
			checkResult = false;
		}

	}

	private void setMeetSet() {
		qaTime = new QuickAction(this, 1);
		for (int i = 0; i < optTime.length; i++) {
			// Ids start at 1, so the listener subtracts 1 to get back the optTime index.
			ActionItem atime = new ActionItem(i + 1, optTime[i], null);
			qaTime.addActionItem(atime);
		}
		qaTime.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(QuickAction source, int pos, int actionId) {

				SearchType = Integer.toString(actionId - 1);
				intSearchType = actionId-1;
				// Label reads time then distance, for example "本月|200米" for the defaults.
				meetSetInfo.setText(optTime[intSearchType] + "|" + optDistance[intDistance]);
				doRefresh();
			}
		});

	}

	private void setDistanceSet() {
		qaDistance = new QuickAction(this, 1);
		for (int i = 0; i < optDistance.length; i++) {
			ActionItem aDistance = new ActionItem(i + 1, optDistance[i], null);
			qaDistance.addActionItem(aDistance);
		}
		qaDistance.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// Tapping "300米" (id 3) sets Distance to "2" and intDistance to 2.
				Distance = Integer.toString(actionId - 1);
				intDistance = actionId-1;
				meetSetInfo.setText(optTime[intSearchType] + "|" + optDistance[intDistance]);
				doRefresh();
			}
		});

	}
	
	private void setCheckinSence(){

		// The popup starts empty; notifyOptData adds one item per loaded option.
		qaCheckinScene = new QuickAction(this, 1);  

		qaCheckinScene.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

			public void onItemClick(QuickAction source, int pos, int actionId) { 
				// actionId - 1 indexes Opt_tag, which runs parallel to Opt_name. The tag is parsed
				// as an integer, and Integer.valueOf throws NumberFormatException if it is not
				// numeric. doRefresh then reloads only the page shown now.
				mSubSceneId = Integer.valueOf(checkOptManager.Opt_tag.get(actionId-1));
				doRefresh();
			} 
		}); 
	}

	protected void initAdapter() {
		// Keys and view ids pair by position, so each pair of arrays must stay the same length.
		mMeetingAdapter = new SimpleAdapter(this, mMettingData,
				R.layout.encounter_item, new String[] { "encounter.no",
						"encounter.username", "encounter.userprofile",
						"encounter.num" }, new int[] {
						R.id.encounter_retweet, R.id.user_name_encounter,
						R.id.user_pic_encounter, R.id.user_content_encounter });

		// Some keys feed more than one view and some views take more than one key (for example
		// "checkin.no" goes to both buttons); the ListViewBinder set in onCreate receives each
		// pair.
		mCheckIninfoAdapter = new SimpleAdapter(this, mData_checkinfo,
				R.layout.sceneitem, new String[] { "checkin.no",
						"is_official", "checkin.no", "user.screenName",
						"checkin.msg", "user.profileImageUrl",
						"checkin.createAt", "checkin.distance",
						"checkin.comments", "is_friend", "checkin.recommed",
						"checkin.pic", "v_flg", "is_friend" }, new int[] {
						R.id.item_btn_retweet, R.id.item_btn_msg,
						R.id.item_btn_follow, R.id.item_creator,
						R.id.item_content, R.id.item_user_pic, R.id.item_time,
						R.id.item_loc, R.id.item_comments,
						R.id.item_btn_follow, R.id.item_content,
						R.id.item_content_pic, R.id.item_v_flg,
						R.id.item_btn_retweet });
	}

	public void setTime(View v) {
		qaTime.show(v);
	}

	public void setDistance(View v) {
		qaDistance.show(v);
	}
	
	public void selectCheckScene(View v) {
		qaCheckinScene.show(v);
	}

	public void onClickRetweet(View v) {
		// The row's tag is an Integer index into mMettingData.
		int position = (Integer) v.getTag();
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		settings = getSharedPreferences(
				"com.cybozu.hrc.preference", MODE_PRIVATE);
		editor = settings.edit();
		editor.putString("tmpRetweetId", (String) mMettingData.get(position)
				.get("encounter.id"));
		// commit() writes the id synchronously, so it is stored before the dialog opens.
		editor.commit();
		new RetweetDialog(this, loginWeiboType).show();// 传入微博类型（新浪和腾讯），以便区别分享

	}

	public void clickrefresh(View v) throws Exception {
		doRefresh();
	}

	public void toCheckin(View v) {

		Intent intent = new Intent(this, SceneCheckIn.class);
		startActivity(intent);

	}

	/**
	 * 加关注
	 * @param v
	 * @throws Exception
	 */
	public void followClickHandler(View v) throws Exception {
		// mSelected is the row index that addFriend and setRetweetBundle use to read
		// mData_checkinfo.
		mSelected = (Integer) v.getTag();
		addFriend();
		// The button is hidden at once, before the background follow request returns.
		v.setVisibility(View.GONE);
	}
	
	/**
	 * 群发
	 * @param v
	 */
	public void onClickAnnounce(View v) {
		int count = mMettingData.size();  
		String mentions = "";
		String triedMentions = "";
		// Room left for mentions out of 280 bytes, counted in the platform default charset.
		// Example: a 240-byte message leaves 40.
		int mentionBudget = 280 - getString(R.string.announce_msg).getBytes().length;
		// At most the first 10 encounters are mentioned.
		if (count > 10) {
			count = 10;
		}
		for (int i = 0; i < count; i++) {
			String username = (String) mMettingData.get(i).get("encounter.username");
			// triedMentions holds every mention tried so far. Setting i to count stops the loop at
			// the first name that overflows. With a 40-byte budget and 12-byte mentions, three fit
			// (36) and the fourth (48) ends the loop.
			triedMentions += "@" + username + " ";
			if(triedMentions.getBytes().length <= mentionBudget){
				mentions += "@" + username + " ";
			}else{
				i = count;
			}
		}
		String msgdetail =  getString(R.string.announce_msg) + mentions;
		
		Intent intent = new Intent();
		intent.setClass(this, MeetAnnounce.class);
		intent.putExtra("announce_msg", msgdetail);
		startActivity(intent);
	}
	
	@Override
	protected Bundle setRetweetBundle(int position) {

		Bundle bundle = new Bundle();
		// Reads the row at mSelected, which followClickHandler sets.
		Map<String, Object> map = mData_checkinfo.get(mSelected);  // mSelected：列表中选中的位置
		bundle.putInt("SCENE", 1);
		// Each toString call needs its key present, or a NullPointerException follows; only twiPic
		// is checked first.
		bundle.putString("twiId", map.get("checkin.weiboMsgId").toString());
		bundle.putString("twiContent", map.get("checkin.msg").toString());
		if (map.get("user.profileImageUrl") != null) {
			bundle.putString("twiPic", map.get("user.profileImageUrl")
					.toString());
		}
		bundle.putString("twiTime", map.get("checkin.createAt").toString());
		bundle.putString("twiName", map.get("user.screenName").toString());
		bundle.putInt("SCENE", 1);
		bundle.putString("twiUserId", map.get("user.weiboId").toString());
		
		return bundle;

	}

	/**
	 * MSG点击处理，此画面不做处理
	 * @param v
	 */
	@Override
	protected void msgClickHandler(View v) {
	}

	@Override
	protected void doRefresh() {
		// Each page has its own in-progress switch, so at most one load per page runs at a time.
		switch (mPosition) {
		case 0:
			if (LoadCheckInfoDataSwitch) {
				LoadCheckInfoDataSwitch = false;
				// Option lists already loaded just rebuild the menu; otherwise both lists are
				// cleared and fetched again.
				if (checkOptManager.Opt_name.size() > 0 && checkOptManager.Opt_tag.size() > 0 ) {
					notifyOptData();
				} else {
					checkOptManager.Opt_name.clear();
					checkOptManager.Opt_tag.clear();
					new LoadOptData().execute();
				}
				mCheckInInfoPro.setVisibility(View.VISIBLE);
				// Old rows are removed and shown as gone before the task starts; the task only
				// appends.
				mData_checkinfo.clear();
				mCheckIninfoAdapter.notifyDataSetChanged();
				new LoadCheckInInfoData().execute();
			}
			break;
		case 1:
			if (LoadMettingDataSwitch == true) {
				LoadMettingDataSwitch = false;
				refreshimg.setVisibility(View.GONE);
				pro.setVisibility(View.VISIBLE);
				mMettingData.clear();
				mMeetingAdapter.notifyDataSetChanged();
				new LoadMeetingData().execute();
			}
			break;
		default:
			break;
		}
	}

	protected class LoadCheckInInfoData extends
			AsyncTask<Integer, Integer, List<Map<String, Object>>> {

		List<Map<String, Object>> loaded = new ArrayList<Map<String, Object>>();

		@Override
		protected List<Map<String, Object>> doInBackground(Integer... params) {

			// These run first on the background thread; getCheckinInfoData then reads mGpsLocation
			// and mSettings.
			getGpsLocation();
			getRangeSettings();
			loaded.addAll(getCheckinInfoData());  //附近签到数据的获得
			return loaded;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {

			// Runs on the UI thread. The error comes from BaseDao's static state after the
			// request, and notifyData needs it.
			mData_checkinfo.addAll(result);
			mError = BaseDao.getError();
			notifyData(mCheckIninfoAdapter, 1);   //通知数据有改变

		}
	}

	protected void addFriend() {
		Api api;
		// "1" selects SinaApi; any other value selects QQApi.
		if (loginWeiboType.equals("1")) {  //判断登陆类型（腾讯、和新浪）
			api = new SinaApi();
		} else {
			api = new QQApi();
		}

		// The row is read on the UI thread before the task starts; a missing key becomes an empty
		// string.
		Map<String, Object> map = mData_checkinfo.get(mSelected);

		String mSelectedWeiboId;
		if (map.containsKey("user.weiboId")) {
			mSelectedWeiboId = map.get("user.weiboId").toString();
		} else {
			mSelectedWeiboId = "";
		}

		String mSelectedWeiboName;
		if (map.containsKey("user.screenName")) {
			mSelectedWeiboName = map.get("user.screenName").toString();
		} else {
			mSelectedWeiboName = "";
		}

		// The follow request runs off the UI thread; its toast shows when it ends.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					api.addFriend(mToken, mTokenAccess, mSelectedWeiboId);
					return true;
				} catch (Exception e) {
					// Any exception from the API call counts as a failed follow and shows
					// network_fail.
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean followed) {
				if (followed) {
					Toast.makeText(SceneMeeting.this, getText(R.string.msg_followed) + mSelectedWeiboName, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(SceneMeeting.this, getText(R.string.network_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();

	}

	/** 获得签到数据 **/

	protected List<Map<String, Object>> getCheckinInfoData() {

		JSONObject o = new JSONObject();
		// DAO credentials must be set before getCheckInSecneData is called.
		BaseDao.setParams(mToken, mTokenAccess, mUserId, this);
		try {
			// Scene id is fixed at 1 for this screen; time and distance come from mSettings, not
			// from the encounter popups.
			o.put("scene_id", 1);
			o.put("h", mSettings.getTime());
			o.put("distance", mSettings.getDistance());
			o.put("gpsLocation", mGpsLocation);
			o.put("version_type", getResources().getString(R.string.vip_type));
			o.put("client_type", "1");
			if(mSubSceneId != -1){
				o.put("sub_scene_id", ""+mSubSceneId);
			}
		} catch (JSONException e) {
			// After a JSONException the request is still sent, with only the fields put so far.
			e.printStackTrace();
		}

		return CheckInDao.getCheckInSecneData(o.toString(), loginWeiboType);
	}
	
	/**
	 * 通知签到选型数据
	 */
	public void notifyOptData() {
		if (checkOptManager.error == 0) {
			// Reset the popup completely before adding items again. notifyOptData runs on every
			// resume and refresh, so without this reset the items would repeat. Error -2 (the load
			// failed) shows a toast; any other non-zero code leaves the menu unchanged.
			qaCheckinScene.actionItems.clear();
			qaCheckinScene.mChildPos=0;
			qaCheckinScene.mInsertPos=0;
			qaCheckinScene.mTrack.removeAllViews();
			// Item ids are i + 1, matching the actionId - 1 lookup into Opt_tag in
			// setCheckinSence.
			for (int i = 0; i < checkOptManager.Opt_name.size(); i++) {
				ActionItem aitem = new ActionItem(i + 1, checkOptManager.Opt_name.get(i), null);
				qaCheckinScene.addActionItem(aitem);
			}
		} else if (checkOptManager.error == Const.ERR_NETWORK) {
			Toast.makeText(this, getText(R.string.check_opt_neterror),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * item 0 ends an encounter load, item 1 ends a check-in load.
	 */
	public void notifyData(SimpleAdapter mAdapter, int item) {
		switch (item) {
		case 0: {
			// Switches are reset whatever the error, so a failed load can be started again.
			LoadMettingDataSwitch = true;
			refreshimg.setVisibility(View.VISIBLE);
			pro.setVisibility(View.GONE);
		}
			break;
		case 1: {
			LoadCheckInfoDataSwitch = true;
			mCheckInInfoPro.setVisibility(View.GONE);
		}
			break;
		default:
			break;
		}

		// mError must be set by the caller from the DAO just before this call. Only 0 notifies the
		// adapter; codes not listed do nothing more.
		switch (mError) {

		case Const.ERR_NETWORK:
			Toast.makeText(this, getText(R.string.network_fail),
					Toast.LENGTH_SHORT).show();
			break;
		case 0:
			mAdapter.notifyDataSetChanged();
			break;
		case Const.ERR_SERVICE:
			Toast.makeText(this, getText(R.string.service_fail),
					Toast.LENGTH_SHORT).show();
			break;
		case Const.ERR_NODATA:
			Toast.makeText(this, getText(R.string.no_data), Toast.LENGTH_SHORT)
					.show();
			break;

		}

	}

	protected class LoadMeetingData extends
			AsyncTask<Integer, Integer, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Integer... params) {

			// Sets credentials before the DAO call, as getCheckinInfoData does for BaseDao.
			EncounterDao.setParams(mToken, mTokenAccess, mUserId,
					SceneMeeting.this);
			// SearchType and Distance are read on the background thread when the task runs.
			return EncounterDao.getEncounterData(SearchType, Distance, getString(R.string.vip_type),
					loginWeiboType);
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {

			mMettingData.addAll(result);

			mError = EncounterDao.getError();
			notifyData(mMeetingAdapter, 0);

		}

	}

	@Override
	public void onSwitched(View view, int position) {
		// mPosition is set first so that doRefresh loads the page just shown; a page loads here
		// only while its list is empty.
		mPosition = position;
		switch (position) {
		case 0:
			if (mData_checkinfo.size() <= 0) {
				doRefresh();
			}
			break;
		case 1:
			if (mMettingData.size() <= 0) {
				doRefresh();
			}
			break;
		default:
			break;
		}
	}

	protected class SceneMeetingAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public SceneMeetingAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Always two pages: 0 check-ins, 1 encounters.
			return 2;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new view is inflated on each call and convertView is not reused. Each call points
			// the outer fields at the new widgets.
			View mview = null;

			if (position == 1) {

				mview = mInflater.inflate(R.layout.encounter, null);
				mview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));

				refreshimg = (ImageView) mview
						.findViewById(R.id.scene_meeting_refresh_img);
				pro = (ProgressBar) mview
						.findViewById(R.id.scene_meeting_refresh_progress);
				mMeetingList = (ListView) mview
						.findViewById(R.id.encounter_list);
				mMeetingList.setAdapter(mMeetingAdapter);
				mMeetingList.setVerticalFadingEdgeEnabled(false);
				meetSetInfo = (TextView) mview.findViewById(R.id.meet_set_info);
			} else if (position == 0) {
				
				// Replaces qaCheckinScene with a new, empty popup; its items come back only when
				// notifyOptData next runs.
				setCheckinSence();

				mview = mInflater.inflate(R.layout.scene_checkin_info, null);
				mview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
				mCheckInInfoPro = (ProgressBar) mview
						.findViewById(R.id.scene_checkin_info_progress);
				mCheckInInfoList = (ListView) mview
						.findViewById(R.id.scene_checkin_info_list);
				mCheckInInfoList.setVerticalFadingEdgeEnabled(false);
				mCheckInInfoList.setAdapter(mCheckIninfoAdapter);
				mCheckInInfoList.setDivider(getResources().getDrawable(
						R.color.ying));
				mCheckInInfoList.setDividerHeight(1);
			}

			return mview;

		}

	}

	protected class LoadOptData extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {

			// Fills the shared singleton. onPostExecute ignores the returned code, because
			// notifyOptData reads checkOptManager.error itself.
			checkOptManager.loadCheckInOpt(checkOptManager);
			return checkOptManager.error;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Integer result) {
			notifyOptData();
		}
	}

	/* 设置画面Menu画面的生成 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The third argument sets the order: logout, clear cache, refresh, help.
		menu.add(Menu.NONE, Const.Menu_Logout, 2, getText(R.string.logout))
				.setIcon(R.drawable.logout);
		menu.add(Menu.NONE, Const.Menu_delectcache, 4,
				getText(R.string.delete_cache)).setIcon(
				R.drawable.bin_closed);
		menu.add(Menu.NONE, Const.Menu_Refresh, 5, getText(R.string.refresh))
				.setIcon(R.drawable.refresh);
		menu.add(Menu.NONE, Const.Menu_help, 6, getText(R.string.memu_help))
				.setIcon(R.drawable.help);
		return true;
	}

	/* Menu项被选择时触发 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case Const.Menu_Logout: {
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
			mBuilder.setIcon(android.R.drawable.ic_dialog_alert);
			mBuilder.setTitle(R.string.logout);
			mBuilder.setMessage(R.string.whether_logout);
			mBuilder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming logout only finishes this activity.
							SceneMeeting.this.finish();
						}
					}).setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();

			break;

		}
		case Const.Menu_Refresh: {
			doRefresh();
			break;
		}
		case Const.Menu_delectcache: {
			// imageLoader is a static field and may still be null, so it is checked before the
			// clear.
			if (ListViewBinder.imageLoader != null) {
				ListViewBinder.imageLoader.clearMemoryCahe();
			}
			// The toast shows whether or not there was a cache to clear.
			Toast.makeText(SceneMeeting.this, "action success", Toast.LENGTH_SHORT)
					.show();
			break;
		}
		case Const.Menu_help:{
			
			// Same full-screen help dialog as showTDialog.
			LeisureTDilog ldialog = new LeisureTDilog(this,
					R.style.leisuredialog);
			ldialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部取消Dialog显示
			ldialog.show();

			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams params = ldialog.getWindow()
					.getAttributes();
			params.height = display.getHeight();
			params.width = display.getWidth();
			ldialog.getWindow().setAttributes(params);
			break;
		}
		default:
			break;
		}
		// Returns false for every item, handled or not.
		return false;
	}

}
