/*
 * Fetches ad placement configurations for a set of keys and one ad format suffix, caches them in
 * SharedPreferences, and sends report pings to URLs built from device details. A singleton gathers
 * the device details once at construction and owns a single-thread scheduler that runs all network
 * work. getConfig queues a FetchConfigRunnable, which chooses between cached and network data and
 * turns the JSON into AdRation objects through parseConfiguration, parse, parseExtraJson and
 * parseRationsJson. It passes the results to a ConfigInterface callback and schedules later
 * refetches. clientReport and reportAppStart format a URL and queue a PingRunnable, which issues a
 * GET through getResponse and drops the response.
 */
package com.galribex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.galribex.adapters.AdViewAdapter;
import com.galribex.interfaces.ConfigInterface;
import com.galribex.util.Tools;
import com.galribex.util.base64.Crypts;
import com.galribex.util.obj.AdRation;
import com.galribex.util.obj.Extra;
import com.galribex.util.obj.Ration;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigReportManager {

    /**
     * Single-threaded, so fetches, pings and scheduled refreshes run one at a time in the order
     * they start. getScheduler and getConfig swap in a new executor once this one is shut down.
     */
    private ScheduledExecutorService scheduler;
    /** The periodic refresh of each suffix and key list; touched on the scheduler thread only. */
    private final HashMap<String, ScheduledFuture<?>> refreshes = new HashMap<>();
    /**
     * Result of Tools.isSimulator, sent in both report URLs and config URLs. It stays 0 when
     * initDeviceInfo throws before reaching it.
     */
    private int mSimulator;

    private Context context;

    /**
     * Created by the first getInstance call. Later calls ignore their Context argument and return
     * this same object.
     */
    private static ConfigReportManager mInstance;

    /**
     * These defaults, and the ones below, remain in use when initDeviceInfo throws before it
     * overwrites them.
     */
    private String imei = "000000000000000";
    private String typeDev = "SDK";
    private String osVer = "2.1-update1";
    private String resolution = "320*480";
    private String servicePro = "46000";
    private String netType = "2G/3G";
    private String bundle;
    private String channel = "unknown";
    public final static String sectrtKey = "YOUR_SECRET_KEY";
    /**
     * 10 * 60 * 1000 = 600000 ms. prepareConfig treats a cached entry as fresh only while it is
     * younger than this.
     */
    private static final int CACHEPEROID = 10 * 60 * 1000;
    /**
     * Chooses "foreign" or "china" for the region parameter of config URLs. It also picks the
     * foreign_cfg or china_cfg section that getOfflineConfig reads from each asset.
     */
    private boolean mLocation;
    /**
     * 5000 ms, applied separately to the connect timeout and the read timeout.
     */
    private static final int DEFAULETIMEOUT = 5 * 1000;

    private String appName;
    private String appVersion;
    private String platform = "android";

    /**
     * saveLocalConfig writes the save time under this key, and prepareConfig reads the same
     * literal "time" to judge freshness.
     */
    private static final String TIME = "time";
    private static final String CONFIG = "config";

    /**
     * Holding the application context keeps the long-lived singleton from pinning the caller's
     * Context. The device fields are filled before any request can be built.
     */
    private ConfigReportManager(Context cntx) {
        context = cntx.getApplicationContext();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        initDeviceInfo();
    }

    public static ConfigReportManager getInstance(Context cntx) {
        if (mInstance == null)
            mInstance = new ConfigReportManager(cntx);

        return mInstance;
    }

    /**
     * Returns the shared executor, replacing it with a new single-thread executor if it has been
     * shut down.
     */
    public ScheduledExecutorService getScheduler() {
        if (scheduler.isShutdown() || scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }

        return scheduler;
    }

    /**
     * 通过反射调用初始化机具信息
     */
    private void initDeviceInfo() {
        // The steps run in order, and the first exception abandons the rest. For example, if
        // Tools.getImei throws, imei, resolution, servicePro, bundle, channel, mSimulator and
        // mLocation all keep their earlier values.
        try {
            if (context != null) {
                // The first two entries of the returned array become the resolution string at the
                // assignment below. For example, 1080 and 1920 give "1080*1920".
                int[] resolutions = (int[]) Tools.invokeMethod(
                        "com.kuaiyou.utils.AdViewUtils", "getWidthAndHeight", new Class[]{
                                Context.class, boolean.class}, new Object[]{context, true});

                this.netType = (String) Tools.invokeMethod("com.kuaiyou.utils.AdViewUtils",
                        "getNetworkType", new Class[]{Context.class},
                        new Object[]{context});

                this.appName = (String) Tools.invokeMethod("com.kuaiyou.utils.AdViewUtils",
                        "getAppName", new Class[]{Context.class},
                        new Object[]{context});

                this.appVersion = (String) Tools.invokeMethod(
                        "com.kuaiyou.utils.AdViewUtils", "getAppVersionName",
                        new Class[]{Context.class}, new Object[]{context});

                this.osVer = (String) Tools.invokeMethod("com.kuaiyou.utils.AdViewUtils",
                        "getDevOsVer", new Class[]{}, new Object[]{});

                this.typeDev = (String) Tools
                        .invokeMethod("com.kuaiyou.utils.AdViewUtils", "getDevType",
                                new Class[]{}, new Object[]{});

                this.imei = Tools.getImei(context);

                this.resolution = resolutions[0] + "*" + resolutions[1];
                this.servicePro = Tools.getCountryCode(context);

                this.bundle = context.getPackageName();

                this.channel = Tools.getChannel(context);

                mSimulator = Tools.isSimulator(context);

                mLocation = Tools.isLocateForeign(context);

            }
        } catch (Exception e) {
            e.printStackTrace();
            Tools.logError("method :initDeviceInfo：", e);

        }
    }

    /**
     * Returns at once. The fetch runs on the scheduler thread, so every ConfigInterface callback
     * is made from that thread.
     */
    public void getConfig(String[] key, String suffix, boolean forceUpdate, ConfigInterface configInterface) {

	    if (scheduler.isShutdown() || scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        scheduler.execute(new FetchConfigRunnable(this, key, suffix, forceUpdate, configInterface));
    }


    /**
     * 汇报上传点击下载安装数据
     *
     * @param suffix
     * @param reportType
     * @param ration
     */
    public void clientReport(String suffix, String reportType, Ration ration) {

        // Maps the suffix to a numeric ad type: _banner 0, _instl 1, _spread 4, _native 6, _video
        // 5. Any other suffix logs a message and sends nothing.
        int atype;
        if (suffix.equals("_banner")) {
            atype = 0;
        } else if (suffix.equals("_instl")) {
            atype = 1;
        } else if (suffix.equals("_spread")) {
            atype = 4;
        } else if (suffix.equals("_native")) {
            atype = 6;
        } else if (suffix.equals("_video")) {
            atype = 5;
        } else {
            Tools.logInfo("unknow report type,return");
            return;
        }

        // One seconds value feeds both the URL and the token, so the two always carry the same
        // timestamp.
        String timestamp = "" + Tools.currentSecond();

        // Fills the Tools.report_url template in argument order. The last argument is the MD5
        // token built from the same timestamp, ad type, report type, ration type, parent key and
        // imei that appear in the URL.
        String url = String.format(Tools.report_url, ration.parentKey, 0,
                ration.type, this.servicePro, timestamp, Tools.getField("com.kuaiyou.utils.AdViewUtils", "VERSION"), imei, ration.nid,
                Tools.configVer, atype, reportType, mSimulator,
                generalMd5Token(timestamp, atype, reportType, ration.type, ration.parentKey, imei));

        scheduler.execute(new PingRunnable(url));

    }

    /**
     * app启动时发送启动数据已收集分析用户数据
     *
     * @param startReportUrl
     * @param ration
     */

    public void reportAppStart(String startReportUrl, Ration ration) {
        // Skipped when the template is null or empty. Otherwise the template's placeholders are
        // filled in the order given, ending with the current seconds, the helper's VERSION field
        // and Tools.configVer.
        if (!TextUtils.isEmpty(startReportUrl)) {
            String url = String.format(startReportUrl, ration.parentKey, imei, typeDev,
                    osVer, resolution, servicePro, netType, channel, platform, Tools.currentSecond(),
                    Tools.getField("com.kuaiyou.utils.AdViewUtils", "VERSION"), Tools.configVer);
            scheduler.execute(new PingRunnable(url));
        }

    }

    /**
     * 生成MD5的TOKEN
     *
     * @param timestamp
     * @param atype
     * @param reportType
     * @param adId
     * @param appId
     * @param uuid
     * @return
     */
    private String generalMd5Token(String timestamp, int atype,
                                   String reportType, int adId, String appId, String uuid) {

        // The token input is the fields joined with no separators, followed by the class's key
        // constant. For example, timestamp "100", atype 0, reportType "x", adId 21, appId "k" and
        // uuid "u" give "1000x21ku" plus the constant, which is then hashed by a reflected
        // MD5Encode.
        StringBuilder token = new StringBuilder();
        token.append(timestamp);
        token.append(atype);
        token.append(reportType);
        token.append(adId);
        token.append(appId);
        token.append(uuid);
        token.append(sectrtKey);
        return (String) Tools
                .invokeMethod("com.kuaiyou.utils.MD5Utils", "MD5Encode",
                        new Class[]{String.class},
                        new Object[]{token.toString()});

    }


    /**
     * Reads each top-level asset whose name starts with "SDK" and keeps only the china_cfg or
     * foreign_cfg section. The section is stored under the file name with ".txt" removed, so
     * "SDK_banner.txt" becomes "SDK_banner". Files that fail to read, fail to parse or lack the
     * section are skipped. An empty or failed listing yields "".
     */
    private synchronized String getOfflineConfig(Context context) {
        try {
            AssetManager am = context.getAssets();
            String[] root = am.list("");
            if (root != null && root.length > 0) {
                JSONObject offlineConfig = new JSONObject();
                for (String fileName : root) {
                    if (!fileName.contains("/")) {
                        if (fileName.startsWith("SDK")) {
                            try {
                                InputStream file = am.open(fileName);
                                // The buffer is sized from available() and filled by a single read
                                // call.
                                int size = file.available();
                                byte[] buffer = new byte[size];

                                file.read(buffer);
                                file.close();
                                JSONObject js = new JSONObject(new String(buffer, Charset.forName("UTF-8")));
                                if (!mLocation)
                                    js = js.getJSONObject("china_cfg");
                                else
                                    js = js.getJSONObject("foreign_cfg");

                                offlineConfig.put(fileName.replace(".txt", ""), js);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return offlineConfig.toString();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Each key gets its own preferences file, and callers pass key plus suffix. The JSON goes
     * under "value" with the save time in milliseconds. apply() writes to disk asynchronously.
     */
    private synchronized void saveLocalConfig(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("value", value);
        editor.putLong(TIME, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Joins key and suffix itself, so it reads the same file that saveLocalConfig wrote for key +
     * suffix. Returns "" when nothing is stored.
     */
    private synchronized String loadLocalConfig(Context context, String key, String suffix) {
        SharedPreferences sp = context.getSharedPreferences(key + suffix, Context.MODE_PRIVATE);
        String config = sp.getString("value", "");
        return config;
    }


    /**
     * Expects a JSON object whose members are placement keys, each holding that key's config. Each
     * parsed entry is added to the list, and it is also re-saved to cache, which renews its
     * timestamp. An exception returns the partial list, or null when the input itself is not a
     * JSON object, for example null.
     */
    private ArrayList<AdRation> parseConfiguration(String json, String suffix, boolean isOffLine) {
        Tools.logInfo("配置信息：" + json);
        ArrayList<AdRation> adrations = null;
        try {
            JSONObject jsonList = new JSONObject(json);
            Iterator<String> keys = jsonList.keys();
            adrations = new ArrayList<>();
            while (keys.hasNext()) {
                String key = keys.next();
                // With isOffLine, the key's cached entry is read in place of the passed value, and
                // the method returns after handling the first key. Every call shown passes false.
                if (isOffLine) {
                    JSONObject keyConfig = new JSONObject(loadLocalConfig(context, key, suffix));
                    AdRation adRation = parse(keyConfig, key, suffix);
                    if (adRation != null) adrations.add(adRation);
                    return adrations;
                } else if (jsonList.has(key) && !jsonList.toString().equals("{\"result\":0}")) {
                    JSONObject keyConfig = jsonList.optJSONObject(key);
                    AdRation adRation = parse(keyConfig, key, suffix);
                    if (adRation != null) {
                        adrations.add(adRation);
                        // Only entries that parse successfully are cached. Because cached data is
                        // also parsed through here, using a cache entry renews its save time.
                        saveLocalConfig(context, key + suffix, keyConfig.toString());
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return adrations;
    }

    /**
     * Requires an "extra" object and a "rations" array. If either is missing, the lookup throws
     * and null is returned. Tools.configVer is set before that check, and afp and dispatch update
     * static Tools fields, so the last key parsed sets them for every placement.
     */
    private AdRation parse(JSONObject keyConfig, String key, String suffix) {
        try {
            if (keyConfig != null && !TextUtils.isEmpty(keyConfig.toString())) {
                AdRation adRation;
                Tools.configVer = keyConfig.optInt("version", 0);
                adRation = new AdRation();
                // An "adFill" of "0" turns it off, any other value turns it on, and a missing
                // field turns it off.
                if (keyConfig.has("adFill")) {
                    if (keyConfig.getString("adFill").equals("0")) {
                        adRation.setHasAdFill(false);
                    } else {
                        adRation.setHasAdFill(true);
                    }
                } else {
                    adRation.setHasAdFill(false);
                }
                adRation.setKey(key + suffix);
                parseExtraJson(adRation, keyConfig.getJSONObject("extra"), suffix);
                parseRationsJson(adRation, keyConfig.getJSONArray("rations"), key, suffix);

                if (keyConfig.has("afp")) {
                    String afp = keyConfig.getString("afp");
                    // After decoding, "None" leaves the previous percentage unchanged. Any other
                    // value is read as a percent, so "25" becomes 0.25.
                    afp = Crypts.xorMapDecrypt(afp);
                    if (!afp.equals("None"))
                        Tools.adfill_precent_banner = Double.parseDouble(afp) / 100;
                }
                if (keyConfig.has("dispatch")) {
                    // getInt throws for a value that is not a number. The outer catch then makes
                    // parse return null.
                    int dispatch = keyConfig.getInt("dispatch");
                    try {
                        Integer.valueOf(dispatch);
                        Tools.dispatchMode = dispatch;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Tools.dispatchMode = 0;
                    }
                }
                return adRation;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Builds the Ration list for one key. An entry whose type has no registered adapter is skipped
     * and adds no weight. The total weight is the sum of the kept weights, so weights 30 and 20
     * give 50. After the list is sorted, an AdFill ration is appended when adFill is on.
     */
    private synchronized void parseRationsJson(AdRation adRation,
                                               JSONArray jsonList, String key, String suffix) {

        List<Ration> rationsList = new ArrayList<>();
        try {
            double totalweight = 0;
            for (int i = 0; i < jsonList.length(); i++) {
                JSONObject jsonRation = jsonList.getJSONObject(i);

                if (jsonRation != null) {

                    // The registry is looked up by type plus suffix. For example, type 21 with
                    // "_banner" looks up "21_banner".
                    Class<? extends AdViewAdapter> adapterClass = AdViewAdRegistry.getInstance().adapterClassForAdType(jsonRation.getInt("type") + suffix);
                    if (adapterClass == null) {
                        Tools.logInfo("don't include ad=" + jsonRation.getInt("type"));
                        continue;
                    }

                    Ration ration = new Ration();
                    // Absent fields read as "" for strings and 0 for ints, because the opt getters
                    // are used.
                    ration.nid = jsonRation.optString("nid");
                    ration.type = jsonRation.optInt("type");
                    ration.name = jsonRation.optString("nname");

                    ration.weight = jsonRation.optInt("weight");
                    ration.priority = jsonRation.optInt("priority");
                    ration.key = jsonRation.optString("key");
                    ration.key2 = jsonRation.optString("key2");
                    ration.key3 = jsonRation
                            .optString("key3");
                    ration.type2 = jsonRation
                            .optInt("type2");
                    ration.logo = jsonRation.optString("logo");

                    ration.typeKey = jsonRation.optInt("type") + suffix;
                    ration.suffixKey = key + suffix;
                    ration.parentKey = key;
                    // A suffix outside these five leaves startReportUrl unset.
                    if (suffix.equals("_banner")) {
                        ration.startReportUrl = Tools.appReport_banner;
                    } else if (suffix.equals("_instl")) {
                        ration.startReportUrl = Tools.appReport_instl;
                    } else if (suffix.equals("_spread")) {
                        ration.startReportUrl = Tools.appReport_spread;
                    } else if (suffix.equals("_native")) {
                        ration.startReportUrl = Tools.appReport_native;
                    } else if (suffix.equals("_video")) {
                        ration.startReportUrl = Tools.appReport_video;
                    }

                    rationsList.add(ration);

                    totalweight += (ration.weight);

                }

            }

            Collections.sort(rationsList);


            // An empty list gets AdFill as its only entry and a total weight of 100. Otherwise
            // AdFill is appended after the sorted entries, and the total weight is left unchanged.
            if (adRation.isHasAdFill()) {
                try {
                    // Class.forName throws rather than returning null when the helper class is
                    // absent. So AdFill is added only when that class can be loaded.
                    if (Class.forName("com.kuaiyou.utils.AdViewUtils") != null) {
                        if (rationsList.isEmpty()) {
                            rationsList.add(0, getAdFill(key + suffix, suffix));
                            totalweight = 100;

                        } else {
                            rationsList.add(rationsList.size(), getAdFill(key + suffix, suffix));
                        }
                    }
                } catch (ClassNotFoundException e) {

                    e.printStackTrace();
                }
            }
            // The rollover iterator and the stored list share the same ArrayList.
            adRation.setRollovers(rationsList.iterator());
            adRation.setTotalWeight(totalweight);
            adRation.setSuffix(suffix);
            adRation.setRation(rationsList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the fill ration with the fixed type 997. For example, its typeKey for "_banner" is
     * "997_banner".
     */
    public synchronized Ration getAdFill(String suffixKey, String suffix) {
        Ration adfill = new Ration();
        adfill.type = 997;
        adfill.name = "AdFill";
        adfill.typeKey = 997 + suffix;
        // replace removes every occurrence of the suffix. For example, "abc_banner" with "_banner"
        // gives parent key "abc".
        adfill.parentKey = suffixKey.replace(suffix, "");
        adfill.suffixKey = suffixKey;

        if (suffix.equals("_banner")) {
            adfill.startReportUrl = Tools.appReport_banner;
        } else if (suffix.equals("_instl")) {
            adfill.startReportUrl = Tools.appReport_instl;
        } else if (suffix.equals("_spread")) {
            adfill.startReportUrl = Tools.appReport_spread;
        } else if (suffix.equals("_native")) {
            adfill.startReportUrl = Tools.appReport_native;
        } else if (suffix.equals("_video")) {
            adfill.startReportUrl = Tools.appReport_video;
        }
        return adfill;
    }

    /**
     * Missing fields read as 0 or "". Any exception is swallowed, and the Extra is returned
     * without being attached to the AdRation, because setExtra runs last.
     */
    private synchronized Extra parseExtraJson(AdRation adRation,
                                              JSONObject jsonExtra, String suffix) {

        Extra extra = new Extra();
        JSONObject bgColor;
        JSONObject textColor;

        try {
            extra.cycleTime = jsonExtra.optInt("cycle_time");
            extra.locationOn = jsonExtra.optInt("loacation_on");
            extra.transition = jsonExtra.optInt("transition");
            extra.report = jsonExtra.optString("report");

            // A report host that differs from Tools.SERVER_HOST, including "", is passed to
            // Tools.setReportHeader, which is a global change.
            if (!extra.report.equals(Tools.SERVER_HOST))
                Tools.setReportHeader(extra.report);

            // A missing color object reads as an empty one, so its color is all zeros.
            bgColor = jsonExtra.optJSONObject("background_color_rgb");
            if (bgColor == null) bgColor = new JSONObject();
            extra.bgRed = bgColor.optInt("red");
            extra.bgGreen = bgColor.optInt("green");
            extra.bgBlue = bgColor.optInt("blue");
            // The alpha value is scaled by 255, so 1 becomes 255 and 0 stays 0.
            extra.bgAlpha = bgColor.optInt("alpha") * 255;

            textColor = jsonExtra.optJSONObject("text_color_rgb");
            if (textColor == null) textColor = new JSONObject();
            extra.fgRed = textColor.optInt("red");
            extra.fgGreen = textColor.optInt("green");
            extra.fgBlue = textColor.optInt("blue");
            extra.fgAlpha = textColor.optInt("alpha") * 255;


            adRation.setExtra(extra);
        } catch (Exception e) {

        }

        return extra;
    }

    /**
     * Sends a GET for the URL. The response, or null on failure, is not used.
     */
    private static class PingRunnable implements Runnable {

        private String url;

        public PingRunnable(String pingUrl) {
            url = pingUrl;
        }

        @Override
        public void run() {
            getResponse(url);
        }
    }

    /**
     * Holds the manager through a WeakReference but holds the callback directly. Scheduled
     * ResopnseRunnables keep this object, and so its callback, reachable.
     */
    private static class FetchConfigRunnable implements Runnable {

        private String[] keys;
        private String suffix;
        private boolean forceUpdate;
        private ConfigInterface configInterface;
        /**
         * Every access goes through get(), which returns the manager that getInstance keeps in its
         * static field.
         */
        private WeakReference<ConfigReportManager> configReportManager;

        public FetchConfigRunnable(ConfigReportManager configReportManager, String[] key, String suffix, boolean forceUpdate, ConfigInterface configInterface) {
            this.keys = key;
            this.suffix = suffix;
            this.forceUpdate = forceUpdate;
            this.configInterface = configInterface;
            this.configReportManager = new WeakReference<>(configReportManager);
        }

        /**
         * Joins the keys with commas, so {"a","b"} gives "a,b" and an empty array gives "". A null
         * array returns null, which String.format writes as "null".
         */
        private String arrayToString(String[] keySet) {
            if (keySet == null) return null;
            String tempKeySets = "";
            for (String key : keySet) {
                tempKeySets = tempKeySets + key + ",";
            }
            if (tempKeySets.length() > 0 && tempKeySets.endsWith(",")) {
                tempKeySets = tempKeySets.substring(0, tempKeySets.length() - 1);
            }
            return tempKeySets;
        }

        @Override
        public void run() {
            // The order is: pick a URL template, deliver data from the network or cache, then
            // arrange later refetches.
            Tools.logInfo("FetchConfigRunnable");
            configReportManager.get().getOfflineConfig(configReportManager.get().context);
            String urlMiddle;
            // The suffix picks the config URL template. An unknown suffix returns before any
            // callback or refetch is scheduled.
            if (suffix.equals("_banner")) {
                urlMiddle = Tools.urlConfig_banner;
            } else if (suffix.equals("_instl")) {
                urlMiddle = Tools.urlConfig_instl;
            } else if (suffix.equals("_spread")) {
                urlMiddle = Tools.urlConfig_spread;
            } else if (suffix.equals("_native")) {
                urlMiddle = Tools.urlConfig_native;
            } else if (suffix.equals("_video")) {
                urlMiddle = Tools.urlConfig_video;
            } else {
                Tools.logInfo("type error");
                return;
            }

            // With a connection, data comes from the network or the cache. Without one, only
            // banner placements get cached data.
            if (Tools.isConnectInternet(configReportManager.get().context)) {

                // A forced update requests every key from the network, ignores the cache, and
                // reports the result as internet data.
                if (forceUpdate) {
                    String url = String.format(urlMiddle, arrayToString(keys), configReportManager.get().appVersion, configReportManager.get().mSimulator,
                            configReportManager.get().mLocation ? "foreign" : "china", Tools.currentSecond(), Tools.getField("com.kuaiyou.utils.AdViewUtils", "VERSION"));
                    String responseResult = getResponse(url);
                    notifyInterface(configReportManager.get().parseConfiguration(responseResult, suffix, false), false);
                } else {
                    // Maps each key to its cached JSON, but only for entries younger than ten
                    // minutes.
                    HashMap<String, String> cacheMap = prepareConfig(configReportManager.get().context, keys, suffix);
                    String[] requestKey = null;
                    // Lists the keys not found in the cache, in their original order. For example,
                    // keys {a,b,c} with only b cached give {a,c}. When every key is cached,
                    // requestKey stays null.
                    if (cacheMap.size() != keys.length) {
                        requestKey = new String[(keys.length - cacheMap.size())];
                        for (int i = 0, j = 0; i < keys.length; i++) {
                            if (!cacheMap.containsKey(keys[i])) {
                                requestKey[j++] = keys[i];
                            }
                        }
                    }
                    String cacheJson = getCacheJson(cacheMap);
                    // When every key is fresh, one cache callback is made with no immediate
                    // request. An empty key array takes the else branch with requestKey null,
                    // which formats as "null".
                    if (keys.length > 0 && cacheMap.size() == keys.length) {
                        notifyInterface(configReportManager.get().parseConfiguration(cacheJson, suffix, false), true);
                    } else {
                        String url = String.format(urlMiddle, arrayToString(requestKey), configReportManager.get().appVersion, configReportManager.get().mSimulator,
                                configReportManager.get().mLocation ? "foreign" : "china", Tools.currentSecond(), Tools.getField("com.kuaiyou.utils.AdViewUtils", "VERSION"));


                        // With a partial cache, the cached keys are delivered first as a cache
                        // callback, and the missing keys follow as a second callback.
                        if (!TextUtils.isEmpty(cacheJson) && !cacheJson.equals("{}")) {
                            notifyInterface(configReportManager.get().parseConfiguration(cacheJson, suffix, false), true);
                        }

                        // An empty or null response falls back to the bundled asset config, whose
                        // members are named after asset files. It is still reported as internet
                        // data.
                        String result = getResponse(url);
                        notifyInterface(configReportManager.get().parseConfiguration(TextUtils.isEmpty(result) ?
                                        configReportManager.get().getOfflineConfig(configReportManager.get().context) : result,
                                suffix, false), false);
                    }

                    String url = String.format(urlMiddle, arrayToString(keys), configReportManager.get().appVersion,
                            configReportManager.get().mSimulator, configReportManager.get().mLocation ? "foreign" : "china",
                            Tools.currentSecond(), Tools.getField("com.kuaiyou.utils.AdViewUtils", "VERSION"));
                    // Separately from the periodic refresh, all keys are requested once more after
                    // 10 seconds whenever a non-forced update ran online.
                    configReportManager.get().scheduler.schedule(new ResopnseRunnable(this, url, suffix), 10, TimeUnit.SECONDS);

                }
            } else {
                // The cache is read here regardless of age. With no stored entries the object is
                // "{}", which yields an empty list and a failure callback. Other suffixes get no
                // callback at all.
                if (suffix.equals("_banner")) {
                    JSONObject json = new JSONObject();
                    for (String singleKey : keys) {
                        String temp = configReportManager.get().loadLocalConfig(configReportManager.get().context, singleKey, suffix);
                        if (!TextUtils.isEmpty(temp)) {
                            try {
                                json.put(singleKey, new JSONObject(temp));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    notifyInterface(configReportManager.get().parseConfiguration(json.toString(), suffix, false), true);
                } else {
                    Tools.logInfo("Get config failed ,plz check the network");
                }
            }

            // Reached on every path past the suffix check, including forced and offline runs, so
            // each such run arranges a repeating refetch of all keys.
            String url = String.format(urlMiddle, arrayToString(keys), configReportManager.get().appVersion,
                    configReportManager.get().mSimulator, configReportManager.get().mLocation ? "foreign" : "china",
                    Tools.currentSecond(), Tools.getField("com.kuaiyou.utils.AdViewUtils", "VERSION"));
            // Refetches all keys every 10 minutes. It replaces the refresh that an earlier run for
            // the same suffix and keys started, so repeated getConfig calls keep one of each.
            ScheduledFuture<?> earlier = configReportManager.get().refreshes.put(suffix + arrayToString(keys),
                    configReportManager.get().scheduler.scheduleAtFixedRate(new ResopnseRunnable(this, url, suffix), 10, 10, TimeUnit.MINUTES));
            // cancel(false) lets a refetch that is already running finish.
            if (earlier != null) earlier.cancel(false);
            Tools.logInfo("FetchConfigRunnab le done");
        }


        /**
         * Reads the files that saveLocalConfig writes. An entry counts as fresh when its value is
         * non-empty and less than 600000 ms old, so one saved 9 minutes ago is used and one saved
         * 11 minutes ago is refetched.
         */
        private static HashMap<String, String> prepareConfig(Context context, String[] keys, String suffix) {
            HashMap<String, String> configCacheMap = new HashMap<>();
            for (String key : keys) {
                SharedPreferences sp = context.getSharedPreferences(key + suffix, Context.MODE_PRIVATE);
                String value = sp.getString("value", "");
                long time = sp.getLong("time", 0);
                // A missing time reads as 0, which makes the age huge, so such an entry is never
                // fresh.
                if (!TextUtils.isEmpty(value) && System.currentTimeMillis() - time < CACHEPEROID) {
                    configCacheMap.put(key, value);
                }
                Tools.logInfo("found key :" + key + " in cache : " + value);
            }
            return configCacheMap;
        }

        /**
         * Rebuilds one object keyed by bare key, which is the shape parseConfiguration expects.
         * Values that fail to parse are dropped. An empty map gives "{}".
         */
        private static String getCacheJson(HashMap<String, String> configMap) {
            JSONObject json = new JSONObject();
            for (String key : configMap.keySet()) {
                try {
                    json.put(key, new JSONObject(configMap.get(key)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Tools.logInfo("getCacheJson : " + json.toString());
            return json.toString();
        }

        /**
         * A null or empty list always goes to the failure callback. With no callback registered,
         * nothing is reported.
         */
        private void notifyInterface(List<AdRation> list, boolean fromCache) {
            if (list != null && list.size() > 0) {
                if (fromCache) {
                    if (configInterface != null)
                        configInterface.onConfigLoadedFromCache(list);
                } else {
                    if (configInterface != null)
                        configInterface.onConfigLoadedFromInternet(list);
                }
            } else {
                if (configInterface != null)
                    configInterface.onConfigLoadedFialed("failed list is null");
            }
        }

        /**
         * Re-requests a config URL and reports the outcome as internet data. Because it parses
         * through parseConfiguration, each successful run also renews the cached entries.
         */
        private static class ResopnseRunnable implements Runnable {
            String url;
            String suffix;
            FetchConfigRunnable fetchConfigRunnable;

            public ResopnseRunnable(FetchConfigRunnable fetchConfigRunnable, String url, String suffix) {
                this.fetchConfigRunnable = fetchConfigRunnable;
                this.url = url;
                this.suffix = suffix;
            }

            @Override
            public void run() {
                // A failed request yields null, which parseConfiguration turns into null and
                // notifyInterface reports as a failure.
                fetchConfigRunnable.notifyInterface(fetchConfigRunnable.configReportManager.get()
                        .parseConfiguration(getResponse(url), suffix, false), false);
            }

        }
    }


    /**
     * 向服务器发送请求
     *
     * @param params 参数
     * @return 服务器端返回数据
     */
    private static String getResponse(String params) {
        // Returns the body text, or null if building the URL, connecting, timing out or reading
        // fails. The connection is disconnected in the finally block whenever one was opened.
        String responseResult = null;
        HttpURLConnection conn = null;
        URL url = null;
        try {
            try {
                url = new URL(params);


                // An https URL gets its connection cast to HttpsURLConnection, and any other
                // scheme uses the plain type.
                if (params.startsWith("https://")) {
                    conn = (HttpsURLConnection) url.openConnection();
                } else {
                    conn = (HttpURLConnection) url.openConnection();
                }

                conn.setDoInput(true);
                conn.setRequestMethod("GET");
                conn.setUseCaches(false);
                conn.setConnectTimeout(DEFAULETIMEOUT);
                conn.setReadTimeout(DEFAULETIMEOUT);
                // Asks for compressed bodies. getResponseResult decodes them according to the
                // Content-Encoding header.
                conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
                responseResult = getResponseResult(conn);

            } catch (Exception e) {
                Tools.logError("Caught Exception in PingUrlRunnable " + url, e);
            }

            return responseResult;
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }


    /**
     * Decodes the body by its Content-Encoding: gzip, deflate, or none. Lines are joined without
     * separators, so a body of "{" and "\"a\":1}" on two lines becomes "{\"a\":1}". This suits
     * JSON, but line breaks are lost. Any exception, including an error status that makes
     * getInputStream throw, returns null.
     */
    private static String getResponseResult(HttpURLConnection conn) {

        String result = null;
        StringBuilder responseResult = new StringBuilder();

        try {
            InputStream is = conn.getInputStream();
            BufferedReader bufferedReader;
            // The gzip branch reads with the platform default charset, while the other two
            // branches name UTF-8 explicitly.
            if (conn.getHeaderField("Content-Encoding") != null && conn.getHeaderField("Content-Encoding").equals("gzip")) {
                //gzip
                GZIPInputStream gis = new GZIPInputStream(new BufferedInputStream(is));
                InputStreamReader isr = new InputStreamReader(gis);
                bufferedReader = new BufferedReader(isr);


                String temps;
                while ((temps = bufferedReader.readLine()) != null) {
                    responseResult.append(temps);
                }
                result = responseResult.toString();

            } else if (conn.getHeaderField("Content-Encoding") != null && conn.getHeaderField("Content-Encoding").equals("deflate")) {
                //deflate

                ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
                // Copies the raw body in 100-byte chunks until read returns -1 or 0, then inflates
                // it in one call.
                byte[] buff = new byte[100]; //buff用于存放循环读取的临时数据
                int rc = 0;
                while ((rc = is.read(buff, 0, 100)) > 0) {
                    swapStream.write(buff, 0, rc);
                }
                byte[] in_b = swapStream.toByteArray();

                // The inflater is created reflectively and needs a no-argument constructor and an
                // inflate(byte[]) method that returns the decompressed bytes.
                Class<?> clz = Class.forName("com.kuaiyou.utils.DeflateUtils");
                Object deflateUtils = clz.newInstance();
                Method inflate = clz.getDeclaredMethod("inflate", byte[].class);

                ByteArrayInputStream readIs = new ByteArrayInputStream((byte[]) inflate.invoke(deflateUtils, in_b));
                bufferedReader = new BufferedReader(new InputStreamReader(readIs, Charset.forName("UTF-8").name()));
                String temps;
                while ((temps = bufferedReader.readLine()) != null) {
                    responseResult.append(temps);
                }
                result = responseResult.toString();

            } else {
                //without compress
                bufferedReader = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8").name()));
                String temps;
                while ((temps = bufferedReader.readLine()) != null) {
                    responseResult.append(temps);
                }
                result = responseResult.toString();

            }

        } catch (Exception e) {
            e.printStackTrace();
            Tools.logError("method :getResponseResult报错：", e);
        }
        return result;
    }


}
