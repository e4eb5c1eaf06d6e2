package com.tencent.rtmp;

/**
 * Stand-in for Tencent's live SDK base: the native library path is only remembered, no native
 * code is loaded.
 */
public class TXLiveBase {

    private static String libraryPath;

    public static void setLibraryPath(String path) {
        libraryPath = path;
    }

    public static String getLibraryPath() {
        return libraryPath;
    }
}
