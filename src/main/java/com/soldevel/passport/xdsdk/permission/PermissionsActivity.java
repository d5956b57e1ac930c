/*
 * Runs a permission request as its own screen and ends with a result for the activity that started
 * it. onCreate can show a non-cancelable alert first and then requests the permissions.
 * onRequestPermissionsResult either finishes or, when a necessary set still lacks a permission,
 * sends the player to the app's settings page. onRestart resumes that decision when the player
 * comes back. The inSettings flag joins these steps and limits the settings detour to one.
 */
package com.soldevel.passport.xdsdk.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

/**
 * Asks for runtime permissions (after an explaining alert when asked to) and answers its caller
 * with the request code it was started with: RESULT_OK when all are granted, else RESULT_CANCELED.
 * A necessary permission that is refused is asked for once more through the app's settings.
 */
public class PermissionsActivity extends Activity {

    private static final String TAG = "PermissionsActivity";

    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_SHOW_ALERT = "show_alert";
    public static final String EXTRA_NECESSARY = "necessary";

    private static final int PERMISSION_REQUEST_CODE = 0;

    /**
     * Taken from the intent in onCreate and re-checked as a whole after every request, rather than
     * trusting the grant results.
     */
    private String[] permissions;
    /**
     * Set just before the settings page opens; once it is true, the next decision finishes
     * whatever the outcome.
     */
    private boolean inSettings;

    /**
     * The result reaches the caller's onActivityResult under requestCode; the internal
     * PERMISSION_REQUEST_CODE only tags this activity's own request.
     */
    public static void startActivityForResult(Activity activity, boolean showAlert, boolean necessary, int requestCode, String[] permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_SHOW_ALERT, showAlert);
        intent.putExtra(EXTRA_NECESSARY, necessary);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (getIntent().getBooleanExtra(EXTRA_SHOW_ALERT, false)) {
            // Recorded as soon as the alert is shown, before the player taps its button.
            SP.putBoolean(this, Constants.HAS_SHOW_PERMISSIONS_ALERT, true);
            alert("PERMISSIONS_ALERT", "ERROR_CONFIRM", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestPermissions(permissions, PERMISSION_REQUEST_CODE);
                }
            });
        } else {
            requestPermissions(permissions, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Re-checks every requested permission with PermissionsChecker instead of reading
        // grantResults, so it behaves the same when onRestart calls it with an empty array.
        boolean granted = !new PermissionsChecker(this).lacksPermissions(this.permissions);
        LogUtil.d(TAG, "onRequestPermissionsResult granted: " + granted);
        // Finishes with a result when all are granted, after the settings detour, or when the set
        // is not necessary; for example, a refused necessary set on the first pass falls through
        // to the settings alert.
        if (granted || inSettings || !getIntent().getBooleanExtra(EXTRA_NECESSARY, false)) {
            setResult(granted ? RESULT_OK : RESULT_CANCELED);
            finish();
            return;
        }
        alert("PERMISSIONS_MISSING", "PERMISSIONS_SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                inSettings = true;
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Opens this app's own details page, found by its package name.
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        });
    }

    /**
     * Back from the app's settings: answers with what the player allowed there.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (inSettings) {
            onRequestPermissionsResult(PERMISSION_REQUEST_CODE, permissions, new int[0]);
        }
    }

    private void alert(String message, String button, DialogInterface.OnClickListener onClick) {
        new AlertDialog.Builder(this)
                .setMessage(getString(XDHelper.getIdentifier(this, message, "string")))
                .setCancelable(false)
                .setPositiveButton(getString(XDHelper.getIdentifier(this, button, "string")), onClick)
                .show();
    }
}
