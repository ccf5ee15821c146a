/*
 * Checks how NetworkUtils maps a NetworkInfo to a connection type and a mobile generation, with
 * null as the first argument in every call, and that isNetworkAvailable needs both the INTERNET
 * and ACCESS_NETWORK_STATE permissions.
 */
package com.iflytek.voiceads.util;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    /**
     * A connected, available mobile NetworkInfo of the given subtype, with the given extra info
     * string, which may be null.
     */
    private static NetworkInfo mobile(int subtype, String extra) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, subtype, true, NetworkInfo.State.CONNECTED);
        shadowOf(info).setExtraInfo(extra);
        return info;
    }

    @Test
    public void mapsTypeAndGeneration() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        assertEquals("wifi", NetworkUtils.getNetworkType(null, wifi));
        assertEquals("wifi", NetworkUtils.getNetworkGeneration(null, wifi));
        // No NetworkInfo at all gives an empty string.
        assertEquals("", NetworkUtils.getNetworkType(null, null));

        // Mobile type cases: extra info "CMWAP" on EDGE gives "cmwap", "uniwap:x" on UMTS gives
        // "3gwap", and a null extra info gives "" even on LTE.
        assertEquals("cmwap", NetworkUtils.getNetworkType(null, mobile(TelephonyManager.NETWORK_TYPE_EDGE, "CMWAP")));
        assertEquals("3gwap", NetworkUtils.getNetworkType(null, mobile(TelephonyManager.NETWORK_TYPE_UMTS, "uniwap:x")));
        assertEquals("", NetworkUtils.getNetworkType(null, mobile(TelephonyManager.NETWORK_TYPE_LTE, null)));

        // Generation cases: EDGE is 2g, HSPAP 3g, LTE 4g, and NR gives an empty string.
        assertEquals("2g", NetworkUtils.getNetworkGeneration(null, mobile(TelephonyManager.NETWORK_TYPE_EDGE, "cmnet")));
        assertEquals("3g", NetworkUtils.getNetworkGeneration(null, mobile(TelephonyManager.NETWORK_TYPE_HSPAP, "cmnet")));
        assertEquals("4g", NetworkUtils.getNetworkGeneration(null, mobile(TelephonyManager.NETWORK_TYPE_LTE, "cmnet")));
        assertEquals("", NetworkUtils.getNetworkGeneration(null, mobile(TelephonyManager.NETWORK_TYPE_NR, "cmnet")));
    }

    @Test
    public void networkNeedsBothPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // With INTERNET granted but ACCESS_NETWORK_STATE denied the check fails; granting the
        // second makes it pass.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        assertFalse(NetworkUtils.isNetworkAvailable(app));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        assertTrue(NetworkUtils.isNetworkAvailable(app));
    }
}
