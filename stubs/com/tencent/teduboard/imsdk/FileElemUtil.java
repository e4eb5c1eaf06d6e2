/*
 * Casts untyped handles to the in-process IM file element; getToFile results reach the callback's
 * onDownloadFailed or onDownloadSucceeded.
 */
package com.tencent.teduboard.imsdk;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFileElem;

/**
 * Stand-in for the whiteboard SDK's bridge to the IM SDK, written over the stand-in IM in
 * com.tencent.imsdk.
 */
public class FileElemUtil {

    public static Object create() {
        return new TIMFileElem();
    }

    public static void setFileName(Object elem, String fileName) {
        ((TIMFileElem) elem).setFileName(fileName);
    }

    public static String getFileName(Object elem) {
        return ((TIMFileElem) elem).getFileName();
    }

    public static void setPath(Object elem, String path) {
        ((TIMFileElem) elem).setPath(path);
    }

    public static void getToFile(Object elem, String path, final MessageCallback callback) {
        ((TIMFileElem) elem).getToFile(path, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                callback.onDownloadFailed(code, desc);
            }

            @Override
            public void onSuccess() {
                callback.onDownloadSucceeded();
            }
        });
    }
}
