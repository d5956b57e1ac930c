/*
 * Checks granted runtime permissions and lists the dangerous ones the app's manifest requests,
 * both through the application context it keeps.
 */
package com.soldevel.passport.xdsdk.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Which runtime permissions the app still lacks.
 */
public class PermissionsChecker {

    private final Context mContext;

    public PermissionsChecker(Context context) {
        // Keeps the application context, so holding a checker does not hold an activity.
        mContext = context.getApplicationContext();
    }

    /**
     * True as soon as one permission is denied; an empty list gives false, meaning nothing is
     * lacking.
     */
    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }

    /**
     * The permissions the alert asks for: the dangerous ones the app's manifest requests.
     */
    public String[] GetPermissionsList() {
        List<String> list = new ArrayList<>();
        PackageManager pm = mContext.getPackageManager();
        try {
            String[] requested = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // requestedPermissions is null when the manifest requests none, and that case gives an
            // empty array.
            for (String permission : requested == null ? new String[0] : requested) {
                try {
                    PermissionInfo info = pm.getPermissionInfo(permission, 0);
                    // Masking with PROTECTION_MASK_BASE drops the extra flag bits, so a dangerous
                    // permission that carries flags still matches.
                    if ((info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                        list.add(permission);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // not a permission of this system
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always there
        }
        return list.toArray(new String[0]);
    }
}
