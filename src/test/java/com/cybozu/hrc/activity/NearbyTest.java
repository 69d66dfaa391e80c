/*
 * Robolectric tests drive the nearby screen (SceneMeeting) against a stub server, where Store
 * signs users in and WeiboOps records check-ins with a "lat,lng" place and a sub-scene id, plus
 * follows and reposts. open sets the GPS last-known location before it builds the activity, so
 * every distance the screen shows is measured from that point, and it returns only after the first
 * load's progress view is gone. The first test covers the check-in list, its sub-scene filter,
 * following and replying; the second switches to the encounters page, widens its distance, narrows
 * its time range, reposts and announces. pick and filter tap popup choices by their shown title,
 * and texts and row read the screen's state: the static SceneMeeting.mData_checkinfo rows and
 * fresh adapter views.
 */
package com.cybozu.hrc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cybozu.hrc.AppRun;
import com.cybozu.hrc.R;
import com.cybozu.hrc.RetweetDialog;
import com.cybozu.hrc.utils.Const;
import com.cybozu.hrc.utils.LeisureTDilog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.WeiboOps;

@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

    /** Lets the background work this test started finish inside it. */
    @After
    public void settle() throws Exception {
        AppRun.settle();
    }

    /** Signs name in, stands at lat,lng and opens the nearby tab (page 0 loaded). */
    static SceneMeeting open(String name, double lat, double lng) throws Exception {
        // This intent opens the third tab with name signed in; the location below has to be in
        // place before the activity is built.
        Intent tab = AppRun.tab(name, "three");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        // The shadow LocationManager hands this fix back as the GPS last-known location, and the
        // time of now keeps the fix current.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // setup() runs create, start and resume, and the page-0 load started there runs in the
        // background, hence the wait before returning.
        SceneMeeting meeting = Robolectric.buildActivity(SceneMeeting.class, tab).setup().get();
        waitGone(meeting, R.id.scene_checkin_info_progress);
        return meeting;
    }

    /**
     * Polls through AppRun.waitFor until the view is GONE; each step that starts a load waits on
     * its progress view this way.
     */
    static void waitGone(SceneMeeting m, int id) throws InterruptedException {
        AppRun.waitFor(() -> m.findViewById(id).getVisibility() == View.GONE);
    }

    /** Taps the item titled title in the popup menu that the last button opened. */
    static void pick(String title) {
        // The latest popup window is the menu that the last button click opened; its tracks view
        // holds one row per choice.
        View root = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ViewGroup track = (ViewGroup) root.findViewById(R.id.tracks);
        for (int i = 0; i < track.getChildCount(); i++) {
            View item = track.getChildAt(i);
            // Every item whose title matches exactly is clicked; when no title matches nothing
            // happens, so a misspelt title shows up only as a later failed assertion.
            if (title.equals(((TextView) item.findViewById(R.id.tv_title)).getText().toString())) item.performClick();
        }
    }

    /** The page's filter button (selectCheckScene), left of its progress bar. */
    static void filter(SceneMeeting m) {
        ((ViewGroup) m.findViewById(R.id.scene_checkin_info_progress).getParent()).getChildAt(0).performClick();
    }

    /**
     * Builds one String.valueOf(row.get(key)) per row, in row order; a row without the key gives
     * the text "null" rather than an exception.
     */
    static List<String> texts(List<Map<String, Object>> rows, String key) {
        List<String> l = new ArrayList<String>();
        for (Map<String, Object> r : rows) l.add(String.valueOf(r.get(key)));
        return l;
    }

    /**
     * With no recycled view passed in, the adapter builds a fresh view for item i, even when the
     * ListView has laid out no child for it.
     */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void checkInsNearbyByDistanceAndSubSceneFollowAndOpen() throws Exception {
        // Seen from 45.1, 100.1, the near posts at 45.1002 and 45.1001 lie about 22 m and 11 m
        // north (0.0001 degree of latitude is about 11 m); the far one at 45.11 is about 1.1 km
        // away.
        Store.User near = Store.signIn("p5_nb_near", "1"), far = Store.signIn("p5_nb_far", "1");
        WeiboOps.post(near, "p5 coffee near", "45.1002,100.1", "2");
        WeiboOps.post(near, "p5 movie near", "45.1001,100.1", "3");
        WeiboOps.post(far, "p5 far away", "45.11,100.1", "2");
        SceneMeeting m = open("p5_nb_me", 45.1, 100.1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LeisureTDilog);
        List<String> shown = texts(SceneMeeting.mData_checkinfo, "checkin.msg");
        assertEquals(2, shown.size());
        assertEquals("p5 movie near", shown.get(0));   // newest first, the far one left out
        // Row 0 is the movie post 0.0001 degree north; stripping every non-digit from its distance
        // text leaves just the 11 of about 11 m.
        assertEquals("11", String.valueOf(SceneMeeting.mData_checkinfo.get(0).get("checkin.distance")).replaceAll("\\D", ""));
        ListView rows = (ListView) m.findViewById(R.id.scene_checkin_info_list);
        assertTrue(AppRun.readable(m, rows.getChildAt(0).findViewById(R.id.item_content)));   // the check-in's text

        // Sub-scene filter: "Coffee" is sub_id 2.
        filter(m);
        pick("Coffee");
        waitGone(m, R.id.scene_checkin_info_progress);
        assertEquals("[p5 coffee near]", texts(SceneMeeting.mData_checkinfo, "checkin.msg").toString());
        filter(m);
        pick("Work");
        waitGone(m, R.id.scene_checkin_info_progress);
        // Work matches neither near post, so the list empties and the screen toasts no_data.
        assertEquals(0, SceneMeeting.mData_checkinfo.size());
        assertEquals(m.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());

        // Follow, then open the post.
        filter(m);
        pick("Coffee");
        waitGone(m, R.id.scene_checkin_info_progress);
        // mUserId holds the signed-in user's weibo id; the store's user gives the id that the
        // follow is recorded under.
        Store.User me = Store.byWeiboId(m.mUserId);
        View r = row((ListView) m.findViewById(R.id.scene_checkin_info_list), 0);
        View follow = r.findViewById(R.id.item_btn_follow);
        assertEquals(View.VISIBLE, follow.getVisibility());
        // Clearing the toasts first makes the null check below see only what the tap itself shows.
        ShadowToast.reset();
        follow.performClick();
        assertEquals(View.GONE, follow.getVisibility());
        assertNull(ShadowToast.getLatestToast());   // the tap doesn't wait for the network
        AppRun.waitFor(() -> ShadowToast.getLatestToast() != null);
        // WeiboOps records each follow as "follower>followee" weibo ids.
        assertTrue(WeiboOps.follows.contains(me.weiboId + ">" + near.weiboId));
        assertEquals(m.getString(R.string.msg_followed) + "p5_nb_near", ShadowToast.getTextOfLatestToast());
        r.findViewById(R.id.item_btn_retweet).performClick();
        Intent post = shadowOf(m).getNextStartedActivity();
        assertEquals(Retweet.class.getName(), post.getComponent().getClassName());
        assertEquals("p5 coffee near", post.getStringExtra("twiContent"));
        // A reply to a check-in is also reposted (the isRetweet setting is off).
        Retweet rt = Robolectric.buildActivity(Retweet.class, post).setup().get();
        ((EditText) rt.findViewById(R.id.retweet_content)).setText("p5 me too");
        rt.findViewById(R.id.retweet_btn).performClick();
        // One send yields both a repost of the check-in (repostOf equals the twiId extra) and a
        // reply carrying the same text.
        WeiboOps.Post repost = AppRun.lastPost("p5_nb_me");
        assertEquals(post.getStringExtra("twiId"), repost.repostOf);
        assertEquals("p5 me too", repost.text);
        assertEquals("p5 me too", AppRun.lastReply("p5_nb_me").text);

        // The help again from the menu.
        shadowOf(m).clickMenuItem(Const.Menu_help);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LeisureTDilog);
    }

    @Test
    public void encountersByDistanceRepostAndAnnounce() throws Exception {
        Store.User b = Store.signIn("p5_en_b", "1"), c = Store.signIn("p5_en_c", "1");
        SceneMeeting m = open("p5_en_me", 46.0, 101.0);
        Store.User me = Store.byWeiboId(m.mUserId);
        // My own check-in sits at my standing point; b's two check-ins are about 170 m and 130 m
        // north of it.
        WeiboOps.post(me, "p5 me here", "46.0,101.0", "1");
        WeiboOps.post(b, "p5 b once", "46.0015,101.0", "1");    // ~170 m
        WeiboOps.post(b, "p5 b twice", "46.0012,101.0", "1");
        WeiboOps.Post cLast = WeiboOps.post(c, "p5 c far", "46.006,101.0", "1");      // ~670 m

        AppRun.offline(() -> {   // the backend unreachable: the encounters page says the network failed
            m.onSwitched(null, 1);   // the ViewFlow's page 1
            waitGone(m, R.id.scene_meeting_refresh_progress);
            return null;
        });
        assertEquals(m.getString(R.string.network_fail), ShadowToast.getTextOfLatestToast());
        // Online again, the same switch reloads, and the default distance leaves c at about 670 m
        // out, so there is one row, for b.
        m.onSwitched(null, 1);
        waitGone(m, R.id.scene_meeting_refresh_progress);
        ListView list = (ListView) m.findViewById(R.id.encounter_list);
        assertEquals(1, list.getCount());
        View r = row(list, 0);
        assertEquals("p5_en_b", ((TextView) r.findViewById(R.id.user_name_encounter)).getText().toString());
        // " 2 " is b's two check-ins counted on b's single row.
        assertTrue(((TextView) r.findViewById(R.id.user_content_encounter)).getText().toString().contains(" 2 "));

        m.findViewById(R.id.meeting_distance).performClick();
        // 1千米 (1 km) reaches c too, so there are two rows; meet_set_info then shows the time range
        // 本月 and the new distance.
        pick("1千米");
        waitGone(m, R.id.scene_meeting_refresh_progress);
        assertEquals(2, list.getCount());
        assertEquals("本月|1千米", ((TextView) m.findViewById(R.id.meet_set_info)).getText().toString());
        m.findViewById(R.id.meeting_time).performClick();
        // 本日 narrows the range to today; row 1 still counts 2 check-ins, so row 1 is b and row 0
        // is c.
        pick("本日");
        waitGone(m, R.id.scene_meeting_refresh_progress);
        String count = ((TextView) row(list, 1).findViewById(R.id.user_content_encounter)).getText().toString();
        assertTrue(count, count.startsWith(m.getString(R.string.day)) && count.contains(" 2 "));

        // Repost c's encounter (the newest first) through the dialog.
        row(list, 0).findViewById(R.id.encounter_retweet).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof RetweetDialog);
        ((EditText) d.findViewById(R.id.content_edit)).setText("p5 see you");
        ShadowToast.reset();
        d.findViewById(R.id.retweet_comment).performClick();
        assertNull(ShadowToast.getLatestToast());   // the tap doesn't wait for the network
        AppRun.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(m.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        WeiboOps.Post repost = AppRun.lastPost("p5_en_me");
        // The repost points at c's last check-in, the one row 0 stands for.
        assertEquals(cLast.id, repost.repostOf);
        assertEquals("p5 see you", repost.text);

        // Announce to everyone met.
        m.findViewById(R.id.meeting_one_key_meet).performClick();
        // The announce button starts MeetAnnounce; building it from that intent and tapping
        // meetbtn sends one post.
        MeetAnnounce ann = Robolectric.buildActivity(MeetAnnounce.class, shadowOf(m).getNextStartedActivity()).setup().get();
        ann.findViewById(R.id.meetbtn).performClick();
        WeiboOps.Post sent = AppRun.lastPost("p5_en_me");
        // The post is announce_msg followed by one @mention per user met, c then b in list order,
        // each with a trailing space.
        assertEquals(m.getString(R.string.announce_msg) + "@p5_en_c @p5_en_b ", sent.text);
        assertTrue(ann.isFinishing());
    }
}
