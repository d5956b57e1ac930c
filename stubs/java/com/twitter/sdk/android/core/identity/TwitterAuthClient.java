// Stand-in for Twitter Kit's TwitterAuthClient (com.twitter.sdk:twitter-core), which no registry
// reachable here serves: sign-in through the Twitter app. authorize starts the app's sign-in screen
// for a result (request code 140); onActivityResult answers the callback with the session of the
// account the app gave back (extras tk, ts and user_id), or with a failure when it gave
// none (cancelled). See the README.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private static final int REQUEST_CODE = 140;

    private Callback<TwitterSession> pending;

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pending = callback;
        // Twitter Kit's authorize falls back to signing in on the web when the Twitter app is
        // missing. This stub only starts the app's screen, so without the app
        // startActivityForResult throws ActivityNotFoundException, and the callback is left
        // pending.
        Intent intent = new Intent().setClassName("com.twitter.android", "com.twitter.android.SingleSignOnActivity");
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        Callback<TwitterSession> callback = pending;
        pending = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("tk")) {
            TwitterAuthToken token = new TwitterAuthToken(data.getStringExtra("tk"), data.getStringExtra("ts"));
            callback.success(new Result<>(new TwitterSession(token, data.getLongExtra("user_id", 0))));
        } else {
            callback.failure(new TwitterException("Authorize failed."));
        }
    }
}
