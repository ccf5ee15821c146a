/*
 * Wraps a full-screen AdController. Once an ad is received, showAd puts the web view in a
 * title-less full-screen Dialog, reports exposure, and schedules dismissal after
 * show_time_fullscreen milliseconds. Any dismissal detaches the web view and reports the close.
 */
package com.iflytek.voiceads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;

import com.iflytek.voiceads.util.AdConstants.AdType;

/**
 * A full-screen ad: shown over the whole window for the slot's show_time_fullscreen ms.
 */
public class IFLYFullScreenAd {
    private final AdController controller;

    private IFLYFullScreenAd(Context context, String adUnitId) {
        controller = new AdController(context, AdType.FULLSCREEN, adUnitId);
    }

    public static IFLYFullScreenAd createFullScreenAd(Context context, String adUnitId) {
        return new IFLYFullScreenAd(context, adUnitId);
    }

    public void setAdSize(IFLYAdSize size) {
        controller.setAdSize(size);
    }

    public void setParameter(String name, String value) {
        controller.setParameter(name, value);
    }

    public void loadAd(IFLYAdListener listener) {
        controller.loadAd(listener);
    }

    public void showAd() {
        if (!controller.received) {
            return;
        }
        final Dialog dialog = new Dialog(controller.context, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(controller.webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A view can have only one parent. Removing the web view here lets a later showAd set it
        // as content of a new dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                ((ViewGroup) controller.webView.getParent()).removeView(controller.webView);
                controller.closed();
            }
        });
        dialog.show();
        controller.shown();
        // show_time_fullscreen must be a whole number of milliseconds, since Long.parseLong throws
        // on null or non-numeric text after the dialog is already shown. For example, "5000"
        // dismisses it after five seconds.
        controller.webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, Long.parseLong(controller.adSlot.getParam("show_time_fullscreen")));
    }
}
