package com.galribex.interfaces;

import android.view.ViewGroup;

/**
 * A splash's events, on the main thread.
 */
public interface AdViewSpreadListener {
    /**
     * Keys are as passed to request, without the "_spread" suffix.
     */
    void onAdRecieved(String key);

    void onAdDisplay(String key);

    void onAdClick(String key);

    void onAdClose(String key);

    /**
     * Also comes when configuration fails or no ration yields an ad.
     */
    void onAdFailed(String key);

    /** With notify type 1: once a second while the splash shows, the seconds left. */
    void onAdSpreadNotifyCallback(String key, ViewGroup container, int notifyType, int secondsLeft);
}
