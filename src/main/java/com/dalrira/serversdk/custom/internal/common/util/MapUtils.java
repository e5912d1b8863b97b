package com.dalrira.serversdk.custom.internal.common.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Map helpers shared by the SDK's classes.
 */
public class MapUtils {

    public static <K, V> Map<K, V> createMap() {
        return new HashMap<K, V>();
    }

    /**
     * Puts the value only where the map holds no value, or an empty one, under that key, so a
     * value the caller set is kept.
     */
    public static void putParam(Map<String, String> map, String key, String value) {
        if (TextUtils.isEmpty(map.get(key))) {
            map.put(key, value);
        }
    }
}
