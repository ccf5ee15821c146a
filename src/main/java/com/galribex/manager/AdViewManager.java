/*
 * Holds what the banner, interstitial and splash managers share. init asks ConfigReportManager for
 * the keys' configurations under this form's suffix, and they arrive through the ConfigInterface
 * methods. Each arrival is stored on the main thread and starts any request that was waiting for
 * it. A request walks the key's rations through next, creating the registry's adapter for each and
 * stopping at the first one that starts. Adapter callbacks are matched to their key through keyOf:
 * a failure moves the walk on, and a walk with no rations left reports failed. Subclasses turn the
 * five abstract events into listener calls.
 */
package com.galribex.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.galribex.AdViewAdRegistry;
import com.galribex.ConfigReportManager;
import com.galribex.InitConfiguration;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.interfaces.ConfigInterface;
import com.galribex.util.Tools;
import com.galribex.util.obj.AdRation;
import com.galribex.util.obj.Ration;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * What the banner, interstitial and splash managers share: each key's configuration as it
 * arrives, and requests that walk a key's rations in order, one adapter at a time, until one
 * shows an ad. Everything here runs on the main thread.
 */
public abstract class AdViewManager implements ConfigInterface, AdViewAdapter.Callback {
    /** Display and click, as the reports name them. */
    private static final String REPORT_DISPLAY = "1";
    private static final String REPORT_CLICK = "2";

    protected final Context context;
    /**
     * All map and flag changes are posted through this handler, so they happen in order on the
     * main thread.
     */
    protected final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Appended to every key in the configurations, e.g. "_banner"; arrived strips it again.
     */
    private final String suffix;
    /**
     * The latest configuration per key; a later arrival, such as from the internet after the
     * cache, replaces the earlier one.
     */
    private final Map<String, AdRation> configs = new HashMap<>();
    /**
     * Requests made before their key's configuration arrived, one per key, with a later request
     * replacing the earlier one.
     */
    private final Map<String, Runnable> waiting = new HashMap<>();
    private final Map<String, Walk> walks = new HashMap<>();
    /**
     * The current adapter per key; only callbacks from this adapter are acted on.
     */
    protected final Map<String, AdViewAdapter> adapters = new HashMap<>();
    /**
     * Set when loading the configuration fails and cleared by init; while it is set, a request for
     * a key with no configuration fails at once.
     */
    private boolean configFailed;

    protected AdViewManager(Context context, String suffix) {
        this.context = context.getApplicationContext();
        this.suffix = suffix;
    }

    public void init(InitConfiguration configuration, String[] keys) {
        configFailed = false;
        ConfigReportManager.getInstance(context).getConfig(keys, suffix, false, this);
    }

    /** Requests an ad for the key, once its configuration is here; the answer comes later. */
    protected void request(final String key, final Context adContext, final ViewGroup container) {
        // Cleaning first means a repeated request drops the key's old ad and walks again from the
        // first ration.
        final Runnable start = new Runnable() {
            @Override
            public void run() {
                clean(key);
                walks.put(key, new Walk(configs.get(key).getRation().iterator(), adContext, container));
                next(key);
            }
        };
        // Deciding inside a posted task orders this check after any arrival or failure already
        // posted, e.g. a request made before the configuration arrives waits in waiting until
        // arrived runs it.
        main.post(new Runnable() {
            @Override
            public void run() {
                if (configs.containsKey(key)) {
                    start.run();
                } else if (configFailed) {
                    failed(key);
                } else {
                    waiting.put(key, start);
                }
            }
        });
    }

    /** Where a request stands: the rations left, and where their ads go. */
    private static class Walk {
        final Iterator<Ration> rations;
        final Context context;
        final ViewGroup container;

        Walk(Iterator<Ration> rations, Context context, ViewGroup container) {
            this.rations = rations;
            this.context = context;
            this.container = container;
        }
    }

    private void next(String key) {
        Walk walk = walks.get(key);
        // Continues from where the walk stopped, e.g. with rations [A of an unknown type, B, C], A
        // is skipped and B starts; if B fails, the walk resumes at C, and once C also fails the
        // key fails.
        while (walk.rations.hasNext()) {
            Ration ration = walk.rations.next();
            Class<? extends AdViewAdapter> type = AdViewAdRegistry.getInstance().adapterClassForAdType(ration.typeKey);
            if (type == null) {
                continue;
            }
            try {
                AdViewAdapter adapter = type.newInstance();
                adapter.init(this, walk.context, ration, configs.get(key), walk.container);
                // The adapter is stored before handle() so that callbacks it makes during handle()
                // are recognised by keyOf.
                adapters.put(key, adapter);
                adapter.handle();
                return;
            } catch (Exception e) {
                // If creating, initialising or starting the adapter throws, the error is logged
                // and the next ration is tried.
                Tools.logError("adapter " + ration.typeKey, e);
            }
        }
        walks.remove(key);
        failed(key);
    }

