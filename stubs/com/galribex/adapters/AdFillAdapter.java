/*
 * Stand-in for the house-fill ad network (type 997, "AdFill"), an ad service that is not rebuilt:
 * it shows a plain ad in the key's colours with the word "AdFill" and a "Close" control. A tap is
 * a click, "Close" a close; a splash ends itself after AdViewSpreadManager.SHOW_SECONDS.
 */
package com.galribex.adapters;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galribex.manager.AdViewSpreadManager;
import com.galribex.util.obj.Extra;

public class AdFillAdapter extends AdViewAdapter {
    private FrameLayout ad;
    private Dialog dialog;
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            onAdClosed();
        }
    };

    @Override
    public void handle() {
        Extra extra = adRation.getExtra();
        ad = new FrameLayout(context);
        ad.setBackgroundColor(Color.argb(extra.bgAlpha, extra.bgRed, extra.bgGreen, extra.bgBlue));
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClicked();
            }
        });
        TextView word = new TextView(context);
        word.setText("AdFill");
        word.setTextColor(Color.argb(extra.fgAlpha, extra.fgRed, extra.fgGreen, extra.fgBlue));
        word.setGravity(Gravity.CENTER);
        ad.addView(word, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                } else {
                    onAdClosed();
                }
            }
        });
        ad.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        onAdReceived();
        if (container != null) {
            boolean splash = "_spread".equals(adRation.getSuffix());
            int height = splash ? ViewGroup.LayoutParams.MATCH_PARENT
                    : (int) (50 * context.getResources().getDisplayMetrics().density);
            container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            onAdDisplayed();
            if (splash) {
                ad.postDelayed(end, AdViewSpreadManager.SHOW_SECONDS * 1000L);
            }
        }
    }

    @Override
    public void show() {
        dialog = new Dialog(context);
        dialog.setContentView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (250 * context.getResources().getDisplayMetrics().density)));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                onAdClosed();
            }
        });
        dialog.show();
        onAdDisplayed();
    }

    @Override
    public void clean() {
        ad.removeCallbacks(end);
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        } else if (ad.getParent() != null) {
            ((ViewGroup) ad.getParent()).removeView(ad);
        }
    }
}
