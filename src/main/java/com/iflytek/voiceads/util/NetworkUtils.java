/*
 * Classifies the device's current connection from a NetworkInfo into short labels and checks
 * whether any network is usable. getNetworkType derives a carrier access-point label or "4g" from
 * the extra info string, falling back on the subtype text built by getNetworkDetail.
 * getNetworkGeneration maps the numeric subtype to "2g", "3g" or "4g", and wifi short-circuits
 * both classifiers. isNetworkAvailable queries the system ConnectivityManager itself and needs two
 * manifest permissions. The classifiers catch every exception and answer with an empty string, so
 * callers get "" for null, unknown or failing input.
 */
package com.iflytek.voiceads.util;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class NetworkUtils {

    /**
     * The prefix checks run before the LTE test, so an APN of "cmnet" on LTE yields "cmnet", not
     * "4g". Extra info that matches nothing and is not LTE is returned lowercased as it stands;
     * for example, "internet" on HSPA gives "internet".
     */
    public static String getNetworkType(Context context, NetworkInfo info) {
        String type = "";
        try {
            if (info == null) {
                return type;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                type = "wifi";
                return type;
            } else {
                // A null extra info throws here, and the catch below turns that into an empty
                // string.
                type = info.getExtraInfo().toLowerCase();
                String network = getNetworkDetail(info);
                if (TextUtils.isEmpty(type)) {
                    type = "";
                } else if (type.startsWith("3gwap") || type.startsWith("uniwap")) {
                    type = "3gwap";
                } else if (type.startsWith("cmwap")) {
                    type = "cmwap";
                } else if (type.startsWith("ctwap")) {
                    type = "ctwap";
                } else if (type.startsWith("ctnet")) {
                    type = "ctnet";
                } else if (type.startsWith("cmnet")) {
                    type = "cmnet";
                } else if (network.contains("LTE")) {
                    type = "4g";
                }
            }
        } catch (Exception e) {
            type = "";
        }
        return type;
    }

    /**
     * Builds "subtypeName;subtypeCode" for mobile connections and "" for wifi or null; if the
     * subtype lookup throws, the empty string is returned.
     */
    public static String getNetworkDetail(NetworkInfo info) {
        String network = "";
        try {
            if (info == null) {
                return network;
            }
            if (info.getType() != ConnectivityManager.TYPE_WIFI) {
                network += info.getSubtypeName() + ";" + info.getSubtype();
            }
        } catch (Exception e) {

        }
        return network;
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = false;
        // Both permissions are needed: reading the active network needs ACCESS_NETWORK_STATE.
        boolean hasRequiredPermissions = PermissionUtils.hasPermission(context, Manifest.permission.INTERNET) &&
                PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
        if (!hasRequiredPermissions) {

            AdLog.warn("Ad_Android_SDK", "INTERNET and ACCESS_NETWORK_STATE permission must be enabled in AndroidManifest.xml");
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no default network, which counts as
            // unavailable.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            isAvailable = networkInfo != null && networkInfo.isAvailable();
        }
        return isAvailable;
    }

    /**
     * 获取手机网络大类别
     */
    public static String getNetworkGeneration(Context context, NetworkInfo info) {
        String state = "";
        try {
            if (info == null) {
                return state;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                state = "wifi";
                return state;
            } else {
                String subType = info.getExtraInfo().toLowerCase();
                getNetworkDetail(info);
                // Only the numeric subtype decides the generation; the extra info merely has to be
                // non-empty, and a null extra info ends in the catch with "". Codes not listed
                // below give "".
                int code = info.getSubtype();
                if (TextUtils.isEmpty(subType)) {
                    state = "";
                } else {
                    switch (code) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:

                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            state = "2g";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            state = "3g";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            state = "4g";
                            break;
                        default:
                            state = "";
                            break;
                    }
                }
            }
        } catch (Exception e) {

        }
        return state;
    }

}
