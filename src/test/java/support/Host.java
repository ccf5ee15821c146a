package support;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.galribex.ConfigReportManager;
import com.galribex.manager.AdViewBannerManager;
import com.galribex.manager.AdViewInstlManager;
import com.galribex.manager.AdViewSpreadManager;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host's part in a test: its page, and script calls whose answers are kept in order. */
public class Host {
    /**
     * setup() takes the activity through create, start and resume.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    {
        // installed from the manifest, the app holds its permissions
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    public final UZWebView webView = new UZWebView(activity);
    /**
     * Synchronized because answers may be added on other threads while a test reads them.
     */
    public final List<String> answers = Collections.synchronizedList(new ArrayList<>());

    public UZModuleContext call(String params) throws Exception {
        return new UZModuleContext(new JSONObject(params),
                (success, ret, err) -> answers.add((success ? "success " : "error ") + ret));
    }

    public UZModuleContext call() throws Exception {
        return call("{}");
    }

    /** Lets go of the ad SDK's singletons, and stops the config thread, before each test. */
    public static void resetAdSdk() {
        // The old scheduler is shut down before its manager is dropped, so its thread does not
        // keep running into later tests.
        ConfigReportManager old = ReflectionHelpers.getStaticField(ConfigReportManager.class, "mInstance");
        if (old != null) {
            old.getScheduler().shutdownNow();
        }
        ReflectionHelpers.setStaticField(ConfigReportManager.class, "mInstance", null);
        for (Class<?> manager : new Class<?>[]{AdViewBannerManager.class, AdViewInstlManager.class, AdViewSpreadManager.class}) {
            ReflectionHelpers.setStaticField(manager, "instance", null);
        }
    }

    /** Runs the main looper, its clock going with the wall clock, until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after ten seconds, failing with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor moves the looper clock 20 ms and sleep lets 20 ms of real time pass, so
            // delayed posts and background threads both move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Waits for the n-th answer (from 1) and returns it. */
    public String answer(int n) throws InterruptedException {
        await(() -> answers.size() >= n);
        // n counts from 1, so answer(2) is answers.get(1).
        return answers.get(n - 1);
    }
}
