/*
 * Exercises the private-message list and conversation, the direct-message screen opened for a
 * post's author, the SceneInfo profile and BaseActivity's options menu, all against the backend's
 * stored users, messages and schedules. Store.signIn creates other users. AppRun.signIn signs in
 * the user the app acts as, which AppRun.me returns. WeiboOps puts messages and posts on the
 * server before a screen opens. start builds a screen and waits for its list's first row, and
 * rowText reads one view from a shown row. Results are read from rows, started Intents, toasts and
 * the app's preferences.
 */
package com.cybozu.hrc.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cybozu.hrc.AppRun;
import com.cybozu.hrc.R;
import com.cybozu.hrc.api.ScheduleApi;
import com.cybozu.hrc.api.SinaApi;
import com.cybozu.hrc.bean.json.ScheduleBean;
import com.cybozu.hrc.preference.HrcSettings;
import com.cybozu.hrc.utils.Const;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.WeiboOps;

/** Private messages (list, conversation), direct messages, the profile screen and the BaseActivity menu. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /** Lets the background work this test started finish inside it. */
    @After
    public void settle() throws Exception {
        AppRun.settle();
    }

    /**
     * The list id follows the class: retweet_list for DirectMsg, info_histroy for SceneInfo, and
     * privatemsg_list for every other class. Waiting for a child view means at least one row is
     * laid out, not just loaded.
     */
    static <T extends Activity> T start(Class<T> cls, Intent intent) throws InterruptedException {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        AppRun.waitFor(() -> ((ListView) a.findViewById(cls == DirectMsg.class ? R.id.retweet_list
                : cls == SceneInfo.class ? R.id.info_histroy : R.id.privatemsg_list)).getChildCount() > 0);
        return a;
    }

    /**
     * Rows are counted among the list's shown child views, so row 0 is the top one. A row that
     * isn't shown gives a null and the call throws.
     */
    static String rowText(Activity a, int listId, int row, int textId) {
        return ((TextView) ((ListView) a.findViewById(listId)).getChildAt(row).findViewById(textId)).getText().toString();
    }

    /** The list (as SceneInfo's private-messages button opens it) shows a received message; a row's button opens the conversation. */
    @Test
    public void receivedMessageShowsInListAndConversationAndAReplyIsSent() throws Exception {
        // The sender is only created on the server. The reader is the app's signed-in user and
        // receives the message.
        Store.User sender = Store.signIn("p7_sender", "1");
        AppRun.signIn("p7_reader", "1");
        WeiboOps.message(sender, AppRun.me(), "see you at noon");
        PrivateMessageList list = start(PrivateMessageList.class, new Intent(RuntimeEnvironment.getApplication(), PrivateMessageList.class));
        assertEquals("p7_sender", rowText(list, R.id.privatemsg_list, 0, R.id.privatemsg_creator_name));
        assertEquals("see you at noon", rowText(list, R.id.privatemsg_list, 0, R.id.privatemsg_content));

        ((ListView) list.findViewById(R.id.privatemsg_list)).getChildAt(0).findViewById(R.id.privatemsg_item_btn).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(sender.weiboId, open.getStringExtra("twiUserId"));
        PrivateMessageDetail talk = start(PrivateMessageDetail.class, open);
        assertEquals("see you at noon", rowText(talk, R.id.privatemsg_list, 0, R.id.privatedetail_content));

        ((TextView) talk.findViewById(R.id.send_content)).setText("fine");
        talk.findViewById(R.id.send_btn).performClick();
        ListView rows = (ListView) talk.findViewById(R.id.privatemsg_list);
        // After the reply the conversation holds two rows, and the reply from p7_reader is first,
        // above the received message.
        AppRun.waitFor(() -> rows.getChildCount() == 2);
        assertEquals("fine", rowText(talk, R.id.privatemsg_list, 0, R.id.privatedetail_content));
        assertEquals("p7_reader", rowText(talk, R.id.privatemsg_list, 0, R.id.privatedetail_creator_name));
    }

    /** The list as SceneInfo's private-messages button opens it. */
    @Test
    public void noMessagesShowsNoDataAndARefusedTokenLogsOut() throws Exception {
        AppRun.signIn("p7_lonely", "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateMessageList.class);
        PrivateMessageList list = Robolectric.buildActivity(PrivateMessageList.class, intent).setup().get();
        // An empty inbox shows no_message_data but keeps the screen open.
        AppRun.waitFor(() -> list.getText(R.string.no_message_data).toString().equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(list.getText(R.string.no_message_data), ShadowToast.getTextOfLatestToast());
        assertTrue(!list.isFinishing());

        // The server refuses the next load with this secret. The screen finishes with
        // service_fail, and hrc.token is cleared.
        AppRun.prefs().edit().putString("hrc.token_secret", "stale").commit();
        PrivateMessageList refused = Robolectric.buildActivity(PrivateMessageList.class, intent).setup().get();
        AppRun.waitFor(refused::isFinishing);
        assertEquals(list.getText(R.string.service_fail), ShadowToast.getTextOfLatestToast());
        // The default "x" shows the key was set to an empty string, not removed.
        assertEquals("", AppRun.prefs().getString("hrc.token", "x"));
    }

    /** A post's author (the extras a timeline row gives Retweet): the direct messages with them, sending, and a schedule with them. */
    @Test
    public void directMessagesWithAPostsAuthor() throws Exception {
        Store.User author = Store.signIn("p7_author", "1");
        AppRun.signIn("p7_fan", "1");
        Store.User fan = AppRun.me();
        WeiboOps.message(author, fan, "thanks for reading");
        WeiboOps.Post post = WeiboOps.post(author, "lunch at six", null, null);
        // The Bundle carries the post and its author the way a timeline row does. twiUserId is the
        // author whose messages are loaded.
        Bundle b = new Bundle();
        b.putString("twiId", post.id);
        b.putString("twiContent", post.text);
        b.putString("twiTime", "1分钟前");
        b.putString("twiName", author.screenName);
        b.putString("twiUserId", author.weiboId);
        b.putString("twiPic", author.profileImageUrl);
        b.putInt("SCENE", 0);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DirectMsg.class).putExtras(b);
        // The backend unreachable: the send says so (no sign-out), and a schedule has the author alone.
        DirectMsg failed = AppRun.offline(() -> {
            DirectMsg d = Robolectric.buildActivity(DirectMsg.class, open).setup().get();
            d.findViewById(R.id.retweet_btn).performClick();
            // settle runs inside offline so the send finishes while the backend is still
            // unreachable.
            AppRun.settle();
            return d;
        });
        assertEquals(failed.getString(R.string.network_fail), ShadowToast.getTextOfLatestToast());
        // Unlike a refused token, network_fail keeps the screen open and leaves hrc.token set.
        assertTrue(!failed.isFinishing() && !AppRun.prefs().getString("hrc.token", "").isEmpty());
        failed.findViewById(R.id.retweet_schedule_btn).performClick();
        assertArrayEquals(new String[] { author.weiboId }, shadowOf(failed).getNextStartedActivity().getStringArrayExtra("attendeeId"));
        assertNull(new SinaApi().getDirectMsgs("stale", "stale", author.weiboId));   // a refused list is no list

        // Back online, the same Intent loads the existing message as the first row.
        DirectMsg dm = start(DirectMsg.class, open);
        assertEquals("p7_author", ((TextView) dm.findViewById(R.id.twitter_owner_name)).getText().toString());
        assertEquals("thanks for reading", rowText(dm, R.id.retweet_list, 0, R.id.retweet_content));

        // The rows reuse the input's id (retweet_content): the input is the view after the list.
        ListView rows = (ListView) dm.findViewById(R.id.retweet_list);
        ViewGroup screen = (ViewGroup) rows.getParent();
        ((TextView) screen.getChildAt(screen.indexOfChild(rows) + 1)).setText("you are welcome");
        dm.findViewById(R.id.retweet_btn).performClick();
        AppRun.waitFor(() -> rows.getChildCount() == 2);
        // The reply is on top, so the list is newest first.
        assertEquals("you are welcome", rowText(dm, R.id.retweet_list, 0, R.id.retweet_content));
        // Refresh: the list is told of each change to its rows, which change on the UI thread only.
        dm.findViewById(R.id.retweet_refresh_btn).performClick();
        // joinAppThreads waits for the refresh's threads. If getCount matches the adapter's count,
        // the ListView was told of the change.
        AppRun.joinAppThreads();
        assertEquals(rows.getAdapter().getCount(), rows.getCount());
        AppRun.waitFor(() -> rows.getChildCount() == 2);

        dm.findViewById(R.id.retweet_schedule_btn).performClick();
        Intent add = shadowOf(dm).getNextStartedActivity();
        assertEquals(ScheduleAdd.class.getName(), add.getComponent().getClassName());
        // Attendees are the author and then the signed-in fan, with ids and names in the same
        // order.
        assertArrayEquals(new String[] { author.weiboId, fan.weiboId }, add.getStringArrayExtra("attendeeId"));
        assertArrayEquals(new String[] { "p7_author", "p7_fan" }, add.getStringArrayExtra("attendeeName"));
        // ScheduleAdd's answer: the new schedule's link goes to the author as a direct message.
        shadowOf(dm).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("scheLink", "<a href=\"http://s.example/1\">http://s.example/1</a>"));
        // The link message becomes the third row, again on top.
        AppRun.waitFor(() -> rows.getChildCount() == 3);
        assertEquals(dm.getString(R.string.congratulations) + "http://s.example/1", rowText(dm, R.id.retweet_list, 0, R.id.retweet_content));
    }

    /** SceneInfo, as SceneSchedule starts it as its "list" child: the history from the server, sync, and a row opens ScheduleView. */
    @Test
    public void profileHistoryOpensASchedule() throws Exception {
        AppRun.signIn("p7_profile", "1");
        Context app = RuntimeEnvironment.getApplication();
        // Both schedules start today, at 19:00 and at 08:00. Their order in the history isn't
        // assumed, so the id check below picks by the row's title.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        long first = addSchedule("dinner", today + " 19:00");
        SceneInfo info = start(SceneInfo.class, new Intent(app, SceneInfo.class));
        assertEquals("p7_profile", ((TextView) info.findViewById(R.id.info_username)).getText().toString());
        // A new user's score shows as the info_score text followed by 0.
        assertEquals(info.getText(R.string.info_score) + "0", ((TextView) info.findViewById(R.id.info_score)).getText().toString());
        assertEquals("dinner", rowText(info, R.id.info_histroy, 0, R.id.histroy_title));

        long second = addSchedule("breakfast", today + " 08:00");
        // The Refresh menu item reloads the history, which then shows the second schedule too.
        shadowOf(info).clickMenuItem(Const.Menu_Refresh);
        ListView rows = (ListView) info.findViewById(R.id.info_histroy);
        AppRun.waitFor(() -> rows.getCount() == 2);
        // Robolectric's performItemClick fires the list's item click for row 0, which starts
        // ScheduleView.
        shadowOf(rows).performItemClick(0);
        Intent view = shadowOf(info).getNextStartedActivity();
        assertEquals(ScheduleView.class.getName(), view.getComponent().getClassName());
        assertEquals(rowText(info, R.id.info_histroy, 0, R.id.histroy_title).equals("dinner") ? first : second,
                view.getIntExtra("sche_id", 0));

        info.findViewById(R.id.info_addsch).performClick();
        Intent add = shadowOf(info).getNextStartedActivity();
        assertEquals(ScheduleAdd.class.getName(), add.getComponent().getClassName());
        // From the profile, a new schedule has the signed-in user alone as attendee.
        assertArrayEquals(new String[] { AppRun.me().weiboId }, add.getStringArrayExtra("attendeeId"));
        info.findViewById(R.id.info_private_msg).performClick();
        assertEquals(PrivateMessageList.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Creates a schedule directly through ScheduleApi, with equal start and end, category 1 and
     * public flag 1. Returns the id the server gave, which a row's sche_id is compared with.
     */
    static long addSchedule(String title, String start) throws Exception {
        ScheduleBean s = new ScheduleBean();
        s.setSchedTitle(title);
        s.setSchedStartDate(start);
        s.setSchedEndDate(start);
        s.setSchedCategoryId("1");
        s.setSchedPublicFlag("1");
        return new ScheduleApi().addSchedule(s, RuntimeEnvironment.getApplication()).getId();
    }

    /** The BaseActivity menu: settings, and more's clear cache (its about and disclaimer are the More tab's). */
    @Test
    public void baseMenuSettingsAndMoreDialogs() throws Exception {
        AppRun.signIn("p7_menu", "1");
        Context app = RuntimeEnvironment.getApplication();
        PrivateMessageList screen = Robolectric.buildActivity(PrivateMessageList.class,
                new Intent(app, PrivateMessageList.class)).setup().get();
        // RoboMenu lets the test call onCreateOptionsMenu and then read the items it added.
        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        // Three items in a fixed order, compared by their titles joined into one string.
        assertEquals("刷新 设置 更多", menu.getItem(0).getTitle() + " " + menu.getItem(1).getTitle() + " " + menu.getItem(2).getTitle());
        assertEquals(3, menu.size());
        shadowOf(screen).clickMenuItem(Const.Menu_Setting);
        assertEquals(HrcSettings.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(screen).getNextStartedActivity());   // once, not again by the list's own item

        // Two files in the app's private storage. After clearing, fileList must hold huangli.ser
        // alone, so cache.png and anything else is gone.
        app.openFileOutput("cache.png", Context.MODE_PRIVATE).close();
        app.openFileOutput("huangli.ser", Context.MODE_PRIVATE).close();
        shadowOf(screen).clickMenuItem(Const.Menu_More);
        Dialog more = ShadowDialog.getLatestDialog();
        // Row 2 of More's list clears the cache. Choosing it closes the list and shows a dialog
        // whose text is delete_done.
        shadowOf((ListView) more.findViewById(R.id.more_list)).performItemClick(2);
        assertTrue(!more.isShowing());
        assertEquals(screen.getString(R.string.delete_done),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_text)).getText().toString());
        assertArrayEquals(new String[] { "huangli.ser" }, app.fileList());
    }
}
