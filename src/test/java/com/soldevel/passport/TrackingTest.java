package com.soldevel.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirotix.SDKApi;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.EventHelper;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.utils.SP;
import com.tds.tapdb.sdk.TapDB;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The game's tracking calls reach TapDB, Firebase and Facebook (AppsFlyer's key is not set here),
 * each tracker with its own once-only rules.
 */
public class TrackingTest extends TrackTestBase {

    @Before
    public void trackersOn() {
        EventHelper.getInstance(activity).clearTrackedList();
        PassportTestBase.setSetting("txwysdk_firebase", "true");
        PassportTestBase.setSetting("txwysdk_tyrant", "tapdb-client");
    }

    private List<String> firebaseEvents() {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, ?> event : FirebaseAnalytics.getInstance(activity).getLoggedEvents()) {
            names.add(event.getKey());
        }
        return names;
    }

    @Test
    public void trackAccount() throws Exception {
        SDKApi.trackAccount(activity, "s7", 12);

        assertEquals(1, SP.getInt(activity, Constants.ROLE_LEVEL, 0));
        assertEquals("s7", TapDB.server);
        assertEquals(12, TapDB.level);
        assertEquals(12L, FirebaseAnalytics.getInstance(activity).getLoggedEvents().get(0).getValue().getLong("level"));
        assertEquals(Arrays.asList("fb_mobile_level_achieved fb_level=12 svrid=s7"), facebookEvents());
    }

    @Test
    public void completedTutorialTellsFacebookEachTimeAndFirebaseOnce() throws Exception {
        SDKApi.evtCompletedTutorial(activity);
        SDKApi.evtCompletedTutorial(activity);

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
        assertEquals("fb_mobile_achievement_unlocked fb_description=evtUnlockedAchievement", facebookEvents().get(1));
    }

    @Test
    public void evtTrackOncePerNameDupNamesAlwaysTransferredNamesAsTheirs() throws Exception {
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
        SP.putLong(activity, Constants.FIRST_USED_TIME, System.currentTimeMillis() / 1000 - 5 * 3600);

        ThirdParty.didSignIn(activity);

        assertEquals("1001", TapDB.user);
        assertEquals("player", TapDB.name);
        assertEquals(Arrays.asList("login", "signin_4"), firebaseEvents());
        assertEquals(Arrays.asList("fb_mobile_complete_registration",
                "fb_mobile_achievement_unlocked fb_description=signin_4"), facebookEvents());
    }

    @Test
    public void paymentSuccessTellsTheProductAndTheServersEvents() throws Exception {
        SP.putBoolean(activity, Constants.IS_GUEST_LOGIN, true);

        ThirdParty.paymentSuccess(activity, "com.game.gem60", 99, "order-1", "USD");
        ThirdParty.parsePaySuccessEvents(activity, new JSONObject(
                "{\"events\":[{\"evt\":\"dup_pay\",\"n\":2},{\"evt\":\"first_pay\",\"n\":2},{\"evt\":\"never\",\"n\":0}]}"));

        assertTrue(SP.getBoolean(activity, Constants.IS_GUEST_RECHARGE, false));
        assertEquals(Arrays.asList("pid_com_game_gem60", "dup_pay", "dup_pay", "first_pay"), firebaseEvents());
        assertEquals("pid_com_game_gem60", facebookEvents().get(0));
    }

    @Test
    public void firebaseMessageSwitchKeepsThePlayersChoiceOverTheDefault() {
        assertTrue(SDKTxwyPassport.getFirbaseMessageSwitchState(activity));
        PassportTestBase.setSetting("txwy_terms_default_checked_firebase", "false");
        assertFalse(SDKTxwyPassport.getFirbaseMessageSwitchState(activity));

        SDKTxwyPassport.firebaseMessageSwitch(activity, true);
        assertTrue(SDKTxwyPassport.getFirbaseMessageSwitchState(activity));
    }
}
