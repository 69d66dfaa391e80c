package com.cybozu.hrc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cybozu.hrc.activity.HRC;
import com.cybozu.hrc.activity.HrcWebView;
import com.cybozu.hrc.activity.Login;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * Test helper: does the host's part of a run. Starts the stand-in server, signs a user in from the
 * app's start (Login, HrcWebView, the sign-in page's redirect, OAuthActivity) and waits for
 * background work.
 */
public class AppRun {

    /** Signs {@code name} in with weibo type "1" (Sina) or "2" (QQ); returns the Intent OAuthActivity started. */
    public static Intent signIn(String name, String type) throws Exception {
        StubServer.start();
        // The device: a GSM phone in a cell, so the app's cell lookup runs (and fails closed).
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(4100, 17);
        shadowOf(tm).setCellLocation(cell);
        shadowOf(tm).setNetworkOperator("46000");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(type.equals("1") ? R.id.login_submit : R.id.login_qq_web).performClick();
        Intent web = shadowOf(login).getNextStartedActivity();
        HrcWebView page = Robolectric.buildActivity(HrcWebView.class, web).setup().get();
        // The WebView loads nothing under Robolectric: fetch the page and hand its redirect over.
        HttpURLConnection c = (HttpURLConnection) new URL(web.getStringExtra("Url") + "&user=" + name).openConnection();
        c.setInstanceFollowRedirects(false);
        String callback = c.getHeaderField("Location");
        WebView view = (WebView) page.findViewById(R.id.hrc_web);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, callback);
        Intent oauth = shadowOf(page).getNextStartedActivity();
        Activity oauthScreen = Robolectric.buildActivity(
                Class.forName(oauth.getComponent().getClassName()).asSubclass(Activity.class), oauth).setup().get();
        waitFor(() -> shadowOf(oauthScreen).peekNextStartedActivity() != null);
        return shadowOf(oauthScreen).getNextStartedActivity();
    }

    /** Signs in and returns the main screen. */
    public static HRC home(String name) throws Exception {
        return Robolectric.buildActivity(HRC.class, signIn(name, "1")).setup().get();
    }

    /** Taps {@code icon}, then action number {@code action} of the popup menu it opened. */
    public static void popup(View icon, int action) {
        icon.performClick();
        ViewGroup tracks = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tracks);
        tracks.getChildAt(action).performClick();
    }

    /** Runs the main looper until {@code done} holds, letting background threads finish (10 s at most). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }
}
