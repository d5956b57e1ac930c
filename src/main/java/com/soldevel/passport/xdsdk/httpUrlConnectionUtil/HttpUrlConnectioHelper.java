/*
 * Runs HTTP GET and POST requests on a new thread each and posts the body or the failure back to
 * the main looper. The public calls only choose the method and the listener. request starts the
 * thread, fetch does the blocking exchange, and onMain hands the outcome to whichever listener is
 * set, with the string listener taking precedence over the model listener.
 */
package com.soldevel.passport.xdsdk.httpUrlConnectionUtil;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback.HttpCallbackModelListener;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback.HttpCallbackStringListener;
import com.soldevel.passport.xdsdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP calls of the SDK: each request runs on its own thread, and its answer (or error) reaches
 * the listener on the main thread. An answer other than 2xx is an error.
 */
public class HttpUrlConnectioHelper {

    private static final String TAG = "HttpUrlConnectioHelper";
    /**
     * Used for both the connect and the read timeout, so a stalled server fails each stage after
     * 15 seconds.
     */
    private static final int TIMEOUT_MS = 15000;

    public static void doGet(Activity ctx, String url, HttpCallbackStringListener listener) {
        request(url, null, listener, null);
    }

    public static void doGet(Activity ctx, String url, HttpCallbackModelListener listener) {
        request(url, null, null, listener);
    }

    public static void doPost(Activity ctx, String url, String params, HttpCallbackModelListener listener) {
        request(url, params, null, listener);
    }

    private static void request(final String url, final String post, final HttpCallbackStringListener stringListener,
                                final HttpCallbackModelListener modelListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only IOException is turned into onError; it covers timeouts, a malformed URL,
                // and the non-2xx answers that fetch throws.
                try {
                    final String body = fetch(url, post);
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            // Each public call passes exactly one listener, so a null string
                            // listener means the model listener is set.
                            if (stringListener != null) {
                                stringListener.onFinish(body);
                            } else {
                                modelListener.onFinish(toModel(body));
                            }
                        }
                    });
                } catch (final IOException e) {
                    LogUtil.d(TAG, "request failed: " + e);
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            if (stringListener != null) {
                                stringListener.onError(e);
                            } else {
                                modelListener.onError(e);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private static String fetch(String url, String post) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // A non-null body makes the request a form-encoded POST. The body is written as UTF-8
            // before the response code is read, since reading the code sends the request.
            if (post != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(post.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            // Any code outside 200 to 299 is thrown before the body is read, so the caller never
            // sees an error page's content.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Collects every byte until the stream ends, so the body is decoded as UTF-8 in one
            // piece and a character split across buffers stays whole.
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Parses the body as a JSON object; a body that is not one, such as a JSON array or plain
     * text, is handed over unchanged as the String.
     */
    private static Object toModel(String body) {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return body;
        }
    }

    /**
     * Each call makes a Handler on the main looper, so listeners always run on the UI thread
     * whatever thread calls this.
     */
    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
