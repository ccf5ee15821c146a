package com.iflytek.voiceads;

/**
 * An ad request's failure, with the SDK's error code.
 */
public class AdError extends Exception {
    private final int errorCode;

    public AdError(int errorCode) {
        // The message carries the code, e.g. "ad error 71005".
        super("ad error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
