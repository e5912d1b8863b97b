/*
 * Runs the library end to end as an app would and prints what it gets. It resolves domains for
 * three services, then queries the app configuration for two accounts through SdkImpl. Finally it
 * feeds a TaskListener a full result followed by an increment and reads back the storage table of
 * example.db. Without the server property, the requests go to the resolved hosts rather than a
 * local stub.
 */
package com.dalrira.serversdk.custom;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrira.serversdk.custom.api.v2.cloud.DataListener;
import com.dalrira.serversdk.custom.api.v2.cloud.SyncListener;
import com.dalrira.serversdk.custom.ddns.DDNSDomainResolver;
import com.dalrira.serversdk.custom.storage.QueryResult;
import com.dalrira.serversdk.custom.storage.TaskConfig;
import com.dalrira.serversdk.custom.storage.TaskListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The library used as an app would, against the stub server (see README):
 * mvn -B test -Dtest=Example -Dserversdk.server=http://127.0.0.1:8765
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        // The resolver is a process-wide singleton, so all three lookups share one instance and
        // what it keeps.
        for (String service : new String[] {"push", "news", "weather"}) {
            System.out.println("domain of " + service + ": " + DDNSDomainResolver.getInstance(context).getDomain(service));
        }
        Map<String, String> params = Collections.singletonMap("appKey", "demo");
        for (String account : new String[] {"alice", "carol"}) {
            // A new SdkImpl and client for each account costs little, since getCloudClient only
            // wraps the context in a new object.
            System.out.println("config of " + account + ": " + new SdkImpl(context).getCloudClient().getAppConf(params)
                    .queryConfig(account, "B100", "E1", "SN-0001"));
        }
        List<DataListener> dataListeners = new ArrayList<>();
        List<SyncListener> syncListeners = new ArrayList<>();
        // DataListener is written as a lambda, so it has a single abstract method; SyncListener is
        // implemented with both its success and error handlers.
        dataListeners.add(() -> System.out.println("data changed"));
        syncListeners.add(new SyncListener() {
            public void onSyncSuccess(String successData) {
                System.out.println("sync succeeded: " + successData);
            }

            public void onSyncError(String error) {
                System.out.println("sync failed: " + error);
            }
        });
        TaskListener listener = new TaskListener(context, new TaskConfig("demoKey", "demoSecret", "notes", "example.db"),
                dataListeners, syncListeners);
        // Both results carry the same fields, so the increment applies to the rows of the full one.
        listener.onTaskResult(result("all", new String[] {"0", "1", "milk"}, new String[] {"0", "2", "bread"}));
        // By the codes DBManagerTest checks (0 inserts, 1 updates, 2 deletes), this turns id 1
        // into oat milk, removes id 2 and adds id 3 eggs.
        listener.onTaskResult(result("increment", new String[] {"1", "1", "oat milk"}, new String[] {"2", "2", ""},
                new String[] {"0", "3", "eggs"}));
        // Opens the file read-only through a handle of its own, apart from the library's, to show
        // what was stored.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("example.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("SELECT _id, name FROM storage", null)) {
            while (cursor.moveToNext()) {
                System.out.println("row: _id=" + cursor.getString(0) + " name=" + cursor.getString(1));
            }
        }
        db.close();
    }

    /**
     * Each row array supplies _instruct, _id and name in that order, matching the fields set
     * below, and the time is now.
     */
    private static QueryResult result(String mode, String[]... rows) {
        QueryResult result = new QueryResult();
        result.setMode(mode);
        result.setTime(System.currentTimeMillis());
        result.setFields(new ArrayList<>(Arrays.asList("_instruct", "_id", "name")));
        List<List<String>> data = new ArrayList<>();
        for (String[] row : rows) {
            data.add(new ArrayList<>(Arrays.asList(row)));
        }
        result.setData(data);
        return result;
    }
}
