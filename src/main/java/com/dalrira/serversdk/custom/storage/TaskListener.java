/*
 * Receives the outcome of a sync task and turns it into storage and notifications. A result is
 * saved through the DBManager for its database name. The data time, local sync time and retry flag
 * are then written to preferences, and sync listeners are told before data listeners. Errors and
 * throttling only touch the retry flag or the sync time and tell sync listeners, so data listeners
 * hear only about saved results.
 */
package com.dalrira.serversdk.custom.storage;

import android.content.Context;

import com.dalrira.serversdk.custom.internal.common.util.Logger;
import com.dalrira.serversdk.custom.api.v2.cloud.DataListener;
import com.dalrira.serversdk.custom.api.v2.cloud.SyncListener;

import java.util.ArrayList;
import java.util.List;

/*
 * TaskListener.java：实现 TaskCallback 接口，并在其中接受服务返回的数据
 */
public class TaskListener implements TaskCallback {
	
	private DBManager mDbManager;
	private Preferences mPrefs;
	private List<DataListener> mDataListeners;
	private List<SyncListener> mSyncListeners;

	/**
	 * The caller keeps both lists and adds or removes its listeners in them.
	 */
	public TaskListener(Context context, TaskConfig config, List<DataListener> dataListeners, List<SyncListener> syncListeners) {
		// Shares the per-name DBManager; the Preferences here is built with the same database name
		// as that manager's own.
		mDbManager = DBManager.getInstance(context, config);
		mPrefs = new Preferences(context, config.getDbName());
		mDataListeners = dataListeners;
		mSyncListeners = syncListeners;
	}

	@Override
	public void onTaskBegin() {
		Logger.info("TaskListener onTaskBegin");
	}

	@Override
	public void onTaskEnd() {
		Logger.info("TaskListener onTaskEnd");

	}

	@Override
	public void onTaskResult(QueryResult result) {
		Logger.info("TaskListener onTaskResult(" + result + ")");
		if (result == null) {
			return;
		}

		mDbManager.saveResult(result);

		mPrefs.putString("latestDataTime", String.valueOf(result.getTime()));
        // Stored in seconds: milliseconds divided by 1000.
        mPrefs.putString("lastSyncLocalTime", String.valueOf(System.currentTimeMillis()/1000));
        // A saved result clears any retry request left by an earlier error with code 11 or 12.
        mPrefs.putBoolean(Preferences.K_NEED_RETRY, false);
		notifySyncListeners(result);
		notifyDataListeners(result);
	}

	@Override
	public void onTaskError(int resultCode) {
		Logger.error("TaskListener onTaskError(" + QueryResult.describeResultCode(resultCode) + ")");

		// Only codes 11 and 12 ask for a retry; 12 is described as UNKNOW ERROR.
		if (resultCode == 11 || resultCode == 12) {
			mPrefs.putBoolean(Preferences.K_NEED_RETRY, true);
		}

		// Carries only the code, so listeners get a code's text and no data.
		QueryResult result = new QueryResult();
		result.setResultCode(resultCode);

		// Code 1 counts as a finished sync: the local sync time moves forward, the retry flag is
		// cleared, and listeners get onSyncSuccess.
		if (resultCode == 1) {
			// RESULT_NO_CHANGE is a valid result, change last sync data
			mPrefs.putString("lastSyncLocalTime", String.valueOf(System.currentTimeMillis()/1000));
			mPrefs.putBoolean(Preferences.K_NEED_RETRY, false);
			Logger.info("TaskListener RESULT_NO_CHANGE, no need to save");
		}

		notifySyncListeners(result);

	}

	@Override
	public void onTaskThrottled() {
		QueryResult result = new QueryResult();
		// Code 9 is TOO FREQUENT, which sync listeners receive through onSyncError.
		result.setResultCode(9);
		notifySyncListeners(result);
	}

	/**
	 * Copies the list under its own lock so the caller can change it while the copy is iterated.
	 * Codes 0 and 1 go to onSyncSuccess and every other code to onSyncError, each with the code's
	 * text.
	 */
	private void notifySyncListeners(QueryResult result) {
		List<SyncListener> listeners;
		synchronized (mSyncListeners) {
			listeners = new ArrayList<SyncListener>(mSyncListeners);
		}
		if (listeners.size() > 0) {
			for (SyncListener l : listeners) {
				Logger.debug("TaskListener " + l + " onDataChanged code=" + QueryResult.describeResultCode(result.getResultCode()));

				if (result.getResultCode() == 0 || result.getResultCode() == 1) {
					l.onSyncSuccess(QueryResult.describeResultCode(result.getResultCode()));
				} else {

                    l.onSyncError(QueryResult.describeResultCode(result.getResultCode()));
                }

			}
		}
	}
	

	/**
	 * Called only after saveResult, so data listeners that read the table see the new rows;
	 * onDataChanged carries no payload.
	 */
	private void notifyDataListeners(QueryResult result) {
		List<DataListener> listeners;
		synchronized (mDataListeners) {
			listeners = new ArrayList<DataListener>(mDataListeners);
		}
		if (listeners.size() > 0) {
			for (DataListener l : listeners) {
				Logger.debug("TaskListener " + l + " onDataChanged code=" + QueryResult.describeResultCode(result.getResultCode()));

				l.onDataChanged();
			}
		}

	}
}
