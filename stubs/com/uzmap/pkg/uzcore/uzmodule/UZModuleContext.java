/*
 * Stand-in for the host app's script call: its JSON params, and the answer to the script's
 * callback, which this stand-in hands to the callback the host gives it.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class UZModuleContext {

    public interface Callback {
        void onResult(boolean success, JSONObject ret, JSONObject err);
    }

    private final JSONObject params;
    private final Callback callback;

    public UZModuleContext(JSONObject params, Callback callback) {
        this.params = params;
        this.callback = callback;
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public int optInt(String name) {
        return params.optInt(name);
    }

    public int optInt(String name, int fallback) {
        return params.optInt(name, fallback);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return params.optBoolean(name, fallback);
    }

    public void success(JSONObject ret, boolean keep) {
        callback.onResult(true, ret, null);
    }

    public void error(JSONObject ret, JSONObject err, boolean keep) {
        callback.onResult(false, ret, err);
    }
}
