package com.galribex.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.galribex.util.obj.AdRation;
import com.galribex.util.obj.Ration;

/**
 * One ad network's ad for one ration, driven by a manager: it loads, shows (banners and splashes
 * into the container, interstitials on show()), cleans up, and reports back on the main thread.
 */
public abstract class AdViewAdapter {

    /** What an adapter reports to its manager. */
    public interface Callback {
        /**
         * The manager drops reports from an adapter that is no longer its key's current one.
         */
        void onAdapterReceived(AdViewAdapter adapter);

        void onAdapterDisplayed(AdViewAdapter adapter);

        void onAdapterClicked(AdViewAdapter adapter);

        void onAdapterClosed(AdViewAdapter adapter);

        void onAdapterFailed(AdViewAdapter adapter);
    }

    protected Context context;
    protected Ration ration;
    protected AdRation adRation;
    protected ViewGroup container;
    private Callback callback;

    /**
     * Must be called before handle(). A report sent before init has no callback and throws
     * NullPointerException.
     */
    public void init(Callback callback, Context context, Ration ration, AdRation adRation, ViewGroup container) {
        this.callback = callback;
        this.context = context;
        this.ration = ration;
        this.adRation = adRation;
        this.container = container;
    }

    public Ration getRation() {
        return ration;
    }

    /** Loads the ad; a banner or splash shows it in the container once received. */
    public abstract void handle();

    /** Shows a received interstitial. */
    public void show() {
    }

    /** Takes the ad down. */
    public abstract void clean();

    /**
     * Reports reach the manager on the calling thread. Adapters must send them on the main thread,
     * where the manager's maps live.
     */
    protected void onAdReceived() {
        callback.onAdapterReceived(this);
    }

    protected void onAdDisplayed() {
        callback.onAdapterDisplayed(this);
    }

    protected void onAdClicked() {
        callback.onAdapterClicked(this);
    }

    /**
     * On a close, the manager calls clean() on this adapter and then tells the listener.
     */
    protected void onAdClosed() {
        callback.onAdapterClosed(this);
    }

    /**
     * On a failure, the manager cleans this adapter and tries the key's next ration.
     */
    protected void onAdFailed() {
        callback.onAdapterFailed(this);
    }
}
