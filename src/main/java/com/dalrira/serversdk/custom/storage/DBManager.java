/*
 * Stores server query results in one SQLite table named storage, one manager and database file per
 * database name, with a per-name tableCreated flag in preferences. saveResult builds the table
 * from the result's fields through tryCreateDb and opens it with getDb. It then compares the
 * stored column names with the fields and rebuilds the table when they differ. Finally it writes
 * the rows in one transaction, choosing by mode between incremental instructions, full
 * replacement, or full replacement for the otherPermission API. getDb returns null until the flag
 * is set, so reads such as isSupportIncrement find nothing before the first save.
 */
package com.dalrira.serversdk.custom.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.dalrira.serversdk.custom.internal.common.util.MapUtils;
import com.dalrira.serversdk.custom.internal.common.util.Logger;
import com.dalrira.serversdk.custom.internal.common.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/***
 * DBManager.java: 封装SQLite的操作
 */
public class DBManager {

    private Context mContext;
    private TaskConfig mConfig;

    /**
     * Shared by all callers and touched only under the DBManager class lock in getInstance, keyed
     * by the config's database name.
     */
    private static volatile Map<String, DBManager> sInstances = MapUtils.createMap();

    /**
     * Passed to every StorageDbHelper. Column changes are handled by the drop-and-recreate step in
     * saveResult, not through onUpgrade, which only logs.
     */
    private static int DB_VERSION = 1;

    /**
     * Kept across close(), so a later getDb can reopen the database through it without building a
     * new helper.
     */
    private StorageDbHelper mCurrentDbHelper = null;

    /**
     * Cached open handle returned by getDb. close() sets it back to null.
     */
    private SQLiteDatabase mCurrentDb = null;

    private String mDbName;
    private String mTableName;
    /**
     * Holds the tableCreated flag that getDb checks before it opens anything.
     */
    private Preferences mPrefs;

    /**
     * One instance per database name; the first config given for a name is kept.
     */
    public static DBManager getInstance(Context context, TaskConfig config) {
        // Checking and inserting under one lock keeps two threads from each creating a manager for
        // the same name.
        synchronized (DBManager.class) {
            DBManager manager = sInstances.get(config.getDbName());
            if (manager == null) {
                manager = new DBManager();
                manager.mContext = context;
                manager.mConfig = config;
                manager.mDbName = config.getDbName();
                manager.mPrefs = new Preferences(context, manager.mDbName);
                // Fixed name that matches the table StorageDbHelper creates.
                manager.mTableName = "storage";
                sInstances.put(manager.mDbName, manager);
            }
            return manager;
        }
    }

    /**
     * Builds a helper whose column list comes from fields, opens the database for writing and
     * marks the table as created. A null list does nothing and leaves the flag as it was.
     */
    private void tryCreateDb(List<String> fields) {
        Logger.debug("DBManager tryCreateDB(" + fields + ")");
        if (fields != null) {
            try {
                // If building this path throws, the bare name is used instead, which
                // SQLiteOpenHelper resolves in the app's default database directory.
                String dir = StorageUtils.getDatabaseDir(mContext);
                File database = new File(dir, mDbName);

                mCurrentDbHelper = new StorageDbHelper(mContext, database.getAbsolutePath(), null, DB_VERSION, fields);

            } catch (Exception e) {
                Logger.error("exception when new StorageDbHelper in DBManager tryCreateDB");
                mCurrentDbHelper = new StorageDbHelper(mContext, mDbName, null, DB_VERSION, fields);
            }

            // getWritableDatabase runs onCreate only when the file is new. On an existing file the
            // table keeps its old columns, which saveResult checks next.
            mCurrentDb = mCurrentDbHelper.getWritableDatabase();
            mPrefs.putBoolean("tableCreated", true);
        }
    }

