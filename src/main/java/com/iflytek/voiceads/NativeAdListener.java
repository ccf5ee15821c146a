package com.iflytek.voiceads;

import org.json.JSONException;

import java.util.List;

/**
 * Answers the script of a native ad module through the module's stored context.
 */
class NativeAdListener extends ScriptAdListener implements NativeAdCallback {
    private final IFLYNativeAdJs module;

    NativeAdListener(IFLYNativeAdJs module) {
        super(() -> module.moduleContext);
        this.module = module;
    }

    @Override
    public void onAdLoaded(List<NativeAdInfo> ads) {
        try {
            answer("onAdLoaded", module.toJsonObject(ads), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
