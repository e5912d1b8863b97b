/*
 * Cloud client of the SDK: each getAppConf call passes its context and the caller's params to a
 * new AppConfImpl, and nothing is kept between calls.
 */
package com.dalrira.serversdk.custom.cloud;

import android.content.Context;

import com.dalrira.serversdk.custom.api.v1.cloud.AppConf;
import com.dalrira.serversdk.custom.api.v2.cloud.CloudClientV2;

import java.util.Map;

public class CloudClientImpl implements CloudClientV2 {
    private Context appContext;

    public CloudClientImpl(Context context) {
        this.appContext = context;
    }

    @Override
    public AppConf getAppConf(Map<String, String> params) {
        return new AppConfImpl(appContext, params);
    }
}
