/*
 * Callback for a network image fetch. On success it queues the bitmap for the file cache through
 * the loader's handler and stores it in the in-memory cache. On failure it sends the same message
 * code with a null bitmap, which the file cache then skips.
 */
package com.iflytek.voiceads.image;

import android.graphics.Bitmap;
import android.os.Message;

import com.iflytek.voiceads.util.AdLog;

final class BitmapLoadCallbackImpl implements BitmapFetcher.Callback {
    BitmapLoadCallbackImpl(ImageLoader imageLoader) {
        this.loader = imageLoader;
    }

    final ImageLoader loader;

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // The disk write is queued rather than done here, and the in-memory save below does not
        // wait for it.
        Message msg = this.loader.handler.obtainMessage(1, bitmap);
        this.loader.handler.sendMessage(msg);
        this.loader.bitmapCache.saveBitmap(bitmap);
        AdLog.debug("Ad_Android_SDK", "get image from network success!");
    }

    @Override
    public void onBitmapLoadFailed(Exception e) {
        // A null payload is passed; saveBitmap ignores null, so no file is written.
        this.loader.handler.sendMessage(this.loader.handler.obtainMessage(1, null));
        AdLog.debug("Ad_Android_SDK", "get image from network failed!");
    }
}
