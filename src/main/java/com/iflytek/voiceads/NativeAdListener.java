/*
 * Adds the native load result to the script answers. onAdLoaded converts the list with the
 * module's toJsonObject and answers it as a success keyed "onAdLoaded"; failures use the inherited
 * onAdFailed.
 */
package com.iflytek.voiceads;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;

import java.util.List;

/**
 * Answers the script of a native ad module through the module's stored context.
 */
class NativeAdListener extends ScriptAdListener implements NativeAdCallback {
    private final IFLYNativeAdJs module;

    NativeAdListener(IFLYNativeAdJs module) {
        this.module = module;
    }

    @Override
    UZModuleContext moduleContext() {
        return module.moduleContext;
    }

    @Override
    public void onAdLoaded(List<NativeAdInfo> ads) {
        try {
            answer("onAdLoaded", module.toJsonObject(ads), true);
        } catch (JSONException e) {
            // If conversion fails, the error is only printed and the script gets no answer for
            // this load.
            e.printStackTrace();
        }
    }
}
