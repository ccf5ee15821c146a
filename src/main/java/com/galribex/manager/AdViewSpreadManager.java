/*
 * Shows one splash at a time: request resets hasJumped, stores the one listener and container, and
 * starts the shared walk with the activity as the ad context. When an ad is displayed and the
 * notify type is 1, a countdown tells the listener the seconds left once a second. Closing or
 * failing sets hasJumped and stops the countdown before the listener hears of it. The listener and
 * container are single fields, so events for any key go to the listener of the latest request.
 */
package com.galribex.manager;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galribex.interfaces.AdViewSpreadListener;

/**
 * Splashes: one at a time, shown in the given container for SHOW_SECONDS.
 */
public class AdViewSpreadManager extends AdViewManager {
    /** How long a splash shows. */
    public static final int SHOW_SECONDS = 5;
    /** True once the manager has ended the current splash. */
    public static boolean hasJumped = false;

    private static AdViewSpreadManager instance;
    /**
     * A single listener for all keys; each request replaces it.
     */
    private AdViewSpreadListener listener;
    private ViewGroup container;
    private String logo;
    private int notifyType;
    private Runnable countdown;

    private AdViewSpreadManager(Context context) {
        super(context, "_spread");
    }

    public static synchronized AdViewSpreadManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdViewSpreadManager(context);
        }
        return instance;
    }

    public void setSpreadLogo(String logo) {
        this.logo = logo;
    }

    /** 1: the listener hears the seconds left once a second. */
    public void setSpreadNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public void request(Activity activity, String key, AdViewSpreadListener listener, ViewGroup container, View skipView) {
        // Cleared on every request and set again only by end.
        hasJumped = false;
        this.listener = listener;
        this.container = container;
        request(key, activity, container);
    }

    @Override
    public void destroy() {
        super.destroy();
        main.removeCallbacks(countdown);
        listener = null;
        container = null;
    }

    @Override
    protected void received(String key) {
        listener.onAdRecieved(key);
    }

    @Override
    protected void displayed(String key) {
        listener.onAdDisplay(key);
        if (notifyType == 1) {
            // Cancels an earlier countdown so that a second display does not run two at once.
            main.removeCallbacks(countdown);
            countdown = new Runnable() {
                // The first run reports 5 at once, then 4, 3, 2 and 1 at one-second steps; the
                // sixth run sees 0 and stops without reposting, as it also does once destroy has
                // cleared the listener.
                int secondsLeft = SHOW_SECONDS;

                @Override
                public void run() {
                    if (secondsLeft > 0 && listener != null) {
                        listener.onAdSpreadNotifyCallback(key, container, notifyType, secondsLeft--);
                        main.postDelayed(this, 1000);
                    }
                }
            };
            countdown.run();
        }
    }

    @Override
    protected void clicked(String key) {
        listener.onAdClick(key);
    }

    @Override
    protected void closed(String key) {
        // end runs first so that the listener already sees hasJumped as true.
        end();
        listener.onAdClose(key);
    }

    @Override
    protected void failed(String key) {
        end();
        listener.onAdFailed(key);
    }

    private void end() {
        hasJumped = true;
        main.removeCallbacks(countdown);
    }
}
