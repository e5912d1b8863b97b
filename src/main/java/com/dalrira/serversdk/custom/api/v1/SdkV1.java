/*
 * Extends the base SDK contract with one getter that returns the cloud client.
 */
package com.dalrira.serversdk.custom.api.v1;

import com.dalrira.serversdk.custom.api.SdkBase;
import com.dalrira.serversdk.custom.api.v1.cloud.CloudClient;

public interface SdkV1 extends SdkBase {
    /**
     * 获取云端连接api
     */
    CloudClient getCloudClient();
}
