/*
 * Converts hex text to integer byte values, two characters per value, and turns a short into two
 * bytes with the low byte first.
 */
package com.oblerio.yixin.iot.magitor.util;

/** Hex 字符串与字节转换工具 */
public class HexConverter {

    private static byte charToNibble(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public static int[] hexStringToInts(String hex) {
        if (hex == null || hex.equals("")) {
            return null;
        }
        String upper = hex.toUpperCase();
        // Integer division pairs characters from the start, so a trailing odd character is
        // ignored; after upper-casing, "a1F" gives the single value 0xA1, which is 161.
        int length = upper.length() / 2;
        char[] chars = upper.toCharArray();
        int[] result = new int[length];
        for (int i = 0; i < length; i++) {
            int high = charToNibble(chars[i * 2]) << 4;
            int low = charToNibble(chars[i * 2 + 1]);
            result[i] = high | low;
        }
        return result;
    }

    public static byte[] shortToBytes(short value) {
        byte[] buffer = new byte[2];
        // The low byte comes first, so 0x1234 gives {0x34, 0x12}.
        buffer[0] = (byte) (value & 255);
        buffer[1] = (byte) ((value & 65280) >> 8);
        return buffer;
    }
}
