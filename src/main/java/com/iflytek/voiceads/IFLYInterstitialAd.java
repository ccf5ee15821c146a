/*
 * Wraps an interstitial AdController. Once an ad is received, showAd builds a Dialog holding a
 * FrameLayout with the web view at the slot's width and height and a Close button in the top end
 * corner. The button dismisses the dialog. Any dismissal detaches the web view from the frame and
 * reports the close. Exposure is reported right after the dialog shows.
 */
package com.iflytek.voiceads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.iflytek.voiceads.util.AdConstants.AdType;

/**
 * An interstitial ad: shown in a dialog with a "Close" control.
 */
public class IFLYInterstitialAd {
    private final AdController controller;

    private IFLYInterstitialAd(Context context, String adUnitId) {
        controller = new AdController(context, AdType.INTERSTITIAL, adUnitId);
    }

    public static IFLYInterstitialAd createInterstitialAd(Context context, String adUnitId) {
        return new IFLYInterstitialAd(context, adUnitId);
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
        Context context = controller.context;
        // The default dialog theme is used, so the ad sits in a window rather than filling the
        // screen.
        final Dialog dialog = new Dialog(context);
        final FrameLayout frame = new FrameLayout(context);
        // The slot's raw values are used as pixels; for example, INTERSTITIAL gives 600x500.
        frame.addView(controller.webView, new FrameLayout.LayoutParams(
                controller.adSlot.getAdWidth(), controller.adSlot.getAdHeight()));
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Added after the web view, so the FrameLayout draws it on top of the ad.
        frame.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(frame);
        // A new dialog and frame are built on each show. Freeing the web view here lets the next
        // frame add it again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                frame.removeView(controller.webView);
                controller.closed();
            }
        });
        dialog.show();
        // Exposure is reported each time showAd gets past the received check, not once per ad.
        controller.shown();
    }
}
