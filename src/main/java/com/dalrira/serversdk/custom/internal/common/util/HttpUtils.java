package com.dalrira.serversdk.custom.internal.common.util;

import android.net.Uri;

import java.util.Map;

public class HttpUtils {

    /**
     * Appends the params to the url as a URL-encoded query.
     */
    public static String appendParams(String url, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }
}
