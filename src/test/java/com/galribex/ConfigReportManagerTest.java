/*
 * Exercises ConfigReportManager's config loading and report pings against the local ad server the
 * tests start. Configs go into SharedPreferences with a chosen age, and load calls getConfig. The
 * recorder turns each callback into an event such as "cache demo-key_banner" and keeps the
 * AdRations in loaded. Report tests count the pings the server got. Both lists are synchronized
 * because callbacks arrive while the test thread waits in Host.await.
 */
package com.galribex;

import android.content.Context;
import android.net.ConnectivityManager;

import com.galribex.interfaces.ConfigInterface;
import com.galribex.util.Tools;
import com.galribex.util.obj.AdRation;
import com.galribex.util.obj.Ration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import adserver.StandInServer;
import support.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigReportManagerTest {

    /**
     * A ration template: nid, type and priority are filled in, and weight is fixed at 10.
     */
    private static final String RATION = "{\"nid\":\"%s\",\"type\":%d,\"priority\":%d,\"weight\":10}";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final List<AdRation> loaded = Collections.synchronizedList(new ArrayList<>());
    private ConfigReportManager manager;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        Host.resetAdSdk();
        manager = ConfigReportManager.getInstance(context);
    }

    private final ConfigInterface recorder = new ConfigInterface() {
        @Override
        public void onConfigLoadedFromCache(List<AdRation> adRations) {
            record("cache", adRations);
        }

        @Override
        public void onConfigLoadedFromInternet(List<AdRation> adRations) {
            record("internet", adRations);
        }

        @Override
        public void onConfigLoadedFialed(String reason) {
            events.add("failed");
        }

        private void record(String source, List<AdRation> adRations) {
            StringBuilder keys = new StringBuilder(source);
            for (AdRation adRation : adRations) {
                keys.append(' ').append(adRation.getKey());
            }
            loaded.addAll(adRations);
            events.add(keys.toString());
        }
    };

    private static String config(String extraFields, String... rations) {
        // Every config carries version 7, a report URL of Tools.SERVER_HOST and empty colour
        // objects. extraFields is inserted right after version, so it must be empty or begin with
        // a comma.
        return "{\"version\":7" + extraFields + ",\"extra\":{\"report\":\"" + Tools.SERVER_HOST + "\","
                + "\"background_color_rgb\":{},\"text_color_rgb\":{}},\"rations\":[" + String.join(",", rations) + "]}";
    }

    private void cache(String key, String value, long age) {
        // Stores the config under key plus "_banner", with a save time age milliseconds in the
        // past; 11 * 60 * 1000 makes it 11 minutes old.
        context.getSharedPreferences(key + "_banner", Context.MODE_PRIVATE).edit()
                .putString("value", value).putLong("time", System.currentTimeMillis() - age).commit();
    }

    private List<String> load(int count, String... keys) throws InterruptedException {
        manager.getConfig(keys, "_banner", false, recorder);
        // load never clears events, so count is the running total: a second load of one key waits
        // for 2.
        Host.await(() -> events.size() >= count);
        return events;
    }

    private static long pings(String... parts) {
        synchronized (StandInServer.pings) {
            // Counts the pings that contain every given part.
            return StandInServer.pings.stream().filter(p -> List.of(parts).stream().allMatch(p::contains)).count();
        }
    }

    @Test
    public void freshCacheIsUsedAndStaleCacheIsFetchedAgain() throws Exception {
        cache("demo-key", config("", String.format(RATION, "cached", 997, 1)), 0);
        // A cache saved just now gives one cache callback carrying its own nid.
        assertEquals(List.of("cache demo-key_banner"), load(1, "demo-key"));
        assertEquals("cached", loaded.get(0).getRation().get(0).nid);

        events.clear();
        loaded.clear();
        // At 11 minutes old the entry is fetched again, and the result carries the server's nid
        // fill-1.
        cache("demo-key", config("", String.format(RATION, "cached", 997, 1)), 11 * 60 * 1000);
        assertEquals(List.of("internet demo-key_banner"), load(1, "demo-key"));
        assertEquals("fill-1", loaded.get(0).getRation().get(0).nid);
    }

    @Test
    public void repeatedLoadsKeepOnePeriodicRefresh() throws Exception {
        ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
        // The private scheduler field is swapped for a one-thread executor so its queue can be
        // inspected.
        ReflectionHelpers.setField(manager, "scheduler", scheduler);
        load(1, "demo-key");
        load(2, "demo-key");
        // the one thread runs this once both loads are done
        scheduler.submit(() -> { }).get();
        // Two loads must leave exactly one live periodic task, not one per load.
        assertEquals(1, scheduler.getQueue().stream().filter(task -> ((RunnableScheduledFuture<?>) task).isPeriodic()
                && !((RunnableScheduledFuture<?>) task).isCancelled()).count());
    }

    @Test
    public void partialCacheGivesTwoCallbacksAndUnknownKeysFail() throws Exception {
        cache("cached-key", config("", String.format(RATION, "cached", 997, 1)), 0);
        // A fresh entry for cached-key and none for demo-key give a cache callback and then an
        // internet callback.
        assertEquals(List.of("cache cached-key_banner", "internet demo-key_banner"), load(2, "cached-key", "demo-key"));

        events.clear();
        // A key the server does not know ends in the failure callback.
        assertEquals(List.of("failed"), load(1, "unknown-key"));
    }

    @Test
    public void parsesAdFillAfpDispatchAndRationsInPriorityOrder() throws Exception {
        cache("parse-key", config(",\"adFill\":\"1\",\"afp\":\"VVQ=\",\"dispatch\":2",
                String.format(RATION, "unregistered", 5, 0),
                String.format(RATION, "second", 997, 3),
                String.format(RATION, "first", 997, 2)), 0);
        cache("plain-key", config(",\"adFill\":\"0\",\"afp\":\"KQ4CFw==\""), 0);
        // Both entries are fresh, so one cache callback is awaited, and the order of its two
        // AdRations is not assumed.
        load(1, "parse-key", "plain-key");

        AdRation parsed = loaded.get(0).getKey().equals("parse-key_banner") ? loaded.get(0) : loaded.get(1);
        AdRation plain = loaded.get(0) == parsed ? loaded.get(1) : loaded.get(0);
        assertTrue(parsed.isHasAdFill());
        assertFalse(plain.isHasAdFill());
        // "None" leaves the share that "25" set
        assertEquals(0.25, Tools.adfill_precent_banner, 0);
        assertEquals(2, Tools.dispatchMode);
        // The type-5 ration is dropped, leaving the two of type 997.
        assertEquals(2, parsed.getRation().size());
        // The rest are ordered by ascending priority: first has 2, second has 3.
        assertEquals("first", parsed.getRation().get(0).nid);
        assertEquals("second", parsed.getRation().get(1).nid);
        // typeKey joins type and suffix, and parentKey is the key without the suffix.
        assertEquals("997_banner", parsed.getRation().get(0).typeKey);
        assertEquals("parse-key", parsed.getRation().get(0).parentKey);
    }

    @Test
    public void reportsMapTheSuffixAndSkipWhatTheyCannotSend() throws Exception {
        Ration ration = new Ration();
        ration.parentKey = "report-key";
        ration.nid = "report-nid";
        ration.type = 997;
        manager.clientReport("_video", "1", ration);
        manager.clientReport("_other", "1", ration);
        manager.clientReport("_spread", "2", ration);
        manager.reportAppStart("", ration);
        manager.reportAppStart(Tools.appReport_native, ration);
        // one executor thread sends them in order: once the last has arrived, none skipped is coming
        Host.await(() -> pings("appstart/native?appid=report-key") == 1 && pings("nid=report-nid") == 2);
        // _video maps to atype 5 and _spread to atype 4, each with rtype set to the second
        // argument. _other sends nothing, so there are two nid pings in all.
        assertEquals(1, pings("nid=report-nid", "atype=5&rtype=1"));
        assertEquals(1, pings("nid=report-nid", "atype=4&rtype=2"));
        // The empty-suffix app start sends one appid ping; the native one goes to the
        // appstart/native path.
        assertEquals(1, pings("appid=report-key&uuid"));
    }

    @Test
    public void offlineBannerUsesItsCachedConfig() throws Exception {
        cache("demo-key", config("", String.format(RATION, "offline", 997, 1)), 24 * 60 * 60 * 1000);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // While offline, even a day-old cache is used rather than fetched again.
        assertEquals(List.of("cache demo-key_banner"), load(1, "demo-key"));
        assertEquals("offline", loaded.get(0).getRation().get(0).nid);
    }
}
