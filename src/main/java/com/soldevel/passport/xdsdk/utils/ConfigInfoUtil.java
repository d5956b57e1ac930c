/*
 * Reads two sign-in settings through XDHelper.getThirdParty, under the keys kept here as
 * constants.
 */
package com.soldevel.passport.xdsdk.utils;

import android.app.Activity;

import com.soldevel.passport.xdsdk.XDHelper;

/**
 * Sign-in settings read from the app's settings (the manifest meta-data).
 */
public class ConfigInfoUtil {

    public static final String CONFIG_DEFAULT_LANGUAGE = "txwy_default_language";
    public static final String CONFIG_OPEN_LOGIN_HTML = "txwy_open_login_html";

    /**
     * The language the game ships with, used when the game sets none; "" when not set.
     */
    public static String getConfigDefaultLanguage(Activity activity) {
        return XDHelper.getThirdParty(activity, CONFIG_DEFAULT_LANGUAGE);
    }

    /**
     * Whether the account entry opens the phone/HTML login page instead of the account form.
     */
    public static boolean isOpenLoginHtml(Activity activity) {
        // Only the exact text "true" turns it on; "True" or "1" reads as false.
        return XDHelper.getThirdParty(activity, CONFIG_OPEN_LOGIN_HTML).equals("true");
    }
}
