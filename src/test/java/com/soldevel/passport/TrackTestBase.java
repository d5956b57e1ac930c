/*
 * Shared setup for the tracking, sharing, review and sign-in tests. Before each test it resets
 * Firebase, sets the Facebook app id and client token, turns on Facebook's debug logging of app
 * events, drops any current Facebook token, grants INTERNET and builds a plain activity.
 * facebookEvents parses the Facebook SDK's log lines back into short strings, so tests can compare
 * events as plain lists.
 */
package com.soldevel.passport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Base of the tracking, sharing, review, permission and third-party sign-in tests: the game's
 * activity, with Facebook on (its app events are read back from the SDK's own debug log) and no
 * one signed in to it, and the trackers empty.
 */
public abstract class TrackTestBase extends PassportTestBase {

    protected Activity activity;

    @Before
    public void startGame() {
        FirebaseAnalytics.reset();
        setSetting("facebook_app_id", "1234567890");
        setSetting("com.facebook.sdk.ClientToken", "client-token");
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        // The current token is only cleared once the SDK is initialised, because the token manager
        // needs an initialised SDK; on a first run there is no token to drop anyway.
        if (FacebookSdk.isInitialized()) {
            AccessToken.setCurrentAccessToken(null);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The app events the Facebook SDK made, in order: "name param=value ..." (params sorted). */
    protected static List<String> facebookEvents() throws JSONException {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
            if (item.msg.startsWith("Created app event")) {
                // The JSON is cut from the first { to the last } of the message, so the log text
                // around it is ignored. Keys starting with _ are dropped and the rest are sorted,
                // so level 12 on server s7 reads fb_mobile_level_achieved fb_level=12 svrid=s7.
                JSONObject json = new JSONObject(item.msg.substring(item.msg.indexOf('{'), item.msg.lastIndexOf('}') + 1));
                StringBuilder event = new StringBuilder(json.getString("_eventName"));
                TreeSet<String> keys = new TreeSet<>();
                json.keys().forEachRemaining(keys::add);
                for (String key : keys) {
                    if (!key.startsWith("_")) {
                        event.append(' ').append(key).append('=').append(json.get(key));
                    }
                }
                events.add(event.toString());
            }
        }
        return events;
    }
}
