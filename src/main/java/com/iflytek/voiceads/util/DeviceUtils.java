/*
 * Reads screen and view state for exposure checks. When the keyguard or power service is missing,
 * the screen counts as unlocked and on.
 */
package com.iflytek.voiceads.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.PowerManager;
import android.view.View;

/**
 * Screen state checks for exposure reports.
 */
public class DeviceUtils {

    public static boolean isScreenLocked(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isKeyguardLocked();
    }

    public static boolean isScreenOff(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive is false while the screen is off or the device dozes.
        return power != null && !power.isInteractive();
    }

    /** True when some part of the view lies on the screen. */
    public static boolean isVisibleOnScreen(Context context, View view) {
        Rect rect = new Rect();
        // getGlobalVisibleRect is false when the view is fully clipped or not shown; a zero-width
        // or zero-height rect is also rejected.
        return view.getGlobalVisibleRect(rect) && rect.width() > 0 && rect.height() > 0;
    }
}
