package com.iflytek.voiceads;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * The interstitial module's ad events, answered to its script.
 */
class InterstitialAdListener extends ScriptAdListener {
    private final IFLYInterstitialAdJs module;

    InterstitialAdListener(IFLYInterstitialAdJs module) {
        this.module = module;
    }

    @Override
    UZModuleContext moduleContext() {
        // Read on each event, so answers always go to the latest stored context.
        return module.moduleContext;
    }
}
