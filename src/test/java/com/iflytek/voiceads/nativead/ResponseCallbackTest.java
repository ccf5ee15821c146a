/*
 * Checks that NativeAdRequest turns a response body that is not JSON into onAdFailed with code
 * 70500; the body goes straight to its responseListener with no network, and the callback records
 * 0 for a load or else the error code.
 */
package com.iflytek.voiceads.nativead;

import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.NativeAdCallback;
import com.iflytek.voiceads.NativeAdInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import support.Host;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ResponseCallbackTest {

    private final List<Integer> codes = new ArrayList<>();

    private void respond(String body) throws InterruptedException {
        NativeAdRequest request = new NativeAdRequest(RuntimeEnvironment.getApplication(), "unit", new NativeAdCallback() {
            @Override
            public void onAdLoaded(List<NativeAdInfo> ads) {
                codes.add(0);
            }

            @Override
            public void onAdFailed(AdError error) {
                codes.add(error.getErrorCode());
            }
        });
        // The callback may be posted to the main looper, which Host.await runs while waiting for
        // the first code.
        request.responseListener.onSuccess(body.getBytes());
        Host.await(() -> !codes.isEmpty());
    }

    @Test
    public void malformedResponseReachesTheListenerAsAdError() throws Exception {
        respond("this is not json");
        // Exactly one callback, a failure rather than a load.
        assertEquals(List.of(70500), codes);
    }
}
