// Stand-in for Twitter Kit's TwitterAuthClient (com.twitter.sdk:twitter-core), which no registry
// reachable here serves. Only the members the sign-in screen calls; the sign-in flow itself is
// left to the tracking and sharing issue. See the README.
package com.twitter.sdk.android.core.identity;

import android.content.Intent;

public class TwitterAuthClient {
    private static final int REQUEST_CODE = 140;

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
