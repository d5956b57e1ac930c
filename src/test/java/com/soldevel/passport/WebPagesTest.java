package com.soldevel.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStore;
import com.brirotix.SDKApi;
import com.netease.frxy.R;
import com.soldevel.passport.host.PageHandlers;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.FacebookHelper;
import com.soldevel.passport.xdsdk.fragment.WebViewsShow;
import com.soldevel.passport.xdsdk.fragment.XDTermsFragment;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.soldevel.passport.xdsdk.utils.SP;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The web pages of CometPassport (user center, help, navigate, third pay) in WebViewsShow inside
 * the sign-in screen, and the comet:// commands their pages give, driven as a page would: through
 * the WebViewClient's URL-loading callback.
 */
public class WebPagesTest extends PassportTestBase {

    /**
     * Passed both to PageHandlers.register and into the APPKEY setting, so the server side and the
     * SDK under test hold the same key.
     */
    private static final String APP_KEY = "app-key-7";

    /**
     * A plain Activity in the game's place. Every SDK call starts from it, and screen(game) gives
     * the sign-in activity that the call started.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // Any call under /pay/ or /srv/ gets the body {"ret":1}. The tests look only at the
        // recorded calls to these paths, not at what the SDK does with the answer.
        PageHandlers.register(server, APP_KEY);
        server.handle("/pay/", call -> "{\"ret\":1}");
        server.handle("/srv/", call -> "{\"ret\":1}");
        // setup() runs the activity up to resumed, so it can start the sign-in screen.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The 163999 set here is what the user-center, forgot-password and phone tests find in the
        // loaded URL's appid parameter.
        SP.putString(game, Constants.APPID, "163999");
        SP.putString(game, Constants.APPKEY, APP_KEY);
    }

    /** Signed in, as sign-in keeps the account. */
    private void signIn() {
        // 1001 is the uid the user-center URL and its bind-phone link carry, and what
        // WEGAMES_PLATFORM_UID gets in commandsSendingBroadcasts.
        SP.putInt(game, Constants.UID, 1001);
        SP.putString(game, Constants.USERNAME, "player one");
        SP.putString(game, Constants.TOKEN, "tok-1001");
        SP.putString(game, Constants.INTYPE, "guest");
    }

