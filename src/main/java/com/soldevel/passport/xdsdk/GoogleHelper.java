package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Google sign-in: picks the account whose email CometPassport.signWithGoogle signs in with.
 */
public class GoogleHelper {

    public static void getUsername(Activity activity) {
        // TODO(issue 8)
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // TODO(issue 8)
    }
}
