/*
 * Signs in with Twitter through one shared TwitterAuthClient. login starts authorization, and the
 * sign-in screen forwards its activity result to the client it gets from getTwitterAuthClient. On
 * success, the user id, token and secret go to CometPassport.signWithTwitter. Failures are only
 * logged, and the game is not told.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;

import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * Twitter sign-in.
 */
public class TwitterHelper {

    private static final String TAG = "TwitterHelper";

    /**
     * Created on the first getInstance() call and then shared by all callers.
     */
    private static TwitterHelper instance;

    /**
     * A single client, so the activity result forwarded to it reaches the same client whose
     * authorize call is waiting.
     */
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

    /**
     * Exposed so the activity can forward onActivityResult to this exact client; forwarding to any
     * other client leaves login's callback unanswered.
     */
    public TwitterAuthClient getTwitterAuthClient() {
        return twitterAuthClient;
    }

    /**
     * Asks Twitter for the player's account (the answer comes through the sign-in screen's
     * onActivityResult) and signs in with it.
     */
    public void login(final Activity activity) {
        twitterAuthClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterSession session = result.data;
                LogUtil.d(TAG, "login success: " + session.getUserId());
                // The numeric Twitter user id is sent as its decimal text, together with the
                // session's token and secret.
                CometPassport.model().signWithTwitter(activity, String.valueOf(session.getUserId()),
                        session.getAuthToken().token, session.getAuthToken().secret);
            }

            @Override
            public void failure(TwitterException exception) {
                LogUtil.e(TAG, "login failure: " + exception.getMessage());
            }
        });
    }
}
