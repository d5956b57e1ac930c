// Stand-in for Twitter Kit's Callback (com.twitter.sdk:twitter-core), which no registry reachable
// here serves: the answer of a Twitter call. See the README.
package com.twitter.sdk.android.core;

/**
 * Twitter Kit's Callback also serves as a Retrofit callback, whose response hooks lead to success
 * and failure; this stub has only success and failure.
 */
public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
