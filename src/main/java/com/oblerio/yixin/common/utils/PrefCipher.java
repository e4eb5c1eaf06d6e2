/*
 * Encrypts and decrypts strings with AES in ECB mode under one key that is rebuilt the same way on
 * every call, producing Base64 text without line breaks. ECB takes no IV, so nothing varies
 * between calls, which is what makes an encrypted value usable as a stored lookup key. Null passes
 * through as null both ways; any other failure is logged and returns "".
 */
package com.oblerio.yixin.common.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地存储和面对面二维码内容的加解密。同样的明文总得到同样的密文，
 * 所以可以用加密后的键查找
 */
public class PrefCipher {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * The key is the 16-byte MD5 digest of a fixed string, which makes it an AES-128 key.
     */
    private static SecretKeySpec key() throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest("com.oblerio.yixin".getBytes("UTF-8"));
        return new SecretKeySpec(digest, "AES");
    }

    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key());
            // NO_WRAP keeps the Base64 on a single line, and decrypt reads it back with the same
            // flag.
            return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.logError("PrefCipher", e.toString());
            return "";
        }
    }

    /**
     * 无法解密的内容得到空串
     */
    public static String decrypt(String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key());
            // Invalid Base64, a wrong length or bad padding all throw here and end in the catch
            // below.
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            Logger.logError("PrefCipher", e.toString());
            return "";
        }
    }
}
