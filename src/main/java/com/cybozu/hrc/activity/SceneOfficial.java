/*
 * Loads the official weibo posts and lists them. onCreate builds a SimpleAdapter over the static
 * list mData_official and calls doRefresh, which empties the list, shows the spinner and starts a
 * LoadOfficialData task. The task reads location and range settings, then fetches posts through
 * TimeLineDao on a worker thread. On the UI thread, onPostExecute swaps in the rows, copies
 * BaseDao's error code into mError and calls notifyData, which hides the spinner and then redraws
 * or shows a toast. setRetweetBundle packs fields of the selected row into a Bundle.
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
import android.widget.TextView;
import android.widget.Toast;

import com.cybozu.hrc.ListViewBinder;
import com.cybozu.hrc.R;
import com.cybozu.hrc.dao.BaseDao;
import com.cybozu.hrc.dao.TimeLineDao;
import com.cybozu.hrc.utils.Const;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 官博
 */

public class SceneOfficial extends WeiboInfoActivity {
    /**
     * Static, so one list is shared by every instance of this activity and keeps its rows after
     * the activity finishes; the adapter reads it directly, and the shown code changes it only on
     * the UI thread.
     */
    public static List<Map<String, Object>> mData_official = new ArrayList<Map<String, Object>>();

    private SimpleAdapter mOfficial_adapter;

    private ListView mlist;

    private TextView titleText;// 顶部内容

    private ProgressBar progressBar;// 圆形滚动条

