/*
 * A single shared instance keeps, for each key, a layout created on first use and the listener
 * from the latest request. requestAd records the listener, then passes that key's layout as the
 * container to the shared request walk. Each event from the base class goes to that key's
 * listener. destroy also forgets layouts and listeners, so the next getAdViewLayout for a key
 * returns a new layout.
 */
package com.galribex.manager;

import android.content.Context;
import android.widget.RelativeLayout;

import com.galribex.interfaces.AdViewBannerListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Banners: each key's ad shows in that key's layout.
 */
public class AdViewBannerManager extends AdViewManager {
    private static AdViewBannerManager instance;
    private final Map<String, RelativeLayout> layouts = new HashMap<>();
    private final Map<String, AdViewBannerListener> listeners = new HashMap<>();

    private AdViewBannerManager(Context context) {
        super(context, "_banner");
    }

    /**
     * Only the context of the first call is used; later contexts are ignored.
     */
    public static synchronized AdViewBannerManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdViewBannerManager(context);
        }
        return instance;
    }

    /** The key's banner container. */
    public RelativeLayout getAdViewLayout(Context context, String key) {
        // A key gets the same layout on every request until destroy, so the caller can place it
        // once.
        RelativeLayout layout = layouts.get(key);
        if (layout == null) {
            layout = new RelativeLayout(context);
            layouts.put(key, layout);
        }
        return layout;
    }

    public void requestAd(Context context, String key, AdViewBannerListener listener) {
        // A later request for the same key replaces its earlier listener.
        listeners.put(key, listener);
        request(key, context, getAdViewLayout(context, key));
    }

    @Override
    public void destroy() {
        super.destroy();
        layouts.clear();
        listeners.clear();
    }

    @Override
    protected void received(String key) {
        // Uses the listener that requestAd stored for the key.
        listeners.get(key).onAdReady(key);
    }

    @Override
    protected void displayed(String key) {
        listeners.get(key).onAdDisplay(key);
    }

    @Override
    protected void clicked(String key) {
        listeners.get(key).onAdClick(key);
    }

    @Override
    protected void closed(String key) {
        listeners.get(key).onAdClose(key);
    }

    @Override
    protected void failed(String key) {
        listeners.get(key).onAdFailed(key);
    }
}
