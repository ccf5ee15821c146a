package com.iflytek.voiceads;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers a module's script with each ad event, keyed by the event's name, through the context
 * the module stored last.
 */
abstract class ScriptAdListener implements IFLYAdListener {

    /** The context the module stored last, null for none. */
    abstract UZModuleContext moduleContext();

    void answer(String key, JSONObject ret, boolean success) {
        UZModuleContext context = moduleContext();
        // With no stored context, the event is dropped.
        if (context == null) {
            return;
        }
        try {
            // The key tells the script which event this answer is.
            ret.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only onAdFailed goes through error, with the code in the JSON.
        if (success) {
            context.success(ret, false);
        } else {
            context.error(ret, null, false);
        }
    }

    @Override
    public void onAdReceive() {
        answer("onAdReceive", new JSONObject(), true);
    }

    @Override
    public void onAdFailed(AdError error) {
        try {
            answer("onAdFailed", new JSONObject().put("code", error.getErrorCode()), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClick() {
        answer("onAdClick", new JSONObject(), true);
    }

    @Override
    public void onAdClose() {
        answer("onAdClose", new JSONObject(), true);
    }

    @Override
    public void onAdExposure() {
        answer("onAdExposure", new JSONObject(), true);
    }
}
