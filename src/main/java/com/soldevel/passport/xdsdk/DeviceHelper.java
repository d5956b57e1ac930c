/*
 * Returns one stable device id for this install, chosen on the first call and then always read
 * back from SP.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.provider.Settings;
import android.text.TextUtils;

import com.soldevel.passport.xdsdk.utils.SP;

import java.util.UUID;

public class DeviceHelper {

    /**
     * The device id the passport server knows this device by, kept in DEVICEID: the Android id,
     * or a random one where the device gives none.
     */
    public static String getDeviceID(Activity activity) {
        String id = SP.getString(activity, Constants.DEVICEID, "");
        // Only the first call, or a call after the stored value was cleared, reaches the system
        // lookup. Every later call returns the saved id.
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            // ANDROID_ID can come back null or empty. The UUID fallback keeps the result
            // non-empty, and either choice is saved so it never changes afterwards.
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
            }
            SP.putString(activity, Constants.DEVICEID, id);
        }
        return id;
    }
}
