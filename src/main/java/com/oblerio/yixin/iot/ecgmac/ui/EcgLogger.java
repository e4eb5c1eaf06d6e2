package com.oblerio.yixin.iot.ecgmac.ui;

import com.oblerio.yixin.common.utils.Logger;

/** Logging helpers that prefix each ECG message with the current thread's name. */
public class EcgLogger {
    /**
     * Output looks like "<thread>----<tag>:<message>", e.g. thread "main", tag "BT" and message
     * "ok" give "main----BT:ok".
     */
    public static String buildLogMessage(String tag, String message) {
        return Thread.currentThread().getName() + "----" + tag + ":" + message;
    }

    public static void logMessage(String tag, String message) {
        Logger.logDebug("ECG_LOG", buildLogMessage(tag, message));
    }

    public static void logBytes(String tag, byte[] bytes) {
        Logger.logDebugBytes("ECG_LOG", tag, bytes);
    }
}
