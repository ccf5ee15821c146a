/*
 * Drives a WebView's ad page through three flags: pageLoaded, clicked and clickEnabled. Each page
 * start clears all three and notifies the listener. While clickEnabled is off, every navigation
 * loads in this same view. Once a caller turns it on, the next navigation is handed to the
 * listener instead, and the flag turns off again.
 */
package com.iflytek.voiceads.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iflytek.voiceads.listener.WebViewListener;
import com.iflytek.voiceads.util.AdLog;

public class AdWebViewClient extends WebViewClient {

    protected boolean pageLoaded = false;
    protected boolean clicked = false;
    protected boolean clickEnabled = false;
    private WebViewListener listener;

    public AdWebViewClient(WebViewListener listener) {
        this.listener = listener;
    }

    public void setClickEnabled(boolean enabled) {
        clickEnabled = enabled;
    }

    @Override
    public void onLoadResource(WebView view, String url) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        AdLog.debug("Ad_Android_SDK", "onPageFinished ---------" + clicked);
        // In effect, a finish with clicked unset marks the page loaded and fires onPageEnd, while
        // a finish with clicked set just clears the flag and skips onPageEnd.
        if (!clicked) {
            pageLoaded = true;
        }

        if (!pageLoaded) {
            clicked = false;
        } else if (!clicked) {//页面被点击未被加载完,不认为页面已经加载完成
            listener.onPageEnd();
        } else {
            clicked = false;
        }

        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        setClickEnabled(false);
        pageLoaded = false;
        clicked = false;
        listener.onPageStart();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        listener.onError(errorCode, description);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The default handler cancels the load before the listener receives code -1.
        super.onReceivedSslError(view, handler, error);
        listener.onError(-1, error.toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        AdLog.debug("Ad_Android_SDK", "shouldOverrideUrlLoading--" + clickEnabled + pageLoaded);
        if (clickEnabled) {
            setClickEnabled(false);
            listener.onClickUrl(view, url);
        } else {
            // A navigation before the page has finished loading sets clicked, which makes the next
            // onPageFinished skip onPageEnd unless a page start clears it first.
            if (!pageLoaded) {
                clicked = true;
            }
            pageLoaded = false;
            if (!clickEnabled) {
                view.loadUrl(url);
                AdLog.debug("Ad_Android_SDK", "shouldOverrideUrlLoading click=false");
            }
        }
        // Returning true stops the WebView from handling the URL itself, since loading is done
        // here or by the listener.
        return true;
    }

}
