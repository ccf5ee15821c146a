/*
 * Relays numbered ad events to an AdListener on the thread whose Looper this Handler was created
 * on. Codes 0 to 7 map to receive, fail, click, close, exposure, video start, pause and progress,
 * and other codes are ignored.
 */
package com.iflytek.voiceads.videoad;

import android.os.Handler;
import android.os.Message;

import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.AdListener;

public class VideoAdEventHandler extends Handler {

    private AdListener adListener;

    /**
     * Sends only the code. Codes 1 and 7 read msg.obj, expecting an AdError and an Integer[] of
     * position and duration respectively, so they need a message that carries that object.
     */
    public void sendEvent(int event) {
        sendMessage(obtainMessage(event));
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                adListener.onAdReceive();
                break;
            case 1:
                adListener.onAdFailed((AdError) msg.obj);
                break;
            case 2:
                adListener.onAdClick();
                break;
            case 3:
                adListener.onAdClose();
                break;
            case 4:
                adListener.onAdExposure();
                break;
            case 5:
                adListener.onVideoStart();
                break;
            case 6:
                adListener.onVideoPause();
                break;
            case 7:
                int position = ((Integer[]) msg.obj)[0];
                int duration = ((Integer[]) msg.obj)[1];
                adListener.onVideoProgress(position, duration);
                break;
            default:
                break;
        }
    }
}
