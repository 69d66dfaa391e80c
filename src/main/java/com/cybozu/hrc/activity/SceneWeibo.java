/*
 * Shows a list of friends' posts fetched for the user's location and range settings. onCreate
 * builds a SimpleAdapter over the static list mData_Friend, attaches it to the list view and calls
 * doRefresh. doRefresh empties the list, swaps the refresh icon for a progress bar and starts
 * LoadFriendData. That task gathers location and range settings off the UI thread, queries
 * TimeLineDao, then replaces the rows on the UI thread. notifyData restores the icon and either
 * redraws the list or shows a toast for the error code read from BaseDao.
 */
package com.cybozu.hrc.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.cybozu.hrc.ListViewBinder;
import com.cybozu.hrc.R;
import com.cybozu.hrc.dao.BaseDao;
import com.cybozu.hrc.dao.TimeLineDao;
import com.cybozu.hrc.utils.Const;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneWeibo extends WeiboInfoActivity {

    /**
     * Static, so every instance of this screen shares one row list; each row maps the dotted keys
     * used in initAdapter and setRetweetBundle to values.
     */
    public static List<Map<String, Object>> mData_Friend = new ArrayList<Map<String, Object>>();
    private SimpleAdapter mFriend_adapter;
    private ListView mlist;
    private ProgressBar progressBar;
    private ImageView refreshImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sceneweibo);
        progressBar = (ProgressBar) findViewById(R.id.scene_weibo_pro_layout);

        refreshImg = (ImageView) findViewById(R.id.scene_weibo_main_titile_refresh);
        refreshImg.setVisibility(View.GONE);
        // The progress bar shows from the start because doRefresh is called at the end of
        // onCreate.
        progressBar.setVisibility(View.VISIBLE);

        initAdapter();

        mlist = (ListView) findViewById(R.id.scene_weibo);
        mlist.setAdapter(mFriend_adapter);
        // The binder is set after setAdapter but before any rows load, so each row drawn
        // afterwards goes through ListViewBinder.
        mFriend_adapter.setViewBinder(new ListViewBinder(SceneWeibo.this));
        doRefresh();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both location managers stop sending updates to locationListener whenever the screen
        // resumes.
        compareLoginTime();
        gpsManager.removeUpdates(locationListener);
        netManager.removeUpdates(locationListener);
    }


    protected void initAdapter() {
        // The key array and view-id array pair by index, nine each: for example "timeline.no"
        // fills item_btn_retweet and "is_official" fills item_btn_msg, so reordering one array
        // without the other mislabels rows.
        mFriend_adapter = new SimpleAdapter(this, mData_Friend,
                R.layout.sceneitem, new String[]{"timeline.no",
                "is_official",
                "user.screenName",
                "timeline.text",
                "user.profileImageUrl",
                "timeline.createat", "timeline.distance",
                "timeline.comments",
                "timeline.pic"
        }, new int[]{R.id.item_btn_retweet, R.id.item_btn_msg, R.id.item_creator,
                R.id.item_content, R.id.item_user_pic, R.id.item_time, R.id.item_loc,
                R.id.item_comments, R.id.item_content_pic});
    }


    @Override
    protected Bundle setRetweetBundle(int position) {
        Bundle bundle = new Bundle();
        // Reads the row at mSelected rather than the position argument. Only the profile image URL
        // is null-checked; the name, weibo id and timeline keys must be present or toString
        // throws.
        Map<String, Object> map_friend = mData_Friend.get(mSelected);
        bundle.putInt("SCENE", 1);
        setTimeLineRetweet(bundle, map_friend);
        if (map_friend.get("user.profileImageUrl") != null)
            bundle.putString("twiPic", map_friend.get("user.profileImageUrl")
                    .toString());
        bundle.putString("twiName", map_friend.get("user.screenName").toString());
        bundle.putString("twiUserId", map_friend.get("user.weiboId").toString());
        bundle.putInt("SCENE", 0);
        return bundle;
    }

    private void setTimeLineRetweet(Bundle bundle, Map<String, Object> map_friend) {
        bundle.putString("twiId", map_friend.get("timeline.id").toString());
        bundle.putString("twiContent", map_friend.get("timeline.text").toString());
        bundle.putString("twiTime", map_friend.get("timeline.createat").toString());

    }

    @Override
    protected void msgClickHandler(View v) {
    }

    @Override
    protected void doRefresh() {
        // Clearing and notifying before the task starts empties the visible list while the load
        // runs.
        mData_Friend.clear();
        mFriend_adapter.notifyDataSetChanged();
        refreshImg.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        new LoadFriendData().execute();
    }

    protected List<Map<String, Object>> getOfficialData() {
        // BaseDao takes its credentials through a static setter, so it is called before each DAO
        // request.
        BaseDao.setParams(mToken, mTokenAccess, mUserId, SceneWeibo.this);
        return TimeLineDao.getOfficalWeibo(loginWeiboType);
    }

    protected List<Map<String, Object>> getFriendData() {
        JSONObject json = new JSONObject();
        BaseDao.setParams(mToken, mTokenAccess, mUserId, SceneWeibo.this);
        try {
            json.put("id", mUserId);// 发微博ID
            json.put("h", mSettings.getTime());// 多少个小时
            json.put("distance", mSettings.getDistance());// 多少米
            // Always asks for the first page only.
            json.put("page", 1);
            json.put("gpsLocation", mGpsLocation);
            json.put("version_type", getResources().getString(R.string.vip_type));
        } catch (JSONException e) {
            // If a put fails, the fields added before it are still sent.
            e.printStackTrace();
        }
        return TimeLineDao.getFriends(json.toString(), loginWeiboType);
    }

    protected class LoadFriendData extends
            AsyncTask<Integer, Integer, List<Map<String, Object>>> {
        /**
         * Each execute() creates a new task, so this buffer starts empty for every load.
         */
        List<Map<String, Object>> loaded = new ArrayList<Map<String, Object>>();

        @Override
        protected List<Map<String, Object>> doInBackground(Integer... params) {
            // getFriendData reads mGpsLocation and mSettings, so these two calls come first.
            getGpsLocation();
            getRangeSettings();
            loaded.addAll(getFriendData());
            return loaded;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> result) {
            // Runs on the UI thread, so the shared list is only changed here and in doRefresh. The
            // last load to end sets the rows, so overlapping refreshes don't add them twice.
            mData_Friend.clear();
            mData_Friend.addAll(result);
            // The error code is read after the DAO call, so it reflects this load's request.
            mError = BaseDao.getError();
            notifyData(mFriend_adapter);
        }
    }

    public void notifyData(SimpleAdapter mAdapter) {
        refreshImg.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // Zero means success. Codes other than the three handled here only restore the refresh
        // icon and show no message.
        if (mError == 0) {
            mAdapter.notifyDataSetChanged();
        } else if (mError == Const.ERR_NETWORK) {
            Toast.makeText(SceneWeibo.this, getText(R.string.network_fail),
                    Toast.LENGTH_SHORT).show();
        } else if (mError == Const.ERR_SERVICE) {
            Toast.makeText(SceneWeibo.this, getText(R.string.service_fail),
                    Toast.LENGTH_SHORT).show();
        } else if (mError == Const.ERR_NODATA) {
            Toast.makeText(SceneWeibo.this, getText(R.string.no_data),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Public methods taking a View, so they can be wired as click handlers for the title bar
     * buttons.
     */
    public void clickrefresh(View v) throws Exception {
        doRefresh();
    }

    public void toBack(View v) throws Exception {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Menu_delectcache and Menu_Refresh must match the cases in onOptionsItemSelected.
        menu.add(Menu.NONE, Const.Menu_delectcache, 4, getText(R.string.delete_cache))
                .setIcon(R.drawable.bin_closed);
        menu.add(Menu.NONE, Const.Menu_Refresh, 5, getText(R.string.refresh))
                .setIcon(R.drawable.refresh);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case Const.Menu_Refresh:// 刷新按钮
                doRefresh();
                break;

            case Const.Menu_delectcache: // 缓存清理
                // imageLoader is a static field on ListViewBinder and may not exist yet if no row
                // image has loaded; the toast shows either way.
                if (ListViewBinder.imageLoader != null) {
                    ListViewBinder.imageLoader.clearMemoryCahe();
                }
                Toast.makeText(this, "action success", Toast.LENGTH_SHORT).show();
                break;
        }
        // Returns false for every item, even ones handled above.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event finishes the screen, so a held key does not repeat. The
        // method returns false for all keys, including back.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }

}
