package com.iflytek.voiceads.protocol;

/**
 * The ad server's address, a setting: the system property {@code voiceads.request_url}.
 */
public class ApiUrls {
    /**
     * Read once, when the class loads. If the property is unset the address is empty, and setting
     * it afterwards has no effect.
     */
    public static final String REQUEST_URL = System.getProperty("voiceads.request_url", "");
}
