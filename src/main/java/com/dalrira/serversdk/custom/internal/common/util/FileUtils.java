package com.dalrira.serversdk.custom.internal.common.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class FileUtils {

    /**
     * Returns the file's lines, or null when it can't be read.
     */
    public static List<String> readLines(File file) {
        try {
            return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.error("readLines failed: " + e);
            return null;
        }
    }
}
