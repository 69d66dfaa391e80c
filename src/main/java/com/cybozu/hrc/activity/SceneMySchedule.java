/*
 * Shows the signed-in user's schedule list, loading it off the UI thread through ScheduleNewDao
 * and rebinding the list when the cursor arrives. onCreate must build the avatar popup and the
 * quick-action menu, read preferences and find views before the first load, because the load's
 * callback fills the popup view and hides the progress bar. LoadScheduleData stores each new
 * cursor in mCursor, which both the list adapter and the quick-action handler read. selectItem
 * carries the tapped row from the adapter's icon listener to the quick action.
 */
package com.cybozu.hrc.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cybozu.hrc.R;
import com.cybozu.hrc.dao.BaseDao;
import com.cybozu.hrc.dao.ScheduleNewDao;
import com.cybozu.hrc.utils.Const;
import com.cybozu.hrc.utils.custompopupwindow.ActionItem;
import com.cybozu.hrc.utils.custompopupwindow.QuickAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SceneMySchedule extends BaseActivityNew {
    private ListView myScheduleList;
    /**
     * Starts with a null cursor and is handed each loaded cursor by setUIData.
     */
    private mySimpleCursorAdapter mAdapter;
    private Cursor mCursor;
    private QuickAction myScheduleQA;
    private LayoutInflater UserInfoViewInflater;
    private View userinfoView;
    private PopupWindow userinfoPopup;
    /**
     * Row position of the last tapped settings icon; it stays 0 until a row is tapped.
     */
    private int selectItem = 0;
    private ProgressBar refreshPro;
    private SharedPreferences settings;
    /**
     * Error code copied from BaseDao after each load; setUIData chooses its toast from it.
     */
    private int error = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_myschedule);
        // 图标菜单（复制内容、发短信、查看详情）
        setUserpopupWindow();
        setScheduleAction();
        // 获取设定值
        settings = getSharedPreferences("com.cybozu.hrc.preference",
                Context.MODE_PRIVATE);
        getView();
        // mCursor is still null here, so the list stays empty until the first load finishes.
        setScheduleListContent();
        //Do First Reflash
        doRefresh(ScheduleNewDao.READONLY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 停止GPS自动百分百定位
        gpsManager.removeUpdates(locationListener);
        netManager.removeUpdates(locationListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The last loaded cursor is the adapter's; it closes with the screen.
        if (mCursor != null) {
            mCursor.close();
        }
    }

    public void setUserpopupWindow() {
        UserInfoViewInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        userinfoView = UserInfoViewInflater.inflate(R.layout.user_info, null);
        // The popup holds the user_info view, which setUIData later fills with the avatar and
        // screen name. Being focusable and outside-touchable lets taps elsewhere reach the
        // interceptor below.
        userinfoPopup = new PopupWindow(this);
        userinfoPopup.setWidth(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        userinfoPopup.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        userinfoPopup.setContentView(userinfoView);
        userinfoPopup.setTouchable(true);
        userinfoPopup.setFocusable(true);
        userinfoPopup.setOutsideTouchable(true);
        // 设置自动消失
        userinfoPopup.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside is consumed after dismissing; a press inside also dismisses but
                // returns false, so the popup content still receives the event.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    userinfoPopup.dismiss();
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    userinfoPopup.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * Action ids 0, 1 and 2 are the values switched on in onItemClick; the Chinese strings are
     * only labels.
     */
    public void setScheduleAction() {
        ActionItem lookItem = new ActionItem(0, "查看",
                getResources().getDrawable(R.drawable.look));
        ActionItem sendMsg = new ActionItem(1, "发送短信",
                getResources().getDrawable(R.drawable.send_msg));
        final ActionItem copy = new ActionItem(2, "拷贝内容", getResources()
                .getDrawable(R.drawable.copy));
        myScheduleQA = new QuickAction(this, 0);
        myScheduleQA.addActionItem(lookItem);
        myScheduleQA.addActionItem(sendMsg);
        myScheduleQA.addActionItem(copy);
        myScheduleQA
                .setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

                    @Override
                    public void onItemClick(QuickAction source, int pos,
                            int actionId) {

                        switch (actionId) {
                        case 0:// 查看
                            // Each case first moves mCursor back to selectItem, because drawing
                            // list rows in getView moves the same cursor.
                            mCursor.moveToPosition(selectItem);
                            moveToSchView(mCursor.getInt(mCursor
                                    .getColumnIndex("_id")));
                            break;
                        case 1:// 短信内容
                            mCursor.moveToPosition(selectItem);
                            // The message starts with one space. Title, start date and memo are
                            // each appended only when they are neither empty nor the text "null",
                            // and start date and memo get four spaces before them. With title "A",
                            // an empty start date and memo "B", the body is " A    B".
                            String sendData = " ";
                            if (!"null"
                                    .equals(mCursor.getString(mCursor
                                            .getColumnIndex("sched_title")))
                                    && !""
                                            .equals(mCursor
                                                    .getString(mCursor
                                                            .getColumnIndex("sched_title")))) {
                                sendData = sendData
                                        + mCursor
                                                .getString(mCursor
                                                        .getColumnIndex("sched_title"));
                            }
                            if (!"null".equals(mCursor.getString(mCursor
                                    .getColumnIndex("sched_start_date")))
                                    && !""
                                            .equals(mCursor
                                                    .getString(mCursor
                                                            .getColumnIndex("sched_start_date")))) {
                                sendData = sendData
                                        + "    "
                                        + mCursor
                                                .getString(mCursor
                                                        .getColumnIndex("sched_start_date"));
                            }
                            if (!"null".equals(mCursor.getString(mCursor
                                    .getColumnIndex("sched_memo")))
                                    && !""
                                            .equals(mCursor
                                                    .getString(mCursor
                                                            .getColumnIndex("sched_memo")))) {
                                sendData = sendData
                                        + "    "
                                        + mCursor.getString(mCursor
                                                .getColumnIndex("sched_memo"));
                            }
                            // smsto: without a number opens the SMS composer with only sms_body
                            // filled, leaving the recipient to the user.
                            Intent send_msg = new Intent(Intent.ACTION_SENDTO,
                                    Uri.parse("smsto:"));
                            send_msg.putExtra("sms_body", sendData);
                            send_msg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(send_msg);
                            break;
                        case 2:// copy
                            // 复制日程内容
                            mCursor.moveToPosition(selectItem);
                            // Only the memo column is copied, not the title or dates.
                            ClipboardManager cbm = (ClipboardManager) SceneMySchedule.this
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            cbm.setText(mCursor.getString(mCursor
                                    .getColumnIndex("sched_memo")));
                            Toast.makeText(SceneMySchedule.this,
                                    "内容以复制到系统剪切板！", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                });
    }

    /**
     * Must run before setScheduleListContent, which sets the adapter on this list, and before
     * doRefresh, which shows refreshPro.
     */
    public void getView() {
        myScheduleList = (ListView) findViewById(R.id.all_myschedule_list);
        myScheduleList.setVerticalFadingEdgeEnabled(false);
        refreshPro = (ProgressBar) findViewById(R.id.scene_myschedule_refresh_progress);
    }

    private void setScheduleListContent() {
        mAdapter = new mySimpleCursorAdapter(this, mCursor);
        myScheduleList.setAdapter(mAdapter);
    }

    public void refreshMySchedule(View view) {
        doRefresh(ScheduleNewDao.REFRESH);
    }

    public void MoveToAdd(View view) {
        // 其他 到添加画面
        Intent intent = new Intent(this, ScheduleAdd.class);
        Bundle bundle = new Bundle();
        bundle.putInt("sceneId", 999);
        // The current user, by id and screen name from preferences, is preset as the only
        // attendee; missing keys give empty strings.
        String[] initAttnId = { settings.getString("settings.userid", "") };
        String[] initAttnName = { settings.getString("user.screenName",
                "") };
        // 由于情景里已经在此处就直接设定了与会者
        bundle.putStringArray("attendeeId", initAttnId);
        bundle.putStringArray("attendeeName", initAttnName);
        intent.putExtras(bundle);
        // Request code 0 makes onActivityResult reload from the server with REFRESH, whatever
        // result the add screen returns.
        startActivityForResult(intent, 0);
    }

    private void moveToSchView(int schId) {
        // ScheduleView receives the row's _id under the key sche_id.
        Intent intent = new Intent(this, ScheduleView.class);
        Bundle b = new Bundle();
        b.putInt("sche_id", schId);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * The popup drops down under the tapped avatar with no offset, showing whatever setUIData last
     * put in it.
     */
    public void showUerinfo(View view) {
        // 头像点击事件
        userinfoPopup.showAsDropDown(view, 0, 0);
    }

    public void toCalendar(View view) {
        // 日历移动
        Intent intent = new Intent(this, SceneCalendar.class);
        startActivity(intent);
    }

    public void toScheduleFastSend(View view) {
        // 短信入口
        Intent intent = new Intent(this, ScheduleFastSend.class);
        startActivity(intent);
    }

    /**
     * The base class's no-argument refresh does nothing here; every load goes through
     * doRefresh(int).
     */
    @Override
    protected void doRefresh() {
    }

    /**
     * The item value is passed on to ScheduleNewDao.getScheduleData; it is READONLY on the first
     * load, and REFRESH on a manual refresh and after adding.
     */
    public void doRefresh(int item) {
        // The progress bar stays visible until onPostExecute hides it.
        refreshPro.setVisibility(View.VISIBLE);
        new LoadScheduleData().execute(item);
    }

    protected class LoadScheduleData extends
            AsyncTask<Integer, Integer, Cursor> {

        @Override
        protected Cursor doInBackground(Integer... params) {
            // Hands the current tokens, user id and activity to ScheduleNewDao before each fetch;
            // params[0] is the READONLY or REFRESH value given to doRefresh.
            ScheduleNewDao.setParams(mToken, mTokenAccess, mUserId,
                    SceneMySchedule.this);
            return ScheduleNewDao.getScheduleData(params[0]);
        }

        @Override
        protected void onPostExecute(Cursor result) {
            // mCursor is replaced here; the previous cursor is closed later, when changeCursor at
            // the end of setUIData replaces the adapter's cursor.
            mCursor = result;
            // BaseDao.getError is read once the fetch has returned, and setUIData switches on this
            // stored value.
            error = BaseDao.getError();
            refreshPro.setVisibility(View.GONE);
            setUIData();
        }
    }

    private void setUIData() {
        // 设定头像
        File pathPic = new File(Environment.getExternalStorageDirectory(),
                "HRC");
        if (!pathPic.exists()) {
            pathPic.mkdirs();
        }
        String filename = settings.getString("user.profileImageUrl",
                "");
        // An empty filename points at the HRC directory itself, so opening it throws, the bitmap
        // stays null and the default icon is used, as for a missing file.
        File pic = new File(pathPic, filename);
        FileInputStream in;
        Bitmap bitmap = null;
        // Any IOException, such as a missing file, is only printed and leaves bitmap null.
        try {
            in = new FileInputStream(pic);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ImageView user_pic = (ImageView) userinfoView
                .findViewById(R.id.user_info_img);
        // A null bitmap, whether from a failed open or from data BitmapFactory cannot decode,
        // falls back to the default icon.
        if (filename.equals("") || filename == null || bitmap == null) {
            // 默认头像
            user_pic.setImageResource(R.drawable.default_user_icon);
        } else {
            // 设定路径名
            user_pic.setImageBitmap(bitmap);
        }
        TextView user_screen_name = (TextView) userinfoView
                .findViewById(R.id.user_info_screen_name);
        user_screen_name.setText(settings.getString(
                "user.screenName", ""));
        // ErrCode
        switch (error) {
        case Const.ERR_NETWORK: {
            Toast.makeText(this,
                    getText(R.string.network_fail), Toast.LENGTH_SHORT).show();
            break;
        }
        default: {
            Toast.makeText(this,
                    "客户端 与web端日程已同步", Toast.LENGTH_SHORT).show();
            break;
        }
        }
        // changeCursor swaps in mCursor and closes the cursor it replaces, and the list then
        // redraws from the new data.
        mAdapter.changeCursor(mCursor);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            // 通过添加画面
           doRefresh(ScheduleNewDao.REFRESH);
        }
    }

    /**
     * Extends CursorAdapter but draws rows from the activity's mCursor in getView, so bindView
     * stays empty and the adapter's own cursor supplies the row count.
     */
    public class mySimpleCursorAdapter extends CursorAdapter {

        private LayoutInflater mInflater;
        private Context mContext;

        public mySimpleCursorAdapter(Context context, Cursor c) {
            super(context, c);
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mContext = context;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return mInflater.inflate(R.layout.all_my_schedule, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A position the cursor cannot reach throws instead of showing a stale row.
            if (!mCursor.moveToPosition(position)) {
                throw new IllegalStateException(
                        "couldn't move cursor to position " + position);
            }
            View v;
            // Row views are recycled, so every field is set again for each position.
            if (convertView == null) {
                v = newView(mContext, mCursor, parent);
            } else {
                v = convertView;
            }
            // Bind values into the corresponding slots in the item
            TextView title = (TextView) v
                    .findViewById(R.id.all_my_schedule_title);
            // Columns 1 to 4 fill title, start, end and memo by index, so they depend on the
            // column order of the cursor from ScheduleNewDao.
            title.setText(mCursor.getString(1));

            TextView start = (TextView) v
                    .findViewById(R.id.all_my_schedule_start);
            start.setText(mCursor.getString(2));

            TextView end = (TextView) v.findViewById(R.id.all_my_schedule_end);
            end.setText(mCursor.getString(3));

            TextView memo = (TextView) v
                    .findViewById(R.id.all_my_schedule_memo);

            memo.setText(mCursor.getString(4));

            final ImageView set = (ImageView) v
                    .findViewById(R.id.all_my_schedule_setting_img);
            // The tag carries the row position so the listener can tell which row was tapped; it
            // is parsed back into selectItem before the quick action opens at the icon.
            set.setTag(position);
            // 点agenda图标
            set.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectItem = Integer.valueOf(v.getTag().toString());
                    myScheduleQA.show(v);
                }
            });
            return v;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Menu_GroupLife and Menu_Logout must match the cases in onOptionsItemSelected; order 2
        // places logout before the group-life item.
        menu.add(Menu.NONE, Const.Menu_GroupLife, 3, getText(R.string.menu_grouplife)).setIcon(
                R.drawable.hrc_grouplife);
        menu.add(Menu.NONE, Const.Menu_Logout, 2, getText(R.string.logout)).setIcon(
                R.drawable.logout);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
        // 退出
        case Const.Menu_Logout: {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(
                    SceneMySchedule.this);
            mBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            mBuilder.setTitle(R.string.logout);
            mBuilder.setMessage(R.string.whether_logout);
            mBuilder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes only finishes this activity; no logout() is called here.
                            finish();
                        }
                    }).setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
            break;
        }
        case Const.Menu_GroupLife: {
            // 团宠菜单响应
            Intent intent = new Intent(SceneMySchedule.this, HrcWebView.class);
            intent.putExtra("type", "grouplife");
            intent.putExtra("Url", "http://www.schedule.example/sinaappwebq/clientLogin");
            intent.putExtra("title", getText(R.string.menu_grouplife));
            startActivity(intent);
        }
        default: {
            break;
        }
        }
        // Returns false for every item, handled or not.
        return false;
    }
}
