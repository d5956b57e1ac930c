/*
 * Gives this install a random UUID the first time it is asked and keeps it in SP from then on.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.text.TextUtils;

import com.soldevel.passport.xdsdk.utils.SP;

import java.util.UUID;

public class CustomDeviceIdHelper {

    /**
     * Keeps the SDK's own id of this install in CUSTOM_DEVICE_ID (sent as guid with every passport
     * request); made once, then kept.
     */
    public static void saveCustomDeviceId(Activity activity) {
        // An empty stored string counts as missing, so a blank value is replaced by a fresh UUID
        // rather than kept.
        if (TextUtils.isEmpty(SP.getString(activity, Constants.CUSTOM_DEVICE_ID, ""))) {
            SP.putString(activity, Constants.CUSTOM_DEVICE_ID, UUID.randomUUID().toString());
        }
    }
}
