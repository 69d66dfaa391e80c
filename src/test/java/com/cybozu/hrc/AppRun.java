package com.cybozu.hrc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;

import com.cybozu.hrc.activity.HRC;
import com.cybozu.hrc.activity.HrcWebView;
import com.cybozu.hrc.activity.Login;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.Store;
import stubserver.StubServer;
import stubserver.WeiboOps;

/**
 * Test helper: does the host's part of a run. Starts the stand-in server, signs a user in from the
 * app's start (Login, HrcWebView, the sign-in page's redirect, OAuthActivity) and waits for
 * background work.
 */
public class AppRun {

    /** What the app's background threads threw; settle() fails the test with it. */
    private static final List<Throwable> crashes = new ArrayList<Throwable>();

    static {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            e.printStackTrace();
            synchronized (crashes) { crashes.add(e); }
        });
    }

    /** Signs {@code name} in with weibo type "1" (Sina) or "2" (QQ); returns the Intent OAuthActivity started. */
    public static Intent signIn(String name, String type) throws Exception {
        HrcWebView page = signInPage(type);
        // The WebView loads nothing under Robolectric: fetch the page and hand its redirect over.
        HttpURLConnection c = (HttpURLConnection) new URL(page.getIntent().getStringExtra("Url") + "&user=" + name).openConnection();
        c.setInstanceFollowRedirects(false);
        Activity oauthScreen = redirect(page, c.getHeaderField("Location"));
        waitFor(() -> shadowOf(oauthScreen).peekNextStartedActivity() != null);
        return shadowOf(oauthScreen).getNextStartedActivity();
    }

    /** Login's Sina ("1") or QQ ("2") choice: the sign-in page it opens. */
    public static HrcWebView signInPage(String type) {
        StubServer.start();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(type.equals("1") ? R.id.login_submit : R.id.login_qq_web).performClick();
        return Robolectric.buildActivity(HrcWebView.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Hands the page the redirect to {@code url}, as its WebView would; returns the screen (OAuthActivity) it starts. */
    public static Activity redirect(HrcWebView page, String url) throws Exception {
        WebView view = (WebView) page.findViewById(R.id.hrc_web);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        Intent oauth = shadowOf(page).getNextStartedActivity();
        return Robolectric.buildActivity(
                Class.forName(oauth.getComponent().getClassName()).asSubclass(Activity.class), oauth).setup().get();
    }

    /** Signs in and returns the main screen, the first-run help already read. */
    public static HRC home(String name) throws Exception {
        Intent hrc = signIn(name, "1");
        prefs().edit().putString("user.readed.help", "true").commit();
        return Robolectric.buildActivity(HRC.class, hrc).setup().get();
    }

    /** Signs in and returns the Intent HRC gave tab {@code tag} ("one", "two", "three", "five"). */
    public static Intent tab(String name, String tag) throws Exception {
        return tab(home(name), tag);
    }

    /** The Intent {@code home} gave tab {@code tag}. */
    public static Intent tab(HRC home, String tag) {
        return shadowOf(shadowOf((TabHost) home.findViewById(R.id.tabhost)).getSpecByTag(tag)).getContentAsIntent();
    }

    /** The app's own preferences (token pair, user, settings). */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.cybozu.hrc.preference", Context.MODE_PRIVATE);
    }

    /** The signed-in user, by the stored token. */
    public static Store.User me() {
        return Store.byToken(prefs().getString("hrc.token", ""));
    }

    /** The last post {@code name} made on the server, or null. */
    public static WeiboOps.Post lastPost(String name) {
        synchronized (Store.class) {
            WeiboOps.Post found = null;
            for (WeiboOps.Post p : WeiboOps.posts) if (p.user.screenName.equals(name)) found = p;
            return found;
        }
    }

    /** The last reply {@code name} made on the server, or null. */
    public static WeiboOps.Reply lastReply(String name) {
        synchronized (Store.class) {
            WeiboOps.Reply found = null;
            for (WeiboOps.Reply r : WeiboOps.replies) if (r.user.screenName.equals(name)) found = r;
            return found;
        }
    }

    /** Runs {@code step} with the backend unreachable (a proxy nobody listens on). */
    public static <T> T offline(Callable<T> step) throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        try {
            return step.call();
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** Runs {@code step} while {@code screen}'s ConnectivityManager reports no network. */
    public static void noNetwork(Context screen, Runnable step) {
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            step.run();
        } finally {
            shadowOf(cm).setActiveNetworkInfo(net);
        }
    }

    /** A {@code w} x {@code h} JPEG that the content resolver serves under {@code uri}, as a gallery gives it. */
    public static Uri picture(String uri, int w, int h) {
        Uri picture = Uri.parse(uri);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picture, new ByteArrayInputStream(jpeg.toByteArray()));
        return picture;
    }

    /** Whether {@code v} reads as {@code screen} draws it: dark text on a light background within its bounds. */
    public static boolean readable(Activity screen, View v) {
        View root = screen.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        int dark = 0, light = 0;
        for (int x = at[0]; x < Math.min(at[0] + v.getWidth(), b.getWidth()); x++)
            for (int y = at[1]; y < Math.min(at[1] + v.getHeight(), b.getHeight()); y++) {
                int p = b.getPixel(x, y), lum = (Color.red(p) * 3 + Color.green(p) * 6 + Color.blue(p)) / 10;
                if (lum < 100) dark++;
                else if (lum > 200) light++;
            }
        return dark > 0 && light > dark;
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

    /** Waits for the threads the app started itself to end, leaving what they posted to the main looper unrun. */
    public static void joinAppThreads() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getName().startsWith("com.cybozu.hrc.")) t.join(10000);
    }

    /**
     * Waits until the background work the app started has finished (AsyncTasks and any thread
     * running the app's code), running on the main looper what it posts, so that nothing a test
     * started lands in the next one; fails if that work threw. Each test class calls it from its @After.
     */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, i = 0; quiet < 2; i++) {
            if (i == 1500) throw new AssertionError("background work still running after 30 s: " + appThreads());
            ShadowLooper.idleMainLooper();
            boolean busy = tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty() || !appThreads().isEmpty();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(20);
        }
        synchronized (crashes) {
            if (!crashes.isEmpty()) {
                AssertionError e = new AssertionError("background work threw", crashes.get(0));
                crashes.clear();
                throw e;
            }
        }
    }

    /** The other threads that are running the app's code now. */
    private static List<String> appThreads() {
        List<String> busy = new ArrayList<String>();
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement f : t.getValue()) {
                if (f.getClassName().startsWith("com.cybozu.hrc.")) {
                    busy.add(t.getKey().getName() + " at " + f);
                    break;
                }
            }
        }
        return busy;
    }
}
