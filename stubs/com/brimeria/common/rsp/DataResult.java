package com.brimeria.common.rsp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the maker's common library, which can't be had here: the outcome of a remote call,
 * success or failure with a message, and the values it answers by key.
 */
public class DataResult {

    private final boolean success;
    private final String message;
    private final Map<String, Object> data = new LinkedHashMap<>();

    private DataResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public static DataResult ok() {
        return new DataResult(true, null);
    }

    public static DataResult fail(String message) {
        return new DataResult(false, message);
    }

    public DataResult put(String key, Object value) {
        data.put(key, value);
        return this;
    }

    public boolean success() {
        return success;
    }

    public Object get(String key) {
        return data.get(key);
    }

    public String getString(String key) {
        Object value = data.get(key);
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        return success ? "success " + data : "failure: " + message;
    }
}
