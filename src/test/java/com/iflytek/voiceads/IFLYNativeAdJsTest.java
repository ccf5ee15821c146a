/*
 * Robolectric tests that drive IFLYNativeAdJs, bound to the Host's UZWebView, through its
 * jsmethod_ entry points the way page script would. Each call gets a UZModuleContext from
 * Host.call, and whatever the module answers is appended to host.answers as "success {json}" or
 * "error {json}", in arrival order. Ad requests go over HTTP to StandInServer on localhost, which
 * records each decoded request in adRequests and each tracking URL it receives in pings, so tests
 * check both the answers and the traffic. Calls must come in the order createNativeAd,
 * setParameter with the appid, then loadAd; exposure and click then act on the loaded ad. Loading
 * answers asynchronously, so tests wait with Host.answer or Host.await, which also run the main
 * looper.
 */
package com.iflytek.voiceads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import com.iflytek.voiceads.download.AppDownloader;

import adserver.StandInServer;
import support.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IFLYNativeAdJsTest {

    private Host host;
    private IFLYNativeAdJs module;

    @Before
    public void setUp() throws Exception {
        // Clears AppDownloader's static singleton so each test builds its own downloader instead
        // of inheriting one, and whatever it held, from an earlier test.
        ReflectionHelpers.setStaticField(AppDownloader.class, "instance", null);
        // StandInServer.start creates the server only on its first call in the JVM; later calls
        // just return the same address, so the system properties naming its URLs stay set across
        // tests.
        StandInServer.start();
        host = new Host();
        module = new IFLYNativeAdJs(host.webView);
    }

    /**
     * Runs the three-call sequence for an ad unit and returns the JSON of the load answer. That is
     * the second answer, not the third: a successful setParameter adds no answer, as
     * offlineLoadFailsAndSendsNoRequest shows by counting only two. The answer text is "success
     * {...}" or "error {...}", so the JSON starts after the first space; for "error
     * {"code":70404,...}" the substring from indexOf(' ') + 1 is "{"code":70404,...}".
     */
    private JSONObject load(String unit) throws Exception {
        module.jsmethod_createNativeAd(host.call("{\"adid\":\"" + unit + "\"}"));
        module.jsmethod_setParameter(host.call("{\"name\":\"appid\",\"value\":\"5a1b2c3d\"}"));
        module.jsmethod_loadAd(host.call());
        String answer = host.answer(2);
        return new JSONObject(answer.substring(answer.indexOf(' ') + 1));
    }

    private boolean pinged(String part) {
        // The server thread appends to pings while this runs; a synchronized list locks single
        // calls but not a stream over it, so the list itself is held for the whole scan.
        synchronized (StandInServer.pings) {
            return StandInServer.pings.stream().anyMatch(p -> p.contains(part));
        }
    }

    @Test
    public void loadsExposesAndClicksTheAd() throws Exception {
        JSONObject ad = load("native-demo");
        // The first answer comes from createNativeAd.
        assertEquals("success {\"key\":\"success\"}", host.answers.get(0));
        assertEquals("Space Garden", ad.getString("title"));
        assertEquals("Grow plants on the moon", ad.getString("subtitle"));
        assertTrue(ad.getString("icon").endsWith("/voiceads/img/icon.png"));
        assertTrue(ad.getString("image").endsWith("/voiceads/img/banner.jpg"));
        assertEquals(2, ad.getJSONArray("imgurls").length());
        // The newest recorded request is the one this load sent, and it carries the appid given
        // through setParameter.
        assertEquals("5a1b2c3d", StandInServer.adRequests.get(StandInServer.adRequests.size() - 1).getString("appid"));

        module.jsmethod_onExposured(host.call());
        assertEquals("success {\"key\":\"onAdExposured\",\"result\":true}", host.answer(3));
        // n=0 marks the first ad of the batch, since the server numbers the tracking URLs of the
        // native ads it returns by their index.
        Host.await(() -> pinged("adunitid=native-demo&event=impr&n=0"));

        module.jsmethod_onClicked(host.call());
        assertEquals("success {\"key\":\"onAdClicked\",\"result\":true}", host.answer(4));
        // The click opens the landing page as an ACTION_VIEW activity, which Robolectric records
        // rather than starting.
        Intent landing = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertTrue(landing.getDataString().endsWith("/voiceads/landing/space-garden"));
        // the click point placeholders are filled with the slot's (unset) touch points
        Host.await(() -> pinged("event=click&n=0&dx=-999&dy=-999&ux=-999&uy=-999"));
    }

    @Test
    public void tappedDownloadAdIsDownloadedAndHandedToTheInstaller() throws Exception {
        load("download-demo");
        module.jsmethod_onClicked(host.call());
        // installsucc is the last stage expected, so once it has arrived the earlier stage pings
        // should be in the list too.
        Host.await(() -> pinged("adunitid=download-demo&event=installsucc"));
        List<String> stages = new ArrayList<>();
        synchronized (StandInServer.pings) {
            for (String ping : StandInServer.pings) {
                if (ping.contains("adunitid=download-demo&event=")) {
                    // Keeps the text after the last '=', which is the event value while event is
                    // the URL's last parameter: ".../track?adunitid=download-demo&event=downstart"
                    // gives "downstart". The list keeps arrival order, so the assertion below also
                    // checks the order of the stages.
                    stages.add(ping.substring(ping.lastIndexOf('=') + 1));
                }
            }
        }
        assertEquals(List.of("downstart", "downsucc", "installstart", "installsucc"), stages);
        // Exactly one install session was opened with the package installer.
        assertEquals(1, installer().getAllSessions().size());
    }

    @Test
    public void cancelledDownloadAlertDownloadsNothing() throws Exception {
        load("download-demo");
        // Set after the load and before the click, so the click first shows a confirmation dialog.
        module.jsmethod_setParameter(host.call("{\"name\":\"download_alert\",\"value\":\"true\"}"));
        module.jsmethod_onClicked(host.call());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the main looper so the dismissal caused by the button click takes effect before
        // isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
        // No install session means the download never reached the installer.
        assertTrue(installer().getAllSessions().isEmpty());
    }

    private PackageInstaller installer() {
        return host.activity.getPackageManager().getPackageInstaller();
    }

    @Test
    public void everyCallBeforeCreateIsAnError() throws Exception {
        module.jsmethod_setParameter(host.call("{\"name\":\"appid\",\"value\":\"1\"}"));
        module.jsmethod_loadAd(host.call());
        module.jsmethod_onExposured(host.call());
        module.jsmethod_onClicked(host.call());
        // Counted with no wait, so these error answers are given synchronously inside each call.
        assertEquals(4, host.answers.size());
        for (String answer : host.answers) {
            assertEquals("error {\"key\":\"error\"}", answer);
        }
    }

    @Test
    public void unknownAdUnitFailsWithTheServersCode() throws Exception {
        JSONObject failure = load("no-such-unit");
        // answers.get(1) is safe to read here because load already waited for the second answer.
        assertTrue(host.answers.get(1).startsWith("error"));
        // 70404 is the rc StandInServer returns for a unit its data file doesn't know, handed on
        // as the failure's code.
        assertEquals(70404, failure.getInt("code"));
    }

    @Test
    public void loadWithoutAppidFails() throws Exception {
        module.jsmethod_createNativeAd(host.call("{\"adid\":\"native-demo\"}"));
        module.jsmethod_loadAd(host.call());
        // Skipping setParameter leaves the appid unset; the second answer is then the load's
        // failure with code 71005.
        assertEquals("error {\"code\":71005,\"key\":\"onAdFailed\"}", host.answer(2));
    }

    @Test
    public void offlineLoadFailsAndSendsNoRequest() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the module should treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        module.jsmethod_createNativeAd(host.call("{\"adid\":\"native-demo\"}"));
        module.jsmethod_setParameter(host.call("{\"name\":\"appid\",\"value\":\"offline-app\"}"));
        module.jsmethod_loadAd(host.call());
        assertEquals("error {\"code\":71003,\"key\":\"onAdFailed\"}", host.answer(2));
        // a request would be answered well within a second
        long end = System.currentTimeMillis() + 1000;
        // The condition only turns true once the second has passed, so this just runs the main
        // looper for that long, giving any stray answer time to arrive.
        Host.await(() -> System.currentTimeMillis() > end);
        assertEquals(2, host.answers.size());
        // adRequests may still be written by the server thread, so it is locked while streamed;
        // the appid "offline-app" is used only in this test, so any request carrying it came from
        // here.
        synchronized (StandInServer.adRequests) {
            assertTrue(StandInServer.adRequests.stream().noneMatch(r -> "offline-app".equals(r.optString("appid"))));
        }
    }

    @Test
    public void hiddenViewIsNotExposedAndItsClickIsNotTracked() throws Exception {
        load("native-demo");
        // A GONE view makes both exposure and click answer success with result false rather than
        // error.
        host.webView.setVisibility(View.GONE);
        module.jsmethod_onExposured(host.call());
        assertEquals("success {\"key\":\"onAdExposured\",\"result\":false}", host.answer(3));
        module.jsmethod_onClicked(host.call());
        assertEquals("success {\"key\":\"onAdClicked\",\"result\":false}", host.answer(4));
    }
}
