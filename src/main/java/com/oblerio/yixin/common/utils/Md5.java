/*
 * Hashes text, encoded as UTF-8, with MD5 and returns the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.oblerio.yixin.common.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class Md5 {

    public static String md5Hex(String text) {
        // Null input and any digest failure both give "", so the empty result alone does not tell
        // the two apart.
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes a negative byte print as its unsigned value, e.g. -1
                // prints as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.logError("Md5", e.toString());
            return "";
        }
    }
}
