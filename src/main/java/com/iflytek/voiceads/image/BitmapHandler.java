/*
 * Handler on a given looper that writes a downloaded bitmap to the owner's file cache when it gets
 * message code 1. Any other code is ignored, and a null bitmap reaches saveBitmap, which then
 * writes nothing.
 */
package com.iflytek.voiceads.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class BitmapHandler extends Handler {
    BitmapHandler(ImageLoader imageLoader, Looper looper) {
        super(looper);
        this.owner = imageLoader;
    }

    final ImageLoader owner;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Runs on the handler's looper, so disk writing happens off the caller's thread
                // when that looper is a background one.
                this.owner.imageFileCache.saveBitmap((Bitmap) msg.obj);
                break;
        }
        super.handleMessage(msg);
    }
}
