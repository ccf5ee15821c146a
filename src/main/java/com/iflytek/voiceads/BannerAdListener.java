package com.iflytek.voiceads;

/**
 * The banner module's ad events, answered to its script.
 */
class BannerAdListener extends ScriptAdListener {
    BannerAdListener(IFLYBannerAdJs module) {
        super(() -> module.moduleContext);
    }
}
