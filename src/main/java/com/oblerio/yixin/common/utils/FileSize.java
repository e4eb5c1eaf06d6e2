/*
 * Turns a byte count into a value and unit by dividing by 1024 until the value is below 1024 or
 * the unit reaches G. Example: 1,572,864 bytes becomes 1536 K and then 1.5 M, which format2 prints
 * as "1.5" with unit "M".
 */
package com.oblerio.yixin.common.utils;

import java.text.DecimalFormat;

/**
 * 文件大小按 B/K/M/G 换算显示
 */
public class FileSize {

    private static final String[] UNITS = {"B", "K", "M", "G"};
    private double value;
    private String unit;

    public FileSize(long bytes) {
        value = bytes;
        int i = 0;
        // The index limit stops at G, so larger sizes stay in G, for example 2048 G.
        while (value >= 1024 && i < UNITS.length - 1) {
            value /= 1024;
            i++;
        }
        unit = UNITS[i];
    }

    /**
     * 保留两位小数
     */
    public String format2() {
        // The # digits drop trailing zeros, so 2.0 prints as "2" and 1.456 as "1.46".
        return new DecimalFormat("0.##").format(value);
    }

    public String getUnit() {
        return unit;
    }
}
