/*
 * Wraps a banner-type AdController in a RelativeLayout. The caller sets size and parameters,
 * loads, then calls showAd, which adds the controller's web view on the first show and reports
 * exposure on every call. destroy removes the view and destroys it.
 */
package com.iflytek.voiceads;

import android.content.Context;
import android.widget.RelativeLayout;

import com.iflytek.voiceads.util.AdConstants.AdType;

/**
 * A banner ad: a view that shows its ad in place.
 */
public class IFLYBannerAd extends RelativeLayout {
    private final AdController controller;

    private IFLYBannerAd(Context context, String adUnitId) {
        super(context);
        controller = new AdController(context, AdType.BANNER, adUnitId);
    }

    public static IFLYBannerAd createBannerAd(Context context, String adUnitId) {
        return new IFLYBannerAd(context, adUnitId);
    }

    public void setAdSize(IFLYAdSize size) {
        controller.setAdSize(size);
    }

    public void setParameter(String name, String value) {
        controller.setParameter(name, value);
    }

    public void loadAd(IFLYAdListener listener) {
        controller.loadAd(listener);
    }

    public void showAd() {
        // Until an ad is received there is nothing to show, so the call does nothing.
        if (!controller.received) {
            return;
        }
        // The web view is added only once; later calls just report exposure again.
        if (controller.webView.getParent() == null) {
            // Height is screen width times the slot's height/width ratio. For example, a
            // 1080-pixel screen with BANNER's 640x100 gets 1080*100/640 = 168 (integer division).
            // Math.max keeps a zero width from dividing by zero.
            int width = getResources().getDisplayMetrics().widthPixels;
            addView(controller.webView, new LayoutParams(LayoutParams.MATCH_PARENT,
                    width * controller.adSlot.getAdHeight() / Math.max(1, controller.adSlot.getAdWidth())));
        }
        controller.shown();
    }

    public void destroy() {
        removeAllViews();
        controller.webView.destroy();
    }
}
