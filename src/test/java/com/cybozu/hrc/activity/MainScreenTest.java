package com.cybozu.hrc.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.TabHost;
import android.widget.TextView;

import com.cybozu.hrc.AppRun;
import com.cybozu.hrc.R;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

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

    /** HRC registers four tabs (tab_style indicators); each tab's Intent opens its screen. */
    @Test
    public void fourTabsEachOpenTheirScreen() throws Exception {
        HRC home = home("p1_tabs");
        TabHost host = (TabHost) home.findViewById(R.id.tabhost);
        String[] tags = { "one", "two", "three", "five" };
        int[] names = { R.string.tab_info, R.string.tab_wx_vote, R.string.tab_leisure, R.string.tab_more };
        Class<?>[] screens = { SceneMySchedule.class, SceneWXVote.class, SceneMeeting.class, SceneMore.class };
        for (int i = 0; i < tags.length; i++) {
            TabHost.TabSpec spec = shadowOf(host).getSpecByTag(tags[i]);
            TextView label = (TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.tab_text);
            assertEquals(home.getString(names[i]), label.getText().toString());
            Intent content = shadowOf(spec).getContentAsIntent();
            assertEquals(screens[i].getName(), content.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), content).setup().get();
            assertFalse(tags[i], screen.isFinishing());
        }
    }

    /** The help pages show on the first start only; UseHelp without the extra ends at Login. */
    @Test
    public void helpShowsOnFirstRunOnly() throws Exception {
        Intent hrc = AppRun.signIn("p1_newbie", "1");
        HRC first = Robolectric.buildActivity(HRC.class, hrc).setup().get();
        Intent help = shadowOf(first).getNextStartedActivity();
        assertEquals(UseHelp.class.getName(), help.getComponent().getClassName());
        assertFalse(help.getBooleanExtra("action", true));
        assertTrue(first.isFinishing());

        UseHelp pages = Robolectric.buildActivity(UseHelp.class, help).setup().get();
        pages.startHRC(null);
        HRC next = Robolectric.buildActivity(HRC.class, shadowOf(pages).getNextStartedActivity()).setup().get();
        assertNull(shadowOf(next).getNextStartedActivity());
        assertFalse(next.isFinishing());

        UseHelp fromMore = Robolectric.buildActivity(UseHelp.class).setup().get();
        fromMore.startHRC(null);
        assertEquals(Login.class.getName(), shadowOf(fromMore).getNextStartedActivity().getComponent().getClassName());
    }

    /** A newer published version is downloaded and offered (YES installs, NO closes); an equal one is not. */
    @Test
    public void newerVersionIsDownloadedAndOfferedEqualIsNot() throws Exception {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] apk = "the new build".getBytes("UTF-8");
        StubServer.publish("/product/hrc.apk", apk);
        StubServer.publish("/product/version.txt", "11".getBytes("UTF-8"));
        try {
            HRC home = home("p1_update");
            AlertDialog ask = offered();
            assertEquals(home.getString(R.string.update), shadowOf(ask).getTitle().toString());
            File file = new File(Environment.getExternalStorageDirectory(), "Download/hrc.apk");
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
            click(ask, DialogInterface.BUTTON_POSITIVE);
            Intent install = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals(Uri.fromFile(file), install.getData());
            assertEquals("application/vnd.android.package-archive", install.getType());

            ShadowAlertDialog.reset();
            Robolectric.buildActivity(HRC.class, new Intent()).setup();
            ask = offered();
            click(ask, DialogInterface.BUTTON_NEGATIVE);
            assertFalse(ask.isShowing());
        } finally {
            StubServer.publish("/product/version.txt", "10".getBytes("UTF-8"));
        }
        ShadowAlertDialog.reset();
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = tasks.getCompletedTaskCount();
        Robolectric.buildActivity(HRC.class, new Intent()).setup();
        AppRun.waitFor(() -> tasks.getCompletedTaskCount() > done);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Signed in with the help read: the main screen. */
    private static HRC home(String name) throws Exception {
        Intent hrc = AppRun.signIn(name, "1");
        AppRun.prefs().edit().putString("user.readed.help", "true").commit();
        return Robolectric.buildActivity(HRC.class, hrc).setup().get();
    }

    /** Waits for the dialog HRC's update check shows. */
    private static AlertDialog offered() throws InterruptedException {
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }
}
