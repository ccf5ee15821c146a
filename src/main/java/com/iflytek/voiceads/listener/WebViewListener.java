package com.iflytek.voiceads.listener;

import android.webkit.WebView;

/**
 * What an ad's web view reports to its ad.
 */
public interface WebViewListener {
    void onPageStart();

    void onPageEnd();

    /**
     * Reports a failed page load with the web view's error code and text.
     */
    void onError(int errorCode, String description);

    void onClickUrl(WebView view, String url);
}
