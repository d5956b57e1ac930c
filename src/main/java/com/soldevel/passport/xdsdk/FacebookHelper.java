package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.soldevel.passport.sdk.SDKTxwyPassport;

/**
 * Facebook sign-in, sharing and app events.
 */
public class FacebookHelper {

    /**
     * Set while a Facebook sign-in (not a share) is under way.
     */
    public static boolean islogin = false;

    private static FacebookHelper instance;

    public static FacebookHelper model() {
        if (instance == null) {
            synchronized (FacebookHelper.class) {
                if (instance == null) {
                    instance = new FacebookHelper();
                }
            }
        }
        return instance;
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // TODO(issue 8)
        return false;
    }

    public void doLogin(Activity activity) {
        // TODO(issue 8)
    }

    public void feedWithLink(Activity activity, String message, String link, SDKTxwyPassport.feedDelegete delegete) {
        // TODO(issue 8)
    }

    public void feedWithImage(Activity activity, Bitmap image, SDKTxwyPassport.feedDelegete delegete) {
        // TODO(issue 8)
    }

    public static void instagramFeed(Activity activity, Bitmap image) {
        // TODO(issue 8)
    }

    public void appEventNameRated(Activity activity) {
        // TODO(issue 8)
    }

    public void completedRegistration(Activity activity) {
        // TODO(issue 8)
    }

    public void trackAccount(Activity activity, String svrId, Integer level) {
        // TODO(issue 8)
    }

    public void evtTrack(Activity activity, String eventName) {
        // TODO(issue 8)
    }

    public void evtTrackTransferred(Activity activity, String eventName) {
        // TODO(issue 8)
    }

    public void evtCompletedTutorial(Activity activity) {
        // TODO(issue 8)
    }

    public void evtUnlockedAchievement(Activity activity, String achievement) {
        // TODO(issue 8)
    }
}
