package com.lornevo.util;

import java.io.File;

/**
 * File checks used before downloads and uploads.
 */
public class FileUtil {

    private FileUtil() {
    }

    /** Creates the folder (and its parents) when it is missing; true when it exists afterwards. */
    public static boolean checkFolderExist(String folder) {
        if (folder == null) {
            return false;
        }
        File f = new File(folder);
        return f.isDirectory() || f.mkdirs();
    }

    /** True for an existing, non-empty file. */
    public static boolean isFileIsExist(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File f = new File(path);
        return f.isFile() && f.length() > 0;
    }
}
