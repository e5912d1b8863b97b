/*
 * One no-argument method, so listeners learn only that a change happened.
 */
package com.dalrira.serversdk.custom.api.v2.cloud;

/**
 * 数据改变后的回调
 */
public interface DataListener {
    void onDataChanged();
}
