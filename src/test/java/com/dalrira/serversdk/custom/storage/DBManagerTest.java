/*
 * Tests DBManager, which keeps sync results in a table named storage within the configured
 * database and is checked here through a separate SQLite handle. The cases cover full replacement,
 * and increments applied by _instruct code with a whole result rolled back on a bad code. They
 * also cover tables rebuilt when the field list changes, and modes other than all and increment
 * being written only for the otherPermission API.
 */
package com.dalrira.serversdk.custom.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    // Instances are kept per db name for the process, so each test takes a name of its own.
    private String dbName = "sync" + System.nanoTime() + ".db";

    /**
     * Splits comma-separated strings, so fields "_id,name" and row "1,a" become lists; no time is
     * set.
     */
    static QueryResult result(String mode, String fields, String... rows) {
        QueryResult result = new QueryResult();
        result.setMode(mode);
        result.setFields(new ArrayList<>(Arrays.asList(fields.split(","))));
        List<List<String>> data = new ArrayList<>();
        for (String row : rows) {
            data.add(new ArrayList<>(Arrays.asList(row.split(","))));
        }
        result.setData(data);
        return result;
    }

    private DBManager manager(String apiName) {
        return DBManager.getInstance(context, new TaskConfig("key", "secret", apiName, dbName));
    }

    /** The rows of the table, a line each, its columns joined by commas. */
    static String rows(Context context, String dbName, String columns) {
        // Flags 0 opens read-write; each call opens and closes its own handle.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(dbName).getPath(), null, 0);
        StringBuilder out = new StringBuilder();
        // ORDER BY _id keeps the expected strings stable; a NULL column prints as null.
        try (Cursor cursor = db.rawQuery("SELECT " + columns + " FROM storage ORDER BY _id", null)) {
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    out.append(i == 0 ? "" : ",").append(cursor.getString(i));
                }
                out.append('\n');
            }
        }
        db.close();
        return out.toString();
    }

    @Test
    public void allModeReplacesTheTable() {
        DBManager manager = manager("sync");
        // Increment support is reported only after a full result has been saved.
        assertFalse(manager.isSupportIncrement());
        manager.saveResult(result("all", "_id,name", "1,a", "2,b"));
        manager.saveResult(result("all", "_id,name", "3,c", "4,d"));
        assertEquals("3,c\n4,d\n", rows(context, dbName, "_id,name"));
        assertTrue(manager.isSupportIncrement());
        assertEquals("storage", manager.getTableName());
        manager.close();
    }

    @Test
    public void incrementInsertsUpdatesAndDeletesById() {
        DBManager manager = manager("sync");
        manager.saveResult(result("increment", "_instruct,_id,name", "0,1,a", "0,2,b", "0,3,c"));
        // Code 1 updates id 2 to B, 2 deletes id 1, and the unknown 7 leaves id 3 as c.
        manager.saveResult(result("increment", "_instruct,_id,name", "1,2,B", "2,1,x", "7,3,z"));
        assertEquals("2,B\n3,c\n", rows(context, dbName, "_id,name"));
    }

    @Test
    public void badIncrementIsRolledBackWhole() {
        DBManager manager = manager("sync");
        manager.saveResult(result("increment", "_instruct,_id,name", "0,1,a"));
        // The bad code x undoes the whole result, so row 2 is dropped too and only row 1 remains.
        manager.saveResult(result("increment", "_instruct,_id,name", "0,2,b", "x,3,c"));
        assertEquals("1,a\n", rows(context, dbName, "_id,name"));
    }

    @Test
    public void changedFieldsClearTheTable() {
        DBManager manager = manager("sync");
        manager.saveResult(result("all", "_id,name", "1,a"));
        // Reordered fields clear and rebuild the table, and values bind by field name (name=2,
        // _id=b), so reading _id,name gives b,2.
        manager.saveResult(result("all", "name,_id", "2,b"));
        assertEquals("b,2\n", rows(context, dbName, "_id,name"));
        manager.saveResult(result("increment", "_instruct,_id,name", "0,5,e"));
        assertEquals("5,e\n", rows(context, dbName, "_id,name"));
        QueryResult noFields = result("all", "_id", "9");
        // An empty field list is ignored and row 5 stays.
        noFields.setFields(new ArrayList<>());
        manager.saveResult(noFields);
        assertEquals("5,e\n", rows(context, dbName, "_id,name"));
    }

    @Test
    public void newFieldsRecreateTheTableEvenWhenItIsEmpty() {
        DBManager manager = manager("sync");
        // A full result with no rows still records its fields.
        manager.saveResult(result("all", "_id,name"));
        assertTrue(manager.isSupportIncrement());
        // New fields rebuild the table, so the price column exists for reading back.
        manager.saveResult(result("all", "_id,price", "1,9"));
        assertEquals("1,9\n", rows(context, dbName, "_id,price"));
        manager.saveResult(result("all", "_id,name,price", "2,b,8"));
        assertEquals("2,b,8\n", rows(context, dbName, "_id,name,price"));
    }

    @Test
    public void otherModesWriteOnlyForTheOtherPermissionApi() {
        // Each API gets a new database name; a perm result replaces the row for otherPermission
        // and is ignored for sync.
        for (String api : new String[] {"sync", "otherPermission"}) {
            dbName = api + System.nanoTime() + ".db";
            DBManager manager = manager(api);
            manager.saveResult(result("all", "_id,name", "1,a"));
            manager.saveResult(result("perm", "_id,name", "2,p"));
            assertEquals(api.equals("sync") ? "1,a\n" : "2,p\n", rows(context, dbName, "_id,name"));
        }
    }
}
