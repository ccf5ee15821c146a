/*
 * Stand-in for the outside ad SDK (an ad service, not served by any registry): no network, the
 * answer is computed from the request.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class TTAdNative {

    /** The interaction type of a download ad. */
    static final int DOWNLOAD = 4;

    private final String appId;

    TTAdNative(String appId) {
        this.appId = appId;
    }

    public interface InteractionAdListener {
        void onError(int code, String message);

        void onInteractionAdLoad(TTInteractionAd ad);
    }

    public void loadInteractionAd(final AdSlot slot, final InteractionAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(slot.codeId)) {
                    listener.onError(40006, "empty app id or code id");
                } else {
                    listener.onInteractionAdLoad(new TTInteractionAd(slot, DOWNLOAD));
                }
            }
        });
    }
}
