// Part of the GetApps install referrer stand-in (see GetAppsReferrerClient and the README): how a
// connection to GetApps ends.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
