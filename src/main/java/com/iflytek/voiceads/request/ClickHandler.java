/*
 * Opens an ad's click URL with an ACTION_VIEW intent. When the context is not an Activity,
 * FLAG_ACTIVITY_NEW_TASK is added, which Android requires to start an activity from such a
 * context.
 */
package com.iflytek.voiceads.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.iflytek.voiceads.protocol.AdSlot;

/**
 * Opens an ad's click URL in the browser.
 */
public class ClickHandler {

    public static void handleClick(Context context, String title, String url, AdSlot adSlot, String sessionId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
