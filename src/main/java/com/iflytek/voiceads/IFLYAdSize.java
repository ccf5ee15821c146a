package com.iflytek.voiceads;

/**
 * The ad sizes a display ad asks for, in pixels of the ad's material.
 */
public enum IFLYAdSize {
    BANNER(640, 100), INTERSTITIAL(600, 500), FULLSCREEN(720, 1280);

    /**
     * Sent in the ad request as adw and adh.
     */
    final int width;
    final int height;

    IFLYAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
