package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.widget.Toast;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.utils.LogUtil;

import java.util.Locale;

/**
 * Lookups of the app's settings and resources by name, toasts, and the store review alert.
 */
public class XDHelper {

    private static final String TAG = "XDHelper";
    private static final long DOUBLE_CLICK_MS = 500;

    private static long lastClickTime = -DOUBLE_CLICK_MS;
    private static SDKTxwyPassport.storeReviewListener storeReviewListener;

    /**
     * The app's setting under key: the manifest's application meta-data, read anew on each call.
     * A key that is not set gives "", never null.
     */
    public static String getThirdParty(Activity ctx, String key) {
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "getThirdParty: " + e);
        }
        return "";
    }

    public static int getIdentifier(Context ctx, String name, String defType) {
        return ctx.getResources().getIdentifier(name, defType, ctx.getPackageName());
    }

    /**
     * Which of the two sign-in buttons the screen shows: "twitter" when the setting says so,
     * else "facebook".
     */
    public static String getFacebookOrTwitter(Activity ctx, String key) {
        return getThirdParty(ctx, key).equalsIgnoreCase("twitter") ? "twitter" : "facebook";
    }

    /**
     * The string resource named key in the SDK's language (CometOptions.lang), "" if there is none.
     */
    public static String getStringByLocale(Activity ctx, String key) {
        int id = getIdentifier(ctx, key, "string");
        if (id == 0) {
            LogUtil.e(TAG, "no string " + key);
            return "";
        }
        Locale locale = CometOptions.lang != null ? CometOptions.lang : Locale.getDefault();
        Configuration configuration = new Configuration(ctx.getResources().getConfiguration());
        configuration.setLocale(locale);
        return ctx.createConfigurationContext(configuration).getResources().getString(id);
    }

    public static void showToast(final Activity ctx, final String msg) {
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
        if (now - lastClickTime < DOUBLE_CLICK_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    // ---- store review alert (issue 8) ----

    public static void setStoreReviewListener(SDKTxwyPassport.storeReviewListener listener) {
        storeReviewListener = listener;
    }

    public static void openReviewAlert(Activity ctx) {
        // TODO(issue 8): show the review alert as openStoreReview asks for it.
    }

    public static void showReviewAlert(Context ctx, boolean fromGame) {
        // TODO(issue 8): show the review alert; its buttons keep STORE_REVIEW and tell storeReviewListener.
    }
}
