package com.iflytek.voiceads;

/**
 * The interstitial module's ad events, answered to its script.
 */
class InterstitialAdListener2 extends ScriptAdListener {
    InterstitialAdListener2(IFLYInterstitialAdJs module) {
        super(() -> module.moduleContext);
    }
}