    /**
     * Tries three sources in order: the cached handle, a reopen through the existing helper, or a
     * new helper built with no fields. The field-less helper's onCreate does nothing, so it can
     * only open a table that already exists.
     */
    private SQLiteDatabase getDb() {
        boolean tableCreated = mPrefs.getBoolean("tableCreated");

        Logger.debug("DBManager getDB() mDbName=" + mDbName + " tableCreated=" + tableCreated);

        if (tableCreated) {
            if (mCurrentDb != null) {
                Logger.verbose("mCurrentDb != null return it");
                return mCurrentDb;
            }

            if (mCurrentDbHelper != null) {
                mCurrentDb = mCurrentDbHelper.getWritableDatabase();
                Logger.verbose("mCurrentDbHelper != null return mCurrentDbHelper.getWritableDatabase()");
                return mCurrentDb;
            }

            try {
                String dir = StorageUtils.getDatabaseDir(mContext);
                File database = new File(dir, mDbName);

                mCurrentDbHelper = new StorageDbHelper(mContext, database.getAbsolutePath(), null, DB_VERSION, null);

            } catch (Exception e) {
                Logger.error("exception when new StorageDbHelper in DBManager getDB()");

                mCurrentDbHelper = new StorageDbHelper(mContext, mDbName, null, DB_VERSION, null);
            }

            mCurrentDb = mCurrentDbHelper.getWritableDatabase();
            Logger.verbose("DBManager getDB() end, return");
            return mCurrentDb;
        } else {
            // create by first save
            return null;
        }
    }

    /**
     * Clearing the handle makes the next getDb reopen through mCurrentDbHelper.
     */
    public void close() {
        if (mCurrentDb != null) {
            mCurrentDb.close();
        }
        mCurrentDb = null;
    }

    public void saveResult(QueryResult result) {
        if (result == null) {
            Logger.info("DBManager save result, but it is null return");
            return;
        }

        // Rows are positional: value j of each row belongs to fields.get(j).
        List<String> fields = result.getFields();
		List<List<String>> results = result.getData();
        if (fields == null || fields.size() <= 0) {
            Logger.error("DBManager save error because field is empty!!!");
            return;
        }


        // create table if not exist
        tryCreateDb(fields);
        // After tryCreateDb this returns the handle it just opened.
        SQLiteDatabase database = getDb();

        if (database == null) {
            Logger.info("DBManager save no db for : " + mConfig.getDbName());
            return;
        }


        // if fields in db has no change, keep the old table
		
        String[] dbFieldList = getAllFieldsInDb(database);
        // Both lists are sorted so column order does not matter: stored [b, a] and fields [a, b]
        // count as the same.
        if (dbFieldList != null) {
            List<String> dbFields = Arrays.asList(dbFieldList);
            Collections.sort(dbFields);
			
            // Sorted on a copy, so the field order that the row values depend on stays intact.
            List<String> localFields = new ArrayList<String>(fields);
            Collections.sort(localFields);

            // On a mismatch the table is dropped and created again with the new fields, and the
            // database is reopened before writing.
            if (!isSameFields(localFields, dbFields)) {
                // Cleared first, so until tryCreateDb runs again getDb returns null instead of a
                // database without the table.
                mPrefs.putBoolean("tableCreated", false);
                database.execSQL("DROP TABLE IF EXISTS " + mTableName);
                // mCurrentDbHelper was just built from these fields by tryCreateDb, so its
                // onCreate creates the table with the new columns.
                mCurrentDbHelper.onCreate(database);
                close();
                tryCreateDb(fields);
                database = getDb();
                if (database == null) {
                    Logger.info("DBManager save, recreate table, but no db for : " + mConfig.getDbName());
                    return;
                }
            }
        }

		
        // Any exception skips setTransactionSuccessful, so endTransaction rolls back and the table
        // keeps its earlier rows.
        database.beginTransaction();

        try {
            // Each row carries an _instruct value: 0 inserts the row, 1 updates the row with the
            // same _id, 2 deletes it, and any other value is skipped.
            if ("increment".equals(result.getMode())) {
                int indexInstruction = fields.indexOf("_instruct");
                // This changes the result's own field list, which the column loop below indexes by
                // position.
                fields.remove(indexInstruction);
                // Taken after the removal, as the rows are read once their instruction is removed.
                int indexId = fields.indexOf("_id");
                for (int i = 0; i < results.size(); i++) {
                    List<String> values = results.get(i);
                    // Example: fields [_instruct, _id, name] and row [1, 7, x] give instruction 1,
                    // values [7, x], and an update setting _id=7, name=x where _id=7.
                    int instruction = Integer.valueOf(values.get(indexInstruction));
                    values.remove(indexInstruction);
                    ContentValues cv = new ContentValues();
                    for (int j = 0; j < values.size(); j++) {
                        cv.put(fields.get(j), values.get(j));
                    }
                    if (instruction == 0) {
                        database.insert(mTableName, null, cv);
                    } else if (instruction == 1) {
                        String whereClause = "_id=?";
                        String id = values.get(indexId);
                        String[] whereArgs = {id};
                        database.update(mTableName, cv, whereClause, whereArgs);
                    } else if (instruction == 2) {
                        String whereClause = "_id=?";
                        String id = values.get(indexId);
                        String[] whereArgs = {id};
                        database.delete(mTableName, whereClause, whereArgs);
                    }
                }
            } else if ("all".equals(result.getMode())) {
                // Deleting and inserting share the transaction, so a failure part-way restores the
                // old rows.
                database.delete(mTableName, null, null);
                for (int i = 0; i < results.size(); i++) {
                    List<String> values = results.get(i);
                    ContentValues cv = new ContentValues();
                    for (int j = 0; j < values.size(); j++) {
                        cv.put(fields.get(j), values.get(j));
                    }
                    database.insert(mTableName, null, cv);
                }
            } else if (!saveOtherPermission(result, database)) {
                Logger.error("DBManager error, mode is not all and not increment and not otherPermission!!!!");
            }
            database.setTransactionSuccessful();
            Logger.debug("DBManager save result successful(" + result.getMode() + " mode) ~~~~~~~~~");
        } catch (Exception e) {
            Logger.error("DBManager error !!!!");
            e.printStackTrace();
        } finally {
            database.endTransaction();
            // Closed after every save; the next getDb reopens through the kept helper.
            close();
        }
    }

