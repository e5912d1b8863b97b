package com.dalrira.serversdk.custom.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalrira.serversdk.custom.api.v2.cloud.DataListener;
import com.dalrira.serversdk.custom.api.v2.cloud.SyncListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskListenerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final String dbName = "task" + System.nanoTime() + ".db";
    private final List<String> calls = new ArrayList<>();
    private final List<DataListener> dataListeners = new ArrayList<>();
    private final List<SyncListener> syncListeners = new ArrayList<>();
    private final TaskListener listener = new TaskListener(context, new TaskConfig("key", "secret", "sync", dbName),
            dataListeners, syncListeners);
    private final Preferences prefs = new Preferences(context, dbName);

    {
        dataListeners.add(() -> calls.add("data"));
        syncListeners.add(new SyncListener() {
            @Override
            public void onSyncSuccess(String successData) {
                calls.add("success " + successData);
            }

            @Override
            public void onSyncError(String error) {
                calls.add("error " + error);
            }
        });
    }

    @Test
    public void resultIsStoredAndReported() {
        prefs.putBoolean(Preferences.K_NEED_RETRY, true);
        QueryResult result = DBManagerTest.result("all", "_id,name", "1,a");
        result.setTime(1234);
        listener.onTaskResult(result);
        listener.onTaskResult(null);
        assertEquals("1,a\n", DBManagerTest.rows(context, dbName, "_id,name"));
        assertEquals("1234", context.getSharedPreferences(dbName, 0).getString("latestDataTime", null));
        assertFalse(prefs.getBoolean(Preferences.K_NEED_RETRY));
        assertEquals("[success SUCCESS, data]", calls.toString());
    }

    @Test
    public void errorsSetTheRetryFlag() {
        listener.onTaskError(2);
        assertFalse(prefs.getBoolean(Preferences.K_NEED_RETRY));
        listener.onTaskError(11);
        assertTrue(prefs.getBoolean(Preferences.K_NEED_RETRY));
        listener.onTaskError(1);
        assertFalse(prefs.getBoolean(Preferences.K_NEED_RETRY));
        listener.onTaskError(12);
        assertTrue(prefs.getBoolean(Preferences.K_NEED_RETRY));
        listener.onTaskThrottled();
        assertEquals("[error SIGNATURE ERROR, error NETWORK BUSY, success NO NEW DATA, error UNKNOW ERROR,"
                + " error TOO FREQUENT]", calls.toString());
    }

    @Test
    public void resultDescribesItself() {
        assertEquals("PARAMETER MISSING", QueryResult.describeResultCode(3));
        assertEquals("UNKNOW ERROR", QueryResult.describeResultCode(40));
        QueryResult result = DBManagerTest.result("increment", "_id,name");
        assertEquals("QueryResult{time=0, fields=_id | name, data.size()=0, mode='increment'}", result.toString());
        assertEquals("QueryResult{time=0, fields=, data.size()=null, mode='null'}", new QueryResult().toString());
    }
}
