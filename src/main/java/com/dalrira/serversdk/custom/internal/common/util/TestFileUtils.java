package com.dalrira.serversdk.custom.internal.common.util;

import java.io.File;

/**
 * File checks for the test-mode switch file.
 */
public class TestFileUtils {

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    public static long lastModified(File file) {
        return file.lastModified();
    }
}
