/*
 * Fetches one URL on a new thread for each fetch call and decodes it with BitmapFactory. It posts
 * either the bitmap or the exception to the callback through a main-looper Handler, so the
 * callback runs only on the main thread. A stream that doesn't decode to a bitmap counts as a
 * failure.
 */
package com.iflytek.voiceads.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image off the main thread and decodes it; the result comes back on the main thread.
 */
public class BitmapFetcher {

    public interface Callback {
        void onBitmapLoaded(Bitmap bitmap);

        void onBitmapLoadFailed(Exception e);
    }

    private final String url;
    private final Callback callback;

    public BitmapFetcher(String url, Callback callback) {
        this.url = url;
        this.callback = callback;
    }

    public void fetch() {
        // Built on the calling thread but bound to the main looper, so fetch may be called from
        // any thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Five-second limits for connecting and for each read. When one expires, the
                    // exception goes to the failure callback.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    Bitmap bitmap;
                    try (InputStream in = conn.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    // decodeStream returns null for data it can't decode rather than throwing, so
                    // this sends that case to the failure callback.
                    if (bitmap == null) {
                        throw new IOException("not an image: " + url);
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onBitmapLoaded(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // Any exception, including a malformed URL or an HTTP error status, ends in
                    // onBitmapLoadFailed; none escapes the thread.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onBitmapLoadFailed(e);
                        }
                    });
                }
            }
        }).start();
    }
}
