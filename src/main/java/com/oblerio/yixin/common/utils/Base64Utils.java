/*
 * Thin static wrapper that passes input and flags straight to Android's Base64.encodeToString.
 */
package com.oblerio.yixin.common.utils;

import android.util.Base64;

/**
 * Base64 编码
 */
public class Base64Utils {

    public static String encodeToString(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }
}
