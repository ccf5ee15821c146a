package com.iflytek.voiceads.util;

/**
 * Constants of the ad SDK.
 */
public class AdConstants {

    /** The ad forms the SDK requests. */
    public enum AdType {
        BANNER, INTERSTITIAL, FULLSCREEN, SPLASH, NATIVE
    }
}
