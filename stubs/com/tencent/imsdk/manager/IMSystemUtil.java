package com.tencent.imsdk.manager;

/**
 * Stand-in for Tencent's IM SDK (a cloud service): groups, logins and messages live in this
 * process only.
 */
public class IMSystemUtil {

    public static class ExperimentalAPI {

        private static String libraryPath;

        /** The stand-in IM has no native part: the path is only remembered. */
        public static void loadLibrary(String path) {
            libraryPath = path;
        }
    }
}
