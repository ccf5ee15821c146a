package com.galribex.util.base64;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The config protocol's encoding of protected values: Base64 of the value's bytes XORed with a
 * key.
 */
public class Crypts {
    private static final byte[] KEY = "galribex-afp".getBytes(StandardCharsets.UTF_8);

    public static String xorMapDecrypt(String encoded) {
        byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
        for (int i = 0; i < bytes.length; i++) {
            // The key repeats over the bytes: byte i is XORed with key byte i mod 12. Invalid
            // Base64 throws IllegalArgumentException first.
            bytes[i] ^= KEY[i % KEY.length];
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
