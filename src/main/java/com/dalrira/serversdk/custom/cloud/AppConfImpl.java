/*
 * Queries an application's configuration from the cloud and returns it as JSON. The host comes
 * from the DDNS resolver's answer for the "api" service. The query string merges the constructor's
 * params with the four device values, and HttpExecutor performs a GET whose body is parsed into a
 * JSONObject. Each failure path (no domain, a failed or empty reply, an unparsable body) ends in
 * null, never an exception.
 */
package com.dalrira.serversdk.custom.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.dalrira.serversdk.custom.ddns.DDNSDomainResolver;
import com.dalrira.serversdk.custom.internal.common.http.HttpExecutor;
import com.dalrira.serversdk.custom.internal.common.http.HttpRequest.HttpRequestBuilder;
import com.dalrira.serversdk.custom.internal.common.util.HttpUtils;
import com.dalrira.serversdk.custom.internal.common.util.MapUtils;
import com.dalrira.serversdk.custom.internal.common.util.Logger;
import com.dalrira.serversdk.custom.api.v1.cloud.AppConf;

import java.util.Map;

import org.json.JSONObject;

/**
 * 从云端查询应用配置，云端地址是DDNS服务"api"的域名
 */
public class AppConfImpl implements AppConf {
    private Context appContext;
    private Map<String, String> params;

    public AppConfImpl(Context context, Map<String, String> params) {
        this.appContext = context;
        this.params = params;
    }

    /**
     * Returns null when no domain is found or the reply is empty or not JSON.
     */
    @Override
    public JSONObject queryConfig(String account, String Bcode, String Ecode, String serialNum) {
        // Copies the shared params so the caller's map is left unchanged; the four values put
        // after it win over same-named keys in params.
        Map<String, String> queryParams = MapUtils.createMap();
        if (params != null) {
            queryParams.putAll(params);
        }
        queryParams.put("account", account);
        queryParams.put("Bcode", Bcode);
        queryParams.put("Ecode", Ecode);
        queryParams.put("serialNum", serialNum);

        String domain = DDNSDomainResolver.getInstance(appContext).getDomain("api");
        if (TextUtils.isEmpty(domain)) {
            Logger.error("queryConfig: no domain for api");
            return null;
        }
        String requestUrl = HttpUtils.appendParams("https://" + domain + "/appconf/queryConfig", queryParams);
        HttpRequestBuilder builder = new HttpRequestBuilder(requestUrl);
        builder.header("Connection", "Close")
                .header("Accept-Encoding", "gzip")
                .header("Accept-Charset", "utf-8")
                .header("Accept", "application/json,text/plain;q=0.8");
        String responseJson = HttpExecutor.execute(builder.build());
        // HttpExecutor's null for a network error or a non-2xx status lands here, together with an
        // empty body.
        if (TextUtils.isEmpty(responseJson)) {
            return null;
        }
        try {
            return new JSONObject(responseJson);
        } catch (Exception e) {
            Logger.error("queryConfig: reply is not JSON");
            return null;
        }
    }
}
