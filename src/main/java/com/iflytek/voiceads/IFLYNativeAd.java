/*
 * A thin public front over NativeAdRequest. Parameters are stored on the request, and loadAd asks
 * for a batch of count ads, whose results go to the callback given at construction.
 */
package com.iflytek.voiceads;

import android.content.Context;

import com.iflytek.voiceads.nativead.NativeAdRequest;

/**
 * A native ad unit: its request parameters and its batch requests.
 */
public class IFLYNativeAd {
    private final NativeAdRequest request;

    public IFLYNativeAd(Context context, String adUnitId, NativeAdCallback callback) {
        request = new NativeAdRequest(context, adUnitId, callback);
    }

    public void setParameter(String name, String value) {
        request.putParam(name, value);
    }

    public void loadAd(int count) {
        request.requestBatch(count);
    }
}
