/*
 * A single shared instance keeps one listener per key. requestAd stores it and starts the shared
 * walk without a container; the ad appears only when showAd calls show() on the key's current
 * adapter. Each base event goes to that key's listener, with closing reported as onAdDismiss.
 */
package com.galribex.manager;

import android.content.Context;

import com.galribex.adapters.AdViewAdapter;
import com.galribex.interfaces.AdViewInstlListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Interstitials: an ad is requested, then shown on showAd.
 */
public class AdViewInstlManager extends AdViewManager {
    private static AdViewInstlManager instance;
    private final Map<String, AdViewInstlListener> listeners = new HashMap<>();

    private AdViewInstlManager(Context context) {
        super(context, "_instl");
    }

    /**
     * Only the context of the first call is used; later contexts are ignored.
     */
    public static synchronized AdViewInstlManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdViewInstlManager(context);
        }
        return instance;
    }

    public void requestAd(Context context, String key, AdViewInstlListener listener) {
        listeners.put(key, listener);
        request(key, context, null);
    }

    /** Shows the key's received ad. */
    public void showAd(Context context, String key) {
        // Takes whichever adapter is current for the key, whether or not it has reported receipt;
        // with none, nothing happens.
        AdViewAdapter adapter = adapters.get(key);
        if (adapter != null) {
            adapter.show();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        listeners.clear();
    }

    @Override
    protected void received(String key) {
        listeners.get(key).onAdRecieved(key);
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
        // The base class has already cleaned the adapter by now, so a further showAd for this key
        // does nothing until a new request.
        listeners.get(key).onAdDismiss(key);
    }

    @Override
    protected void failed(String key) {
        listeners.get(key).onAdFailed(key);
    }
}
