/*
 * Opens the SQLite file for DBManager. When built with a field list, it creates the storage table
 * with one text column per field.
 */
package com.dalrira.serversdk.custom.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrira.serversdk.custom.internal.common.util.Logger;

import java.util.List;

/***
 * StorageDbHelper.java：提供数据库，数据表的管理功能
 */
class StorageDbHelper extends SQLiteOpenHelper {

    /**
     * Must match DBManager's mTableName, which reads and writes this table by name.
     */
    private String tableName = "storage";

    /**
     * Stays null when no fields are given, so onCreate does nothing and the helper only opens an
     * existing table.
     */
    private String columnsSql = null;
	
    public StorageDbHelper(Context context, String db, SQLiteDatabase.CursorFactory factory, int version, List<String> fields) {
        super(context, db, factory, version);

        // Example: fields [_id, name] give "_id" text,"name" text, with no trailing comma.
        if (fields != null && fields.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < fields.size(); i++) {
				String field = fields.get(i);
				if (i < (fields.size() - 1)) {					
					sb.append(quoteIdentifier(field) + " text,");
				} else {				
					sb.append(quoteIdentifier(field) + " text");
				}
			}
			columnsSql = sb.toString();
		}
    }

    /**
     * Wraps the name in double quotes and doubles any quote inside, so a"b becomes "a""b";
     * String.valueOf turns null into null written as text.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (columnsSql == null) {
			return;
		}

		// IF NOT EXISTS lets a repeated call pass without error when the table is already there.
		String createSql = "CREATE TABLE IF NOT EXISTS " + tableName + "(" + columnsSql + ")";

		Logger.info("create Database-------------> table:" + tableName);
		db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.info("update Database-------------> table:" + tableName);
    }
}
