// Stand-in for Twitter Kit's TwitterSession (com.twitter.sdk:twitter-core), which no registry
// reachable here serves: a signed-in Twitter account. See the README.
package com.twitter.sdk.android.core;

/**
 * Twitter Kit's session also holds the account's user name and takes it in its constructor; this
 * stub keeps only the token and the user id.
 */
public class TwitterSession {
    private final TwitterAuthToken authToken;
    private final long userId;

    public TwitterSession(TwitterAuthToken authToken, long userId) {
        this.authToken = authToken;
        this.userId = userId;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }

    public long getUserId() {
        return userId;
    }
}
