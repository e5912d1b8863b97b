package com.dalrira.serversdk.custom.storage;

import android.content.Context;

import com.dalrira.serversdk.custom.internal.common.storage.PrefStore;
import com.dalrira.serversdk.custom.internal.common.storage.PrefStoreFactory;

/*
 * Preferences.java: 同步状态的本地存储，按名字分文件
 */
public class Preferences {

	/**
	 * Set when a sync failed in a way that should be tried again.
	 */
	public static final String K_NEED_RETRY = "needRetry";

	private PrefStore mStore;

	public Preferences(Context context, String name) {
		mStore = PrefStoreFactory.getStore(context, name);
	}

	public void putString(String key, String value) {
		mStore.putString(key, value);
	}

	public void putBoolean(String key, boolean value) {
		mStore.putBoolean(key, value);
	}

	/**
	 * False when the key is unset.
	 */
	public boolean getBoolean(String key) {
		return mStore.getBoolean(key, false);
	}
}
