/*
 * Calls AdWebViewClient's WebViewClient callbacks directly and records what it passes to a
 * WebViewListener. A plain load reports start and end; a link followed before
 * setClickEnabled(true) is no click and its load reports no end; once clicks are enabled, of two
 * links only the first is reported; an SSL error is reported as error -1.
 */
package com.iflytek.voiceads.web;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.iflytek.voiceads.listener.WebViewListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdWebViewClientTest {

    private final List<String> events = new ArrayList<>();
    private final WebView view = new WebView(RuntimeEnvironment.getApplication());
    private final AdWebViewClient client = new AdWebViewClient(new WebViewListener() {
        @Override
        public void onPageStart() {
            events.add("start");
        }

        @Override
        public void onPageEnd() {
            events.add("end");
        }

        @Override
        public void onError(int errorCode, String description) {
            events.add("error " + errorCode);
        }

        @Override
        public void onClickUrl(WebView view, String url) {
            events.add("click " + url);
        }
    });

    @Test
    public void reportsCleanLoadsClicksAndErrors() {
        client.onPageStarted(view, "about:blank", null);
        client.onPageFinished(view, "about:blank");
        assertEquals(List.of("start", "end"), events);

        // a link followed before the page was touched is no click, and its load reports no end
        events.clear();
        client.onPageStarted(view, "about:blank", null);
        // Not reported as a click because clicks are not yet enabled.
        client.shouldOverrideUrlLoading(view, "http://localhost/next");
        client.onPageFinished(view, "http://localhost/next");
        assertEquals(List.of("start"), events);

        events.clear();
        client.setClickEnabled(true);
        client.shouldOverrideUrlLoading(view, "http://localhost/landing");
        // The second link after enabling goes unreported; the event list shows a single click.
        client.shouldOverrideUrlLoading(view, "http://localhost/again");
        assertEquals(List.of("click http://localhost/landing"), events);

        events.clear();
        // A handler whose cancel does nothing, so the client can call it without a real handler
        // behind it.
        client.onReceivedSslError(view, new SslErrorHandler() {
            @Override
            public void cancel() {
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://localhost/"));
        // SSL_UNTRUSTED reaches the listener as error code -1.
        assertEquals(List.of("error -1"), events);
    }
}
