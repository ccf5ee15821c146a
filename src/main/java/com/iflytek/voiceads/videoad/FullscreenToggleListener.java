/*
 * Toggles the hosting Activity between landscape and portrait when the orientation button is
 * tapped, and swaps the button icon to match. Only an exact landscape request counts as
 * fullscreen: any other requested orientation, including unspecified, switches to landscape and
 * shows the exit-fullscreen icon. The controller's context must be an Activity, since it is cast
 * on every tap.
 */
package com.iflytek.voiceads.videoad;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

final class FullscreenToggleListener implements View.OnClickListener {
    final VideoAdViewController controller;

    FullscreenToggleListener(VideoAdViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        if (((Activity)controller.context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            ((Activity)controller.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Bitmap icon = BitmapFactory.decodeResource(controller.context.getResources(), controller.fullscreenIconResId);
            controller.orientationImage.setImageBitmap(icon);
        } else {
            ((Activity)controller.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Bitmap icon = BitmapFactory.decodeResource(controller.context.getResources(), controller.exitFullscreenIconResId);
            controller.orientationImage.setImageBitmap(icon);
        }
    }
}
