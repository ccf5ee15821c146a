/*
 * Bridges JavaScript calls to three ad managers (banner, interstitial and splash), which are
 * initialised together with one key taken from the caller. The banner is a view inserted into the
 * current window and tracked in the view field. Its failure, display, click and close events are
 * reported as a status object to the JavaScript context of the latest showBanner call. The splash
 * ad runs in SplashAdView, which is started for a result with request code 102, and its result
 * JSON reaches the showSplash caller in onActivityResult.
 */
package com.dorrobex.jike_ad_adview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galribex.InitConfiguration;
import com.galribex.interfaces.AdViewBannerListener;
import com.galribex.manager.AdViewBannerManager;
import com.galribex.manager.AdViewInstlManager;
import com.galribex.manager.AdViewSpreadManager;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class Adview extends UZModule implements AdViewBannerListener {
    // 开屏界面的请求码
    final static int ACTIVITY_REQUEST_CODE_A = 102;
    // 初始化配置
    public static InitConfiguration initConfiguration;

    // 保存需要的子元素view
    View view;

    /**
     * The key is first read from the module's feature configuration when the object is built, and
     * jsmethod_initsdk replaces it with the key passed from JavaScript.
     */
    String key = getFeatureValue("adView", "android_key");

    String[] keySet;
    /**
     * Overwritten by each showBanner call, so banner events go to the most recent caller.
     */
    private UZModuleContext adbannerCallback;
    private UZModuleContext adsplashCallback;

    /**
     * Reset for each new banner so that onAdDisplay sends a show status once per banner rather
     * than on every later display.
     */
    boolean displayReported = false;

    public Adview(UZWebView webView) {
        super(webView);
    }

    /**
     * destory sdk
     *
     * @param moduleContext
     */
    public void jsmethod_Destory(UZModuleContext moduleContext) {
        // The view is removed and cleared before the managers are destroyed, so a later showBanner
        // builds a new one.
        if (view != null) {
            removeViewFromCurWindow(view);
            view = null;
        }


        AdViewBannerManager.getInstance(mContext).destroy();
        AdViewInstlManager.getInstance(mContext).destroy();

        AdViewSpreadManager.getInstance(mContext).destroy();
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", "destory");
            moduleContext.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * hide your view
     *
     * @param moduleContext
     */
    public void jsmethod_hideBanner(UZModuleContext moduleContext) {
        JSONObject ret = new JSONObject();
        if (view != null) {
            removeViewFromCurWindow(view);
            view = null;

        }
        try {
            ret.put("status", "hide");
            moduleContext.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * should be call first method
     *
     * @param moduleContext
     */
    public void jsmethod_initsdk(UZModuleContext moduleContext) {
        // All three managers share one configuration and a one-element key array, and later banner
        // and splash requests use the same key field.
        initConfiguration = new InitConfiguration.Builder(mContext)
                .build();
        key = moduleContext.optString("android_key");
        keySet = new String[]{key};
        // 初始化banner
        AdViewBannerManager.getInstance(mContext).init(initConfiguration,
                keySet);

        // 初始化插屏
        AdViewInstlManager.getInstance(mContext).init(initConfiguration, keySet);

        // 初始化开屏
        AdViewSpreadManager.getInstance(mContext).init(initConfiguration, keySet);

    }

    public void jsmethod_showBanner(final UZModuleContext moduleContext) {
        adbannerCallback = moduleContext;
        // A banner already on screen is left in place, and the call only redirects later banner
        // events to this context.
        if (view == null) {
            displayReported = false;
            int x = moduleContext.optInt("x", 0);
            int y = moduleContext.optInt("y", 0);
            int w = moduleContext.optInt("w");
            int h = moduleContext.optInt("h");
            // A width or height of 0 becomes MATCH_PARENT or WRAP_CONTENT, so the banner spans the
            // parent width and sizes its own height. x and y become the left and top margins.
            if (w == 0) {
                w = RelativeLayout.LayoutParams.MATCH_PARENT;
            }
            if (h == 0) {
                h = RelativeLayout.LayoutParams.WRAP_CONTENT;
            }
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
            lp.leftMargin = x;
            lp.topMargin = y;

            String fixedOn = moduleContext.optString("fixedOn");
            boolean fixed = moduleContext.optBoolean("fixed", true);
            // The layout is fetched first and the ad is requested into it with this object as
            // listener. The view is then tagged with the key and inserted with the fixedOn and
            // fixed options, where fixed defaults to true.
            view = AdViewBannerManager.getInstance(mContext)
                    .getAdViewLayout(mContext, key);
            AdViewBannerManager.getInstance(mContext).requestAd(mContext, key,
                    this);
            view.setTag(key);
            insertViewToCurWindow(view, lp, fixedOn, fixed);
        }

    }

    @Override
    public void onAdReady(String adViewKey) {
    }

    @Override
    public void onAdFailed(String adViewKey) {
        // A failed banner is removed and view is cleared, so the next showBanner requests a new
        // one.
        removeViewFromCurWindow(view);
        view = null;
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", "failed");
            adbannerCallback.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAdDisplay(String adViewKey) {
        JSONObject ret = null;
        if (!displayReported) {
            ret = new JSONObject();
        }
        // 只回调第一次展示
        if (ret == null) {
            return;
        }
        try {

            ret.put("status", "show");
            adbannerCallback.success(ret, false);
            // Set only after the callback succeeds, so a JSON error lets the next display report
            // again.
            displayReported = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClose(String adViewKey) {
        removeViewFromCurWindow(view);
        view = null;
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", "hide");
            adbannerCallback.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClick(String adViewKey) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", "click");
            adbannerCallback.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the caller so onActivityResult can answer it. It then starts SplashAdView with the
     * current key and applies the zoom-in and zoom-out resources to the transition.
     */
    public void jsmethod_showSplash(UZModuleContext moduleContext) {
        adsplashCallback = moduleContext;
        int anim_enter = UZResourcesIDFinder.getResIdID("mo_adview_anim_zoomin");
        int anim_exit = UZResourcesIDFinder
                .getResIdID("mo_adview_anim_zoomout");

        // 开始开屏
        Intent splash = new Intent(getContext(), SplashAdView.class);
        splash.putExtra("key", key);
        startActivityForResult(splash, ACTIVITY_REQUEST_CODE_A);
        getContext().overridePendingTransition(anim_enter, anim_exit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                     Intent intent) {
        // Only a RESULT_OK for the splash request code is handled. The result extra is the JSON
        // string built by SplashAdView; it is parsed back into an object and sent once, after
        // which the stored context is dropped.
        if (resultCode == Activity.RESULT_OK
                && requestCode == ACTIVITY_REQUEST_CODE_A) {
            String result = intent.getStringExtra("result");
            JSONObject ret = null;
            try {
                ret = new JSONObject(result);
                adsplashCallback.success(ret, false);
                adsplashCallback = null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
