package com.iflytek.voiceads.util;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's log, on android.util.Log.
 */
public class AdLog {

    /**
     * Each level maps one to one onto android.util.Log.
     */
    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** Logs an SDK event at the given android.util.Log level, tagged with the app's package. */
    public static void trace(Context context, String msg, int level) {
        // A null context logs the message without the package prefix.
        Log.println(level, "Ad_Android_SDK", (context == null ? "" : context.getPackageName() + ": ") + msg);
    }
}
