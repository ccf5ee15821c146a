/*
 * Runs one display ad from request to reports. loadAd builds a JSON request from the base params
 * plus the slot's unit id, size, boot flag and a seconds timestamp, encodes it, and sends it with
 * this controller as the response listener. onSuccess parses the reply into the shared AdResponse;
 * only result code 70200 loads the material into the web view, sets received and calls onAdReceive
 * on the main thread. Failures from building, parsing or the result code all reach onFailure.
 * loadAd must run before shown, closed or any callback, since they all use the listener it stores.
 */
package com.iflytek.voiceads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.iflytek.voiceads.listener.WebViewListener;
import com.iflytek.voiceads.protocol.AdResponse;
import com.iflytek.voiceads.protocol.AdSlot;
import com.iflytek.voiceads.protocol.ApiUrls;
import com.iflytek.voiceads.protocol.ContextHelper;
import com.iflytek.voiceads.request.ClickHandler;
import com.iflytek.voiceads.request.HttpRequest;
import com.iflytek.voiceads.util.AdConstants.AdType;
import com.iflytek.voiceads.util.AdLog;
import com.iflytek.voiceads.util.CodecUtil;
import com.iflytek.voiceads.util.TrackingUtils;
import com.iflytek.voiceads.web.AdWebViewClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * What the banner, interstitial and full-screen ads share: the request for one ad, its material
 * in a web view, and the exposure, click and close reports.
 */
class AdController implements HttpRequest.ResponseListener, WebViewListener {
    /**
     * The interstitial and full-screen wrappers read this to build their dialogs.
     */
    final Context context;
    /**
     * Holds the requested size and the parameters, including the touch points recorded by the web
     * view's touch listener.
     */
    final AdSlot adSlot;
    /**
     * Package-visible so each wrapper can place this one web view in its own layout.
     */
    final WebView webView;
    /**
     * Filled by onSuccess. shown and onClickUrl read its tracking URLs and session id, so they
     * depend on an earlier successful load.
     */
    private final AdResponse response;
    private final AdWebViewClient client;
    /**
     * Listener calls and the web view load are posted through this handler to the main looper.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private IFLYAdListener listener;
    /** Set once an ad has been received: until then there is nothing to show. */
    boolean received;

    @SuppressLint("ClickableViewAccessibility")
    AdController(Context context, AdType adType, String adUnitId) {
        this.context = context;
        adSlot = new AdSlot(context, adType, adUnitId);
        response = new AdResponse(context);
        client = new AdWebViewClient(this);
        webView = new WebView(context);
        webView.setWebViewClient(client);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    adSlot.setParam("ACTION_DOWN_X", event.getX() + "");
                    adSlot.setParam("ACTION_DOWN_Y", event.getY() + "");
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    adSlot.setParam("ACTION_UP_X", event.getX() + "");
                    adSlot.setParam("ACTION_UP_Y", event.getY() + "");
                }
                // a touch on the ad lets its next navigation count as a click
                client.setClickEnabled(true);
                // Returning false leaves the event unconsumed, so the web view still handles the
                // touch itself.
                return false;
            }
        });
    }

    void setAdSize(IFLYAdSize size) {
        adSlot.setAdWidth(size.width);
        adSlot.setAdHeight(size.height);
    }

    void setParameter(String name, String value) {
        adSlot.setParam(name, value);
    }

    void loadAd(IFLYAdListener listener) {
        this.listener = listener;
        try {
            JSONObject request = ContextHelper.buildBaseParams(context);
            request.put("adunitid", adSlot.getAdUnitId());
            request.put("adw", adSlot.getAdWidth());
            request.put("adh", adSlot.getAdHeight());
            request.put("isboot", adSlot.getBootFlag());
            // Whole seconds, truncated; for example, 5999 ms gives "5".
            request.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
            // An appid parameter on the slot wins over the one ContextHelper finds. With neither,
            // the request stops with 71005 before anything is sent.
            String appId = adSlot.getParam("appid");
            if (TextUtils.isEmpty(appId)) {
                appId = ContextHelper.getAppId(context);
            }
            if (TextUtils.isEmpty(appId)) {
                throw new AdError(71005);
            }
            request.put("appid", appId);
            HttpRequest httpRequest = new HttpRequest();
            httpRequest.setRequestType(1);
            // The body is the JSON text encoded by CodecUtil. The reply comes back to this
            // controller's onSuccess or onFailure.
            httpRequest.setData(ApiUrls.REQUEST_URL, null, CodecUtil.encode(request.toString().getBytes()));
            httpRequest.send(this);
        } catch (AdError e) {
            // AdError keeps its own code; any other exception, such as a JSONException, is
            // reported as 71003.
            onFailure(e, e.getErrorCode());
        } catch (Exception e) {
            onFailure(e, 71003);
        }
    }

    /** The ad is on screen: reports its exposure. */
    void shown() {
        TrackingUtils.report(null, response.imprUrls);
        listener.onAdExposure();
    }

    void closed() {
        listener.onAdClose();
    }

    @Override
    public void onData(byte[] data) {
    }

    @Override
    public void onFailure(Exception e, final int errorCode) {
        AdLog.error("Ad_Android_SDK", "ad failed: " + errorCode);
        // Posted, so the listener hears of the failure on the main thread whatever thread failed.
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed(new AdError(errorCode));
            }
        });
    }

    @Override
    public void onSuccess(byte[] data) {
        try {
            response.parse(new String(data, StandardCharsets.UTF_8));
        } catch (AdError e) {
            onFailure(e, e.getErrorCode());
            return;
        }
        // 70200 is the only code taken as success; any other result code is handed to the listener
        // as the error code.
        if (response.resultCode != 70200) {
            onFailure(null, response.resultCode);
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                // The material is HTML loaded with no base URL. received is set only in this
                // posted step, so each wrapper's showAd returns early until it has run.
                webView.loadDataWithBaseURL(null, response.materialContent, "text/html", "utf-8", null);
                received = true;
                listener.onAdReceive();
            }
        });
    }

    @Override
    public void onPageStart() {
        AdLog.debug("Ad_Android_SDK", "ad page started");
    }

    @Override
    public void onPageEnd() {
        AdLog.debug("Ad_Android_SDK", "ad page loaded");
    }

    @Override
    public void onError(int errorCode, String description) {
        listener.onAdFailed(new AdError(errorCode));
    }

    @Override
    public void onClickUrl(WebView view, String url) {
        // The landing URL goes to ClickHandler with the slot and the response's session id before
        // the click is reported.
        ClickHandler.handleClick(context, null, url, adSlot, response.sessionId);
        JSONArray clickUrls = response.clickUrls;
        try {
            // the click point placeholders take the touch points recorded in the slot
            clickUrls = new JSONArray(clickUrls.toString()
                    .replace("IT_CLK_PNT_DOWN_X", adSlot.getParam("ACTION_DOWN_X"))
                    .replace("IT_CLK_PNT_DOWN_Y", adSlot.getParam("ACTION_DOWN_Y"))
                    .replace("IT_CLK_PNT_UP_X", adSlot.getParam("ACTION_UP_X"))
                    .replace("IT_CLK_PNT_UP_Y", adSlot.getParam("ACTION_UP_Y")));
        } catch (Exception e) {
            // If rebuilding fails, clickUrls still holds the response's own array, and that array
            // is reported unchanged.
            e.printStackTrace();
        }
        TrackingUtils.report(null, clickUrls);
        listener.onAdClick();
    }
}
