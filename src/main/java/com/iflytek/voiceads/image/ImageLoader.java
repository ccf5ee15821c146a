package com.iflytek.voiceads.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Loads an ad image from the memory cache, else the disk cache, else the network, and keeps what
 * it fetches in both caches.
 */
public class ImageLoader {

    public interface ImageLoadCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /** The thread that writes fetched images to disk. */
    private static HandlerThread diskThread;

    final ImageFileCache imageFileCache;
    final BitmapHandler handler;
    final MemoryCache bitmapCache = new MemoryCache();
    private final CacheConfig config;

    public ImageLoader(Context context, CacheConfig config) {
        this.config = config;
        imageFileCache = new ImageFileCache(context, config);
        handler = new BitmapHandler(this, diskLooper());
    }

    private static synchronized Looper diskLooper() {
        if (diskThread == null) {
            diskThread = new HandlerThread("ad-image-cache");
            diskThread.start();
        }
        return diskThread.getLooper();
    }

    /** Gives the image to the callback, null when it can't be had. */
    public void load(final ImageLoadCallback callback) {
        // Both cache lookups run on the caller's thread. A hit answers the callback at once,
        // before load returns.
        Bitmap bitmap = bitmapCache.getBitmap();
        if (bitmap == null) {
            bitmap = imageFileCache.loadBitmap(config.getUrl());
            if (bitmap != null) {
                bitmapCache.saveBitmap(bitmap);
            }
        }
        if (bitmap != null) {
            callback.onBitmapLoaded(bitmap);
            return;
        }
        // A network result goes into both caches before the caller gets it. A failure gives the
        // caller null.
        final BitmapLoadCallbackImpl caches = new BitmapLoadCallbackImpl(this);
        new BitmapFetcher(config.getUrl(), new BitmapFetcher.Callback() {
            @Override
            public void onBitmapLoaded(Bitmap fetched) {
                caches.onBitmapLoaded(fetched);
                callback.onBitmapLoaded(fetched);
            }

            @Override
            public void onBitmapLoadFailed(Exception e) {
                caches.onBitmapLoadFailed(e);
                callback.onBitmapLoaded(null);
            }
        }).fetch();
    }

    /** The memory copy of this loader's image, kept under its URL. */
    final class MemoryCache {
        private String url;
        private Bitmap bitmap;

        void saveBitmap(Bitmap bitmap) {
            if (bitmap != null) {
                this.url = config.getUrl();
                this.bitmap = bitmap;
            }
        }

        Bitmap getBitmap() {
            // Only the URL the config holds now matches, so changing it voids the copy. A null URL
            // never matches.
            return config.getUrl() != null && config.getUrl().equals(url) ? bitmap : null;
        }
    }
}
