package com.iflytek.voiceads;

import android.view.View;

import java.util.ArrayList;

/**
 * One loaded native ad: its material and its exposure and click reports.
 */
public abstract class NativeAdInfo {
    /**
     * The material's text and image URLs, for the app to lay out itself.
     */
    public abstract String getTitle();

    public abstract String getSubTitle();

    public abstract String getIconUrl();

    public abstract String getImageUrl();

    public abstract ArrayList<String> getImageUrls();

    /** Reports the exposure of the ad shown in the view; false when the view is not visible. */
    public abstract boolean trackImpression(View view);

    /** Opens the ad's landing page and, once exposed, reports the click. */
    public abstract boolean trackClick(View view);
}
