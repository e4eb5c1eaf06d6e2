/*
 * Path helpers for the whiteboard's message cache: they create a directory and any missing parents
 * when absent, test a path for existence, or wrap it as a File.
 */
package com.tencent.teduboard.im;

import java.io.File;

/**
 * 白板消息缓存所用的文件操作。
 */
class BusinessLogic {

    static void createDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    static boolean exists(String path) {
        return new File(path).exists();
    }

    static File getFile(String path) {
        return new File(path);
    }
}
