/*
 * Wraps android.util.Log with one switch, isOutLog, that decides whether d, v, i and d_permission
 * print; e and the *_out calls always print.
 */
package com.soldevel.passport.xdsdk.utils;

import android.util.Log;

/**
 * The SDK's log. The *_out calls trace the SDK's API for the game and always print; the others
 * are the SDK's own debug output and print only while isOutLog is on (a test token turns it on).
 * Errors always print. d_permission carries private values (codes, tokens, urls) and prints only
 * while isOutLog is on.
 */
public class LogUtil {

    /**
     * Public and static, so any code can flip it. It starts off, which keeps debug output out of
     * the log until it is turned on.
     */
    public static boolean isOutLog = false;

    /**
     * Callers build the message before this check, so a gated call still pays for its string.
     */
    public static void d(String tag, String msg) {
        if (isOutLog) {
            Log.d(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (isOutLog) {
            Log.v(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isOutLog) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d_out(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void v_out(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void e_out(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d_permission(String tag, String msg) {
        if (isOutLog) {
            Log.d(tag, msg);
        }
    }
}
