/*
 * Stand-in for the host app's page view (the host is not part of this project and no registry
 * serves it): a WebView placed in the host Activity's window, whose root is a RelativeLayout.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class UZWebView extends WebView {

    private final RelativeLayout windowLayout;

    public UZWebView(Activity activity) {
        super(activity);
        windowLayout = new RelativeLayout(activity);
        windowLayout.addView(this, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(windowLayout);
    }

    /** The page takes the frame its window gives it, with no web engine behind it. */
    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return new PrivateAccess().super_setFrame(left, top, right, bottom);
    }

    public Activity getActivity() {
        return (Activity) getContext();
    }

    public RelativeLayout getWindowLayout() {
        return windowLayout;
    }
}
