// Stand-in for AppsFlyer's licence verification library (com.appsflyer:lvl), which no registry
// reachable here serves: the Google Play licence check that AppsFlyer's SDK runs when it starts,
// with only the members the SDK calls. There is no licence server here: the check always refuses,
// through the listener's failure path. See the README.
package com.appsflyer.lvl;

import android.content.Context;

public final class AppsFlyerLVL {

    /** The check's answer: the signed licence data and its signature, or the failure. */
    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    private AppsFlyerLVL() {
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        // Nonce and context go unused, while the library sends the nonce with its Play licence
        // request.
        listener.onLvlFailure(new Exception("Not licensed"));
    }
}
