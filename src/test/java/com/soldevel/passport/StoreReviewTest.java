/*
 * Exercises the SDK's store-review flow. openStoreReview shows an alert whose buttons store an
 * answer under Constants.STORE_REVIEW in SP and call the matching storeReviewListener method.
 * storeReview decides from that stored value, STORE_REVIEW_SDK and the
 * txwy_store_review_need_alert setting whether to show the alert or open the store.
 * storeReviewInApp passes the activity to Play's ReviewManager. Every button click is followed by
 * idling the main looper before anything is asserted.
 */
package com.soldevel.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.android.play.core.review.ReviewManager;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.utils.SP;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The review alert (its buttons keep STORE_REVIEW and tell the game), the rules of storeReview,
 * and Play's in-app review.
 */
public class StoreReviewTest extends TrackTestBase {

    /**
     * Listener calls append here, so the last assertion checks both which buttons fired and in
     * what order.
     */
    private final List<String> answers = new ArrayList<>();

    private final SDKTxwyPassport.storeReviewListener listener = new SDKTxwyPassport.storeReviewListener() {
        @Override
        public void onClickRefuse() {
            answers.add("refuse");
        }

        @Override
        public void onClickReview() {
            answers.add("review");
        }

        @Override
        public void onClickWait() {
            answers.add("wait");
        }
    };

    /**
     * Clicks a button on the most recent alert, then idles the main looper so any work the click
     * posted (SP write, listener call, store intent) has run before the caller asserts.
     */
    private void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openStoreReviewButtonsKeepTheAnswerAndTellTheGame() throws Exception {
        SDKTxwyPassport.openStoreReview(activity, listener);
        // Neutral stores 3 and calls onClickWait; negative stores 2 and calls onClickRefuse.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(3, SP.getInt(activity, Constants.STORE_REVIEW, 0));

        SDKTxwyPassport.openStoreReview(activity, listener);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, SP.getInt(activity, Constants.STORE_REVIEW, 0));

        SP.putInt(activity, Constants.STORE_REVIEW, 0);
        SDKTxwyPassport.openStoreReview(activity, listener);
        // Positive also stores 2, even from 0. It opens the Play Store details page for this app's
        // package and logs a single fb_mobile_rate event.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, SP.getInt(activity, Constants.STORE_REVIEW, 0));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.netease.frxy", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        assertEquals(Collections.singletonList("fb_mobile_rate"), facebookEvents());

        assertEquals(Arrays.asList("wait", "refuse", "review"), answers);
    }

    @Test
    public void storeReviewFollowsItsSettingAndStoredAnswer() {
        SDKTxwyPassport.storeReview(activity, listener);
        // With nothing stored, the alert shows once.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        SP.putInt(activity, Constants.STORE_REVIEW, 2);
        SDKTxwyPassport.storeReview(activity, listener);
        SP.putInt(activity, Constants.STORE_REVIEW, 0);
        SP.putBoolean(activity, Constants.STORE_REVIEW_SDK, true);
        SDKTxwyPassport.storeReview(activity, listener);
        // A stored 2, or a stored 0 with STORE_REVIEW_SDK true, adds no dialog, so the count stays
        // 1.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        SP.putInt(activity, Constants.STORE_REVIEW, 3);
        SDKTxwyPassport.storeReview(activity, listener);
        // A stored 3 (wait) brings the alert back, so the count becomes 2.
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        PassportTestBase.setSetting("txwy_store_review_need_alert", "false");
        SDKTxwyPassport.storeReview(activity, listener);
        // With txwy_store_review_need_alert false, no dialog is added and the store opens
        // directly; this test never calls the listener.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals("com.android.vending", shadowOf(activity).getNextStartedActivity().getPackage());
        assertTrue(answers.isEmpty());
    }

    @Test
    public void storeReviewInAppShowsPlaysCard() {
        // ReviewManager.shown is static and outlives a test, so it is cleared first. The Play
        // Store package must be installed and the looper idled before the activity appears in it.
        ReviewManager.shown.clear();
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(playStore);
        SDKTxwyPassport.storeReviewInApp(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(activity), ReviewManager.shown);
    }
}
