/*
 * Stand-in for the outside ad SDK (an ad service, not served by any registry): no network, the
 * answer is computed from the request.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows a fixed "Ad" view in a dialog sized from the slot. A click reports onAdClicked and, for
 * the download type, only onIdle. This stub never starts a download and never reports progress,
 * pause, failure, finish or install, as the SDK does for download ads.
 */
public class TTInteractionAd {

    private final AdSlot slot;
    private final int interactionType;
    private AdInteractionListener listener;
    private TTAppDownloadListener downloadListener;

    TTInteractionAd(AdSlot slot, int interactionType) {
        this.slot = slot;
        this.interactionType = interactionType;
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onAdDismiss();
    }

    public int getInteractionType() {
        return interactionType;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /** Shows the ad as a plain placeholder of the accepted size in a dialog. */
    public void showInteractionAd(Activity activity) {
        TextView ad = new TextView(activity);
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(Color.rgb(255, 193, 7));
        ad.setTextColor(Color.BLACK);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked();
                if (interactionType == TTAdNative.DOWNLOAD && downloadListener != null) {
                    downloadListener.onIdle();
                }
            }
        });
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(ad, new ViewGroup.LayoutParams(slot.width, slot.height));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onAdDismiss();
            }
        });
        dialog.show();
        listener.onAdShow();
    }
}
