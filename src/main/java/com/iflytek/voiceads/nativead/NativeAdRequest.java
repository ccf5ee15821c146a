package com.iflytek.voiceads.nativead;

import android.content.Context;
import android.text.TextUtils;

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

    private String getStsmp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private JSONObject fillParams(JSONObject j) throws Exception {
        AdSlot ref = adSlot;
        j.put("adunitid", ref.getAdUnitId());
        j.put("adw", "");
        j.put("adh", "");
        j.put("isboot", ref.getBootFlag());
        j.put("ts", getStsmp());
        String str = ref.getParam("appid");
        if (TextUtils.isEmpty(str)) {
            str = ContextHelper.getAppId(this.context);
        }
        if (TextUtils.isEmpty(str)) {
            AdLog.error("Ad_Android_SDK", "invalid appid!");
            throw new AdError(71005);
        }
        j.put("appid", str);
        return j;
    }

    void handleResponse(String response) throws AdError {
        batchResponse.parse(response);
        int rc = batchResponse.resultCode;
        if (70200 == rc) {
            List<NativeAdData> list = new ArrayList<>();
            try {
                for (int i = 0; i < batchResponse.batchAds.length(); i++) {
                    list.add(new NativeAdData(batchResponse.batchAds.getJSONObject(i), context, adSlot));
                }
                // 0 delivers the loaded ads, 1 an error
                dispatcher.dispatch(0, list);
            } catch (JSONException e) {
                e.printStackTrace();
                AdError e1 = new AdError(7);
                dispatcher.dispatch(1, e1);
            }
        } else {
            AdError adError = new AdError(rc);
            dispatcher.dispatch(1, adError);
        }
    }

    public void putParam(String str, String str2) {
        adSlot.setParam(str, str2);
    }

    public synchronized void requestBatch(int val) {
        Context context = this.context;
        if (!NetworkUtils.isNetworkAvailable(context)) {
            listener.onAdFailed(new AdError(71003));
            return;
        }
        String adunitid = adSlot.getAdUnitId();
        AdType adType = AdType.NATIVE;
        AdLog.info("Ad_Android_SDK", AdType.NATIVE + ", " + adunitid);
        AdLog.info("Ad_Android_SDK", adType + " is requesting" + toString());
        if (baseParams == null) {
            baseParams = ContextHelper.buildBaseParams(context);
        }
        try {
            // Each request fills its own copy, so requests on other threads keep their own values.
            JSONObject j = fillParams(new JSONObject(baseParams.toString()));
            j.put("batch_cnt", val + "");
            AdLog.verbose("Ad_Android_SDK", "send:" + j.toString());
            String event = j.toString();

            AdLog.trace(this.context, event, 2);
            byte[] data = j.toString().getBytes();
            data = CodecUtil.encode(data);

            HttpRequest httpRequest = new HttpRequest();
            httpRequest.setRequestType(1);
            httpRequest.setData(ApiUrls.REQUEST_URL, (String)null, data);
            httpRequest.send(responseListener);
        } catch (AdError e) {
            dispatcher.dispatch(1, e);
        } catch (Exception e) {
            dispatcher.dispatch(1, new AdError(71003));
        }
    }
}
