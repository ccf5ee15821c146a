/*
 * Stand-in for the outside ad SDK (an ad service, not served by any registry): no network, the
 * answer is computed from the request.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    private String appId;

    public TTAdManager setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public TTAdManager setName(String name) {
        return this;
    }

    public TTAdManager setPaid(boolean paid) {
        return this;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(appId);
    }
}
