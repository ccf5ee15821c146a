/*
 * Stand-in for the host app's module base class: what a script-bridge module may ask of the host.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {

    protected Activity mContext;
    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
        this.mContext = webView.getActivity();
    }

    public Activity getContext() {
        return mContext;
    }

    /** The host's feature setting, read from the system property {@code <feature>.<name>}. */
    public String getFeatureValue(String feature, String name) {
        return System.getProperty(feature + "." + name);
    }

    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params) {
        webView.getWindowLayout().addView(view, params);
    }

    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params, String fixedOn, boolean fixed) {
        insertViewToCurWindow(view, params);
    }

    public void removeViewFromCurWindow(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void startActivity(Intent intent) {
        mContext.startActivity(intent);
    }

    /** The host hands the result to {@link #onActivityResult} of the module that asked. */
    public void startActivityForResult(Intent intent, int requestCode) {
        mContext.startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onClean() {
    }
}
