package com.iflytek.voiceads;

import java.util.List;

/**
 * Receives the result of a native ad request on the main thread.
 */
public interface NativeAdCallback {
    void onAdLoaded(List<NativeAdInfo> ads);

    /**
     * The error's getErrorCode gives the SDK's code for the failure.
     */
    void onAdFailed(AdError error);
}
