/*
 * Thin wrappers over android.util.Log that never hand Log a null message, since String.valueOf
 * turns null into the text "null". logDebugBytes prints a byte array as space-separated two-digit
 * hex; for example the bytes 0x0A and 0xFF print as "0a ff".
 */
package com.oblerio.yixin.common.utils;

import android.util.Log;

/**
 * 日志输出工具类
 */
public class Logger {

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logErrorWithThrowable(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    /**
     * 以十六进制输出字节内容
     */
    public static void logDebugBytes(String tag, String msg, byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(String.format("%02x ", b));
            }
        }
        // trim drops the space left after the last "%02x " entry; a null or empty array logs just
        // the message followed by ": ".
        Log.d(tag, msg + ": " + sb.toString().trim());
    }
}
