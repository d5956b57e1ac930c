/*
 * Tests how the SDK asks for runtime permissions through PermissionsActivity, which the game
 * starts for a result. permissionsActivity takes the started intent off Robolectric's list, checks
 * its request code and the single permission asked for, and then builds the activity. Each test
 * feeds that activity permission results and alert presses, then reads whether it finishes and
 * with which result code. assertNextCallStartsNothing confirms that once a request is settled,
 * repeating the same call starts no new activity.
 */
package com.soldevel.passport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.provider.Settings;

import com.brirotix.SDKApi;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.permission.PermissionsActivity;
import com.soldevel.passport.xdsdk.utils.SP;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The game's permission requests: PermissionsActivity asks (after its alert when asked to) and
 * answers the game with the request code it was given.
 */
public class PermissionsTest extends TrackTestBase {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String NOTIFY = Manifest.permission.POST_NOTIFICATIONS;

    /** Starts the PermissionsActivity the game's call asked for, and checks what it asks for. */
    private ActivityController<PermissionsActivity> permissionsActivity(int requestCode, String permission) {
        // Takes the intent off the list of activities started for a result, so this must be called
        // after the game's request.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertArrayEquals(new String[]{permission}, started.intent.getStringArrayExtra(PermissionsActivity.EXTRA_PERMISSIONS));
        return Robolectric.buildActivity(PermissionsActivity.class, started.intent).setup();
    }

    /** Starts nothing more: the activities started so far (one list for the whole app) are let go. */
    private void assertNextCallStartsNothing(Runnable call) {
        // Empties the list first, so the null check below sees only what call started.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // let go
        }
        call.run();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static void pressAlertButton() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted on the main looper before the test checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requstPermissionForResultAsksWhatIsMissingAndAnswers() {
        // With false, the activity asks for the permission as soon as it is set up, with no alert
        // first.
        SDKApi.requstPermissionForResult(activity, CAMERA, 7, false);
        PermissionsActivity asking = permissionsActivity(7, CAMERA).get();
        assertArrayEquals(new String[]{CAMERA}, shadowOf(asking).getLastRequestedPermission().requestedPermissions);

        // Granting the permission in the app as well makes later checks find it held, which is why
        // the repeat call starts nothing.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // A granted answer finishes the activity with RESULT_OK for the game.
        asking.onRequestPermissionsResult(0, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(asking.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(asking).getResultCode());

        assertNextCallStartsNothing(() -> SDKApi.requstPermissionForResult(activity, CAMERA, 7, false));
    }

    @Test
    public void startPermissionsAlertExplainsOnceAndSendsANecessaryRefusalToSettings() {
        // Registered as dangerous in the package manager, this is the permission that
        // startPermissionsAlert asks for here.
        PermissionInfo notify = new PermissionInfo();
        notify.name = NOTIFY;
        notify.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        shadowOf(activity.getPackageManager()).addPermissionInfo(notify);

        SDKTxwyPassport.startPermissionsAlert(activity, 9, true);
        ActivityController<PermissionsActivity> controller = permissionsActivity(9, NOTIFY);
        PermissionsActivity asking = controller.get();
        // The alert is marked as shown in SP before anything is requested; the request only
        // follows a press of the alert's button.
        assertTrue(SP.getBoolean(activity, Constants.HAS_SHOW_PERMISSIONS_ALERT, false));
        assertNull(shadowOf(asking).getLastRequestedPermission());
        pressAlertButton();
        assertArrayEquals(new String[]{NOTIFY}, shadowOf(asking).getLastRequestedPermission().requestedPermissions);

        // A refusal keeps the activity open and shows a second alert, whose button opens the app's
        // details screen in Settings.
        asking.onRequestPermissionsResult(0, new String[]{NOTIFY}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(asking.isFinishing());
        pressAlertButton();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(asking).peekNextStartedActivity().getAction());
        // Returning from Settings with the permission still refused finishes the activity with
        // RESULT_CANCELED.
        controller.pause().stop().restart();
        assertTrue(asking.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(asking).getResultCode());

        // The shown-alert flag is now set, so the second call starts nothing.
        assertNextCallStartsNothing(() -> SDKTxwyPassport.startPermissionsAlert(activity, 9, true));
    }

    @Test
    public void onRequestPermissionsResultKeepsOneCustomDeviceId() {
        // A granted answer stores a 36-character custom device id, and the later denied answer
        // leaves that id unchanged.
        SDKTxwyPassport.onRequestPermissionsResult(activity, 7, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        String id = SP.getString(activity, Constants.CUSTOM_DEVICE_ID, "");
        SDKTxwyPassport.onRequestPermissionsResult(activity, 7, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(36, id.length());
        assertEquals(id, SP.getString(activity, Constants.CUSTOM_DEVICE_ID, ""));
    }
}