    /**
     * The fragment in the screen's fl_content container. The cast fails if that container holds
     * any fragment other than a WebViewsShow.
     */
    private static WebViewsShow page(XDWayLoginActivity activity) {
        return (WebViewsShow) activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    private XDWayLoginActivity navigated(String path) {
        SDKTxwyPassport.navigate(game, "https://" + server.host() + path);
        return screen(game);
    }

    @Test
    public void userCenterNeedsSignInThenOpensItsPageAndStartsTheRemedy() throws Exception {
        // No uid is kept yet, so the call must stop at a toast; the two checks show the toast and
        // show that no screen was started.
        SDKApi.userCenter(game, "s1", "hero", "3");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please sign in first.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        signIn();
        // A purchase left in BillingStore with order id order-7. The user center's remedy must
        // report it to /pay/googleplay/callback.ashx, and the check below matches it by orderid.
        BillingStore.addPurchase("gems_100", "order-7");
        SDKApi.userCenter(game, "s1", "hero", "3");
        XDWayLoginActivity activity = screen(game);

        String url = loaded(activity);
        // appid=163999 comes from setUp and uid=1001 from signIn. The prefix ends at the trailing
        // & because more parameters follow in the query.
        assertTrue(url, url.startsWith("https://" + server.host() + "/usercenter/?appid=163999&uid=1001&"));
        assertTrue(links(url).contains("comet://sdk_bind_phone?platform_uid=1001"));
        // The report is not there at once, so waitOnMain waits until one of the recorded calls
        // matches both the path and the order id.
        waitOnMain(() -> server.calls().stream().anyMatch(c -> c.path.equals("/pay/googleplay/callback.ashx")
                && c.param("orderid").equals("order-7")));
    }

    @Test
    public void bugReportOpensTheSignedHelpPage() throws Exception {
        signIn();
        // One argument has an & and a space in it; the help page must still load with its
        // question-callback link.
        SDKApi.bugReport(game, "s2", "hero & co", "5");
        String url = loaded(screen(game));
        assertTrue(url, url.startsWith("https://" + server.host() + "/bugreport/?"));
        assertTrue(links(url).contains("comet://sdk_question_callback"));
    }

    @Test
    public void navigateLoadsTheGivenUrl() {
        // The URL goes through unchanged, query included.
        assertEquals("https://" + server.host() + "/page/news?id=4", loaded(navigated("/page/news?id=4")));
    }

    @Test
    public void forgotPasswordPageGetsTheAppIdOverHttps() {
        // goToWebShow is called on the screen that is already open. Idling lets the fragment
        // change run before the new URL is read.
        XDWayLoginActivity activity = navigated("/page/help");
        activity.goToWebShow();
        shadowOf(Looper.getMainLooper()).idle();
        Uri page = Uri.parse(loaded(activity));
        // Checked as parsed parts rather than as a prefix: the scheme must be https and appid must
        // be the 163999 stored in setUp.
        assertEquals("https", page.getScheme());
        assertEquals("163999", page.getQueryParameter("appid"));
    }

    @Test
    public void thirdPayPageAnswersThroughThePaymentDelegate() throws Exception {
        signIn();
        List<String> answers = new ArrayList<>();
        // Records only the finished and cancelled answers, in call order, so the final list shows
        // how each of the three pay pages ended.
        SDKTxwyPassport.PassportPayDelegete delegete = new SDKTxwyPassport.PassportPayDelegete() {
            public void txwyWillPay(String svrID, Number price, String currency, Number mark) {
            }

            public void txwyDidPay(String svrID, Number price, String currency, Number mark, String payResult) {
                answers.add("paid " + payResult);
            }

            public void txwyDidBindAdExchange(String svrID, Number price, String currency, Number mark) {
            }

            public void txwyPayCancelled(String mark) {
                answers.add("cancelled " + mark);
            }
        };

        // The marks m-1, m-2 and m-3 come back in the delegate's answers, so each entry in the
        // list can be traced to its page.
        SDKTxwyPassport.payWithWeb(game, "s3", "m-1", 10, delegete);
        XDWayLoginActivity activity = screen(game);
        String url = loaded(activity);
        assertTrue(url, url.startsWith("https://" + server.host() + "/thirdpay/?"));
        // Following the pay page's first link ends the screen with RESULT_OK and calls txwyDidPay,
        // which the final list shows as "paid m-1".
        follow(activity, links(url).get(0));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        SDKTxwyPassport.payWithWeb(game, "s3", "m-2", 10, delegete);
        activity = screen(game);
        // The close button calls txwyPayCancelled with m-2 and finishes the screen.
        page(activity).getView().findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());

        SDKTxwyPassport.payWithWeb(game, "s3", "m-3", 10, delegete);
        activity = screen(game);
        // The pay page's link to another page, kept in the web view's history.
        shadowOf(webView(activity)).pushEntryToHistory(loaded(activity));
        // With two history entries the web view can go back, so the first back press steps back a
        // page instead of closing. That is why answers still holds only two entries.
        shadowOf(webView(activity)).pushEntryToHistory("https://" + server.host() + "/page/next");
        activity.onBackPressed();
        assertFalse("back goes to the pay page first", activity.isFinishing());
        assertEquals(2, answers.size());
        // No history is left, so this back press closes the pay page and answers "cancelled m-3".
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(List.of("paid m-1", "cancelled m-2", "cancelled m-3"), answers);
    }

    @Test
    public void commandsReachingTheActivity() throws Exception {
        XDWayLoginActivity activity = navigated("/page/help");
        WebView view = webView(activity);
        // The take-photos command answers the page by loading a javascript: URL, so loaded() shows
        // that call rather than a page.
        follow(activity, "comet://sdk_should_take_photos");
        assertEquals("javascript:sdk_should_take_snapshot_new('ok');", loaded(activity));
        // An https link that carries no command loads as given.
        follow(activity, "https://" + server.host() + "/page/next");
        assertEquals("https://" + server.host() + "/page/next", loaded(activity));

        follow(activity, "comet://sdk_request_photos");
        // sdk_request_photos starts an image pick for a result; its intent is taken from the queue
        // of activities started for a result.
        Intent photos = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, photos.getAction());
        assertEquals("image/*", photos.getType());

        // An array holder, because the lambda can only capture an effectively final local.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> chosen[0] = uris;
        // The page asks for a file through the chrome client. The chosen Uris reach the callback
        // only once the chooser's result comes back.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri image = Uri.parse("content://images/7");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image, chosen[0][0]);

