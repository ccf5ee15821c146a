/*
 * Connects script calls to a full-screen ad. createFullScreenAd builds the ad from the "adid"
 * parameter and answers the script; setParameter, loadAd and showAd then act on that ad. Each call
 * that can fail stores its own context in moduleContext and answers {"key":"error"} if no ad
 * exists yet, so create must come first. Load results are not returned by loadAd itself; they go
 * to a FullScreenAdListener that is built with this module.
 */
package com.iflytek.voiceads;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class IFLYFullScreenAdJs extends UZModule {
    UZModuleContext moduleContext;
    private IFLYFullScreenAd fullScreenAd = null;
    /**
     * Created once per module and passed to every loadAd, so repeated loads report to the same
     * listener.
     */
    private IFLYAdListener adListener = new FullScreenAdListener(this);

    public IFLYFullScreenAdJs(UZWebView webView) {
        super(webView);
    }

    public void jsmethod_createFullScreenAd(UZModuleContext moduleContext) {
        String apid = moduleContext.optString("adid");
        this.moduleContext = moduleContext;
        // A second create overwrites the field, and the earlier ad is not destroyed here.
        this.fullScreenAd = IFLYFullScreenAd.createFullScreenAd(getContext(), apid);
        JSONObject ret = new JSONObject();
        try {
            if (this.fullScreenAd == null) {
                ret.put("key", "error");
                this.moduleContext.error(ret, null, true);
            } else {
                ret.put("key", "success");
                this.moduleContext.success(ret, true);
                // The size is set only after the script has been told of success, and only when an
                // ad exists.
                this.fullScreenAd.setAdSize(IFLYAdSize.FULLSCREEN);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void jsmethod_showAd(UZModuleContext moduleContext) {
        if (this.fullScreenAd == null) {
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
                // Cleared so the same context is not answered twice.
                this.moduleContext = null;
                return;
            }
            return;
        }
        this.fullScreenAd.showAd();
    }

    public void jsmethod_loadAd(UZModuleContext moduleContext) {
        // Stored before the null check so that the error below goes to this call's context.
        this.moduleContext = moduleContext;
        if (this.fullScreenAd == null) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("key", "error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.moduleContext.error(ret, null, false);
            return;
        }
        // Nothing is answered here; the outcome of the load reaches the script through adListener.
        this.fullScreenAd.loadAd(this.adListener);
    }

    public void jsmethod_setParameter(UZModuleContext moduleContext) {
        this.moduleContext = moduleContext;
        if (this.fullScreenAd == null) {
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
        // Both values are forwarded as strings, with no check of the name.
        this.fullScreenAd.setParameter(paramKey, paramValue);
    }

    @Override
    protected void onClean() {
        // Only the parent cleanup runs; the ad held in fullScreenAd is not released here.
        super.onClean();
    }
}
