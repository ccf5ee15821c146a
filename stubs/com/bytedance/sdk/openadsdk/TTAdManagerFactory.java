/*
 * Stand-in for the outside ad SDK (an ad service, not served by any registry): no network, the
 * answer is computed from the request.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManagerFactory {

    private static TTAdManager instance;

    public static TTAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new TTAdManager();
        }
        return instance;
    }
}
