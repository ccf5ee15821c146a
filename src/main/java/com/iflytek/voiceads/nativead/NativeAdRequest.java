/*
 * Builds and sends a batch request for native ads of one ad unit, then turns the reply into
 * NativeAdData objects. requestBatch copies the shared base parameters, adds unit, timestamp, app
 * id and batch count, encodes the JSON with CodecUtil and posts it. The HTTP reply reaches
 * handleResponse through ResponseCallback, which uses this request's dispatcher. Results and
 * errors reach the callback through that dispatcher, except the no-network case, which calls the
 * listener directly.
 */
package com.iflytek.voiceads.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.NativeAdCallback;
import com.iflytek.voiceads.protocol.AdSlot;
import com.iflytek.voiceads.protocol.ApiUrls;
import com.iflytek.voiceads.protocol.BatchResponse;
import com.iflytek.voiceads.protocol.ContextHelper;
import com.iflytek.voiceads.request.HttpRequest;
import com.iflytek.voiceads.util.AdConstants.AdType;
import com.iflytek.voiceads.util.AdLog;
import com.iflytek.voiceads.util.CodecUtil;
import com.iflytek.voiceads.util.NetworkUtils;
import com.iflytek.voiceads.util.ResultDispatcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdRequest {
    /**
     * Built once from the context of the first request and then shared by every instance in the
     * process; requests only copy it.
     */
    private static JSONObject baseParams = null;

    private NativeAdCallback listener;
    protected Context context;
    protected AdSlot adSlot;
    private BatchResponse batchResponse;
    ResultDispatcher dispatcher;

    HttpRequest.ResponseListener responseListener = new ResponseCallback(this);

    public NativeAdRequest(final Context context, final String adUnitId, final NativeAdCallback listener) {
        this.adSlot = new AdSlot(context, AdType.NATIVE, adUnitId);
        this.context = context;
        this.listener = listener;
        batchResponse = new BatchResponse(context);
        dispatcher = new ResultDispatcher();
        dispatcher.setListener(this.listener);
    }

    private String getTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private JSONObject fillParams(JSONObject params) throws Exception {
        params.put("adunitid", adSlot.getAdUnitId());
        // Width and height go out as empty strings, not the slot's stored values.
        params.put("adw", "");
        params.put("adh", "");
        params.put("isboot", adSlot.getBootFlag());
        params.put("ts", getTimestamp());
        String appId = adSlot.getParam("appid");
        // A slot-level appid set through putParam wins; ContextHelper is asked only when that one
        // is empty.
        if (TextUtils.isEmpty(appId)) {
            appId = ContextHelper.getAppId(this.context);
        }
        if (TextUtils.isEmpty(appId)) {
            AdLog.error("Ad_Android_SDK", "invalid appid!");
            // Thrown to requestBatch, whose AdError catch dispatches it unchanged, so no request
            // is sent without an appid.
            throw new AdError(71005);
        }
        params.put("appid", appId);
        return params;
    }

    void handleResponse(String response) throws AdError {
        batchResponse.parse(response);
        int rc = batchResponse.resultCode;
        // Only rc 70200 yields ads; any other code, including 0 when rc is missing, is dispatched
        // as an AdError carrying that code.
        if (70200 == rc) {
            List<NativeAdData> list = new ArrayList<>();
            try {
                for (int i = 0; i < batchResponse.batchAds.length(); i++) {
                    // Every ad shares this request's context and slot, so touch coordinates set on
                    // the slot later are seen by each ad's click report.
                    list.add(new NativeAdData(batchResponse.batchAds.getJSONObject(i), context, adSlot));
                }
                // 0 delivers the loaded ads, 1 an error
                dispatcher.dispatch(0, list);
            } catch (JSONException e) {
                e.printStackTrace();
                // One malformed entry fails the whole batch; no partial list is delivered.
                dispatcher.dispatch(1, new AdError(7));
            }
        } else {
            dispatcher.dispatch(1, new AdError(rc));
        }
    }

    public void putParam(String name, String value) {
        adSlot.setParam(name, value);
    }

    /**
     * Synchronized so concurrent calls on one instance build and send their requests one at a
     * time; the reply arrives later through responseListener.
     */
    public synchronized void requestBatch(int count) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            listener.onAdFailed(new AdError(71003));
            return;
        }
        AdLog.info("Ad_Android_SDK", AdType.NATIVE + ", " + adSlot.getAdUnitId());
        AdLog.info("Ad_Android_SDK", AdType.NATIVE + " is requesting" + toString());
        if (baseParams == null) {
            baseParams = ContextHelper.buildBaseParams(context);
        }
        try {
            // Each request fills its own copy, so requests on other threads keep their own values.
            JSONObject params = fillParams(new JSONObject(baseParams.toString()));
            // The count is sent as a string, e.g. 3 becomes "3".
            params.put("batch_cnt", count + "");
            AdLog.verbose("Ad_Android_SDK", "send:" + params.toString());

            AdLog.trace(this.context, params.toString(), Log.VERBOSE);
            byte[] data = CodecUtil.encode(params.toString().getBytes());

            HttpRequest httpRequest = new HttpRequest();
            httpRequest.setRequestType(1);
            httpRequest.setData(ApiUrls.REQUEST_URL, null, data);
            httpRequest.send(responseListener);
        } catch (AdError e) {
            dispatcher.dispatch(1, e);
        } catch (Exception e) {
            dispatcher.dispatch(1, new AdError(71003));
        }
    }
}
