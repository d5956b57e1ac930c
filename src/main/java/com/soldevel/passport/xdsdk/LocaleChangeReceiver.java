/*
 * Refreshes the SDK-wide language, CometOptions.lang, on every broadcast it receives.
 * XDHelper.getStringByLocale uses that language for every localized string.
 */
package com.soldevel.passport.xdsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soldevel.passport.xdsdk.utils.LocaleConfigurationWrapper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

/**
 * When the device's language changes, the SDK keeps the language the game set (or the device's
 * new one where the game set none).
 */
public class LocaleChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "LocaleChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d(TAG, "onReceive: " + intent.getAction());
        // The action is only logged; every broadcast triggers the same recomputation. An unset
        // LANGUAGE is read as "" and passed to getLocale.
        CometOptions.lang = LocaleConfigurationWrapper.getLocale(SP.getString(context, Constants.LANGUAGE, ""));
    }
}
