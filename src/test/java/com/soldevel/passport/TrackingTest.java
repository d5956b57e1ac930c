/*
 * Checks what the SDK's tracking calls send to each analytics backend. Results are read from
 * TapDB's static fields, FirebaseAnalytics' logged events, Facebook's debug log through
 * facebookEvents, and AppsFlyer's log through appsFlyerEvents. @Before clears EventHelper's
 * tracked list and turns on the Firebase and TapDB settings, so once-only events start out
 * unreported in every test. Tests that reach AppsFlyer set its dev key and debug log, then poll
 * with waitOnMain, because AppsFlyer logs on its own threads.
 */
package com.soldevel.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStore;
import com.appsflyer.AppsFlyerLib;
import com.brirotix.SDKApi;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.netease.frxy.R;
import com.soldevel.passport.host.PayHandlers;
import com.soldevel.passport.host.SignInHandlers;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.EventHelper;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.tds.tapdb.sdk.TapDB;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The game's tracking calls reach TapDB, Firebase and Facebook (and AppsFlyer where a test sets its
 * key), each tracker with its own once-only rules.
 */
public class TrackingTest extends TrackTestBase {

    @Before
    public void trackersOn() {
        EventHelper.getInstance(activity).clearTrackedList();
        PassportTestBase.setSetting("txwysdk_firebase", "true");
        PassportTestBase.setSetting("txwysdk_tyrant", "tapdb-client");
    }

