/*
 * Drives the nearby tab's check-in screen against the backend and checks what was posted. checkIn
 * opens SceneCheckIn from a SceneMeeting and waits until the shared CheckInOptionManagerNew
 * singleton holds option names. send types the message, confirms the dialog and waits for the send
 * to end. The tests then read the outcome from AppRun.lastPost, toasts, preferences and
 * SceneMeeting.checkResult. The option list lives in a singleton, so when a test empties it by an
 * offline reload, it reloads it before reading Opt_name again.
 */
package com.cybozu.hrc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cybozu.hrc.AppRun;
import com.cybozu.hrc.R;
import com.cybozu.hrc.utils.CheckInOptionManagerNew;
import com.cybozu.hrc.utils.Const;

import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.WeiboOps;

/**
 * Each test opens the nearby tab under its own user name, and lastPost is read by that same name.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

    /** Lets the background work this test started finish inside it. */
    @After
    public void settle() throws Exception {
        // As an @After method it runs after every test, passed or failed, so a failing test's
        // pending work is still drained before the next test starts.
        AppRun.settle();
    }

    /** The check-in screen that the nearby tab's check-in button starts, its options loaded. */
    static SceneCheckIn checkIn(SceneMeeting meeting) throws Exception {
        // Robolectric records the started Intent instead of launching it, so the screen is built
        // here from that recorded Intent.
        meeting.findViewById(R.id.scene_checkin).performClick();
        Intent next = shadowOf(meeting).getNextStartedActivity();
        SceneCheckIn screen = Robolectric.buildActivity(SceneCheckIn.class, next).setup().get();
        // Options load in the background. The popup index and Opt_name.get(2) in the tests rely on
        // the list being filled before they run.
        AppRun.waitFor(() -> !CheckInOptionManagerNew.getInstance().Opt_name.isEmpty());
        return screen;
    }

    /** Types text, taps send and answers the confirm dialog with Yes; waits for the answer. */
    static void send(SceneCheckIn screen, String text) throws Exception {
        ((EditText) screen.findViewById(R.id.scene_checkin_detailMsg)).setText(text);
        // Tapping send only opens the confirm dialog; nothing is sent until Yes is pressed.
        screen.findViewById(R.id.checkin_send_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the Yes click posted to the main thread, so the wait below sees the send this
        // click began.
        ShadowLooper.idleMainLooper();
        // The progress view hides when the send ends, whether it worked or failed, so callers
        // judge the outcome by toasts and lastPost.
        AppRun.waitFor(() -> screen.findViewById(R.id.scene_checkin_send_progress).getVisibility() != View.VISIBLE);
    }

    @Test
    public void textCheckInWithOptionIsStoredAndADuplicateStays() throws Exception {
        // These coordinates come back below in the post's location and in the settings.location
        // preference, as the string "31.25,121.45".
        SceneMeeting meeting = NearbyTest.open("p4_ci_a", 31.25, 121.45);
        SceneCheckIn screen = checkIn(meeting);
        AppRun.popup(screen.findViewById(R.id.checkin_select_opt_btn), 2);   // "all" first, then the server's sub-scenes 1, 2, ...
        // The name at index 2 must match the screen's option label, and its sub-scene id comes
        // back in the post as "2".
        String coffee = CheckInOptionManagerNew.getInstance().Opt_name.get(2);
        assertEquals(coffee, ((TextView) screen.findViewById(R.id.scene_checkin_optname)).getText().toString());
        // Cleared first, so the true value checked below can only come from this send.
        SceneMeeting.checkResult = false;
        send(screen, "咖啡时间");
        assertTrue(screen.isFinishing());
        assertEquals(screen.getText(R.string.success), ShadowToast.getTextOfLatestToast());
        WeiboOps.Post p = AppRun.lastPost("p4_ci_a");
        assertEquals("咖啡时间", p.text);
        assertEquals("31.25,121.45", p.location);
        assertEquals("2", p.subSceneId);
        // No picture was chosen, so the post carries none.
        assertNull(p.pic);
        assertTrue(SceneMeeting.checkResult);
        // The key is the user's token followed by settings.location, so each token keeps its own
        // last location.
        assertEquals("31.25,121.45", AppRun.prefs().getString(p.user.token + "settings.location", ""));

        // Sending the same text again is refused: the screen stays open and shows duplicate_msg.
        SceneCheckIn again = checkIn(meeting);
        send(again, "咖啡时间");
        assertFalse(again.isFinishing());
        assertEquals(again.getText(R.string.duplicate_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyTextOrNoNetworkIsRefusedAndOptionLoadFailureIsShown() throws Exception {
        SceneMeeting meeting = NearbyTest.open("p4_ci_b", 31.25, 121.45);
        SceneCheckIn screen = checkIn(meeting);
        // An empty message is refused at once with cannot_null_info.
        screen.findViewById(R.id.checkin_send_btn).performClick();
        assertEquals(screen.getText(R.string.cannot_null_info), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.scene_checkin_detailMsg)).setText("离线");
        // While the device reports no connection, the tap alone gives network_fail.
        AppRun.noNetwork(screen, () -> screen.findViewById(R.id.checkin_send_btn).performClick());
        assertEquals(screen.getText(R.string.network_fail), ShadowToast.getTextOfLatestToast());
        // The backend unreachable: the send fails, says so and keeps the screen with the text.
        ShadowToast.reset();
        AppRun.offline(() -> {
            send(screen, "离线");
            return null;
        });
        assertEquals(screen.getText(R.string.network_fail), ShadowToast.getTextOfLatestToast());
        // A failed send keeps the screen and the typed text, and nothing reaches the backend.
        assertFalse(screen.isFinishing());
        assertEquals("离线", ((EditText) screen.findViewById(R.id.scene_checkin_detailMsg)).getText().toString());
        assertNull(AppRun.lastPost("p4_ci_b"));

        // The menu reloads the options: with the backend unreachable it says so, and so does the nearby tab's refresh;
        // then they load again.
        AppRun.offline(() -> {
            shadowOf(screen).clickMenuItem(Const.Menu_readOptData);
            AppRun.waitFor(() -> screen.getText(R.string.check_opt_neterror).equals(ShadowToast.getTextOfLatestToast()));
            // A failed reload leaves Opt_name empty, which is why the list is reloaded at the end
            // of the test.
            assertTrue(CheckInOptionManagerNew.getInstance().Opt_name.isEmpty());
            ShadowToast.reset();
            // The nearby tab's refresh also reloads the options. showedToast checks every toast
            // since the reset, not just the latest.
            meeting.doRefresh();
            AppRun.waitFor(() -> ShadowToast.showedToast(screen.getString(R.string.check_opt_neterror)));
            return null;
        });
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.check_opt_neterror)));
        // Back online, the same menu item fills the list again, with "all" at index 0.
        shadowOf(screen).clickMenuItem(Const.Menu_readOptData);
        AppRun.waitFor(() -> !CheckInOptionManagerNew.getInstance().Opt_name.isEmpty());
        assertEquals("all", CheckInOptionManagerNew.getInstance().Opt_name.get(0));
    }

    @Test
    public void galleryPictureIsTurnedAndSentWithCheckInPic() throws Exception {
        SceneCheckIn screen = checkIn(NearbyTest.open("p4_ci_c", 31.25, 121.45));
        screen.findViewById(R.id.checkin_select_pic).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picked picture is 240 by 160, as these arguments give it. The later size checks
        // depend on those numbers.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(AppRun.picture("content://pictures/1", 240, 160)));
        // A later pick that can't be read drops the picture: nothing recycled is kept to turn.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/HRC/none.jpg")));
        // With no picture kept, this tap must do nothing. The next pick then puts a readable
        // picture back.
        screen.findViewById(R.id.checkin_msg_img).performClick();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(AppRun.picture("content://pictures/2", 240, 160)));
        View image = screen.findViewById(R.id.checkin_msg_img);
        assertEquals(View.VISIBLE, image.getVisibility());
        screen.findViewById(R.id.checkin_select_show_pic).performClick();   // hide, then show again
        assertEquals(View.GONE, image.getVisibility());
        screen.findViewById(R.id.checkin_select_show_pic).performClick();
        image.performClick();   // a tap turns it a quarter
        send(screen, "看看这张");
        WeiboOps.Post p = AppRun.lastPost("p4_ci_c");
        assertEquals("看看这张", p.text);
        // The post's pic is a URL. The test downloads and decodes it to check the shape that was
        // actually sent.
        Bitmap sent = BitmapFactory.decodeStream(new URL(p.pic).openStream());
        assertTrue(sent.getWidth() < sent.getHeight());   // turned, then sampled down and halved: 240 wide at most 60 high
        assertTrue(sent.getHeight() <= 60);
    }
}
