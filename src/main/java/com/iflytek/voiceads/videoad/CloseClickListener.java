/*
 * Click listener that forwards a close-button tap to the controller's AdControlListener through
 * onCloseClick.
 */
package com.iflytek.voiceads.videoad;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final VideoAdViewController controller;

    CloseClickListener(VideoAdViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        this.controller.controlListener.onCloseClick();
    }
}
