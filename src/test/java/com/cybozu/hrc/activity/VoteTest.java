/*
 * Tests the votes tab against the stub WxOps server: creating votes, listing them, reading
 * results, sharing to WeChat and deleting. Each test opens SceneWXVote from the tab Intent kept in
 * the field two. It waits until the tab shows either its teach view (no votes) or at least one
 * row. create skips the dialog and hands a filled CVoteBean to onSendData, while popup taps a
 * row's settings icon and picks an action by index. The tests treat the adapter's getItemId as the
 * server's vote id.
 */
package com.cybozu.hrc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cybozu.hrc.AppRun;
import com.cybozu.hrc.R;
import com.cybozu.hrc.bean.json.CVoteBean;
import com.cybozu.hrc.dao.VoteDao;
import com.cybozu.hrc.utils.AddVoteDialog;
import com.cybozu.hrc.utils.PullRefreshContainerView;
import com.cybozu.hrc.utils.VoteDetilDialog;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.net.URL;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.WxOps;

/** Votes (the second tab, SceneWXVote): create, list, results, share to WeChat, delete. */
@RunWith(RobolectricTestRunner.class)
public class VoteTest {

    /** Lets the background work this test started finish inside it. */
    @After
    public void settle() throws Exception {
        AppRun.settle();
    }

    /**
     * Set by voteTab, so open() can rebuild the tab for the same signed-in user; voteTab must run
     * before any call to open().
     */
    private Intent two;

    /** Signs {@code name} in and starts the votes tab from the Intent HRC gave tab "two", after its first load. */
    private SceneWXVote voteTab(String name) throws Exception {
        two = AppRun.tab(name, "two");
        return open();
    }

    private SceneWXVote open() throws Exception {
        SceneWXVote s = Robolectric.buildActivity(SceneWXVote.class, two).setup().get();
        // Either condition means the first load is done: the teach view appears when there are no
        // votes, and rows appear otherwise.
        AppRun.waitFor(() -> s.findViewById(R.id.scene_wx_vote_teach).getVisibility() == View.VISIBLE
                || list(s).getAdapter().getCount() > 0);
        return s;
    }

    private static ListView list(SceneWXVote s) {
        return ((PullRefreshContainerView) s.findViewById(R.id.vote_list)).getList();
    }

    private static String title(SceneWXVote s, int row) {
        return ((TextView) list(s).getAdapter().getView(row, null, list(s)).findViewById(R.id.vote_list_title)).getText().toString();
    }

    /** Creates a vote as the dialog's OK does, and waits for the list to show it. */
    private static void create(SceneWXVote s, String title, String... items) throws Exception {
        // The count is taken before sending, so the wait below holds however many votes already
        // exist.
        int before = list(s).getAdapter().getCount();
        CVoteBean c = new CVoteBean();
        c.setTitle(title);
        // The deadline is five days ahead, written as yyyy-MM-dd by LocalDate.toString.
        c.setLeadline(java.time.LocalDate.now().plusDays(5).toString());
        c.setItem1(items[0]);
        c.setItem2(items[1]);
        // The third argument, a place in every call here, goes to item4; the results dialog lists
        // it as row C.
        c.setItem4(items[2]);
        s.onSendData(c);
        AppRun.waitFor(() -> list(s).getAdapter().getCount() > before);
    }

    /** Taps row {@code row}'s icon and the popup's action (0 results, 1 share, 2 delete). */
    private static void popup(SceneWXVote s, int row, int action) {
        AppRun.popup(list(s).getAdapter().getView(row, null, list(s)).findViewById(R.id.vote_setting_img), action);
    }

    @Test
    public void createThroughDialogThenPullShowsTheNewerOne() throws Exception {
        SceneWXVote s = voteTab("p3_vote_create");
        // A user with no votes sees the teach view.
        assertEquals(View.VISIBLE, s.findViewById(R.id.scene_wx_vote_teach).getVisibility());
        s.findViewById(R.id.c_vote_btn).performClick();
        AddVoteDialog d = (AddVoteDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.c_vote_title)).setText("");   // empty: the default title
        d.findViewById(R.id.add_vote_item_btn).performClick();
        LinearLayout times = (LinearLayout) d.findViewById(R.id.vote_item__time_layout);
        // One click of add gives three time rows; the new third row is filled through the pickers.
        assertEquals(3, times.getChildCount());
        times.getChildAt(2).findViewById(R.id.vote_item_content).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is 0-based, so 0 here is stored as 2030-01-15.
        date.updateDate(2030, 0, 15);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Without idling the main looper, the picker's result would not reach the row before the
        // next click.
        ShadowLooper.idleMainLooper();   // the button answers through a posted message
        times.getChildAt(2).findViewById(R.id.vote_item_time_content).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(18, 30);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        LinearLayout places = (LinearLayout) d.findViewById(R.id.vote_item_loc_layout);
        ((TextView) places.getChildAt(0).findViewById(R.id.vote_item_content_loc)).setText("公园");
        ((TextView) places.getChildAt(1).findViewById(R.id.vote_item_content_loc)).setText("火锅店");
        d.findViewById(R.id.c_vote_ok_btn).performClick();
        AppRun.waitFor(() -> list(s).getAdapter().getCount() == 1);
        assertEquals("碰头", title(s, 0));
        assertEquals(View.GONE, s.findViewById(R.id.scene_wx_vote_teach).getVisibility());
        // The server keeps the three dates and two places as sent.
        String kept = new WxOps().call("get_vote_result", Map.of("vote_id", String.valueOf(list(s).getAdapter().getItemId(0))));
        // Two spaces separate the date from the time in the stored format, for example 2030-01-15
        // 18:30.
        assertTrue(kept, kept.contains("2030-01-15  18:30") && kept.contains("公园") && kept.contains("火锅店"));

