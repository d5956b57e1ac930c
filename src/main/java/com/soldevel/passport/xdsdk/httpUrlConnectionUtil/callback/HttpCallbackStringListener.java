/*
 * Receives a request's outcome as the raw body text, or its error.
 */
package com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback;

/**
 * The answer's body as text; called on the main thread.
 */
public interface HttpCallbackStringListener {
    void onFinish(String response);

    void onError(Exception e);
}
