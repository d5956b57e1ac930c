package com.soldevel.passport.xdsdk;

import android.app.Activity;

import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * Twitter sign-in.
 */
public class TwitterHelper {

    private static TwitterHelper instance;

    private final TwitterAuthClient twitterAuthClient = new TwitterAuthClient();

    public static TwitterHelper getInstance() {
        if (instance == null) {
            synchronized (TwitterHelper.class) {
                if (instance == null) {
                    instance = new TwitterHelper();
                }
            }
        }
        return instance;
    }

    public TwitterAuthClient getTwitterAuthClient() {
        return twitterAuthClient;
    }

    public void login(Activity activity) {
        // TODO(issue 8)
    }
}
