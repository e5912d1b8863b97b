/*
 * Holds a sync task's config, callback and time. The app key, secret and API name are read from
 * the config on each call, not copied.
 */
package com.dalrira.serversdk.custom.storage;

/*
 * SyncTask.java: 保存同步任务的参数，以及获取，同步结果的接口
 */
class SyncTask {

	private TaskConfig mConfig;
	private TaskCallback mListener;
	private long mTime;

	public SyncTask(TaskConfig config, TaskCallback listener, long time) {
		mConfig = config;
		mListener = listener;
		mTime = time;
	}

	public String getAppKey() {
		return mConfig.getAppKey();
	}

	public String getAppSecret() {
		return mConfig.getAppSecret();
	}

	public String getApiName() {
		return mConfig.getApiName();
	}


	public long getTime() {
		return mTime;
	}

	public TaskCallback getListener() {
		return mListener;
	}

}
