/*
 * Connects script calls to a native ad, whose content the page draws itself. createNativeAd builds
 * the ad with a NativeAdListener built with this module, and loadAd requests ads. toJsonObject
 * turns the received list into the fields the script reads, and it also records the first ad in
 * adInfo. onClicked and onExposured then report a click or an impression for that recorded ad
 * against the module's web view and return the tracking result. Until both an ad and a recorded
 * adInfo exist, those two calls answer {"key":"error"}.
 */
package com.iflytek.voiceads;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFLYNativeAdJs extends UZModule {
    UZModuleContext moduleContext;
    /**
     * Set only by toJsonObject; it stays null until a load has delivered a non-empty list.
     */
    private NativeAdInfo adInfo;
    private IFLYNativeAd nativeAd = null;
    private NativeAdCallback adListener = new NativeAdListener(this);
    /**
     * Kept so that click and impression tracking run against the view that shows the ad.
     */
    private UZWebView webView;

    public IFLYNativeAdJs(UZWebView webView) {
        super(webView);
        this.webView = webView;
    }

    public void jsmethod_setParameter(UZModuleContext moduleContext) {
        this.moduleContext = moduleContext;
        if (this.nativeAd == null) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("key", "error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.moduleContext.error(ret, null, false);
            return;
        }
        String paramKey = moduleContext.optString("name");
        String paramValue = moduleContext.optString("value");
        this.nativeAd.setParameter(paramKey, paramValue);
    }

    public void jsmethod_onClicked(UZModuleContext moduleContext) {
        this.moduleContext = moduleContext;
        JSONObject ret = new JSONObject();
        // Both checks are needed: an ad may exist before anything has loaded, and adInfo is what
        // gets tracked.
        if (this.nativeAd == null || this.adInfo == null) {
            try {
                ret.put("key", "error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (ret != null && this.moduleContext != null) {
                this.moduleContext.error(ret, null, false);
                this.moduleContext = null;
                return;
            }
            return;
        }
        try {
            ret.put("key", "onAdClicked");
            // The result of trackClick goes back to the script under "result", next to the key
            // "onAdClicked".
            ret.put("result", this.adInfo.trackClick(this.webView));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (ret != null && this.moduleContext != null) {
            this.moduleContext.success(ret, false);
            // Cleared after the single answer, so a later callback cannot reuse this call's
            // context.
            this.moduleContext = null;
        }
    }

    public void jsmethod_onExposured(UZModuleContext moduleContext) {
        this.moduleContext = moduleContext;
        JSONObject ret = new JSONObject();
        if (this.nativeAd == null || this.adInfo == null) {
            try {
                ret.put("key", "error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (ret != null && this.moduleContext != null) {
                this.moduleContext.error(ret, null, false);
                this.moduleContext = null;
                return;
            }
            return;
        }
        try {
            ret.put("key", "onAdExposured");
            // Reports an impression for the same ad that onClicked tracks, returned under
            // "result".
            ret.put("result", this.adInfo.trackImpression(this.webView));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (ret != null && this.moduleContext != null) {
            this.moduleContext.success(ret, false);
            this.moduleContext = null;
        }
    }

    public void jsmethod_loadAd(UZModuleContext moduleContext) {
        this.moduleContext = moduleContext;
        if (this.nativeAd == null) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("key", "error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (ret != null && this.moduleContext != null) {
                this.moduleContext.error(ret, null, false);
                this.moduleContext = null;
                return;
            }
            return;
        }
        // Requests a single ad; it arrives at adListener, not here.
        this.nativeAd.loadAd(1);
    }

    /**
     * Only the first ad of the list is used. An empty list gives an empty object and keeps the
     * previous adInfo. For example, a list of three ads yields the fields of ads.get(0) alone.
     */
    final JSONObject toJsonObject(List<NativeAdInfo> ads) throws JSONException {
        JSONObject ret = new JSONObject();
        if (ads.size() > 0) {
            this.adInfo = ads.get(0);
            ret.put("icon", this.adInfo.getIconUrl());
            ret.put("image", this.adInfo.getImageUrl());
            ret.put("title", this.adInfo.getTitle());
            ret.put("subtitle", this.adInfo.getSubTitle());
            // The image URL list is added only when present, so the script may find no "imgurls"
            // key.
            if (this.adInfo.getImageUrls() != null) {
                ret.put("imgurls", new JSONArray(this.adInfo.getImageUrls()));
            }
        }
        return ret;
    }

    public void jsmethod_createNativeAd(UZModuleContext moduleContext) {
        String apid = moduleContext.optString("adid");
        this.moduleContext = moduleContext;
        // The listener is bound at construction, so each create replaces both the ad and the place
        // its results go.
        this.nativeAd = new IFLYNativeAd(getContext(), apid, this.adListener);
        JSONObject ret = new JSONObject();
        try {
            if (this.nativeAd == null) {
                ret.put("key", "error");
                this.moduleContext.error(ret, null, true);
            } else {
                ret.put("key", "success");
                this.moduleContext.success(ret, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
