/*
 * Abroad is decided from the default locale's country, ignoring case; an empty country counts as
 * abroad.
 */
package com.dalrira.serversdk.custom.internal.common.util;

import java.util.Locale;

public class LocaleUtils {

    /**
     * 默认区域不是中国时视为海外
     */
    public static boolean isAbroad() {
        return !"CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }
}
