/*
 * Resolves a service name to a domain through a process-wide singleton. Each lookup first
 * refreshes the test flag from a marker file and a system property; in test mode, the fixed
 * override map answers for the services it contains. Otherwise, when caching is on, a cached value
 * younger than three days is returned. Failing that, the cloud endpoint is queried by channel,
 * with an abroad query as fallback after an explicit failure. A fresh result is stored with its
 * timestamp, and if none arrives, an expired cached value is still returned. Exceptions inside
 * requestDomain end the lookup with null.
 */
package com.dalrira.serversdk.custom.ddns;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.dalrira.serversdk.custom.internal.common.storage.PrefStore;
import com.dalrira.serversdk.custom.internal.common.storage.PrefStoreFactory;
import com.dalrira.serversdk.custom.internal.common.http.HttpExecutor;
import com.dalrira.serversdk.custom.internal.common.http.HttpRequest.HttpRequestBuilder;
import com.dalrira.serversdk.custom.internal.common.util.MapUtils;
import com.dalrira.serversdk.custom.internal.common.util.LocaleUtils;
import com.dalrira.serversdk.custom.internal.common.util.FileUtils;
import com.dalrira.serversdk.custom.internal.common.util.TestFileUtils;
import com.dalrira.serversdk.custom.internal.common.util.HttpUtils;
import com.dalrira.serversdk.custom.internal.common.util.Logger;
import com.dalrira.serversdk.custom.internal.common.util.SystemPropertyUtils;
import com.dalrira.serversdk.custom.api.v1.ddns.DDNS;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据服务名从云端查询域名，并在本地缓存查询结果
 */
public class DDNSDomainResolver implements DDNS {
    /**
     * Context kept from the first getInstance call; it supplies the package name and the
     * preference store.
     */
    private Context appContext;
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile DDNS instance;

    /**
     * Re-evaluated by checkTestFile and checkTestProperty on every lookup; when true, services
     * present in overrideDomains skip both the cache and the network.
     */
    private boolean testMode = false;
    /**
     * Last modification time seen for the test file; -1 marks that no file was seen, so a newly
     * appearing file gets read.
     */
    private long testFileModified = -1;
    /**
     * Static test overrides keyed by service name, filled by the constructor.
     */
    private static final Map<String, String> overrideDomains = MapUtils.createMap();

    private DDNSDomainResolver(Context context) {
        overrideDomains.put("api", "tapi.vendor.example");
        this.appContext = context;
    }

    /**
     * The unsynchronised first check avoids locking once the instance exists; the second check
     * stops two racing threads from both constructing. Only the first caller's context is kept,
     * and contexts passed later are ignored.
     */
    public static DDNS getInstance(Context context) {
        if (instance == null) {
            synchronized (DDNSDomainResolver.class) {
                if (instance == null) {
                    instance = new DDNSDomainResolver(context);
                }
            }
        }
        return instance;
    }

    @Override
    public String getDomain(String service) {
        // Defaults to consulting and updating the cache.
        return getDomain(service, true);
    }

    /**
     * Wraps the service name as the app parameter and delegates to requestDomain.
     */
    public String getDomain(String service, boolean useCache) {
        Map<String, String> params = MapUtils.createMap();
        params.put("app", service);
        return requestDomain(params, useCache);
    }

