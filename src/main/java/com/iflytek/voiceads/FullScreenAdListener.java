package com.iflytek.voiceads;

/**
 * The full-screen module's ad events, answered to its script.
 */
class FullScreenAdListener extends ScriptAdListener {
    FullScreenAdListener(IFLYFullScreenAdJs module) {
        super(() -> module.moduleContext);
    }
}
