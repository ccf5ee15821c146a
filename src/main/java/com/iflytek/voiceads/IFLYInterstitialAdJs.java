/*
 * Connects script calls to an interstitial ad. createInterstitialAd builds the ad from the "adid"
 * parameter and answers with success or error; setParameter, loadAd and showAd then act on it.
 * Every call made before a successful create answers {"key":"error"} on that call's context. The
 * outcome of loadAd is reported through an InterstitialAdListener that is given this module, not
 * by the method itself.
 */
package com.iflytek.voiceads;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class IFLYInterstitialAdJs extends UZModule {
    UZModuleContext moduleContext;
    private IFLYInterstitialAd interstitialAd = null;
    /**
     * One listener per module, shared by all loads.
     */
    private IFLYAdListener adListener = new InterstitialAdListener(this);

    public IFLYInterstitialAdJs(UZWebView webView) {
        super(webView);
    }

    public void jsmethod_createInterstitialAd(UZModuleContext moduleContext) {
        String apid = moduleContext.optString("adid");
        this.moduleContext = moduleContext;
        // Replaces any earlier ad without destroying it.
        this.interstitialAd = IFLYInterstitialAd.createInterstitialAd(getContext(), apid);
        JSONObject ret = new JSONObject();
        try {
            if (this.interstitialAd == null) {
                ret.put("key", "error");
                this.moduleContext.error(ret, null, true);
            } else {
                ret.put("key", "success");
                this.moduleContext.success(ret, true);
                // The interstitial size is applied after the script has been answered.
                this.interstitialAd.setAdSize(IFLYAdSize.INTERSTITIAL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void jsmethod_showAd(UZModuleContext moduleContext) {
        if (this.interstitialAd == null) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("key", "error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // With no ad, this call's own context gets the error.
            this.moduleContext = moduleContext;
            if (ret != null && this.moduleContext != null) {
                this.moduleContext.error(ret, null, false);
                // Cleared after the error, so this context is not kept for later answers.
                this.moduleContext = null;
                return;
            }
            return;
        }
        this.interstitialAd.showAd();
    }

    public void jsmethod_loadAd(UZModuleContext moduleContext) {
        // Stored first so that both the error path and later listener callbacks have a context.
        this.moduleContext = moduleContext;
        if (this.interstitialAd == null) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("key", "error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.moduleContext.error(ret, null, false);
            return;
        }
        // Results arrive asynchronously through adListener.
        this.interstitialAd.loadAd(this.adListener);
    }

    public void jsmethod_setParameter(UZModuleContext moduleContext) {
        this.moduleContext = moduleContext;
        if (this.interstitialAd == null) {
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
        // Passed through unchanged. Parameters set after loadAd are only seen by later loads, if
        // at all.
        this.interstitialAd.setParameter(paramKey, paramValue);
    }

    @Override
    protected void onClean() {
        // Only the parent cleanup runs; interstitialAd stays referenced.
        super.onClean();
    }
}
