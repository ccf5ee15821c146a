/*
 * Gathers the app and device facts an ad request carries into a JSONObject, and reads the app id
 * from the manifest meta-data. init keeps one application context in a static field.
 * buildBaseParams and getAppId do not read that field: each takes its own context on every call.
 */
package com.iflytek.voiceads.protocol;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.iflytek.voiceads.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The app and device facts that ad requests carry.
 */
public class ContextHelper {
    /**
     * Set once by init to the application context, so no activity is held past its life.
     */
    private static Context appContext;

    public static void init(Context context) {
        // Only the first call takes effect; a later call with another context is ignored.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    /** The app id from the manifest meta-data {@code IFLYTEK_APPID}, null when absent. */
    public static String getAppId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data. getString also gives null
            // when the value was stored as a number, as a purely numeric android:value is.
            return info.metaData == null ? null : info.metaData.getString("IFLYTEK_APPID");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static JSONObject buildBaseParams(Context context) {
        JSONObject params = new JSONObject();
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The network info is null when the device has no active network; it is still passed
            // on to NetworkUtils.
            NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            params.put("os", "Android");
            params.put("osv", Build.VERSION.RELEASE);
            params.put("vendor", Build.MANUFACTURER);
            params.put("model", Build.MODEL);
            params.put("devicetype", "0");
            params.put("dvw", metrics.widthPixels);
            params.put("dvh", metrics.heightPixels);
            params.put("density", metrics.density);
            params.put("net", NetworkUtils.getNetworkType(context, network));
            params.put("netgen", NetworkUtils.getNetworkGeneration(context, network));
            // Without a telephony service the operator is sent as an empty string.
            params.put("operator", tm == null ? "" : tm.getNetworkOperator());
            params.put("lan", Locale.getDefault().getLanguage());
            params.put("pkgname", context.getPackageName());
            params.put("appname", String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
            PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.put("appver", pkg.versionName);
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return params;
    }
}
