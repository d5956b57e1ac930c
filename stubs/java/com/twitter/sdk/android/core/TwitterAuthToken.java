// Stand-in for Twitter Kit's TwitterAuthToken (com.twitter.sdk:twitter-core), which no registry
// reachable here serves: a signed-in account's OAuth token and secret. See the README.
package com.twitter.sdk.android.core;

/**
 * Twitter Kit's token also records when it was created; this stub keeps only the token and the
 * secret.
 */
public class TwitterAuthToken {
    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
