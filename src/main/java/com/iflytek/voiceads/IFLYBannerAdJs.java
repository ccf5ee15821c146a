package com.iflytek.voiceads;

import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the banner ad to script calls. Holds one banner at a time; each call that stores a
 * context replaces the one later errors are reported to.
 */
public class IFLYBannerAdJs extends UZModule {
    UZModuleContext moduleContext;
    private IFLYBannerAd bannerAd = null;

    public IFLYBannerAdJs(UZWebView webView) {
        super(webView);
    }

    public void jsmethod_createBannerAd(UZModuleContext moduleContext) {
        // A missing "adid" yields an empty string from optString rather than null.
        String apid = moduleContext.optString("adid");
        this.moduleContext = moduleContext;
        // A banner made earlier is taken out of the window and destroyed first.
        jsmethod_destroy(moduleContext);
        this.bannerAd = IFLYBannerAd.createBannerAd(getContext(), apid);
        JSONObject ret = new JSONObject();
        try {
            if (this.bannerAd == null) {
                ret.put("key", "error");
                // Passing true for the last argument keeps the callback open, so later events can
                // reach the same script callback.
                this.moduleContext.error(ret, null, true);
            } else {
                ret.put("key", "success");
                this.moduleContext.success(ret, true);
                // The size is set only after success is reported, so a size call never runs on a
                // null ad.
                this.bannerAd.setAdSize(IFLYAdSize.BANNER);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void jsmethod_showAd(UZModuleContext moduleContext) {
        if (this.bannerAd == null) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("key", "error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // With no banner, this call's own context gets the error.
            this.moduleContext = moduleContext;
            if (ret != null && this.moduleContext != null) {
                this.moduleContext.error(ret, null, false);
                // Dropped after use, as this call has had its answer.
                this.moduleContext = null;
                return;
            }
            return;
        }
        this.bannerAd.showAd();
    }

    /**
     * Removes the view from the window before destroying the ad, then drops the ad, so later
     * calls answer as before a create.
     */
    public void jsmethod_destroy(UZModuleContext moduleContext) {
        if (this.bannerAd != null) {
            removeViewFromCurWindow(this.bannerAd);
            this.bannerAd.destroy();
            this.bannerAd = null;
        }
    }

    public void jsmethod_loadAd(UZModuleContext moduleContext) {
        this.moduleContext = moduleContext;
        if (this.bannerAd == null) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("key", "error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.moduleContext.error(ret, null, false);
            return;
        }
        try {
            String x = moduleContext.optString("x");
            String y = moduleContext.optString("y");
            String w = moduleContext.optString("w");
            // Coordinates may arrive as decimal strings. Parsing as float and then truncating
            // turns "12.7" into 12. An empty or non-numeric value throws, so nothing is inserted or
            // loaded and the script gets an error.
            int intX = (int) Float.parseFloat(x);
            int intY = (int) Float.parseFloat(y);
            int intW = (int) Float.parseFloat(w);
            // The banner is as tall as its content and as wide as w.
            RelativeLayout.LayoutParams frame = new RelativeLayout.LayoutParams(intW,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            frame.leftMargin = intX;
            frame.topMargin = intY;
            // The view must be in the window before loading so the listener's result can show in
            // place.
            insertViewToCurWindow(this.bannerAd, frame);
            this.bannerAd.loadAd(this.adListener);
        } catch (Exception e) {
            e.printStackTrace();
            this.moduleContext.error(new JSONObject(Collections.singletonMap("key", "error")), null, false);
        }
    }

    public void jsmethod_setParameter(UZModuleContext moduleContext) {
        this.moduleContext = moduleContext;
        if (this.bannerAd == null) {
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
        this.bannerAd.setParameter(paramKey, paramValue);
    }

    /**
     * Initialized when the instance is built, so it is already set by the time loadAd uses it.
     */
    private IFLYAdListener adListener = new BannerAdListener(this);

    @Override
    protected void onClean() {
        jsmethod_destroy(null);
        super.onClean();
    }
}
