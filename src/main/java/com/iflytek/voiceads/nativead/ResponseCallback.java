/*
 * Carries HTTP results for one NativeAdRequest back into it: a success body is read as UTF-8 and
 * parsed by handleResponse, while transport failures and parse errors become AdErrors on the
 * owner's dispatcher.
 */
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
        owner.dispatcher.dispatch(1, new AdError(errorCode));
    }

    @Override
    public void onSuccess(byte[] data) {
        // A null body is only logged; nothing is dispatched to the listener.
        if (data != null) try {
            owner.handleResponse(EncodingUtils.getString(data, "utf-8"));
        } catch (AdError e) {
            owner.dispatcher.dispatch(1, e);
        } catch (Exception e) {
            // Errors other than AdError are reported as 71003.
            owner.dispatcher.dispatch(1, new AdError(71003));
            e.printStackTrace();
        } else {
            AdLog.error("Ad_Android_SDK", "Invalid response data!");
        }
    }
}
