package com.galribex.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * The SDK's helpers, device facts, shared state and server addresses.
 */
public class Tools {
    private static final String TAG = "AdViewSDK";

    /** The SDK server's address, a setting: the system property {@code galribex.server}. */
    public static final String SERVER_HOST = System.getProperty("galribex.server", "");

    /** Config requests, formatted with keys, app version, simulator, location, time and SDK version. */
    public static String urlConfig_banner = configUrl("banner");
    public static String urlConfig_instl = configUrl("instl");
    public static String urlConfig_spread = configUrl("spread");
    public static String urlConfig_native = configUrl("native");
    public static String urlConfig_video = configUrl("video");

    /** Display and click reports: see {@link #setReportHeader(String)}. */
    public static String report_url;
    /** App start reports, one a form. */
    public static String appReport_banner;
    public static String appReport_instl;
    public static String appReport_spread;
    public static String appReport_native;
    public static String appReport_video;

    public static int configVer = 0;
    public static double adfill_precent_banner = 0;
    public static int dispatchMode = 0;

    static {
        // Statics initialize in textual order, so SERVER_HOST is set before configUrl and this
        // block read it. Moving it below them would put "null" into the URLs.
        setReportHeader(SERVER_HOST);
    }

    /**
     * Six %s slots for String.format, in query-name order.
     */
    private static String configUrl(String form) {
        return SERVER_HOST + "/agent/config/" + form
                + "?keys=%s&appver=%s&simulator=%s&location=%s&time=%s&sdkver=%s";
    }

    private static String appReport(String address, String form) {
        // Twelve %s slots, in query-name order.
        return address + "/agent/appstart/" + form + "?appid=%s&uuid=%s&devtype=%s&osver=%s&res=%s"
                + "&sp=%s&net=%s&channel=%s&platform=%s&time=%s&sdkver=%s&cfgver=%s";
    }

    /** Points the report URLs at another address. */
    public static void setReportHeader(String address) {
        // Thirteen %s slots, in query-name order. Config URLs are not changed here and keep
        // SERVER_HOST.
        report_url = address + "/agent/report?appid=%s&rt=%s&type=%s&sp=%s&time=%s&sdkver=%s"
                + "&uuid=%s&nid=%s&cfgver=%s&atype=%s&rtype=%s&simulator=%s&token=%s";
        appReport_banner = appReport(address, "banner");
        appReport_instl = appReport(address, "instl");
        appReport_spread = appReport(address, "spread");
        appReport_native = appReport(address, "native");
        appReport_video = appReport(address, "video");
    }

    /** Calls a static method by name; null when the class or method is absent or the call fails. */
    public static Object invokeMethod(String className, String methodName, Class<?>[] types, Object[] args) {
        // Catches Throwable, so an exception thrown inside the called method also gives null, the
        // same as a null return.
        try {
            // getMethod sees only public methods, and types must match the declared parameters
            // exactly.
            Method method = Class.forName(className).getMethod(methodName, types);
            return method.invoke(null, args);
        } catch (Throwable e) {
            return null;
        }
    }

    /** Reads a static field by name; null when the class or field is absent. */
    public static Object getField(String className, String fieldName) {
        try {
            // Public fields only. A non-static field also gives null, since get(null) throws.
            Field field = Class.forName(className).getField(fieldName);
            return field.get(null);
        } catch (Throwable e) {
            return null;
        }
    }

    public static String getImei(Context context) {
        try {
            // A null device id and any exception both return the same fixed fallback.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "000000000000000" : imei;
        } catch (Exception e) {
            return "000000000000000";
        }
    }

    /** The network operator's code (MCC and MNC). */
    public static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Empty without a telephony service. getNetworkOperator may also return empty without a
        // network.
        return tm == null ? "" : tm.getNetworkOperator();
    }

    /** The channel from the app manifest's meta-data {@code channel}, else "unknown". */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Meta-data values need not be strings (numeric ones come back as numbers), hence
            // toString.
            Object channel = info.metaData == null ? null : info.metaData.get("channel");
            return channel == null ? "unknown" : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
    }

    /** 1 on an emulator, else 0. */
    public static int isSimulator(Context context) {
        // Reads only build properties; the context is not used.
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK") ? 1 : 0;
    }

    /** True when the device's locale is outside China. */
    public static boolean isLocateForeign(Context context) {
        // Judged by the default locale's country, not by network or SIM.
        return !"CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    public static boolean isConnectInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static long currentSecond() {
        // Whole seconds, truncated.
        return System.currentTimeMillis() / 1000;
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void logError(String msg, Exception e) {
        Log.e(TAG, msg, e);
    }
}
