/*
 * Image-load callback that puts a downloaded close-button bitmap into the controller's closeImage;
 * a null bitmap leaves the view as it is.
 */
package com.iflytek.voiceads.videoad;

import android.graphics.Bitmap;

import com.iflytek.voiceads.image.ImageLoader;

final class BitmapLoadListener implements ImageLoader.ImageLoadCallback {
    final VideoAdViewController controller;

    BitmapLoadListener(VideoAdViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            controller.closeImage.setImageBitmap(bitmap);
        }
    }
}
