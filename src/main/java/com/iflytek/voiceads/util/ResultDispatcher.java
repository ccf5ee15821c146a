/*
 * Hands a request's outcome to the NativeAdCallback on the main thread. dispatch posts a message
 * from any thread, and handleMessage calls onAdLoaded for 0 or onAdFailed for 1. setListener must
 * run before the message is handled, and other what codes are dropped.
 */
package com.iflytek.voiceads.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.NativeAdCallback;
import com.iflytek.voiceads.NativeAdInfo;

import java.util.List;

/**
 * Delivers a request's result to its callback on the main looper: 0 the loaded list, 1 an AdError.
 */
public class ResultDispatcher extends Handler {
    private NativeAdCallback listener;

    public ResultDispatcher() {
        // Bound to the main looper whatever thread constructs it.
        super(Looper.getMainLooper());
    }

    public void setListener(NativeAdCallback listener) {
        this.listener = listener;
    }

    public void dispatch(int what, Object obj) {
        sendMessage(obtainMessage(what, obj));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            listener.onAdLoaded((List<NativeAdInfo>) msg.obj);
        } else if (msg.what == 1) {
            listener.onAdFailed((AdError) msg.obj);
        }
    }
}
