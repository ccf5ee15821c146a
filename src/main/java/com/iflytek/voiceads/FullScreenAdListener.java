package com.iflytek.voiceads;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * The full-screen module's ad events, answered to its script.
 */
class FullScreenAdListener extends ScriptAdListener {
    private final IFLYFullScreenAdJs module;

    FullScreenAdListener(IFLYFullScreenAdJs module) {
        this.module = module;
    }

    @Override
    UZModuleContext moduleContext() {
        // Read on each event, so answers always go to the latest stored context.
        return module.moduleContext;
    }
}
