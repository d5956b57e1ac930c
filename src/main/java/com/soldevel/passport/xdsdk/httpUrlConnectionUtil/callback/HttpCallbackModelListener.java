/*
 * Receives a model request's outcome (a parsed JSONObject or the raw body) or its error.
 */
package com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback;

/**
 * The answer's body as a JSONObject when it is one, else as its text; called on the main thread.
 */
public interface HttpCallbackModelListener {
    void onFinish(Object response);

    void onError(Exception e);
}
