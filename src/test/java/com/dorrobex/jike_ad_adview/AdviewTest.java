/*
 * Tests the Adview and Adviewinst modules against the local ad server the tests start. Banner,
 * splash and interstitial each answer a status string of show, click, hide, close, failed or
 * destory as the user acts. setUp starts the server, resets the ad SDK and builds a new Host and
 * module for every test. A known key gets an ad and an unknown one a failure.
 */
package com.dorrobex.jike_ad_adview;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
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
public class AdviewTest {

    private Host host;
    private Adview adview;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        Host.resetAdSdk();
        host = new Host();
        adview = new Adview(host.webView);
    }

    private static String status(String value) {
        // Builds the expected answer text; status("show") gives success {"status":"show"}.
        return "success {\"status\":\"" + value + "\"}";
    }

    private ViewGroup showBanner(String key) throws Exception {
        adview.jsmethod_initsdk(host.call("{\"android_key\":\"" + key + "\"}"));
        adview.jsmethod_showBanner(host.call("{\"x\":0,\"y\":20}"));
        // Returns the window layout's child at index 1, the container the banner was added to.
        return (ViewGroup) host.webView.getWindowLayout().getChildAt(1);
    }

    @Test
    public void bannerShowsIsClickedAndCloses() throws Exception {
        ViewGroup layout = showBanner("demo-key");
        // The container is tagged with the key it was shown for.
        assertEquals("demo-key", layout.getTag());
        assertEquals(status("show"), host.answer(1));

        ViewGroup ad = (ViewGroup) layout.getChildAt(0);
        ad.performClick();
        assertEquals(status("click"), host.answer(2));
        // The ad's child 1 acts as its close control.
        ad.getChildAt(1).performClick();
        assertEquals(status("hide"), host.answer(3));
        assertNull(layout.getParent());
        // Exactly three answers, so no extra status follows the close.
        assertEquals(3, host.answers.size());
    }

    @Test
    public void bannerWithoutAdFailsAndLeavesTheWindow() throws Exception {
        ViewGroup layout = showBanner("unknown-key");
        assertEquals(status("failed"), host.answer(1));
        // A failed load removes the container from the window again.
        assertNull(layout.getParent());
    }

    @Test
    public void hideBannerAndDestroy() throws Exception {
        ViewGroup layout = showBanner("demo-key");
        assertEquals(status("show"), host.answer(1));
        adview.jsmethod_hideBanner(host.call());
        assertEquals(status("hide"), host.answer(2));
        assertNull(layout.getParent());
        adview.jsmethod_Destory(host.call());
        assertEquals(status("destory"), host.answer(3));
    }

    /** Runs the splash the module started, with the given gesture, and hands its result back. */
    private String splash(String key, boolean tap) throws Exception {
        adview.jsmethod_initsdk(host.call("{\"android_key\":\"" + key + "\"}"));
        adview.jsmethod_showSplash(host.call());
        // The splash runs as its own activity started for result, carrying the key as the extra
        // "key".
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(key, started.intent.getStringExtra("key"));
        // Robolectric records the started intent without launching it, so the test builds
        // SplashAdView itself from that intent.
        Activity splash = Robolectric.buildActivity(SplashAdView.class, started.intent).setup().get();
        if (tap) {
            ViewGroup container = splash.findViewById(
                    splash.getResources().getIdentifier("spreadlayout", "id", splash.getPackageName()));
            // The ad view appears in spreadlayout later, so the tap waits for a first child.
            Host.await(() -> container.getChildCount() > 0);
            container.getChildAt(0).performClick();
        }
        // Up to 100 rounds of 100 ms main-looper time plus 20 ms real sleep, about 10 s simulated
        // in all. The loop stops once the splash finishes, whether by itself or after the tap.
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The splash's result code and intent are fed back as Android would, and the module's
        // first answer is returned.
        adview.onActivityResult(started.requestCode, shadowOf(splash).getResultCode(), shadowOf(splash).getResultIntent());
        return host.answer(1);
    }

    @Test
    public void splashClosesByItself() throws Exception {
        assertEquals(status("close"), splash("demo-key", false));
    }

    @Test
    public void splashTapIsAClick() throws Exception {
        assertEquals(status("click"), splash("demo-key", true));
    }

    @Test
    public void splashWithoutAdFails() throws Exception {
        assertEquals(status("failed"), splash("unknown-key", false));
    }

    @Test
    public void interstitialShowsIsClickedAndCloses() throws Exception {
        Adviewinst inst = new Adviewinst(host.webView);
        inst.jsmethod_initsdk(host.call("{\"android_key\":\"demo-key\"}"));
        inst.jsmethod_showInterstitialAD(host.call());
        assertEquals(status("show"), host.answer(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The content's first child is the ad, and its child 1 is the close control.
        ViewGroup ad = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ad.performClick();
        assertEquals(status("click"), host.answer(2));
        ad.getChildAt(1).performClick();
        // Idles the main looper so queued work from the close runs before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(status("close"), host.answer(3));
    }
}
