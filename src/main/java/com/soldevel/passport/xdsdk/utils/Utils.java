/*
 * Stateless helpers for the sign-in screens, each reading only from the activity it is given: a
 * package check, the app label, two flags drawn from the app's settings and shared preferences,
 * immersive system UI, the clipboard text and the orientation.
 */
package com.soldevel.passport.xdsdk.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.View;
import android.view.Window;

import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.XDHelper;

public class Utils {

    public static boolean isInstalled(Activity activity, String pkg) {
        try {
            // Flags 0 asks for the bare package info. Only NameNotFoundException is turned into
            // false, and any other exception propagates.
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getAppName(Activity activity) {
        // loadLabel returns a CharSequence, and String.valueOf turns it into a plain string.
        return String.valueOf(activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
    }

    /**
     * The sign-in screen opens with the terms when the app's settings ask for them on every start
     * (txwy_is_open_terms "true"), or when activation kept the server's request for them
     * (SHOW_TERMS_BY_SERVER "1", cleared once the terms have been shown).
     */
    public static boolean isNeedTerms(Activity activity) {
        // Both comparisons are exact and case-sensitive. The preference defaults to "", so an
        // absent key counts as no request.
        return XDHelper.getThirdParty(activity, ThirdParty.CONFIG_TXWY_IS_OPEN_TERMS).equals("true")
                || SP.getString(activity, Constants.SHOW_TERMS_BY_SERVER, "").equals("1");
    }

    public static void setHideVirtualKey(Window window) {
        // These flags replace the decor view's current visibility flags. With IMMERSIVE_STICKY,
        // the bars show on a swipe and then hide again by themselves.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * The first-guest-logon prompt is shown unless the kept account is already a guest one
     * (IS_GUEST_LOGIN, which sign-in keeps).
     */
    public static boolean alertGuest(Activity activity) {
        // An absent preference reads false, so a first run shows the prompt.
        return !SP.getBoolean(activity, Constants.IS_GUEST_LOGIN, false);
    }

    public static String getClipboardContent(Activity activity) {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // A missing clipboard service gives a null clip instead of a NullPointerException.
        ClipData clip = cm == null ? null : cm.getPrimaryClip();
        // Returns "" when there is no clip, when the clip is empty, or when its first item has no
        // text. Only the first item is ever read.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }

    public static boolean isHorizontal(Activity activity) {
        // Reads the configuration current at call time. Portrait and every other orientation value
        // give false.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
