/*
 * Sends one HTTP exchange on a new thread and reports it through ResponseListener. setRequestType
 * and setData must be called before send, whose worker thread reads the fields. Type 1 POSTs the
 * body; any other type sends a GET. The reply goes to onData chunk by chunk, then whole to
 * onSuccess; a non-200 status or any exception goes to onFailure with code 71003. Every callback
 * runs on the worker thread, not the caller's.
 */
package com.iflytek.voiceads.request;

import com.iflytek.voiceads.util.AdLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * One HTTP request to the ad server, sent on a background thread.
 */
public class HttpRequest {
    /** Request types: 0 GET, 1 POST. */
    private int requestType;
    private String url;
    private String contentType;
    private byte[] body;

    public interface ResponseListener {
        void onData(byte[] data);

        void onFailure(Exception e, int errorCode);

        void onSuccess(byte[] data);
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setData(String url, String contentType, byte[] body) {
        this.url = url;
        this.contentType = contentType;
        this.body = body;
    }

    public void send(final ResponseListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    if (requestType == 1) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        // Falls back to text/plain when no content type was set.
                        conn.setRequestProperty("Content-Type", contentType == null ? "text/plain" : contentType);
                        try (OutputStream out = conn.getOutputStream()) {
                            // A null body throws here and ends in onFailure.
                            out.write(body);
                        }
                    }
                    int code = conn.getResponseCode();
                    // Only 200 passes; even 204 No Content is reported as a failure.
                    if (code != HttpURLConnection.HTTP_OK) {
                        listener.onFailure(new Exception("HTTP " + code), 71003);
                        return;
                    }
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            data.write(buffer, 0, n);
                            // Copied because the next read overwrites buffer, so onData gets
                            // exactly n bytes. A 10000-byte reply may arrive as 4096, 4096, then
                            // 1808.
                            listener.onData(Arrays.copyOf(buffer, n));
                        }
                    }
                    listener.onSuccess(data.toByteArray());
                } catch (Exception e) {
                    AdLog.error("Ad_Android_SDK", "request failed: " + e);
                    listener.onFailure(e, 71003);
                }
            }
        }).start();
    }
}
