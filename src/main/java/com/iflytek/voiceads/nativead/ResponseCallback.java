package com.iflytek.voiceads.nativead;

import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.request.HttpRequest;
import com.iflytek.voiceads.util.AdLog;

import org.apache.http.util.EncodingUtils;

final class ResponseCallback implements HttpRequest.ResponseListener {
    final NativeAdRequest owner;

    ResponseCallback(final NativeAdRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onData(final byte[] data) {
    }

    @Override
    public void onFailure(final Exception e, final int errorCode) {
        AdError adError = new AdError(errorCode);
        owner.dispatcher.dispatch(1, adError);
    }

    @Override
    public void onSuccess(byte[] data) {
    Exception e;
        String str = "utf-8";
        if (data != null) try {
            String aString = EncodingUtils.getString(data, str);
            owner.handleResponse(aString);
            return;
        } catch (AdError e2) {
            owner.dispatcher.dispatch(1, e2);
            return;
        } catch (Exception ex) {
            e = ex;
        } else {
            AdLog.error("Ad_Android_SDK", "Invalid response data!");
            return;
        }

        AdError adError = new AdError(71003);
        owner.dispatcher.dispatch(1, adError);
        e.printStackTrace();
    }
}
