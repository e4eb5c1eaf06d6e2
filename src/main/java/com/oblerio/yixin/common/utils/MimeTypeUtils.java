package com.oblerio.yixin.common.utils;

import android.webkit.MimeTypeMap;

/**
 * 根据扩展名得到 MIME 类型
 */
public class MimeTypeUtils {

    public static String getMimeType(String extension) {
        String type = extension == null ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return type == null ? "*/*" : type;
    }
}
