// Stand-in for Twitter Kit's Result (com.twitter.sdk:twitter-core), which no registry reachable
// here serves: what a successful Twitter call gives. See the README.
package com.twitter.sdk.android.core;

/**
 * Twitter Kit's Result also holds the HTTP response next to data, and its constructor takes both;
 * this stub keeps only data.
 */
public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
