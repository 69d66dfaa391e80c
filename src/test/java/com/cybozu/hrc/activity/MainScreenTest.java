/*
 * Checks the main screen HRC: its four tabs, the help pages on a first start, and the version
 * check that downloads and offers a newer build. The helpers supply what Robolectric leaves out.
 * swipe feeds ViewFlow a drag and runs its scrolling by hand. offered and assertNothingOffered
 * wait on the update check's background work and its dialog, and click runs what a dialog button
 * posts. Dialogs are found as ShadowAlertDialog's latest one, so each check resets it first. The
 * update test publishes version files on StubServer and restores one in finally.
 */
package com.cybozu.hrc.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.cybozu.hrc.AppRun;
import com.cybozu.hrc.R;
import com.cybozu.hrc.utils.ViewFlow;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Lets the background work this test started finish inside it. */
    @After
    public void settle() throws Exception {
        AppRun.settle();
    }

    /** HRC registers four tabs (tab_style indicators), each with its label and its screen's Intent. */
    @Test
    public void fourTabsWithTheirLabelsAndScreens() throws Exception {
        HRC home = AppRun.home("p1_tabs");
        TabHost host = (TabHost) home.findViewById(R.id.tabhost);
        // The three arrays line up by index: tag, label string, and the Activity its tab's Intent
        // names. The fourth tab's tag is "five".
        String[] tags = { "one", "two", "three", "five" };
        int[] names = { R.string.tab_info, R.string.tab_wx_vote, R.string.tab_leisure, R.string.tab_more };
        Class<?>[] screens = { SceneMySchedule.class, SceneWXVote.class, SceneMeeting.class, SceneMore.class };
        for (int i = 0; i < tags.length; i++) {
            // The shadow reads back the indicator view and the content Intent set on each spec.
            TabHost.TabSpec spec = shadowOf(host).getSpecByTag(tags[i]);
            TextView label = (TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.tab_text);
            assertEquals(home.getString(names[i]), label.getText().toString());
            Intent content = shadowOf(spec).getContentAsIntent();
            assertEquals(screens[i].getName(), content.getComponent().getClassName());
        }
    }

    /**
     * The help pages show on the first start only: swiping past them, the last page's button
     * opens HRC; UseHelp without the extra ends at Login.
     */
    @Test
    public void helpShowsOnFirstRunOnly() throws Exception {
        // A new user has not read the help, so HRC's first start goes to UseHelp and finishes
        // itself.
        Intent hrc = AppRun.signIn("p1_newbie", "1");
        HRC first = Robolectric.buildActivity(HRC.class, hrc).setup().get();
        Intent help = shadowOf(first).getNextStartedActivity();
        assertEquals(UseHelp.class.getName(), help.getComponent().getClassName());
        // The default of true means this passes only when the extra is present and false.
        assertFalse(help.getBooleanExtra("action", true));
        assertTrue(first.isFinishing());
        assertNull(first.findViewById(R.id.tabhost));   // the finished HRC builds no tabs

        UseHelp pages = Robolectric.buildActivity(UseHelp.class, help).setup().get();
        ViewFlow flow = (ViewFlow) pages.findViewById(R.id.help);
        // Each swipe drags from 10 pixels short of the right edge to x 10, which moves one page
        // forward.
        for (int i = 0; i < 5; i++) swipe(flow, flow.getWidth() - 10, 10);   // the fifth goes past the last page
        View last = null;
        // The page in view is the child whose left edge equals the flow's scroll position.
        for (int i = 0; i < flow.getChildCount(); i++)
            if (flow.getChildAt(i).getLeft() == flow.getScrollX()) last = flow.getChildAt(i);
        last.findViewById(R.id.help_start).performClick();
        // Tapping start records that the help was read, as the string "true" under
        // user.readed.help.
        assertEquals("true", AppRun.prefs().getString("user.readed.help", null));
        HRC next = Robolectric.buildActivity(HRC.class, shadowOf(pages).getNextStartedActivity()).setup().get();
        // The second HRC starts nothing and stays open, so the help does not show again.
        assertNull(shadowOf(next).getNextStartedActivity());
        assertFalse(next.isFinishing());

        // Built without an Intent, UseHelp has no action extra, and startHRC then goes to Login.
        UseHelp fromMore = Robolectric.buildActivity(UseHelp.class).setup().get();
        fromMore.startHRC(null);
        assertEquals(Login.class.getName(), shadowOf(fromMore).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A newer published version (three digits and a newline) is downloaded and offered (YES
     * installs, NO closes); not when storage can't take it, nor when the version is equal.
     */
    @Test
    public void newerVersionIsDownloadedAndOfferedEqualIsNot() throws Exception {
        StubServer.start();
        // The update is offered only with storage mounted, as the unmounted check further down
        // shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] apk = "the new build".getBytes("UTF-8");
        // The bytes mean nothing; the test only compares the saved file with them.
        StubServer.publish("/product/hrc.apk", apk);
        StubServer.publish("/product/version.txt", "100\n".getBytes("UTF-8"));
        try {
            HRC home = AppRun.home("p1_update");
            AlertDialog ask = offered();
            assertEquals(home.getString(R.string.update), shadowOf(ask).getTitle().toString());
            // The download is saved as Download/hrc.apk under external storage, byte for byte what
            // was published.
            File file = new File(Environment.getExternalStorageDirectory(), "Download/hrc.apk");
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
            click(ask, DialogInterface.BUTTON_POSITIVE);
            // YES starts a VIEW Intent on that file with the package-archive type, the standard
            // way to ask the installer to open it.
            Intent install = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals(Uri.fromFile(file), install.getData());
            assertEquals("application/vnd.android.package-archive", install.getType());

            // The reset makes offered() wait for this second start's dialog, not the one already
            // answered.
            ShadowAlertDialog.reset();
            Robolectric.buildActivity(HRC.class, new Intent()).setup();
            ask = offered();
            click(ask, DialogInterface.BUTTON_NEGATIVE);
            assertFalse(ask.isShowing());
            // With storage unmounted, the same newer version is not offered.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
            assertNothingOffered();
        } finally {
            // Restored even if an assertion failed. The check after finally shows this version is
            // not offered.
            StubServer.publish("/product/version.txt", "10".getBytes("UTF-8"));
        }
        assertNothingOffered();
    }

    /** Starts HRC and waits for its update check: no dialog. */
    private static void assertNothingOffered() throws InterruptedException {
        ShadowAlertDialog.reset();
        // The cast assumes AsyncTask's pool is a ThreadPoolExecutor, so it can count completed
        // tasks.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = tasks.getCompletedTaskCount();
        Robolectric.buildActivity(HRC.class, new Intent()).setup();
        // A check that offers nothing leaves nothing on screen to wait for. A rise in the
        // completed-task count shows it has run before the dialog is checked.
        AppRun.waitFor(() -> tasks.getCompletedTaskCount() > done);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Sends down, two moves and up at y 50, at 0, 20, 40 and 50 ms. The middle move is halfway,
     * which is about w/2 for a width w in the help swipe.
     */
    private static void swipe(ViewFlow flow, int fromX, int toX) {
        long t = SystemClock.uptimeMillis();
        flow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
        flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, toX, 50, 0));
        flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 50, 0));
        // Two seconds of idle time let the scroll that the release started run to its end.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Android calls computeScroll while drawing, and nothing draws here, so it is called by
        // hand to apply the scroll before the last idle.
        flow.computeScroll();
        flow.computeScroll();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the dialog HRC's update check shows. */
    private static AlertDialog offered() throws InterruptedException {
        // A ProgressDialog is also an AlertDialog. Waiting past it gives the update question
        // itself.
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs what the button posted, such as starting the install Intent or closing the dialog,
        // before the caller checks.
        ShadowLooper.idleMainLooper();
    }
}