    /**
     * Keeps only event names, in order, and drops the parameters; trackAccount reads
     * getLoggedEvents directly when it needs a value.
     */
    private List<String> firebaseEvents() {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, ?> event : FirebaseAnalytics.getInstance(activity).getLoggedEvents()) {
            names.add(event.getKey());
        }
        return names;
    }

    /**
     * The events AppsFlyer's SDK got, from its debug log (written on its own threads); it logs them
     * only once initialised. Its launch event is left out: like its init and start, once a process.
     */
    private static List<String> appsFlyerEvents() {
        List<String> names = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith("AppsFlyer_") && item.msg.startsWith("[Other] ******* sendTrackingWithEvent: ")
                    && !item.msg.endsWith(": Launch")) {
                // The first ": " in the message is the one after sendTrackingWithEvent, so the
                // substring is the bare event name, e.g. open_shop.
                names.add(item.msg.substring(item.msg.indexOf(": ") + 2));
            }
        }
        return names;
    }

    @Test
    public void appsFlyerWithItsKeyGetsTheGamesEvents() throws Exception {
        setSetting("txwysdk_appflyer", "af-dev-key");
        AppsFlyerLib.getInstance().setDebugLog(true);
        // A guest sign-in through the screen, then a level, the tutorial and a custom event;
        // AppsFlyer must log four events before the comparison.
        new SignInHandlers().register(server).app("163814", "app-key");

        SDKApi.setAppInfo(activity, "163814", "app-key", "fuid-1", "en");
        SDKApi.signIn(activity, () -> { });
        XDWayLoginActivity screen = screen(activity);
        screen.findViewById(R.id.iv_guest_login).performClick();
        // The guest button asks for confirmation in an alert; pressing its positive button goes
        // on, and the screen finishing marks the sign-in done.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitOnMain(screen::isFinishing);
        SDKApi.trackAccount(activity, "s7", 12);
        SDKApi.evtCompletedTutorial(activity);
        SDKApi.evtTrack(activity, "open_shop");
        waitOnMain(() -> appsFlyerEvents().size() >= 4);

        assertEquals(Arrays.asList("af_complete_registration", "af_level_achieved", "af_tutorial_completion", "open_shop"),
                appsFlyerEvents());
    }

    @Test
    public void aGooglePurchaseTellsEveryTrackerItsPriceAndThePayServersEvents() throws Exception {
        setSetting("txwysdk_appflyer", "af-dev-key");
        AppsFlyerLib.getInstance().setDebugLog(true);
        PayHandlers pay = new PayHandlers();
        // Order and purchase-check requests go to PayHandlers. The product is priced at 30000000
        // micros in TWD, which appears as 30 in the AppsFlyer purchase line (30000000 / 1000000).
        server.handle("/srv/getorder.ashx", pay::order).handle("/pay/googleplay/callback.ashx", pay::check);
        SDKApi.setAppInfo(activity, "163814", "app-key", "fuid-1", "en");
        SP.putInt(activity, Constants.UID, 1001);
        SP.putString(activity, Constants.TOKEN, "tok-1001");
        BillingStore.addProduct("gems_100", BillingClient.ProductType.INAPP, 30000000, "TWD");
        BillingStore.setBuyerPays(true);
        int[] paid = {0};
        // Turned on for the purchases so the SDK writes the SDK-tagged AppsFlyerLib.logEvent lines
        // read below; finally turns it off again even if a wait fails.
        LogUtil.isOutLog = true;
        try {
            for (int i = 1; i <= 2; i++) {
                // Zeroing lastClick lets the second purchase start right after the first, and each
                // round waits for its own onPayment before the next.
                SDKTxwyPassport.lastClick = 0;
                SDKTxwyPassport.payWithProductID(activity, "gems_100", "s1", "m-" + i, 5, new SDKTxwyPassport.PaymentListener() {
                    public void onPayment(SkuDetails d) {
                        paid[0]++;
                    }

                    public void onCancel() {
                    }
                });
                // Copied into an effectively final local so the lambda can capture it.
                int purchases = i;
                waitOnMain(() -> paid[0] == purchases);
            }
            waitOnMain(() -> appsFlyerEvents().size() >= 5);
        } finally {
            LogUtil.isOutLog = false;
        }

        // Two purchases give five events per tracker: the product event and dup_pay each time, and
        // first_pay only after the first. Facebook gets dup_pay and first_pay as achievement
        // descriptions, and AppsFlyer logs af_purchase in place of the product event.
        assertEquals(Arrays.asList("pid_gems_100", "dup_pay", "first_pay", "pid_gems_100", "dup_pay"), firebaseEvents());
        assertEquals(Arrays.asList("pid_gems_100", "fb_mobile_achievement_unlocked fb_description=dup_pay",
                "fb_mobile_achievement_unlocked fb_description=first_pay", "pid_gems_100",
                "fb_mobile_achievement_unlocked fb_description=dup_pay"), facebookEvents());
        List<String> purchases = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDK")) {
            if (item.msg.startsWith("AppsFlyerLib.logEvent(PURCHASE")) {
                // Order ids start with GPA and differ per purchase, so they become order; both
                // lines then read product gems_100, price 30 and TWD.
                purchases.add(item.msg.replaceAll("GPA[^,]*", "order"));
            }
        }
        assertEquals(Collections.nCopies(2, "AppsFlyerLib.logEvent(PURCHASE ,gems_100, 30, order, TWD)"), purchases);
        assertEquals(Arrays.asList("af_purchase", "dup_pay", "first_pay", "af_purchase", "dup_pay"), appsFlyerEvents());
    }

    @Test
    public void trackAccount() throws Exception {
        SDKApi.trackAccount(activity, "s7", 12);

        // ROLE_LEVEL stores 1, not the level 12 that was passed.
        assertEquals(1, SP.getInt(activity, Constants.ROLE_LEVEL, 0));
        assertEquals("s7", TapDB.server);
        assertEquals(12, TapDB.level);
        // Firebase's first event carries the level as a long under level, and Facebook's event
        // adds the server id as svrid.
        assertEquals(12L, FirebaseAnalytics.getInstance(activity).getLoggedEvents().get(0).getValue().getLong("level"));
        assertEquals(Arrays.asList("fb_mobile_level_achieved fb_level=12 svrid=s7"), facebookEvents());
    }

    @Test
    public void completedTutorialTellsFacebookEachTimeAndFirebaseOnce() throws Exception {
        SDKApi.evtCompletedTutorial(activity);
        SDKApi.evtCompletedTutorial(activity);

        // ROLE_TUTORIAL keeps Firebase to one tutorial_complete, while Facebook gets one event per
        // call.
        assertEquals(1, SP.getInt(activity, Constants.ROLE_TUTORIAL, 0));
        assertEquals(Arrays.asList("tutorial_complete"), firebaseEvents());
        assertEquals(Arrays.asList("fb_mobile_tutorial_completion", "fb_mobile_tutorial_completion"), facebookEvents());
    }

    @Test
    public void unlockedAchievementTellsFacebookEachTimeAndFirebaseOnce() throws Exception {
        SDKApi.evtUnlockedAchievement(activity);
        SDKApi.evtUnlockedAchievement(activity);

        assertEquals(Arrays.asList("unlock_achievement"), firebaseEvents());
        assertEquals(2, facebookEvents().size());
        // For this call, Facebook's description is the method name, evtUnlockedAchievement.
        assertEquals("fb_mobile_achievement_unlocked fb_description=evtUnlockedAchievement", facebookEvents().get(1));
    }

    @Test
    public void evtTrackOncePerNameDupNamesAlwaysTransferredNamesAsTheirs() throws Exception {
        // Each name is sent twice: open_shop reaches the trackers once, dup_ names every time, and
        // stdlevel becomes add_to_cart once. ROLE_ACHIEVEMENT ends as dup_open_shop, so the
        // converted name does not set it.
        for (String name : new String[]{"open_shop", "open_shop", "dup_open_shop", "dup_open_shop", "stdlevel", "stdlevel"}) {
            SDKApi.evtTrack(activity, name);
        }

        assertEquals(Arrays.asList("open_shop", "dup_open_shop", "dup_open_shop", "add_to_cart"), firebaseEvents());
        assertEquals(Arrays.asList("fb_mobile_achievement_unlocked fb_description=open_shop",
                "fb_mobile_achievement_unlocked fb_description=dup_open_shop",
                "fb_mobile_achievement_unlocked fb_description=dup_open_shop",
                "fb_mobile_add_to_cart"), facebookEvents());
        assertEquals("dup_open_shop", SP.getString(activity, Constants.ROLE_ACHIEVEMENT, ""));
    }

    @Test
    public void signInTellsEveryTrackerAndTheHoursSinceFirstUse() throws Exception {
        SP.putInt(activity, Constants.UID, 1001);
        SP.putString(activity, Constants.USERNAME, "player");
        // First use is stored in seconds, 18000 seconds (5 hours) back; with this, the sign-in
        // event is named signin_4.
        SP.putLong(activity, Constants.FIRST_USED_TIME, System.currentTimeMillis() / 1000 - 5 * 3600);

        ThirdParty.didSignIn(activity);

        // didSignIn takes TapDB's user and name from UID and USERNAME in SP.
        assertEquals("1001", TapDB.user);
        assertEquals("player", TapDB.name);
        assertEquals(Arrays.asList("login", "signin_4"), firebaseEvents());
        assertEquals(Arrays.asList("fb_mobile_complete_registration",
                "fb_mobile_achievement_unlocked fb_description=signin_4"), facebookEvents());
    }

    @Test
    public void paymentSuccessTellsTheProductAndTheServersEvents() throws Exception {
        // Paying while IS_GUEST_LOGIN is set marks IS_GUEST_RECHARGE.
        SP.putBoolean(activity, Constants.IS_GUEST_LOGIN, true);

        ThirdParty.paymentSuccess(activity, "com.game.gem60", 99, "order-1", "USD");
        // Dots in the product id become underscores in pid_com_game_gem60. Each server event is
        // sent n times: dup_pay twice, and never, with n 0, not at all. first_pay also has n 2 but
        // is sent once, so its once-only rule caps it.
        ThirdParty.parsePaySuccessEvents(activity, new JSONObject(
                "{\"events\":[{\"evt\":\"dup_pay\",\"n\":2},{\"evt\":\"first_pay\",\"n\":2},{\"evt\":\"never\",\"n\":0}]}"));

        assertTrue(SP.getBoolean(activity, Constants.IS_GUEST_RECHARGE, false));
        assertEquals(Arrays.asList("pid_com_game_gem60", "dup_pay", "dup_pay", "first_pay"), firebaseEvents());
        assertEquals("pid_com_game_gem60", facebookEvents().get(0));
    }

    @Test
    public void firebaseMessageSwitchKeepsThePlayersChoiceOverTheDefault() {
        // The switch defaults to true. Setting txwy_terms_default_checked_firebase to false turns
        // the default off, and an explicit firebaseMessageSwitch call wins over the default.
        assertTrue(SDKTxwyPassport.getFirbaseMessageSwitchState(activity));
        PassportTestBase.setSetting("txwy_terms_default_checked_firebase", "false");
        assertFalse(SDKTxwyPassport.getFirbaseMessageSwitchState(activity));

        SDKTxwyPassport.firebaseMessageSwitch(activity, true);
        assertTrue(SDKTxwyPassport.getFirbaseMessageSwitchState(activity));
    }
}
