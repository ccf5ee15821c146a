package com.galribex.interfaces;

/**
 * An interstitial's events, on the main thread.
 */
public interface AdViewInstlListener {
    /**
     * Keys are as passed to requestAd, without the "_instl" suffix.
     */
    void onAdRecieved(String key);

    void onAdDisplay(String key);

    void onAdClick(String key);

    void onAdDismiss(String key);

    void onAdFailed(String key);
}
