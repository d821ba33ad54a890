/*
 * Deletes the file at a path and returns File.delete's success flag.
 */
package com.selravel.office;

import java.io.File;

/**
 * 删除关闭后不再需要的本地文件。
 */
public class TempFileCleaner {
    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
