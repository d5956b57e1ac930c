/*
 * Static helpers the other SDK classes call: manifest meta-data lookup (FacebookHelper uses it to
 * decide whether Facebook is on), resource lookup by name in the language from CometOptions.lang,
 * toasts posted to the UI thread, a global double-click guard, and the store review alert. The
 * only state is lastClickTime and the game's storeReviewListener. Both are static, so they span
 * every activity and screen of the process.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.widget.Toast;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.utils.LocaleConfigurationWrapper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import java.util.Locale;

/**
 * Lookups of the app's settings and resources by name, toasts, and the store review alert.
 */
public class XDHelper {

    private static final String TAG = "XDHelper";
    /**
     * The double-click window, in milliseconds.
     */
    private static final long DOUBLE_CLICK_MS = 500;

    /**
     * Starts one window in the past so the first click is never a double click. At elapsedRealtime
     * 200, 200 - (-500) = 700, which is not below 500.
     */
    private static long lastClickTime = -DOUBLE_CLICK_MS;
    /**
     * Kept by setStoreReviewListener and used only by alerts shown with fromGame true.
     */
    private static SDKTxwyPassport.storeReviewListener storeReviewListener;

    /**
     * The app's setting under key: the manifest's application meta-data, read anew on each call.
     * A key that is not set gives "", never null.
     */
    public static String getThirdParty(Activity ctx, String key) {
        try {
            // Looks up the app's own package. If that throws NameNotFoundException, it is logged
            // and the call returns "".
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // Non-string values, such as an integer or boolean in the manifest, come back as their
            // text through String.valueOf.
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "getThirdParty: " + e);
        }
        return "";
    }

    public static int getIdentifier(Context ctx, String name, String defType) {
        // Returns 0 when no resource of that name and type exists; callers test for 0 or pass it
        // on.
        return ctx.getResources().getIdentifier(name, defType, ctx.getPackageName());
    }

    /**
     * Which of the two sign-in buttons the screen shows: "twitter" when the setting says so,
     * else "facebook".
     */
    public static String getFacebookOrTwitter(Activity ctx, String key) {
        // The match ignores case, so "Twitter" gives "twitter"; any other value, "" included,
        // gives "facebook".
        return getThirdParty(ctx, key).equalsIgnoreCase("twitter") ? "twitter" : "facebook";
    }

    /**
     * The string resource named key in the SDK's language (CometOptions.lang), "" if there is none.
     */
    public static String getStringByLocale(Activity ctx, String key) {
        int id = getIdentifier(ctx, key, "string");
        // A missing resource gives "", so showToastByLocale then shows an empty toast rather than
        // failing.
        if (id == 0) {
            LogUtil.e(TAG, "no string " + key);
            return "";
        }
        // With no SDK language set, the device's default locale is used.
        Locale locale = CometOptions.lang != null ? CometOptions.lang : Locale.getDefault();
        // The string is resolved through a context wrapped in that locale, so it follows the SDK
        // language rather than the activity's own configuration.
        return LocaleConfigurationWrapper.wrapLocale(ctx, locale).getResources().getString(id);
    }

    public static void showToast(final Activity ctx, final String msg) {
        // Posted to the UI thread so that SDK callbacks running on other threads can call it.
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToastByLocale(Activity ctx, String key) {
        showToast(ctx, getStringByLocale(ctx, key));
    }

    /**
     * True for a second click within half a second of the last one that was let through.
     */
    public static boolean isDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // With the last accepted click at 1000, a click at 1300 is a double click and leaves the
        // time unchanged. A click at 1600 (600 ms later) passes and becomes the new reference.
        if (now - lastClickTime < DOUBLE_CLICK_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    // ---- store review alert ----

    public static void setStoreReviewListener(SDKTxwyPassport.storeReviewListener listener) {
        // Replaces any earlier listener; passing null stops games' alerts from reporting.
        storeReviewListener = listener;
    }

    public static void openReviewAlert(Activity ctx) {
        // fromGame is true, so the kept listener hears which button was pressed.
        showReviewAlert(ctx, true);
    }

    /**
     * The review alert (ctx is an activity's). Rate opens the game's page in the store; rate and
     * never keep STORE_REVIEW 2 (not shown again), later keeps 3. An alert the game asked for
     * (fromGame) tells the listener kept by setStoreReviewListener which button was pressed.
     */
    public static void showReviewAlert(final Context ctx, boolean fromGame) {
        // Alerts not asked for by the game ignore the listener even when one is kept.
        final SDKTxwyPassport.storeReviewListener listener = fromGame ? storeReviewListener : null;
        // Not cancelable, so only the three buttons close it. All four STORE_REVIEW_* strings must
        // exist, because a missing one gives id 0 and getString throws.
        new AlertDialog.Builder(ctx)
                .setTitle(ctx.getString(getIdentifier(ctx, "STORE_REVIEW_TITLE", "string")))
                .setMessage(ctx.getString(getIdentifier(ctx, "STORE_REVIEW_MESSAGE", "string")))
                .setCancelable(false)
                .setPositiveButton(ctx.getString(getIdentifier(ctx, "STORE_REVIEW_RATE", "string")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored before the listener and the store page run, so the answer is
                        // saved even if either throws.
                        SP.putInt(ctx, Constants.STORE_REVIEW, 2);
                        if (listener != null) {
                            listener.onClickReview();
                        }
                        // The cast is why ctx must be an Activity; any other Context throws
                        // ClassCastException here, after STORE_REVIEW is already saved.
                        SDKTxwyPassport.goStoreReview((Activity) ctx);
                    }
                })
                .setNeutralButton(ctx.getString(getIdentifier(ctx, "STORE_REVIEW_LATER", "string")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 3 marks "later", which differs from the 2 that rate and never store.
                        SP.putInt(ctx, Constants.STORE_REVIEW, 3);
                        if (listener != null) {
                            listener.onClickWait();
                        }
                    }
                })
                .setNegativeButton(ctx.getString(getIdentifier(ctx, "STORE_REVIEW_NEVER", "string")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same 2 as rate, so STORE_REVIEW cannot tell a refusal from a rating.
                        SP.putInt(ctx, Constants.STORE_REVIEW, 2);
                        if (listener != null) {
                            listener.onClickRefuse();
                        }
                    }
                })
                .show();
    }
}
