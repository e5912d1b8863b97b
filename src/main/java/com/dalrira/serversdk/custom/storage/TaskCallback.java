/*
 * Callbacks a sync task reports through: its begin and end, a result, an error code, or
 * throttling.
 */
package com.dalrira.serversdk.custom.storage;

/*
 * TaskCallback.java: 同步任务的回调
 */
public interface TaskCallback {

	void onTaskBegin();

	void onTaskEnd();

	void onTaskResult(QueryResult result);

	void onTaskError(int resultCode);

	void onTaskThrottled();
}
