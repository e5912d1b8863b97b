/*
 * Two callbacks: one receives the success payload string, the other an error string.
 */
package com.dalrira.serversdk.custom.api.v2.cloud;

/**
 * 数据同步监听回调
 */
public interface SyncListener {
    void onSyncSuccess(String successData);

    void onSyncError(String error);
}
