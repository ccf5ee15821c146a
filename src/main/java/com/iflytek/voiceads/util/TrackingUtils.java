/*
 * Fires tracking pings: each call starts one new thread that sends a GET to each URL in array
 * order and logs the status. A failing URL is logged and the rest are still sent; a null array
 * starts no thread.
 */
package com.iflytek.voiceads.util;

import org.json.JSONArray;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends an ad's tracking pings: a GET to each URL, off the main thread.
 */
public class TrackingUtils {

    public static void report(final String tag, final JSONArray urls) {
        if (urls == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < urls.length(); i++) {
                    String url = urls.optString(i);
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        // getResponseCode is what sends the request and waits for the reply, up to
                        // the 5 s timeouts.
                        AdLog.debug("Ad_Android_SDK", "track " + url + ": " + conn.getResponseCode());
                        conn.disconnect();
                    } catch (Exception e) {
                        AdLog.error("Ad_Android_SDK", "track failed: " + url);
                    }
                }
            }
        }).start();
    }
}
