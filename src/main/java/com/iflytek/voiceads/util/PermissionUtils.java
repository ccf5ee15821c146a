package com.iflytek.voiceads.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the app holds a permission.
 */
public class PermissionUtils {

    public static boolean hasPermission(Context context, String permission) {
        // Granted when either this app or the calling process holds the permission.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
