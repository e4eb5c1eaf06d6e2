/*
 * Static helpers for standard Android storage folder names and external/data storage paths. They
 * read straight from `Environment`.
 */
package com.oblerio.yixin.common.utils;

import android.os.Environment;

public class StorageUtils {
    public static String picturesDir = Environment.DIRECTORY_PICTURES;
    public static String ebookDir  = "ebook";
    public static String musicDir = Environment.DIRECTORY_MUSIC;
    public static String moviesDir = Environment.DIRECTORY_MOVIES;
    public static String dcimDir  = Environment.DIRECTORY_DCIM;

    public StorageUtils() {
    }

    public static boolean isExternalStorageAvailable() {
        // "mounted" is the string value of `Environment.MEDIA_MOUNTED`. `isExternalStorageMounted`
        // performs the same check.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    public static String getExternalStorageDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    public static String getDataDir() {
        return Environment.getDataDirectory().getAbsolutePath();
    }
}
