package com.iflytek.voiceads;

/**
 * The events of a banner, interstitial or full-screen ad, on the main thread.
 */
public interface IFLYAdListener {
    void onAdReceive();

    /**
     * The error holds the code. A failed load gives no onAdReceive.
     */
    void onAdFailed(AdError error);

    void onAdClick();

    void onAdClose();

    void onAdExposure();
}
