package com.pollfish.constants;

import java.util.LinkedHashMap;
import java.util.Map;

/* Stand-in for Pollfish (survey ads): string pairs that describe the user. */
public class UserProperties {

    private final Map<String, String> values = new LinkedHashMap<>();

    public UserProperties put(String key, String value) {
        values.put(key, value);
        return this;
    }

    public int size() {
        return values.size();
    }

    @Override public String toString() {
        return values.toString();
    }
}
