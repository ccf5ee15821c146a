package com.iflytek.voiceads.listener;

/**
 * The controls of a video ad.
 */
public interface AdControlListener {
    /**
     * Called when the user taps the close control of a video ad.
     */
    void onCloseClick();
}
