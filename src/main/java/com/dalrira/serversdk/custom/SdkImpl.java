/*
 * Entry point of the SDK: it keeps the context it was built with and, on each getCloudClient call,
 * hands out a new cloud client bound to that context.
 */
package com.dalrira.serversdk.custom;

import android.content.Context;

import com.dalrira.serversdk.custom.api.v1.cloud.CloudClient;
import com.dalrira.serversdk.custom.api.v2.SdkV2;
import com.dalrira.serversdk.custom.cloud.CloudClientImpl;

/**
 * SDK的实现入口
 */
public class SdkImpl implements SdkV2 {
    private Context appContext;

    public SdkImpl(Context context) {
        this.appContext = context;
    }

    @Override
    public CloudClient getCloudClient() {
        return new CloudClientImpl(appContext);
    }
}
