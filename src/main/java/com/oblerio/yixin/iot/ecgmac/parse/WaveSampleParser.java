/*
 * Turns space-separated decimal sample text into short or int arrays in a single byte pass.
 * countSamples sizes the array as the number of spaces plus one. Any byte other than a digit, '-'
 * or a space makes the parse return null.
 */
package com.oblerio.yixin.iot.ecgmac.parse;

/**
 * 解析以空格分隔的波形采样数据
 */
public class WaveSampleParser {

    /** 解析为 short 数组，含非法字符时返回 null */
    public static short[] parseShortSamples(String waveData) {
        // For example, "12 -3 0" counts two spaces and so three slots, and fills them with 12, -3
        // and 0.
        int length = countSamples(waveData);
        byte[] bytes = waveData.getBytes();

        short[] samples = new short[length];
        int i = 0;
        int p = 0;
        boolean isNegative = false;
        for (byte b : bytes) {
            if (b == ' ') {
                if (isNegative) {
                    p = -p;
                }
                // The cast keeps only the low 16 bits, so 40000 is stored as -25536.
                samples[i++] = (short)p;
                isNegative = false;
                p = 0;
            } else if (b == '-') {
                // A '-' anywhere in a token makes the whole token negative, so "1-2" is read as
                // -12.
                isNegative = true;
            } else {
                if (b < '0' || b > '9') {
                    return null;
                }
                p *= 10;
                p += b - '0';
            }
        }

        if (isNegative) {
            p = -p;
        }

        // The last value has no space after it, so it is stored after the loop ends.
        samples[i] = (short)p;

        return samples;
    }

    private static int countSamples(String waveData) {
        if (waveData == null) {
            return 0;
        }
        byte[] bytes = waveData.getBytes();
        int count = 1;
        for (byte b : bytes) {
            if (b == ' ') {
                count++;
            }
        }
        return count;
    }

    /**
     * Same algorithm as parseShortSamples, but values are stored as ints with no 16-bit
     * truncation.
     */
    public static int[] parseIntSamples(String waveData) {
        int length = countSamples(waveData);
        byte[] bytes = waveData.getBytes();

        int[] samples = new int[length];

        int i = 0;
        int p = 0;
        boolean isNegative = false;
        for (byte b : bytes) {
            if (b == ' ') {
                if (isNegative) {
                    p = -p;
                }
                samples[i++] = p;
                isNegative = false;
                p = 0;
            } else if (b == '-') {
                isNegative = true;
            } else {
                if (b < '0' || b > '9') {
                    return null;
                }
                p *= 10;
                p += b - '0';
            }
        }

        if (isNegative) {
            p = -p;
        }

        samples[i] = p;

        return samples;

    }
}
