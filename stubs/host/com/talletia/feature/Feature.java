package com.talletia.feature;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's feature store, which the app reads by reflection. A device answers
 * from its build's feature list; here a run sets the answers before the app reads them.
 */
public final class Feature {
    private static final Map<String, Boolean> FEATURES = new HashMap<>();

    private Feature() {
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        Boolean value = FEATURES.get(key);
        return value == null ? defaultValue : value;
    }

    public static void setBoolean(String key, boolean value) {
        FEATURES.put(key, value);
    }
}
