/*
 * Drives the banner, interstitial and full-screen JS modules end to end against the local ad
 * server the tests start. Each test creates the module with an ad unit id, sets the appid
 * parameter, loads, shows, taps and closes. Every callback answer is compared with the four key
 * strings, and impression and click pings are awaited on the server side. A unit id the server
 * rejects must surface its code through onAdFailed.
 */
package com.iflytek.voiceads;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import adserver.StandInServer;
import support.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IFLYDisplayAdsTest {

    private static final String RECEIVED = "success {\"key\":\"onAdReceive\"}";
    private static final String EXPOSED = "success {\"key\":\"onAdExposure\"}";
    private static final String CLICKED = "success {\"key\":\"onAdClick\"}";
    private static final String CLOSED = "success {\"key\":\"onAdClose\"}";

    private Host host;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        host = new Host();
    }

    private static boolean pinged(String part) {
        synchronized (StandInServer.pings) {
            return StandInServer.pings.stream().anyMatch(p -> p.contains(part));
        }
    }

    /** A touch on the ad, then the navigation it starts in the ad's web view. */
    private void tap(WebView ad, String url) {
        // Down at (10,10) and up at (12,14) give the coordinates the click ping reports as dx, dy,
        // ux and uy.
        ad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 12, 14, 0));
        // Robolectric loads no pages, so the navigation the tap would start is fed straight to the
        // web view client.
        shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, url);
    }

    @Test
    public void bannerShowsIsClickedAndDestroyed() throws Exception {
        IFLYBannerAdJs module = new IFLYBannerAdJs(host.webView);
        module.jsmethod_createBannerAd(host.call("{\"adid\":\"banner-demo\"}"));
        module.jsmethod_setParameter(host.call("{\"name\":\"appid\",\"value\":\"5a1b2c3d\"}"));
        module.jsmethod_loadAd(host.call("{\"x\":\"0\",\"y\":\"10.5\",\"w\":\"320\"}"));
        assertEquals(RECEIVED, host.answer(2));

        ViewGroup window = host.webView.getWindowLayout();
        IFLYBannerAd banner = (IFLYBannerAd) window.getChildAt(1);
        // The y of "10.5" ends up as a top margin of 10, not 11.
        assertEquals(10, ((ViewGroup.MarginLayoutParams) banner.getLayoutParams()).topMargin);
        module.jsmethod_showAd(host.call());
        assertEquals(EXPOSED, host.answer(3));
        // The impression ping arrives after showAd returns, so the test waits for it rather than
        // asserting at once.
        Host.await(() -> pinged("adunitid=banner-demo&event=impr"));

        WebView ad = (WebView) banner.getChildAt(0);
        tap(ad, "http://localhost/voiceads/landing/banner");
        assertEquals(CLICKED, host.answer(4));
        Intent browser = shadowOf(host.activity).getNextStartedActivity();
        // The click opens the landing URL in a browser activity outside the ad.
        assertEquals("http://localhost/voiceads/landing/banner", browser.getDataString());
        // The click ping carries the down and up points from tap as floats.
        Host.await(() -> pinged("adunitid=banner-demo&event=click&dx=10.0&dy=10.0&ux=12.0&uy=14.0"));

        module.jsmethod_destroy(host.call());
        assertNull(banner.getParent());
        // destroy removes the banner from the window and also destroys its web view.
        assertTrue(shadowOf(ad).wasDestroyCalled());
    }

    @Test
    public void interstitialShowsInADialogAndCloses() throws Exception {
        IFLYInterstitialAdJs module = new IFLYInterstitialAdJs(host.webView);
        module.jsmethod_createInterstitialAd(host.call("{\"adid\":\"interstitial-demo\"}"));
        module.jsmethod_setParameter(host.call("{\"name\":\"appid\",\"value\":\"5a1b2c3d\"}"));
        module.jsmethod_loadAd(host.call());
        assertEquals(RECEIVED, host.answer(2));

        module.jsmethod_showAd(host.call());
        assertEquals(EXPOSED, host.answer(3));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Host.await(() -> pinged("adunitid=interstitial-demo&event=impr"));

        // The dialog content's first child holds the ad web view at 0 and the close control at 1.
        ViewGroup frame = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        tap((WebView) frame.getChildAt(0), "http://localhost/voiceads/landing/interstitial");
        assertEquals(CLICKED, host.answer(4));
        Host.await(() -> pinged("adunitid=interstitial-demo&event=click"));

        frame.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(CLOSED, host.answer(5));
    }

    @Test
    public void showBeforeTheAdIsReceivedShowsNothing() throws Exception {
        IFLYInterstitialAdJs module = new IFLYInterstitialAdJs(host.webView);
        module.jsmethod_createInterstitialAd(host.call("{\"adid\":\"interstitial-demo\"}"));
        module.jsmethod_showAd(host.call());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        // Only one answer is recorded: showAd before loadAd adds none and opens no dialog.
        assertEquals(1, host.answers.size());
    }

    @Test
    public void fullScreenClosesAfterItsShowTime() throws Exception {
        IFLYFullScreenAdJs module = new IFLYFullScreenAdJs(host.webView);
        module.jsmethod_createFullScreenAd(host.call("{\"adid\":\"fullscreen-demo\"}"));
        module.jsmethod_setParameter(host.call("{\"name\":\"appid\",\"value\":\"5a1b2c3d\"}"));
        module.jsmethod_loadAd(host.call());
        assertEquals(RECEIVED, host.answer(2));

        module.jsmethod_showAd(host.call());
        assertEquals(EXPOSED, host.answer(3));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // At 4900 ms the dialog is still up; 100 ms more, 5000 ms in all, closes it, so the show
        // time is 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(dialog.isShowing());
        assertEquals(CLOSED, host.answer(4));
    }

    @Test
    public void serverRefusalFailsWithItsCode() throws Exception {
        IFLYInterstitialAdJs module = new IFLYInterstitialAdJs(host.webView);
        module.jsmethod_createInterstitialAd(host.call("{\"adid\":\"no-such-unit\"}"));
        module.jsmethod_setParameter(host.call("{\"name\":\"appid\",\"value\":\"5a1b2c3d\"}"));
        module.jsmethod_loadAd(host.call());
        // The server's refusal code, 70404, is passed through in the error answer together with
        // the onAdFailed key.
        assertEquals("error {\"code\":70404,\"key\":\"onAdFailed\"}", host.answer(2));
    }
}