    /**
     * Returns a fresh domain, a stale cached domain, or null. A null params map is replaced by an
     * empty one before the common parameters are added to it in place.
     */
    public String requestDomain(Map<String, String> params, boolean useCache) {
        try {
            if (params == null) {
                params = MapUtils.createMap();
            }

            applyCommonParams(this.appContext, params);
            // The name is read after applyCommonParams, so it reflects whatever that step leaves
            // under the app key; the same name keys the cache entries and the override lookup.
            String serviceName = params.get("app");
            // The file check runs before the property check; either can turn test mode on, and
            // only the file check can turn it off, when the file is gone.
            checkTestFile();
            checkTestProperty();
            Logger.debug("mIsTest=" + testMode);

            // 测试环境直接取固定的domain值
            if (testMode && overrideDomains.containsKey(serviceName)) {
                String domain = overrideDomains.get(serviceName);
                Logger.info("requestServiceDomain(test) : [app] %s [test domain] %s", serviceName, domain);
                return domain;
            }

            // 有缓存的取缓存
            String cachedDomain = null;
            PrefStore prefStore = null;
            // prefStore stays null when useCache is false; every later use of it is guarded by
            // useCache.
            if (useCache) {
                prefStore = PrefStoreFactory.getStore(this.appContext);
                cachedDomain = prefStore.getString("ddns_cache_" + serviceName, "");
                // A missing timestamp defaults to 0, which makes duration about the current epoch
                // time, far past the limit, so the entry counts as expired.
                long cacheTime = prefStore.getLong("ddns_cache_time_" + serviceName, 0);
                long duration = System.currentTimeMillis() - cacheTime;
                // 3*24*60*60*1000 = 259,200,000 ms, which fits in an int. A value stored 2 days
                // ago gives 172,800,000 and is a hit. One stored 4 days ago gives 345,600,000 and
                // is a miss, but cachedDomain keeps it for the stale fallback below. A timestamp
                // in the future gives a negative duration and counts as fresh.
                if (!TextUtils.isEmpty(cachedDomain) && duration <= 3 * 24 * 60 * 60 * 1000) {
                    Logger.info("requestServiceDomain(cached) : [app] %s [domain] %s", serviceName, cachedDomain);
                    return cachedDomain;
                }
            }

            // 不存在缓存的请求云端
            String serviceDomain = null;
            // The reply body is parsed separately by each helper below: once for the key check,
            // once for the flag, and once for the domain.
            String responseJson = queryChannelDomain(params);
            // hasSuccessKey separates an explicit failure, where succ is present and false, from
            // an empty or unreadable reply; only the explicit failure can trigger the abroad
            // retry.
            boolean hasSuccessKey = isSuccessKeyPresent(responseJson);
            boolean isSuccess = isSuccess(responseJson);
            if (hasSuccessKey && isSuccess) {
                serviceDomain = parseDomain(responseJson, serviceName);
            }

            // A successful reply with no matching entry does not retry abroad, because isSuccess
            // is true there.
            if (TextUtils.isEmpty(serviceDomain) && hasSuccessKey && !isSuccess) {
                // 按渠道请求失败后，版本低于26或未设置渠道号时，改为请求海外地址
                String channel = SystemPropertyUtils.get("ro.vendor.channel.number", null);
                boolean needAbroad = Build.VERSION.SDK_INT < 26 || TextUtils.isEmpty(channel);
                if (needAbroad) {
                    String abroadJson = queryAbroadDomain(params);
                    // The abroad reply is not checked for the succ key; isSuccess alone decides.
                    if (isSuccess(abroadJson)) {
                        serviceDomain = parseDomain(abroadJson, serviceName);
                        if (!TextUtils.isEmpty(serviceDomain)) {
                            Logger.info("requestServiceDomain by abroad succeed");
                        }
                    }
                }
            }

            // 取到最终的值后存入缓存中
            if (!TextUtils.isEmpty(serviceDomain)) {
                // Value and time are written together, so the next lookup's three-day check starts
                // from now.
                if (useCache) {
                    prefStore.putString("ddns_cache_" + serviceName, serviceDomain);
                    prefStore.putLong("ddns_cache_time_" + serviceName, System.currentTimeMillis());
                }
            } else {
                // 取不到云端值的时候取过期的缓存
                if (useCache && !TextUtils.isEmpty(cachedDomain)) {
                    Logger.debug("requestServiceDomain from net failed, got expired domain value");
                    // The stale value is returned without a new timestamp, so every later lookup
                    // still tries the network first.
                    serviceDomain = cachedDomain;
                }
            }

            Logger.info("requestServiceDomain : [app] %s [domain] %s", serviceName, serviceDomain);
            return serviceDomain;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies params so the caller's map is left unchanged, then adds matchType channel and, as
     * matchKey, the channel property with NO_CHANNEL as its default.
     */
    private static String queryChannelDomain(Map<String, String> params) {
        Map<String, String> queryParams = MapUtils.createMap();
        queryParams.putAll(params);
        queryParams.put("matchType", "channel");
        String channel = SystemPropertyUtils.get("ro.vendor.channel.number", "NO_CHANNEL");
        MapUtils.putParam(queryParams, "matchKey", channel);

        return fetchDomainJson(queryParams);
    }

    /**
     * Same as queryChannelDomain except that matchType is abroad; matchKey still comes from the
     * channel property.
     */
    private static String queryAbroadDomain(Map<String, String> params) {
        Map<String, String> queryParams = MapUtils.createMap();
        queryParams.putAll(params);
        queryParams.put("matchType", "abroad");
        String channel = SystemPropertyUtils.get("ro.vendor.channel.number","NO_CHANNEL");
        MapUtils.putParam(queryParams, "matchKey", channel);

        return fetchDomainJson(queryParams);
    }

    /**
     * Appends the params to the lookup URL and sends the request with these headers; whatever
     * HttpExecutor returns is passed back unchanged.
     */
    private static String fetchDomainJson(Map<String, String> params) {
        String requestUrl = HttpUtils.appendParams("https://ddns.vendor.example/saf/service-domain/queryByMatchRule", params);
        // 创建请求，添加请求头
        HttpRequestBuilder builder = new HttpRequestBuilder(requestUrl);
        builder.header("Connection", "Close")
                .header("Accept-Encoding", "gzip")
                .header("Accept-Charset", "utf-8")
                .header("Accept", "application/json,text/plain;q=0.8");
        return HttpExecutor.execute(builder.build());
    }

    /**
     * True only when the text parses as a JSON object containing succ, whatever its value; empty
     * or malformed text gives false, and a parse error is logged.
     */
    private boolean isSuccessKeyPresent(String responseJson) {
        if (!TextUtils.isEmpty(responseJson)) {
            try {
                JSONObject json = new JSONObject(responseJson);
                return json.has("succ");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * optBoolean yields false when succ is missing or cannot be read as a boolean, so a malformed
     * reply counts as failure, just like an empty one.
     */
    private boolean isSuccess(String responseJson) {
        if (!TextUtils.isEmpty(responseJson)) {
            try {
                JSONObject json = new JSONObject(responseJson);
                return json.optBoolean("succ");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Scans domains for the first entry whose serviceName equals the requested name and whose
     * trimmed domain is non-empty. For example, entries with domains "  " and " x " under the same
     * name yield "x", because the blank one is skipped and the search continues. Returns null when
     * the reply is empty, lacks the array, or has no such entry.
     */
    private String parseDomain(String result, String serviceName) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }

        String domainName = null;
        try {
            JSONObject json = new JSONObject(result);
            JSONArray domains = json.optJSONArray("domains");
            if (domains == null) {
                return null;
            }

            int length = domains.length();
            for (int i = 0; i < length; i++) {
                JSONObject item = domains.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                String itemServiceName = item.optString("serviceName");
                // The call is made on serviceName, so a null name throws NullPointerException once
                // any entry is present; that is not a JSONException, so it reaches requestDomain's
                // catch, which returns null.
                if (serviceName.equals(itemServiceName)) {
                    String url = item.optString("domain");
                    if (!TextUtils.isEmpty(url)) {
                        url = url.trim();
                    }
                    if (!TextUtils.isEmpty(url)) {
                        domainName = url;
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return domainName;
    }

    /**
     * Adds app, pkg and abroad ("1" or "0" from LocaleUtils.isAbroad) to the given map; both query
     * helpers later copy these entries along.
     */
    private static void applyCommonParams(Context context, Map<String, String> params) {
        MapUtils.putParam(params, "app", "api");
        MapUtils.putParam(params, "pkg", context.getPackageName());
        MapUtils.putParam(params, "abroad", LocaleUtils.isAbroad() ? "1" : "0");
    }

    /**
     * Reads the marker file on external storage only when its modification time differs from the
     * last one seen, and turns test mode on if any whole line equals this app's package name.
     * Lines are compared without trimming. When the file is absent, the flag and the remembered
     * time reset. Exceptions are logged and leave the state as it was.
     */
    private void checkTestFile() {
        try {
            File file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "qiku_configcenter_server.test");
            boolean isTestFileExist = TestFileUtils.exists(file);
            Logger.info("checkTestFile isTestFileExist = " + isTestFileExist);
            if (isTestFileExist) {
                long lastModified = TestFileUtils.lastModified(file);
                if (testFileModified != lastModified) {
                    List<String> lines = FileUtils.readLines(file);
                    String packageName = appContext.getPackageName();

                    if (lines != null && !TextUtils.isEmpty(packageName)) {
                        Iterator<String> iterator = lines.iterator();
                        while (iterator.hasNext()) {
                            if (packageName.equals(iterator.next())) {
                                testMode = true;
                                break;
                            }
                        }
                    }
                    // Recorded even when no line matched, so an unchanged file is not re-read on
                    // every lookup; if readLines throws, this is skipped and the next lookup
                    // retries.
                    testFileModified = lastModified;
                }
            } else {
                testMode = false;
                testFileModified = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A value of yes in any letter case turns test mode on; any other value leaves the flag as the
     * file check set it.
     */
    private void checkTestProperty() {
        String prop = SystemProperties.get("persist.qiku.ccserver_test", "");
        Logger.info("checkProperty() prop persist.qiku.ccserver_test = " + prop);
        if (!TextUtils.isEmpty(prop)) {
            if ("yes".equalsIgnoreCase(prop)) {
                testMode = true;
            }
        }
    }
}