    private ImageView refreshImg;// 更新图标

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sceneweibo);
        titleText = (TextView) findViewById(R.id.scene_weibo_main_titile_friend);
        titleText.setText("好日程官博");
        progressBar = (ProgressBar) findViewById(R.id.scene_weibo_pro_layout);
        refreshImg = (ImageView) findViewById(R.id.scene_weibo_main_titile_refresh);
        // The spinner replaces the refresh icon until notifyData swaps them back, whatever the
        // load result.
        refreshImg.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // initAdapter must run before setAdapter and setViewBinder, which use mOfficial_adapter.
        initAdapter();
        mlist = (ListView) findViewById(R.id.scene_weibo);
        mlist.setAdapter(mOfficial_adapter);
        mOfficial_adapter.setViewBinder(new ListViewBinder(this));
        doRefresh();
    }

    protected void onResume() {
        super.onResume();

        compareLoginTime();

        gpsManager.removeUpdates(locationListener);
        netManager.removeUpdates(locationListener);
    }
    
    /**
     * 
     * 初始化适配器
     * 
     */
    protected void initAdapter() {

        // Keys and view ids pair by index: "user.screenName" fills item_creator, "timeline.text"
        // fills item_content, and so on up to "timeline.no", which fills item_btn_retweet.
        mOfficial_adapter = new SimpleAdapter(this, mData_official,
                R.layout.sceneitem, new String[] { "user.screenName",
                        "timeline.text", "user.profileImageUrl",
                        "timeline.createat", "timeline.distance",
                        "timeline.comments", "timeline.pic", "is_official",
                        "timeline.no" }, new int[] {
                        R.id.item_creator, R.id.item_content,
                        R.id.item_user_pic, R.id.item_time, R.id.item_loc,
                        R.id.item_comments, R.id.item_content_pic,
                        R.id.item_btn_msg, R.id.item_btn_retweet });

    }

    protected Bundle setRetweetBundle(int position) {

        Bundle b = new Bundle();

        // Reads the row at mSelected; the position argument is not used.
        Map<String, Object> map_official = mData_official.get(this.mSelected);

        b.putInt("SCENE", 1);

        setTimeLineRetweet(b, map_official);

        // The profile image is optional, but the screen name and weiboId are read without a null
        // check, so a row lacking either throws NullPointerException.
        if (map_official.get("user.profileImageUrl") != null) {
            b.putString("twiPic", map_official.get("user.profileImageUrl")
                    .toString());
        }

        b.putString("twiName", map_official.get("user.screenName").toString());
        b.putString("twiUserId", map_official.get("user.weiboId").toString());

        // A Bundle keeps one value per key, so this replaces the 1 put earlier and SCENE ends as
        // 0.
        b.putInt("SCENE", 0);

        b.putBoolean("CAN_ADD_SCHEDULE", false);

        return b;
    }

    // 设置基本信息
    private void setTimeLineRetweet(Bundle b, Map<String, Object> map) {

        // Each of these three keys must be present in the row, or toString throws
        // NullPointerException.
        b.putString("twiId", map.get("timeline.id").toString());
        b.putString("twiContent", map.get("timeline.text").toString());
        b.putString("twiTime", map.get("timeline.createat").toString());

    }

    protected void msgClickHandler(View v) {
    }

    protected void doRefresh() {
        // Clearing and notifying first empties the list on screen while the new load runs.
        mData_official.clear();
        mOfficial_adapter.notifyDataSetChanged();
        refreshImg.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        new LoadOfficialData().execute();
    }
    
    /**
     * 获取官博数据
     * 
     * @return 官博数据
     */
    protected List<Map<String, Object>> getOfficialData() {

        // The static DAO parameters must be set before the fetch that uses them.
        BaseDao.setParams(mToken, mTokenAccess, mUserId, this);
        return TimeLineDao.getOfficalWeibo(loginWeiboType);
    }

    public void notifyData(SimpleAdapter mAdapter) {

        refreshImg.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        // Only 0 redraws the list. The other codes show a toast, and any code not listed here
        // shows nothing. Rows were already set before this runs.
        if (mError == 0) {// 没有错误
            mAdapter.notifyDataSetChanged();
        } else if (mError == Const.ERR_NETWORK) {// 网络错误
            Toast.makeText(this, getText(R.string.network_fail), Toast.LENGTH_SHORT)
                    .show();
        } else if (mError == Const.ERR_SERVICE) {// 第三方服务出错
            Toast.makeText(this, getText(R.string.service_fail),
                    Toast.LENGTH_SHORT).show();
        } else if (mError == Const.ERR_NODATA) {// 无数据 [不是错误]
            Toast.makeText(this, getText(R.string.no_data), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    // 刷新按钮
    public void clickrefresh(View v) throws Exception {
        doRefresh();
    }

    // 返回按钮
    public void toBack(View v) throws Exception {
        this.finish();
    }

    /**
     * 
     * 菜单
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Order values 4 and 5 fix where these items sit among any items the superclass adds.
        menu.add(Menu.NONE, Const.Menu_delectcache, 4, getText(R.string.delete_cache)).setIcon(
                R.drawable.bin_closed);// 删除缓存
        menu.add(Menu.NONE, Const.Menu_Refresh, 5, getText(R.string.refresh)).setIcon(
                R.drawable.refresh);// 更新

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
        case Const.Menu_delectcache:
            // 清除内存缓存
            if (ListViewBinder.imageLoader != null) {
                ListViewBinder.imageLoader.clearMemoryCahe();
            }
            Toast.makeText(this, "action success", Toast.LENGTH_SHORT).show();
            break;
        case Const.Menu_Refresh:
            // 刷新
            doRefresh();
            break;
        }
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means only the first event of a held back key finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            this.finish();
        }

        return false;
    }
    
    /**
     * 
     * 异步数据读取
     * 
     */
    protected class LoadOfficialData extends
            AsyncTask<Integer, Integer, List<Map<String, Object>>> {
        /**
         * A new task is created on each refresh, so this list starts empty for every load.
         */
        List<Map<String, Object>> loaded = new ArrayList<Map<String, Object>>();

        protected List<Map<String, Object>> doInBackground(Integer... params) {

            // 获取位置
            getGpsLocation();

            // 获取范围设置
            getRangeSettings();

            // Runs on the worker thread after location and range are read; the rows go into this
            // per-task list, not the shared one, which is only changed in onPostExecute.
            loaded.addAll(getOfficialData());
            return loaded;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(List<Map<String, Object>> result) {
            // Runs on the UI thread. mError must be set before notifyData, which branches on it. The
            // last load to end sets the rows, so overlapping loads don't add them twice.
            mData_official.clear();
            mData_official.addAll(result);
            mError = BaseDao.getError();
            notifyData(mOfficial_adapter);
        }
    }

}
