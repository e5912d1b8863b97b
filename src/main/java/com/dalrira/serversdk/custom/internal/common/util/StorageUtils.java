/*
 * Finds the database folder as the parent of the path a database named "x" would have; only the
 * folder is created, never that file.
 */
package com.dalrira.serversdk.custom.internal.common.util;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    /**
     * The app's database folder, made when missing.
     */
    public static String getDatabaseDir(Context context) {
        File dir = context.getDatabasePath("x").getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
