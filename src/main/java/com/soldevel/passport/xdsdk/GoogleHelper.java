/*
 * Runs Google sign-in in two steps. getUsername opens Android's account chooser limited to
 * "com.google" accounts. The host activity must then pass its results to onActivityResult, which
 * reads the chosen account name and hands it to CometPassport.
 */
package com.soldevel.passport.xdsdk;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

/**
 * Google sign-in: picks the account whose email CometPassport.signWithGoogle signs in with.
 */
public class GoogleHelper {

    private static final String TAG = "GoogleHelper";

    /**
     * The request code of the account pick.
     */
    public static final int REQUEST_CODE_PICK_ACCOUNT = 1001;

    /**
     * Asks the player to pick one of the device's Google accounts; the answer comes to
     * onActivityResult.
     */
    public static void getUsername(Activity activity) {
        // The fourth argument, true, makes the chooser show even when the device holds a single
        // Google account.
        Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
        activity.startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
    }

    /**
     * The picked account signs in with Google, or as a guest when LOGIN_TYPE is "guest".
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so the same activity result can be offered to other
        // helpers.
        if (requestCode != REQUEST_CODE_PICK_ACCOUNT) {
            return;
        }
        // A cancelled pick, or one without data, yields null and ends quietly with no sign-in.
        String email = resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : null;
        if (TextUtils.isEmpty(email)) {
            LogUtil.d(TAG, "no account picked");
            return;
        }
        // On the guest path the picked email is not used; signWithGuest gets two empty strings.
        if (SP.getString(activity, Constants.LOGIN_TYPE, "").equals("guest")) {
            CometPassport.model().signWithGuest(activity, "", "");
        } else {
            CometPassport.model().signWithGoogle(activity, email);
        }
    }
}
