/*
 * Keeps named string and int values in two separate maps, so one name can hold both. An unknown
 * name reads as null or 0, and a stored 0 looks the same as none.
 */
package com.iflytek.voiceads.protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * String and int values by name.
 */
public class ParamStore {
    private final Map<String, String> strings = new HashMap<>();
    private final Map<String, Integer> ints = new HashMap<>();

    public void putString(String name, String value) {
        strings.put(name, value);
    }

    public String getString(String name) {
        return strings.get(name);
    }

    public void putInt(String name, int value) {
        ints.put(name, value);
    }

    public int getInt(String name) {
        Integer value = ints.get(name);
        return value == null ? 0 : value;
    }
}
