/*
 * Runs the listed modules from a calls file under Robolectric. Each line that is not blank or a
 * comment names "Module.method" and an optional JSON object, which becomes a UZModuleContext whose
 * callback prints the outcome. The matching jsmethod_ method is invoked by reflection on a module
 * instance that is built once per name, and the main looper is then allowed to settle. If the call
 * started an activity for a result, that activity is run and its result is handed back to the
 * module. The callback and settle share lastEvent, so each answer lengthens the quiet wait.
 */
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

import adserver.StandInServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example host: starts the modules the way the host app does, under Robolectric. Run with
 * {@code mvn -q test -Dtest=ModuleHost -Dcalls=example/calls.txt}.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleHost {

    /**
     * A call's module name must match the text after a class's last dot, e.g. "Adview" picks
     * com.dorrobex.jike_ad_adview.Adview but not Adviewinst, because the leading dot is part of
     * the match.
     */
    private static final String[] MODULES = {
            "com.dorrobex.marketComment.MarketComment",
            "com.dorrobex.jike.APIModuleMain",
            "com.dorrobex.jike_ad_adview.Adview",
            "com.dorrobex.jike_ad_adview.Adviewinst",
            "com.iflytek.voiceads.IFLYNativeAdJs",
            "com.iflytek.voiceads.IFLYBannerAdJs",
            "com.iflytek.voiceads.IFLYInterstitialAdJs",
            "com.iflytek.voiceads.IFLYFullScreenAdJs",
    };

    /**
     * Holds one instance per module name, so state left by an earlier call is there for later
     * calls on the same module.
     */
    private final Map<String, UZModule> modules = new HashMap<>();
    /**
     * Time of the last activity seen; the module callbacks and settle write it, and settle reads
     * it to decide when things have gone quiet.
     */
    private long lastEvent;

    @Test
    public void run() throws Exception {
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // installed from the manifest, the app holds its permissions
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        UZWebView webView = new UZWebView(activity);
        // The calls file path comes from the system property calls, else example/calls.txt.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            // Everything after the first space is parsed as a JSON object, e.g. "Adview.init
            // {\"a\":1}" gives call "Adview.init" and params {"a":1}; with no space the params are
            // {}.
            int space = line.indexOf(' ');
            String call = space < 0 ? line : line.substring(0, space);
            JSONObject params = new JSONObject(space < 0 ? "{}" : line.substring(space + 1));
            // The call must contain a dot; without one, indexOf gives -1 and substring throws.
            String moduleName = call.substring(0, call.indexOf('.'));
            // Returns null for a name that no class in MODULES ends with, and the reflective call
            // below then throws.
            UZModule module = module(moduleName, webView);
            UZModuleContext context = new UZModuleContext(params, (success, ret, err) -> {
                System.out.println(call + (success ? " success " : " error ") + ret);
                // Marking the answer as activity keeps a running settle waiting a further second
                // after it.
                lastEvent = System.currentTimeMillis();
            });
            // The target must be a public method named jsmethod_ plus the text after the dot,
            // taking exactly one UZModuleContext.
            module.getClass().getMethod("jsmethod_" + call.substring(call.indexOf('.') + 1),
                    UZModuleContext.class).invoke(module, context);
            settle(null);
            // Only the next activity started for a result is handled, and one with a negative
            // request code is ignored.
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null && started.requestCode >= 0) {
                runForResult(module, started);
            }
        }
    }

    /**
     * Builds the module on first use, passing the web view to its constructor; if several classes
     * match, the last one in MODULES wins.
     */
    private UZModule module(String name, UZWebView webView) throws Exception {
        if (!modules.containsKey(name)) {
            for (String className : MODULES) {
                if (className.endsWith("." + name)) {
                    modules.put(name, (UZModule) Class.forName(className)
                            .getConstructor(UZWebView.class).newInstance(webView));
                }
            }
        }
        return modules.get(name);
    }

    /** Runs the started activity, then hands its result to the module that asked for it. */
    private void runForResult(UZModule module, ShadowActivity.IntentForResult started) throws Exception {
        Intent intent = started.intent;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity child = Robolectric.buildActivity(type, intent).setup().get();
        // Returns as soon as the child is finishing, or after ten seconds at most.
        settle(child);
        ShadowActivity shadow = shadowOf(child);
        module.onActivityResult(started.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        // Settles again so that whatever the module does with the result can run.
        settle(null);
    }

    /**
     * Lets the main looper run, its clock going with the wall clock, until nothing has happened
     * for a second and nothing is scheduled (or the activity has finished), ten seconds at most.
     */
    private void settle(Activity until) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        // Resetting lastEvent means a quiet return takes at least a second even when nothing is
        // pending.
        lastEvent = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            if (until != null && until.isFinishing()) return;
            // Pending work, or a scheduled task (a zero next-task time means none), counts as
            // activity.
            if (!looper.isIdle() || !looper.getNextScheduledTaskTime().isZero()) {
                lastEvent = System.currentTimeMillis();
            } else if (until == null && System.currentTimeMillis() - lastEvent > 1000) {
                return;
            }
            // Advancing the looper clock by the same 100 ms that the thread sleeps keeps delayed
            // tasks in step with the wall clock.
            looper.idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }
}
