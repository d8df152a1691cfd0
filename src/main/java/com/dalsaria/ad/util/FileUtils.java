package com.dalsaria.ad.util;

import java.io.File;

/**
 * 文件工具
 */
public final class FileUtils {

    /**
     * Creates the directory and any missing parents; an existing directory is left as it is.
     */
    public static void createDir(String path) {
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            AdLogger.log("createDir failed:" + path);
        }
    }
}