    protected void clean(String key) {
        // Removing before clean() means callbacks the adapter makes while cleaning are ignored by
        // keyOf.
        AdViewAdapter adapter = adapters.remove(key);
        if (adapter != null) {
            adapter.clean();
        }
    }

    public void destroy() {
        // The keys are copied because clean removes entries while the loop runs.
        for (String key : adapters.keySet().toArray(new String[0])) {
            clean(key);
        }
        // With the configurations gone, a new request waits until another init loads them.
        configs.clear();
        waiting.clear();
        walks.clear();
    }

    private void arrived(final List<AdRation> adRations) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (AdRation adRation : adRations) {
                    // Drops the suffix's length from the end of the key, e.g. "abc_banner" with
                    // "_banner" gives "abc"; this assumes the key ends with the suffix.
                    String key = adRation.getKey().substring(0, adRation.getKey().length() - suffix.length());
                    // App start is reported only on a key's first arrival, and only when it has
                    // rations, using the first ration.
                    if (!configs.containsKey(key) && !adRation.getRation().isEmpty()) {
                        Ration first = adRation.getRation().get(0);
                        ConfigReportManager.getInstance(context).reportAppStart(first.startReportUrl, first);
                    }
                    configs.put(key, adRation);
                    // A waiting request is removed as it runs, so it runs at most once.
                    Runnable request = waiting.remove(key);
                    if (request != null) {
                        request.run();
                    }
                }
            }
        });
    }

    @Override
    public void onConfigLoadedFromCache(List<AdRation> adRations) {
        arrived(adRations);
    }

    @Override
    public void onConfigLoadedFromInternet(List<AdRation> adRations) {
        arrived(adRations);
    }

    @Override
    public void onConfigLoadedFialed(String reason) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // Only waiting requests fail here; keys that already have a configuration keep
                // working.
                configFailed = true;
                for (String key : waiting.keySet().toArray(new String[0])) {
                    waiting.remove(key);
                    failed(key);
                }
            }
        });
    }

    /** The key whose current adapter this is, null for an adapter no longer current. */
    private String keyOf(AdViewAdapter adapter) {
        // The adapter is compared by identity, so late callbacks from a cleaned or replaced
        // adapter return null and are dropped.
        String key = adapter.getRation().parentKey;
        return adapters.get(key) == adapter ? key : null;
    }

    @Override
    public void onAdapterReceived(AdViewAdapter adapter) {
        String key = keyOf(adapter);
        if (key != null) {
            received(key);
        }
    }

    @Override
    public void onAdapterDisplayed(AdViewAdapter adapter) {
        String key = keyOf(adapter);
        if (key != null) {
            // A display is reported with type "1" before the subclass hears of it; a click is
            // reported the same way with "2".
            ConfigReportManager.getInstance(context).clientReport(suffix, REPORT_DISPLAY, adapter.getRation());
            displayed(key);
        }
    }

    @Override
    public void onAdapterClicked(AdViewAdapter adapter) {
        String key = keyOf(adapter);
        if (key != null) {
            ConfigReportManager.getInstance(context).clientReport(suffix, REPORT_CLICK, adapter.getRation());
            clicked(key);
        }
    }

    @Override
    public void onAdapterClosed(AdViewAdapter adapter) {
        String key = keyOf(adapter);
        if (key != null) {
            // Cleaning before notifying leaves the key with no adapter by the time closed runs.
            clean(key);
            closed(key);
        }
    }

    @Override
    public void onAdapterFailed(AdViewAdapter adapter) {
        String key = keyOf(adapter);
        if (key != null) {
            // A failure cleans the adapter, then tries the next ration of the same walk.
            clean(key);
            next(key);
        }
    }

    /**
     * These are called on the main thread, either for the key's current adapter or when a request
     * fails.
     */
    protected abstract void received(String key);

    protected abstract void displayed(String key);

    protected abstract void clicked(String key);

    protected abstract void closed(String key);

    protected abstract void failed(String key);
}
