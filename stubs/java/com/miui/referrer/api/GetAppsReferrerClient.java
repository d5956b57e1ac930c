// Stand-in for the client of Xiaomi's GetApps install referrer library (com.miui.referrer:homereferrer),
// which no registry reachable here serves; AppsFlyer's SDK asks it for the install referrer when it
// starts. GetApps, the store app that answers it, is not on this device: the connection ends as
// SERVICE_UNAVAILABLE, so no referrer is ever handed out. Only the members AppsFlyer calls on that
// path. See the README.
package com.miui.referrer.api;

import android.content.Context;

public class GetAppsReferrerClient {

    /** The response code of a connection to a device without GetApps. */
    public static final int SERVICE_UNAVAILABLE = 1;

    public static final Companion Companion = new Companion();

    public static final class Companion {
        public Builder newBuilder(Context context) {
            return new Builder();
        }
    }

    public static final class Builder {
        public GetAppsReferrerClient build() {
            return new GetAppsReferrerClient();
        }
    }

    public void startConnection(GetAppsReferrerStateListener listener) {
        // Answers at once, on the caller's thread, even where GetApps is installed, and
        // onGetAppsServiceDisconnected never comes.
        listener.onGetAppsReferrerSetupFinished(SERVICE_UNAVAILABLE);
    }

    public void endConnection() {
    }
}
