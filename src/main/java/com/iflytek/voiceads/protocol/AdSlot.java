/*
 * Keeps the named request parameters of one ad unit in a ParamStore, seeded with defaults when the
 * slot is made. Besides those defaults it stores a boot flag, a cache key and the unit id, all
 * derived from the type and id given to the constructor, and it passes the slot's context to
 * ContextHelper.init.
 */
package com.iflytek.voiceads.protocol;

import android.content.Context;

import com.iflytek.voiceads.util.AdConstants.AdType;

/**
 * Holds the request parameters of one ad unit.
 */
public class AdSlot {
    private ParamStore store = new ParamStore();
    private Context context;
    private AdType adType;
    private String adUnitId;

    public AdSlot(Context context, AdType adType, String adUnitId) {
        this.context = context;
        this.adType = adType;
        this.adUnitId = adUnitId;
        // Runs after the fields are assigned, because the boot flag, cache key and stored unit id
        // are all computed from them.
        initDefaults();
    }

    public int getAdWidth() {
        return store.getInt("adw");
    }

    public int getAdHeight() {
        return store.getInt("adh");
    }

    public void setParam(String field, String content) {
        store.putString(field, content);
    }

    public String getParam(String field) {
        return store.getString(field);
    }

    public void setAdWidth(int adw) {
        store.putInt("adw", adw);
    }

    public void setAdHeight(int adh) {
        store.putInt("adh", adh);
    }

    public void setAdUnitId(String adUnitId) {
        // Updates only the stored adunitid; the cache key, built from the field, keeps the
        // constructor's id.
        store.putString("adunitid", adUnitId);
    }

    /*
     * init default protocol params for ad request.
     */
    public void initDefaults() {
        setParam("debug_mode", "true");
        setParam("show_time_fullscreen", "5000");
        setParam("back_key_enable", "true");
        setParam("download_alert", "false");
        setParam("browser_type", "default");
        setParam("fullscreen_top_white", "0");
        setParam("fullscreen_bottom_white", "0");

        // Touch coordinates start at -999 and stay there until a caller overwrites them with
        // setParam; NativeAdData puts these values into click URL macros.
        setParam("ACTION_DOWN_X", "-999");
        setParam("ACTION_DOWN_Y", "-999");
        setParam("ACTION_UP_X", "-999");
        setParam("ACTION_UP_Y", "-999");

        setBootFlag();
        updateCacheKey();
        setAdUnitId(adUnitId);

        ContextHelper.init(context);
    }

    public void setBootFlag() {
        if (AdType.SPLASH.equals(adType)) {
            store.putString("isboot", "1");
        } else {
            store.putString("isboot", "0");
        }
    }

    public String getBootFlag() {
        return store.getString("isboot");
    }

    /*
     * stores the cache key built from ad type and ad unit id.
     */
    public void updateCacheKey() {
        StringBuilder sb = new StringBuilder();
        sb.append("_cache_");
        sb.append(adType).append("_");
        // For unit u1 the key is _cache_, then the type's string form, an underscore, and u1.
        sb.append(adUnitId);

        store.putString("_cache_", sb.toString());
    }

    public String getAdUnitId() {
        return store.getString("adunitid");
    }
}
