package com.iflytek.voiceads;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Answers the script of a native ad module through the module's stored context.
 */
class NativeAdListener implements NativeAdCallback {
    private final IFLYNativeAdJs module;

    NativeAdListener(IFLYNativeAdJs module) {
        this.module = module;
    }

    @Override
    public void onAdLoaded(List<NativeAdInfo> ads) {
        try {
            JSONObject ret = module.toJsonObject(ads);
            ret.put("key", "onADLoaded");
            if (module.moduleContext != null) {
                module.moduleContext.success(ret, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdFailed(AdError error) {
        try {
            JSONObject ret = new JSONObject();
            ret.put("key", "onAdFailed");
            ret.put("code", error.getErrorCode());
            if (module.moduleContext != null) {
                module.moduleContext.error(ret, null, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
