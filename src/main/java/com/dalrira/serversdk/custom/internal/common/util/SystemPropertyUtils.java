package com.dalrira.serversdk.custom.internal.common.util;

import android.os.SystemProperties;
import android.text.TextUtils;

public class SystemPropertyUtils {

    /**
     * The property's value, or def when it is unset or empty.
     */
    public static String get(String key, String def) {
        String value = SystemProperties.get(key);
        return TextUtils.isEmpty(value) ? def : value;
    }
}