        create(s, "second", "2030-02-01  10:00", "2030-02-02  10:00", "家");
        assertEquals("second", title(s, 0));
        // A vote the user made on the website shows on the first pull.
        new WxOps().call("create_vote", Map.of("vote_info", new JSONObject().put("creator_id", AppRun.me().hrcId)
                .put("title", "third").put("deadline_dt", "2030-03-01").put("item0", "2030-03-01  10:00").toString()));
        ((PullRefreshContainerView) s.findViewById(R.id.vote_list)).refresh();
        AppRun.waitFor(() -> list(s).getAdapter().getCount() == 3);
        // The newest vote is listed first.
        assertEquals("third", title(s, 0));
    }

    @Test
    public void resultsShowTheBallotCounts() throws Exception {
        SceneWXVote s = voteTab("p3_vote_result");
        create(s, "Lunch", "2030-03-01  12:00", "2030-03-02  12:00", "食堂");
        long id = list(s).getAdapter().getItemId(0);
        // Tally with the two castBallot calls: item 1 gets 1+1=2, item 2 gets 1, item 3 gets
        // 1+1=2, matching rows A, B and C below.
        ballot(id, "&item=1&item=3");   // a ballot from the shared page's form
        WxOps.castBallot(id, 2, 3);
        WxOps.castBallot(id, 1);
        popup(s, 0, 0);
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof VoteDetilDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Lunch", ((TextView) d.findViewById(R.id.d_vote_title)).getText().toString());
        LinearLayout rows = (LinearLayout) d.findViewById(R.id.vote_result_layout);
        assertEquals(3, rows.getChildCount());
        String[] want = { "A:2030-03-01  12:00", "2", "B:2030-03-02  12:00", "1", "C:食堂", "2" };
        for (int i = 0; i < 3; i++) {
            assertEquals(want[2 * i], ((TextView) rows.getChildAt(i).findViewById(R.id.r_vote_item_id)).getText().toString());
            assertEquals(want[2 * i + 1], ((TextView) rows.getChildAt(i).findViewById(R.id.r_vote_item_content)).getText().toString());
        }
    }

    @Test
    public void shareSendsThePageUrlAndTitleToWeChat() throws Exception {
        SceneWXVote s = voteTab("p3_vote_share");
        create(s, "Picnic", "2030-04-01  09:00", "2030-04-02  09:00", "湖边");
        long id = list(s).getAdapter().getItemId(0);
        popup(s, 0, 1);
        // Reads the message from the last request recorded by WXAPIFactory.
        WXWebpageObject web = (WXWebpageObject) WXAPIFactory.lastReq.message.mediaObject;
        // The shared page URL ends with the row's vote id.
        assertEquals("http://vote.example/wxvote/index?vote_id=" + id, web.webpageUrl);
        assertEquals("Picnic选哪天？", WXAPIFactory.lastReq.message.title);
        // Sharing finishes the tab's activity.
        assertTrue(s.isFinishing());
    }

    @Test
    public void deleteAsksWithNetworkAndOnlyToastsWithout() throws Exception {
        SceneWXVote s = voteTab("p3_vote_delete");
        create(s, "Kept", "2030-05-01  09:00", "2030-05-02  09:00", "公司");
        create(s, "Gone", "2030-05-01  09:00", "2030-05-02  09:00", "公司");
        // Kept so the next step can prove that no new dialog opened.
        Dialog before = ShadowDialog.getLatestDialog();
        // Without a network, delete opens no confirm dialog, only shows a toast, and both votes
        // remain.
        AppRun.noNetwork(s, () -> popup(s, 0, 2));
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(s.getText(R.string.network_fail).toString(), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list(s).getAdapter().getCount());

        popup(s, 0, 2);
        // Row 1 still reads Kept while the confirm dialog for row 0 is open.
        assertEquals("Kept", title(s, 1));   // the list redraws another row while the dialog is open
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> list(s).getAdapter().getCount() == 1);
        assertEquals("Kept", title(s, 0));
        popup(s, 0, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting the last vote brings the teach view back.
        AppRun.waitFor(() -> list(s).getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, s.findViewById(R.id.scene_wx_vote_teach).getVisibility());
        // Clearing the local store makes the reopened tab depend on the server alone, which also
        // has no votes, so the teach view shows.
        VoteDao.detAll(s);   // an empty local store: the tab reloads all from the server
        assertEquals(View.VISIBLE, open().findViewById(R.id.scene_wx_vote_teach).getVisibility());
    }

    /** Someone casts a ballot on the vote's page, which the shared link names, as a browser sends its form. */
    private static void ballot(long id, String items) throws Exception {
        // openStream sends a GET; repeating the item parameter casts a ballot for each item named,
        // and the response body is thrown away.
        new URL("http://vote.example/wxvote/index?vote_id=" + id + items).openStream().close();
    }
}
