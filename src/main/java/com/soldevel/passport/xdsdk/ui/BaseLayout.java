/*
 * Picks the view to build for the sign-in screen from a type string and two manifest settings.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.view.View;

import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.XDHelper;

/**
 * The sign-in screen's layout. "third" (third-party sign-in first) is the LYQM layout when
 * txwy_config_lyqm is "true", the Tap layout when txwy_open_tap_loginview is "true", else the
 * third-party layout; any other type is the login entrance.
 */
public class BaseLayout {

    public static View getContentView(Activity activity, String type) {
        // Any type but "third", null included, gives the login entrance.
        if (!"third".equals(type)) {
            return new TXWYLoginEntraceRelativeLayout(activity);
        }
        // LYQM is checked first, so when both settings are "true" the LYQM layout wins; only the
        // exact text "true" counts.
        if (XDHelper.getThirdParty(activity, ThirdParty.CONFIG_LYQM).equals("true")) {
            return new TxwyLoginLYQMLayout(activity);
        }
        if (XDHelper.getThirdParty(activity, ThirdParty.CONFIG_TXWY_OPEN_TAP_LOGIN_VIEW).equals("true")) {
            return new TxwyTapLoginLayout(activity);
        }
        return new TxwyLoginThirdLayout(activity);
    }
}
