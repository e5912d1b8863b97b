package com.dalrira.serversdk.custom.api.v2.cloud;

import com.dalrira.serversdk.custom.api.v1.cloud.CloudClient;

/**
 * 扩展自CloudClient的V2版本。
 */
public interface CloudClientV2 extends CloudClient {
}
