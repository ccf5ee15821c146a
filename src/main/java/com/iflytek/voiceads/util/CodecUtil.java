package com.iflytek.voiceads.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodings of the ad protocol: the request body travels as Base64.
 */
public class CodecUtil {

    /**
     * NO_WRAP keeps the output on one line, with no line breaks inside the body.
     */
    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static String decodeBase64(String text) {
        // DEFAULT also accepts line breaks in the input. Text that is not Base64 throws
        // IllegalArgumentException.
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
