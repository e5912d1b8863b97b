/*
 * Holds one sync task's settings: the app key and secret, the API name and the local database file
 * name. They are set only in the constructor and exposed through getters alone.
 */
package com.dalrira.serversdk.custom.storage;

/*
 * TaskConfig.java: 同步任务的配置，应用的key、secret、接口名和本地数据库名
 */
public class TaskConfig {

	private String mAppKey;
	private String mAppSecret;
	private String mApiName;
	private String mDbName;

	public TaskConfig(String appKey, String appSecret, String apiName, String dbName) {
		mAppKey = appKey;
		mAppSecret = appSecret;
		mApiName = apiName;
		mDbName = dbName;
	}

	public String getAppKey() {
		return mAppKey;
	}

	public String getAppSecret() {
		return mAppSecret;
	}

	public String getApiName() {
		return mApiName;
	}

	public String getDbName() {
		return mDbName;
	}
}
