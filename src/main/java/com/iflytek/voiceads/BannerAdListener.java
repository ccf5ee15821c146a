package com.iflytek.voiceads;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * The banner module's ad events, answered to its script.
 */
class BannerAdListener extends ScriptAdListener {
    private final IFLYBannerAdJs module;

    BannerAdListener(IFLYBannerAdJs module) {
        this.module = module;
    }

    @Override
    UZModuleContext moduleContext() {
        // Read on each event, so answers go to the latest stored context.
        return module.moduleContext;
    }
}
