package com.cybozu.hrc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.cybozu.hrc.AppRun;
import com.cybozu.hrc.R;
import com.cybozu.hrc.db.SchedDbAdapter;
import com.cybozu.hrc.service.ServiceCenter;

import java.util.Collections;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** Lets the background work this test started finish inside it. */
    @After
    public void settle() throws Exception {
        AppRun.settle();
    }

    @Test
    public void newUserSignsInFromLoginAndReachesHrc() throws Exception {
        // Type "1" is the Sina choice; the intent returned is what the flow started last, and HRC
        // there means sign-in completed.
        Intent next = AppRun.signIn("alice", "1");
        assertEquals(HRC.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = AppRun.prefs();
        Store.User alice = AppRun.me();
        assertNotNull(alice);
        assertEquals(alice.hrcId, prefs.getString("user.hrcId", ""));
        assertEquals(alice.weiboId, prefs.getString("settings.userid", ""));
        assertEquals("alice", prefs.getString("user.screenName", ""));
        // The profile picture is saved where SceneMySchedule and SceneInfo read it.
        assertTrue(new java.io.File(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "HRC"),
                prefs.getString("user.profileImageUrl", "")).isFile());
    }

    /** A token the server refuses, and a backend that cannot be reached, both end at Login. */
    @Test
    public void refusedTokenOrNetworkFailureReturnsToLogin() throws Exception {
        // A forged token pair with type 1: OAuthActivity toasts oauth_error, and no token is
        // stored.
        OAuthActivity oauth = callback("hrc://oauth?type=1&oauth_token=forged&oauth_token_secret=forged");
        assertNull(shadowOf(oauth).getNextStartedActivity()); // finished, back to the Login below
        assertEquals(text(R.string.oauth_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", AppRun.prefs().getString("hrc.token", ""));

        // Under AppRun.offline the token check cannot reach the backend, so the same callback with
        // type 2 ends in network_fail instead.
        oauth = AppRun.offline(() -> callback("hrc://oauth?type=2&oauth_token=any&oauth_token_secret=any"));
        assertNull(shadowOf(oauth).getNextStartedActivity());
        assertEquals(text(R.string.network_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginWithStoredTokenGoesStraightToHrc() throws Exception {
        // Signing in stores a token, so a fresh Login starts HRC at once and finishes itself.
        AppRun.signIn("p1_again", "2");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(HRC.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    /** A BaseActivity screen (the private messages a notification opens) with no token stored. */
    @Test
    public void screenNeedingSignInRedirectsToLoginWithMessage() {
        // No sign-in has run in this test, so there is no stored token, and the screen starts
        // Login and finishes.
        PrivateMessageList list = Robolectric.buildActivity(PrivateMessageList.class).setup().get();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertTrue(list.isFinishing());
        // The Login built from that intent shows error_user_notlogin in login_msg.
        Login login = Robolectric.buildActivity(Login.class, next).setup().get();
        assertEquals(text(R.string.error_user_notlogin),
                ((TextView) login.findViewById(R.id.login_msg)).getText().toString());
    }

    /** The warning shows for a Sina sign-in older than a week (not a QQ one); its YES signs out. */
    @Test
    public void weekOldSinaSignInWarnsAndYesSignsOut() throws Exception {
        // 8 × 24 × 3600 × 1000 = 691,200,000 ms before now, past the one-week limit.
        long eightDaysAgo = System.currentTimeMillis() - 8L * 24 * 3600 * 1000;
        Activity official = openOfficial(moreTab("p1_oldsina", "1", eightDaysAgo));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        // YES clears hrc.token and finishes the official screen.
        yes(warning);
        assertEquals("", AppRun.prefs().getString("hrc.token", "x"));
        assertTrue(official.isFinishing());

        // Same age with QQ; openOfficial resets the dialogs first, so a null latest dialog means
        // no warning was shown.
        openOfficial(moreTab("p1_oldqq", "2", eightDaysAgo));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Sign-out from the More tab clears the token pair and the local stores and stops the poller; the next start shows Login. */
    @Test
    public void signOutClearsStoresAndNextStartShowsLogin() throws Exception {
        SceneMore more = moreTab("p1_leaver", "1", System.currentTimeMillis());
        // A schedule row and an official-list row are put in place so the checks below can see
        // sign-out clear them.
        SchedDbAdapter db = new SchedDbAdapter(more).open();
        db.addSched(Collections.<String, Object>singletonMap("sch.title", "kept?"));
        SceneOfficial.mData_official.add(new HashMap<String, Object>());
        // A RunningServiceInfo naming ServiceCenter goes into the shadow ActivityManager's service
        // list, so sign-out finds the poller running.
        ActivityManager.RunningServiceInfo poller = new ActivityManager.RunningServiceInfo();
        poller.service = new ComponentName(more, ServiceCenter.class);   // the system lists it as running
        shadowOf((ActivityManager) more.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(poller));
        // With the dialogs reset, the latest alert after the tap is the sign-out confirmation.
        ShadowAlertDialog.reset();
        more.findViewById(R.id.more_logout).performClick();
        yes(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(more.isFinishing());
        assertEquals("", AppRun.prefs().getString("hrc.token", "x"));
        assertEquals("", AppRun.prefs().getString("hrc.token_secret", "x"));
        assertEquals(0, db.open().fetchAllSched().getCount());
        assertTrue(SceneOfficial.mData_official.isEmpty());
        // The stopped service is the one whose action is the service_center string.
        assertEquals(more.getString(R.string.service_center), shadowOf(more.getApplication()).getNextStoppedService().getAction());

        // With the token pair cleared, Login starts nothing and stays on its form.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNotNull(login.findViewById(R.id.login_submit));
    }

    /** Login's Sina choice, then the sign-in page's redirect replaced by {@code url}; returns what OAuthActivity started. */
    private static OAuthActivity callback(String url) throws Exception {
        // signInPage("1") opens Login's Sina choice and redirect replaces the page's redirect with
        // url; waitFor returns once OAuthActivity is finishing.
        OAuthActivity oauth = (OAuthActivity) AppRun.redirect(AppRun.signInPage("1"), url);
        AppRun.waitFor(oauth::isFinishing);
        return oauth;
    }

    /** Signs in (help already read, sign-in time set) and opens HRC's More tab. */
    private static SceneMore moreTab(String name, String type, long loginTime) throws Exception {
        Intent hrc = AppRun.signIn(name, type);
        // user.readed.help marks help as read, and user.login.time is the sign-in time the week
        // check measures from.
        AppRun.prefs().edit().putString("user.readed.help", "true").putLong("user.login.time", loginTime).commit();
        HRC home = Robolectric.buildActivity(HRC.class, hrc).setup().get();
        // AppRun.tab(home, "five") gives the intent for HRC's More tab.
        return Robolectric.buildActivity(SceneMore.class, AppRun.tab(home, "five")).setup().get();
    }

    private static Activity openOfficial(SceneMore more) throws Exception {
        // Resetting first makes a null latest alert afterwards mean that opening the official
        // screen showed no warning.
        ShadowAlertDialog.reset();
        // Called with a null view, this starts SceneOfficial; building it from that intent lets it
        // show the warning.
        more.showofficialweibo(null);
        return Robolectric.buildActivity(SceneOfficial.class, shadowOf(more).getNextStartedActivity()).setup().get();
    }

    private static void yes(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, so the sign-out effects are
        // visible to the checks that follow.
        ShadowLooper.idleMainLooper();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
