package com.soldevel.passport.xdsdk.permission;

import android.app.Activity;
import android.content.Intent;

/**
 * Asks for runtime permissions (after an explaining alert when asked to) and answers its caller
 * with the request code it was started with.
 */
public class PermissionsActivity extends Activity {

    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_SHOW_ALERT = "show_alert";
    public static final String EXTRA_NECESSARY = "necessary";

    public static void startActivityForResult(Activity activity, boolean showAlert, boolean necessary, int requestCode, String[] permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_SHOW_ALERT, showAlert);
        intent.putExtra(EXTRA_NECESSARY, necessary);
        activity.startActivityForResult(intent, requestCode);
    }

    // TODO(issue 8): onCreate/onRequestPermissionsResult: the alert, the request, HAS_SHOW_PERMISSIONS_ALERT, the result.
}
