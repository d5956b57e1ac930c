// Stand-in for Twitter Kit's TwitterException (com.twitter.sdk:twitter-core), which no registry
// reachable here serves: a failed Twitter call. See the README.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String detailMessage) {
        super(detailMessage);
    }
}
