package com.iflytek.voiceads.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.iflytek.voiceads.protocol.AdSlot;
import com.iflytek.voiceads.util.AdLog;
import com.iflytek.voiceads.util.TrackingUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a download ad's app into the app's cache and hands it to the package installer,
 * reporting each stage to the ad's tracking URLs.
 */
public class AppDownloader {
    private static AppDownloader instance;
    private final Context context;
    private AdSlot adSlot;

    private AppDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new AppDownloader(context);
        }
        return instance;
    }

    public void setAdSlot(AdSlot adSlot) {
        this.adSlot = adSlot;
    }

    /** Starts the download described by the JSON (url, package_name and the stage URLs). */
    public void startDownload(final Activity activity, String json) throws Exception {
        final JSONObject info = new JSONObject(json);
        new Thread(() -> {
            TrackingUtils.report(null, info.optJSONArray("inst_downstart_url"));
            File apk = new File(context.getCacheDir(), info.optString("package_name") + ".apk");
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(info.optString("url")).openConnection();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            } catch (Exception e) {
                AdLog.error("Ad_Android_SDK", "download failed: " + e);
                return;
            }
            TrackingUtils.report(null, info.optJSONArray("inst_downsucc_url"));
            activity.runOnUiThread(() -> {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                activity.startActivity(install);
                TrackingUtils.report(null, info.optJSONArray("inst_installstart_url"));
            });
        }).start();
    }
}
