/*
 * Drives the timeline screens under Robolectric against the stub backend. Each test seeds users,
 * follows and posts through Store and WeiboOps, then opens a screen from the more tab with
 * fromMore. It checks both the rows the list adapter builds and the static data lists the screens
 * fill. fromMore first checks the class of the started Intent, then builds the screen and waits in
 * loaded, so rows are read only after the progress layout is gone. showIcons writes the preference
 * the first test flips between two loads.
 */
package com.cybozu.hrc.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybozu.hrc.AppRun;
import com.cybozu.hrc.R;
import com.cybozu.hrc.utils.Const;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.WeiboOps;

/**
 * The Robolectric runner shadows activities, toasts, drawables and started intents, so screens can
 * be built from recorded Intents and inspected without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    /** Lets the background work this test started finish inside it. */
    @After
    public void settle() throws Exception {
        // Waiting after each test stops a load that one test started from writing into the static
        // lists that the next test reads.
        AppRun.settle();
    }

    /** Signs name in and opens the more tab's button id; returns the timeline screen it starts, loaded. */
    static <T extends Activity> T fromMore(String name, int button, Class<T> cls) throws Exception {
        // setup() runs the create, start and resume steps, so the more tab's buttons are wired
        // before one is clicked.
        SceneMore more = Robolectric.buildActivity(SceneMore.class, AppRun.tab(name, "five")).setup().get();
        more.findViewById(button).performClick();
        // The click only records the Intent in the shadow; the target screen does not exist until
        // it is built from that Intent below.
        Intent next = shadowOf(more).getNextStartedActivity();
        // Fails straight away if the button opens a different screen than cls, before any loading
        // is waited on.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T screen = Robolectric.buildActivity(cls, next).setup().get();
        loaded(screen);
        return screen;
    }

    static void loaded(Activity a) throws InterruptedException {
        // The progress layout turning GONE marks the first load as finished; waitFor keeps polling
        // until that holds.
        AppRun.waitFor(() -> a.findViewById(R.id.scene_weibo_pro_layout).getVisibility() == View.GONE);
    }

    static View row(Activity a, int i) {
        ListView list = (ListView) a.findViewById(R.id.scene_weibo);
        // A fresh view with no convertView reflects the adapter's current data, even when the
        // ListView has not laid itself out yet.
        return list.getAdapter().getView(i, null, list);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void showIcons(boolean on) {
        // commit() writes at once, unlike apply(), so the value is in place before the next
        // refresh reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isShowIcon", on).commit();
    }

    @Test
    public void friendsTimelineShowsFollowedNotStrangerWithPictures() throws Exception {
        // The stranger is signed in and posts but is never followed, so the count of 1 below
        // proves that strangers' posts stay out of the friends list.
        Store.User friend = Store.signIn("p5_tl_friend", "1"), stranger = Store.signIn("p5_tl_stranger", "1");
        Store.User me = Store.signIn("p5_tl_me", "1");
        WeiboOps.follow(me, friend);
        WeiboOps.post(stranger, "p5 stranger says hi", null, null);
        WeiboOps.post(friend, "p5 friend says hi", null, null);
        showIcons(true);
        SceneWeibo w = fromMore("p5_tl_me", R.id.more_friend, SceneWeibo.class);
        assertEquals(1, SceneWeibo.mData_Friend.size());
        View r = row(w, 0);
        assertEquals("p5 friend says hi", text(r, R.id.item_content));
        assertEquals("p5_tl_friend", text(r, R.id.item_creator));
        ImageView pic = (ImageView) r.findViewById(R.id.item_user_pic);
        // The ImageView's tag carries the profile URL of the user whose post fills the row.
        assertEquals(friend.profileImageUrl, pic.getTag());
        // The picture arrives asynchronously, so wait until the default icon has been replaced
        // before asserting it.
        AppRun.waitFor(() -> shadowOf(pic.getDrawable()).getCreatedFromResId() != R.drawable.default_user_icon);
        assertTrue(shadowOf(pic.getDrawable()).getCreatedFromResId() != R.drawable.default_user_icon);

        // Icons off: the refresh loads no profile pictures.
        showIcons(false);
        WeiboOps.post(me, "p5 my own post", null, null);
        w.findViewById(R.id.scene_weibo_main_titile_refresh).performClick();
        // Two clicks during one load must not double the rows: the list ends with 2 entries, my
        // new post and the friend's post, not 3 or 4.
        w.findViewById(R.id.scene_weibo_main_titile_refresh).performClick();   // again before the first load ends
        AppRun.settle();
        assertEquals(2, SceneWeibo.mData_Friend.size());
        // Newest first: the post made just before the refresh sits at index 0.
        assertEquals("p5 my own post", SceneWeibo.mData_Friend.get(0).get("timeline.text"));
        // With icons off, the loaded row stores no profile URL, and the rendered row falls back to
        // the default drawable.
        assertNull(SceneWeibo.mData_Friend.get(0).get("user.profileImageUrl"));
        ImageView none = (ImageView) row(w, 0).findViewById(R.id.item_user_pic);
        assertEquals(R.drawable.default_user_icon, shadowOf(none.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void officialPostsRefreshAndOpenWithoutSchedule() throws Exception {
        // The user type string from the app's own resources is what marks this user as official.
        Store.User official = WeiboOps.official("1", RuntimeEnvironment.getApplication().getString(R.string.vip_user_type), "p5 official");
        WeiboOps.post(official, "p5 official news", null, null);
        SceneOfficial o = fromMore("p5_of_me", R.id.more_official, SceneOfficial.class);
        // The count is taken here so the refresh check below is relative; an unrelated official
        // post would not break it.
        int n = SceneOfficial.mData_official.size();
        assertEquals("p5 official news", SceneOfficial.mData_official.get(0).get("timeline.text"));
        WeiboOps.post(official, "p5 official more news", null, null);
        o.findViewById(R.id.scene_weibo_main_titile_refresh).performClick();   // clickrefresh
        loaded(o);
        // Exactly one more entry after the refresh, with the newest post shown in row 0.
        assertEquals(n + 1, SceneOfficial.mData_official.size());
        assertEquals("p5 official more news", text(row(o, 0), R.id.item_content));
        row(o, 0).findViewById(R.id.item_btn_retweet).performClick();
        Retweet post = Robolectric.buildActivity(Retweet.class, shadowOf(o).getNextStartedActivity()).setup().get();
        // The reply screen opened from an official post hides its schedule button.
        assertEquals(View.GONE, post.findViewById(R.id.retweet_schedule_btn).getVisibility());
        assertEquals("p5 official more news", text(post.getWindow().getDecorView(), R.id.twitter_content));
    }

    @Test
    public void replyListedAndCountedThenScheduleLinkPosted() throws Exception {
        Store.User author = Store.signIn("p5_rt_author", "1"), me = Store.signIn("p5_rt_me", "1");
        WeiboOps.follow(me, author);
        WeiboOps.Post p = WeiboOps.post(author, "p5 dinner tonight?", null, null);
        SceneWeibo w = fromMore("p5_rt_me", R.id.more_friend, SceneWeibo.class);
        row(w, 0).findViewById(R.id.item_btn_retweet).performClick();
        // The same Intent is built twice: once with the backend unreachable, then again with it
        // reachable.
        Intent open = shadowOf(w).getNextStartedActivity();
        // The backend unreachable: the reply stays typed, and a schedule has the author alone.
        Retweet failed = AppRun.offline(() -> {
            Retweet r = Robolectric.buildActivity(Retweet.class, open).setup().get();
            ((EditText) r.findViewById(R.id.retweet_content)).setText("p5 maybe");
            r.findViewById(R.id.retweet_btn).performClick();
            AppRun.settle();
            return r;
        });
        assertEquals(failed.getString(R.string.network_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("p5 maybe", ((EditText) failed.findViewById(R.id.retweet_content)).getText().toString());
        failed.findViewById(R.id.retweet_schedule_btn).performClick();
        // With no reply sent, the only attendee of the schedule is the post's author.
        assertArrayEquals(new String[] { author.weiboId }, shadowOf(failed).getNextStartedActivity().getStringArrayExtra("attendeeId"));

        Retweet post = Robolectric.buildActivity(Retweet.class, open).setup().get();
        ListView replies = (ListView) post.findViewById(R.id.retweet_list);
        // The replies progress view turning INVISIBLE marks the reply list as loaded; the post
        // starts with no replies.
        AppRun.waitFor(() -> post.findViewById(R.id.retweet_progress).getVisibility() == View.INVISIBLE);
        assertEquals(0, replies.getCount());

        ((EditText) post.findViewById(R.id.retweet_content)).setText("p5 count me in");
        post.findViewById(R.id.retweet_btn).performClick();
        // After sending, the list grows to 1 row, and that row shows the reply's text, the
        // replier's name and the relative time.
        AppRun.waitFor(() -> replies.getCount() == 1);
        View reply = replies.getAdapter().getView(0, null, replies);
        assertEquals("p5 count me in", text(reply, R.id.retweet_content));
        assertEquals("p5_rt_me", text(reply, R.id.retweet_creator_name));
        assertEquals("刚刚", text(reply, R.id.retweet_time));   // relative time of the Sina date
        // Refresh: the list is told of each change to its rows, which change on the UI thread only.
        post.findViewById(R.id.retweet_refresh_btn).performClick();
        AppRun.joinAppThreads();
        // Once the app's threads have finished, the ListView's count matches its adapter's, which
        // holds only if the adapter announced each change.
        assertEquals(replies.getAdapter().getCount(), replies.getCount());
        AppRun.waitFor(() -> replies.getCount() == 1);
        // The stored reply points at the original post's id, and no repost is made for it.
        assertEquals(p.id, AppRun.lastReply("p5_rt_me").postId);
        assertNull(AppRun.lastPost("p5_rt_me"));   // a friend's post is not reposted
        w.findViewById(R.id.scene_weibo_main_titile_refresh).performClick();
        loaded(w);
        // Refreshing the friend timeline shows the comment count that this reply produced.
        assertEquals("1 comment", SceneWeibo.mData_Friend.get(0).get("timeline.comments"));

        // A schedule made from the post: the author and the replier attend; its link is replied.
        post.findViewById(R.id.retweet_schedule_btn).performClick();
        Intent add = shadowOf(post).getNextStartedActivity();
        // Attendees are ordered author first, then replier.
        assertArrayEquals(new String[] { author.weiboId, me.weiboId }, add.getStringArrayExtra("attendeeId"));
        assertEquals(ScheduleAdd.class.getName(), add.getComponent().getClassName());
        String link = "http://www.schedule-app.example/schedule?id=77";   // the result as ScheduleAdd returns it
        shadowOf(post).receiveResult(add, Activity.RESULT_OK,
                new Intent().putExtra(Const.SCHE_LINK, "<a href=\"" + link + "\">" + link + "</a>"));
        WeiboOps.Reply last = AppRun.lastReply("p5_rt_me");
        // The reply holds the congratulations text followed by the bare link, without the anchor
        // markup, and it is attached to the same post.
        assertEquals(post.getString(R.string.congratulations) + link, last.text);
        assertEquals(p.id, last.postId);
    }
}
