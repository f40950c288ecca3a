package com.dordaren.util;

import android.content.pm.PackageManager;

/**
 * Contains useful calls about permissions
 */
public class PermissionHelper {
    /**
     * Verify if the given permissions (i.e. PackageManager.PERMISSION_GRANTED) list are granted
     * @param permissions list of permissions (typically, from onRequestPermissionsResult)
     * @return true if all permissions are granted, false otherwise
     */
    public static boolean verifyPermission(int[] permissions) {
        // An empty result array counts as not granted, so no permission is assumed.
        if (permissions.length < 1)
            return false;

        // A single denied entry makes the whole request fail.
        for (int permission : permissions) {
            if (permission != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }
}