        // Registers a browser activity with a VIEW filter for https in the default and browsable
        // categories, so the outside link below has an app to open in.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        // sdk_target_outside=1 in the query sends the link out of the web view: the screen starts
        // an activity whose data is the whole URL.
        String outside = "https://" + server.host() + "/page/out?sdk_target_outside=1";
        follow(activity, outside);
        assertEquals(outside, shadowOf(activity).getNextStartedActivity().getDataString());

        // The terms command puts XDTermsFragment in fl_content, with isUserCenter set in its
        // arguments.
        follow(activity, "comet://sdk_webview_terms");
        XDTermsFragment terms = (XDTermsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        assertTrue(terms.getArguments().getBoolean("isUserCenter"));
        // The terms are popped first, so that the dismiss command acts on the web page. That
        // leaves fl_content empty while the activity stays open.
        activity.getSupportFragmentManager().popBackStackImmediate();
        follow(activity, "comet://sdk_webview_dismiss");
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fl_content));
        assertFalse(activity.isFinishing());

        // Each of these commands finishes the screen, so every round opens a fresh page.
        for (String command : new String[]{"comet://sdk_webview_close", "comet://sdk_question_callback", "comet://sdk_comet_close_reiap"}) {
            activity = navigated("/page/help");
            follow(activity, command);
            assertTrue(command, activity.isFinishing());
        }
        // Only the last round's command, sdk_comet_close_reiap, is checked for starting an
        // activity with autologin "true"; the intent is read from that last screen.
        assertEquals("true", shadowOf(activity).getNextStartedActivity().getStringExtra("autologin"));
    }

    @Test
    public void commandsReachingTheDelegates() {
        XDWayLoginActivity activity = navigated("/page/login");
        // Called on the screen that is already open. After idling, its page must be /phone/open
        // with appid=163999 first in the query.
        CometUtility.openPhoneNumberHtml(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loaded(activity), loaded(activity).startsWith("https://" + server.host() + "/phone/open?appid=163999&"));
        // type=gg is checked by the login type it keeps, "google", and type=fb by FacebookHelper's
        // islogin flag.
        follow(activity, "comet://sdk_web_login?type=gg");
        assertEquals("google", SP.getString(activity, Constants.LOGIN_TYPE, ""));
        follow(activity, "comet://sdk_web_login?type=fb");
        assertTrue(FacebookHelper.islogin);
    }

    @Test
    public void commandsSendingBroadcasts() throws Exception {
        signIn();
        SDKApi.userCenter(game, "s1", "hero", "3");
        XDWayLoginActivity activity = screen(game);
        // Following the user center's first link must keep 1001 under WEGAMES_PLATFORM_UID and
        // leave PASSPORT_UPDATED as the latest broadcast.
        follow(activity, links(loaded(activity)).get(0));
        assertEquals("1001", SP.getString(activity, Constants.WEGAMES_PLATFORM_UID, ""));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("PASSPORT_UPDATED", sent.get(sent.size() - 1).getAction());

        activity = navigated("/page/queue");
        follow(activity, "cometid://signin_with_queue?inType=guest");
        sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("SIGNIN_WITH_QUEUE", sent.get(sent.size() - 1).getAction());
        assertEquals("guest", sent.get(sent.size() - 1).getStringExtra("inType"));
        assertTrue(XDWayLoginActivity.isFromQueue);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fl_content));
    }

    @Test
    public void commandsReachingThePassport() throws Exception {
        // gems_500 is put in BillingStore before the reiap command names it.
        BillingStore.addProduct("gems_500", BillingClient.ProductType.INAPP, 4990000, "USD");
        XDWayLoginActivity activity = navigated("/page/shop");
        // The command's pid and mark must reach /srv/getorder.ashx as its pid and mark parameters;
        // sid and level are not checked.
        follow(activity, "comet://sdk_comet_reiap?pid=gems_500&sid=s4&mark=m-9&level=12");
        waitOnMain(() -> server.calls().stream().anyMatch(c -> c.path.equals("/srv/getorder.ashx")
                && c.param("pid").equals("gems_500") && c.param("mark").equals("m-9")));

        signIn();
        SDKApi.userCenter(game, "s1", "hero", "3");
        activity = screen(game);
        assertTrue(links(loaded(activity)).contains("comet://sdk_web_game_quit"));
        // The quit command kills this process. Robolectric only records the kill, so the test goes
        // on and asserts it.
        follow(activity, "comet://sdk_web_game_quit");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
