/*
 * Extends the base cloud client with a method that builds an AppConf from a parameter map.
 */
package com.dalrira.serversdk.custom.api.v1.cloud;

import com.dalrira.serversdk.custom.api.CloudClientBase;

import java.util.Map;

public interface CloudClient extends CloudClientBase {

    AppConf getAppConf(Map<String, String> params);
}
