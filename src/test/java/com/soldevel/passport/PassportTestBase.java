/*
 * Gives every passport test a fresh local HTTPS server and a process in the state a newly started
 * one has. The base class's @Before runs before the subclass's: it clears the billing store and
 * the SDK's static state, starts the server, swaps the JVM-wide HTTPS defaults so connections
 * reach that server, and writes its host into every host setting. @After stops the server and puts
 * the saved defaults back. Tests then use waitOnMain to let server answers land on the main
 * looper, and screen, webView, loaded, links and follow to walk the sign-in screen's pages.
 */
package com.soldevel.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingStore;
import com.netease.frxy.R;
import com.soldevel.passport.billing.BillingManager;
import com.soldevel.passport.host.PassportServer;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.FacebookHelper;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Base of the passport tests: starts the passport server stand-in on a free port and points the
 * app's host settings at it; the billing stand-in starts empty, and the SDK's process-wide state
 * is as a new process has it. A test class registers the handlers it needs in its own @Before:
 * server.handle("/api2/...", new SignInHandler(...)). Helpers drive the sign-in screen's pages.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PassportTestBase {

    /** The app's settings that name the passport and pay servers' hosts. */
    protected static final String[] HOST_SETTINGS = {"txwy_passport_domain", "txwysdk_pay_host",
            "txwysdk_third_pay_host", "txwysdk_user_center_host", "txwysdk_service_center_host",
            "txwysdk_forget_password_host"};

    protected PassportServer server;
    private SSLSocketFactory savedFactory;
    private HostnameVerifier savedVerifier;

    @Before
    public void startPassportServer() throws Exception {
        BillingStore.reset();
        resetProcessState();
        server = new PassportServer(0);
        // These defaults are static for the whole JVM, so they are saved here and restored in
        // @After; otherwise later test classes would keep trusting only this server.
        savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        savedVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        // The server's client context makes its certificate trusted, and the verifier accepts only
        // host names that PassportServer.NAMES lists.
        HttpsURLConnection.setDefaultSSLSocketFactory(PassportServer.clientContext().getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> PassportServer.NAMES.contains(host));
        // Every host setting names this server, so all passport and pay requests reach its
        // handlers; a test that changes a setting must do so before the SDK reads it.
        for (String key : HOST_SETTINGS) {
            setSetting(key, server.host());
        }
    }

    @After
    public void stopPassportServer() {
        server.stop();
        HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory);
        HttpsURLConnection.setDefaultHostnameVerifier(savedVerifier);
    }

    /** The SDK's process-wide state (the billing manager, the tap guards, flags, the language), as a new process has it. */
    private static void resetProcessState() throws Exception {
        // These fields are private statics, so reflection with setAccessible is needed, and the
        // null receiver in set works because they are static.
        for (Field field : new Field[]{BillingManager.class.getDeclaredField("mBillingManager"), XDHelper.class.getDeclaredField("lastClickTime")}) {
            field.setAccessible(true);
            // A long field gets -1000 and any other field gets null, because Field.set with null
            // on a primitive long would throw.
            field.set(null, field.getType() == long.class ? (Object) (-1000L) : null);
        }
        SDKTxwyPassport.lastClick = 0;
        XDWayLoginActivity.isFromQueue = false;
        FacebookHelper.islogin = false;
        CometUtility.tempPhoneNumber = "";
        CometUtility.tempCode = "";
        CometOptions.lang = null;
    }

    /** Sets one of the app's settings (the manifest's meta-data, which XDHelper.getThirdParty reads). */
    protected static void setSetting(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        // Writes into the metaData bundle of the package info Robolectric serves, so later reads
        // of the setting see the value; this assumes that bundle already exists.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    /** Runs the main looper, where the servers' answers arrive, until done holds (10 s at most). */
    protected static void waitOnMain(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // The deadline is checked first, so the loop fails after about 10 s. Each round then runs
        // what is queued on the main looper and sleeps 10 ms so background threads can post their
        // results.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The sign-in screen (XDWayLoginActivity) the game last started, as it is a second after it starts. */
    protected static XDWayLoginActivity screen(Activity game) {
        // getNextStartedActivity takes the intent off Robolectric's list of started activities, so
        // each call reads the next one; setup creates, starts and resumes the screen.
        XDWayLoginActivity screen = Robolectric.buildActivity(XDWayLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // Moving the main looper's clock on by a second runs any start-up work the screen delayed
        // by up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen;
    }

    /** The web view of the page (WebViewsShow) on the sign-in screen. */
    protected static WebView webView(FragmentActivity screen) {
        // Throws a NullPointerException if no fragment sits in fl_content yet.
        return screen.getSupportFragmentManager().findFragmentById(R.id.fl_content).getView().findViewById(R.id.wv_webview_show);
    }

    /** The URL the page's web view last loaded. */
    protected static String loaded(FragmentActivity screen) {
        return shadowOf(webView(screen)).getLastLoadedUrl();
    }

    /** The links and form actions of the page at url, as the server serves it (comet:// and others). */
    protected static List<String> links(String url) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        // The URL serves as the failure message, so a failing page names itself; the request uses
        // the default socket factory set in @Before.
        assertEquals(url, 200, connection.getResponseCode());
        String html = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        List<String> links = new ArrayList<>();
        // Captures only double-quoted href and action values, in page order; single-quoted or
        // unquoted values are missed.
        Matcher m = Pattern.compile("(?:href|action)=\"([^\"]+)\"").matcher(html);
        while (m.find()) {
            links.add(m.group(1));
        }
        return links;
    }

    /** The page on the screen follows link, a second after the last tap: the web view hands it to WebViewsShow's client. */
    protected static void follow(FragmentActivity screen, String link) {
        WebView view = webView(screen);
        // The clock moves on a second first, so the page does not drop the link as a second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The client must return true, meaning it handles the link itself instead of letting the
        // web view load it; idle then runs whatever it posted.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