    /**
     * Writes with the same full replacement as the all mode. Returns false without writing when
     * either check fails, and saveResult then logs the mode as unknown.
     */
    private boolean saveOtherPermission(QueryResult result, SQLiteDatabase database) {
        // java.util.Objects is available only from API 19, which is KitKat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }

        if (!Objects.equals(mConfig.getApiName(), "otherPermission")) {
            return false;
        }

        database.delete(mTableName, null, null);
        List<String> fields = result.getFields();
		List<List<String>> results = result.getData();
        for (int i = 0; i < results.size(); i++) {
            List<String> values = results.get(i);
            ContentValues cv = new ContentValues();
            for (int j = 0; j < values.size(); j++) {
                cv.put(fields.get(j), values.get(j));
            }
            database.insert(mTableName, null, cv);
        }

        return true;

    }

    /**
     * Expects both lists already sorted by the caller. Compares sizes, then names pairwise, and
     * treats null as a mismatch.
     */
    private boolean isSameFields(List<String> fieldsFromServer, List<String> fieldsInDb) {
        if (fieldsFromServer == null || fieldsInDb == null) {
            return false;
        }

        if (fieldsFromServer.size() != fieldsInDb.size()) {
            return false;
        }

        for (int i = 0; i < fieldsFromServer.size(); i++) {
            if (!fieldsFromServer.get(i).equals(fieldsInDb.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true only when the stored table has an _id column. It returns false before the first
     * save.
     */
    public boolean isSupportIncrement() {
        // Before the first save getDb gives null, so getAllFieldsInDb returns null and this
        // returns false.
        SQLiteDatabase db = getDb();
        String[] fieldsList = getAllFieldsInDb(db);
        if (fieldsList == null) {
            Logger.info("DBManager isSupportIncrement(), return false");
            return false;
        }

        List<String> fields = Arrays.asList(fieldsList);
        boolean support = fields.contains("_id");

        Logger.debug("DBManager isSupportIncrement(), return " + support);
        return support;
    }

    /**
     * Returns the column names, or null when there is no database or the query throws, for example
     * when the table does not exist yet.
     */
    private String[] getAllFieldsInDb(SQLiteDatabase db) {
        if (db == null) {
            Logger.info("DBManager getAllFieldsInDb(), no db for:mTableName:" + mTableName + ", return null !!!");
            return null;
        }

        String[] columnNames = null;
        Cursor cursor = null;
        try {
            // Column names are read from the cursor, whether or not the table has rows.
            cursor = db.query(mTableName, null, null, null, null, null, null);
            if(cursor !=null){
                columnNames = cursor.getColumnNames();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Logger.debug("DBManager getAllFieldsInDb(), return " + Arrays.deepToString(columnNames));
        return columnNames;
    }

    public String getTableName() {
        return mTableName;
    }
}
