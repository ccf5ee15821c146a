package com.galribex.interfaces;

/**
 * A banner's events, on the main thread.
 */
public interface AdViewBannerListener {
    /**
     * Keys are as passed to requestAd, without the "_banner" suffix.
     */
    void onAdReady(String key);

    void onAdDisplay(String key);

    void onAdClick(String key);

    void onAdClose(String key);

    void onAdFailed(String key);
}
