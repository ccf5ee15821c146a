/*
 * Shows interstitial ads for JavaScript. jsmethod_initsdk stores the caller's key and initialises
 * the interstitial and splash managers with it, and jsmethod_showInterstitialAD requests an ad
 * with this object as listener. When the ad arrives, onAdRecieved shows it right away. Each later
 * event is sent to the context of the latest show call as a status of click, close, show or
 * failed.
 */
package com.dorrobex.jike_ad_adview;

import com.galribex.InitConfiguration;
import com.galribex.interfaces.AdViewInstlListener;
import com.galribex.manager.AdViewInstlManager;
import com.galribex.manager.AdViewSpreadManager;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class Adviewinst extends UZModule implements AdViewInstlListener {
    // 初始化配置
    public static InitConfiguration initConfiguration;
    /**
     * Stays empty until jsmethod_initsdk runs. Both the request and showAd use this field rather
     * than the key passed to the callbacks.
     */
    String key = "";

    String[] keySet;
    private UZModuleContext instCallback;

    public Adviewinst(UZWebView webView) {
        super(webView);
    }

    public void jsmethod_initsdk(UZModuleContext moduleContext) {
        initConfiguration = new InitConfiguration.Builder(mContext)
                .build();

        // 从js平台获取key
        key = moduleContext.optString("android_key");
        keySet = new String[]{key};
        // 初始化插屏
        AdViewInstlManager.getInstance(mContext).init(initConfiguration, keySet);
        // 初始化开屏
        AdViewSpreadManager.getInstance(mContext).init(initConfiguration, keySet);
    }

    public void jsmethod_showInterstitialAD(UZModuleContext moduleContext) {
        // Each call replaces the stored context, so events from an earlier request that is still
        // pending are reported to the newest caller.
        instCallback = moduleContext;
        // 开始插屏，根据key请求广告
        AdViewInstlManager.getInstance(mContext).requestAd(mContext, key, this);

    }


    @Override
    public void onAdClick(String adViewKey) {
        // 广告点击事件
        JSONObject ret = new JSONObject();
        try {
            ret.put("status","click");
            instCallback.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdDismiss(String adViewKey) {
        // 广告关闭事件
        JSONObject ret = new JSONObject();
        try {
            ret.put("status","close");
            instCallback.success(ret,false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdDisplay(String adViewKey) {
        // 广告显示事件
        JSONObject ret = new JSONObject();
        try {
            ret.put("status","show");
            instCallback.success(ret,false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdFailed(String adViewKey) {
        // 广告加载失败事件
        JSONObject ret = new JSONObject();
        try {
            ret.put("status","failed");
            instCallback.success(ret,false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdRecieved(String adViewKey) {
        // 广告加载成功事件
        AdViewInstlManager.getInstance(mContext).showAd(
                mContext, key);

    }


}
