/*
 * Converts measurement times between the dash-separated yyyy-MM-dd-HH-mm-ss form, a display form,
 * a Chinese form and epoch milliseconds, and formats second counts as HH:mm:ss. String conversions
 * split on dashes and index the six parts directly. Parsing uses a new SimpleDateFormat on each
 * call, in the default time zone.
 */
package com.oblerio.yixin.iot.magitor.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 心电测量时间转化工具（{@code yyyy-MM-dd-HH-mm-ss} 与中文 {@code yyyy年MM月dd日 HH
 * :mm:ss} 相互转换；以及"秒数 / 已测量时长"的格式化）。
 */
public class TimeFormatter {

    /**
     * {@code "yyyy-MM-dd-HH-mm-ss"} → {@code "yyyy-MM-dd HH:mm:ss"}。
     */
    public static String toDisplayDateTime(String testTime) {
        if (TextUtils.isEmpty(testTime)) {
            return "";
        }
        String[] split = testTime.trim().split("-");
        // Fewer than six dash-separated parts gives an empty string instead of an index error.
        if (split.length < 6) {
            return "";
        }
        return split[0] + "-" + split[1] + "-" + split[2] + " " + split[3] + ":" + split[4] + ":" + split[5];
    }

    /**
     * 已测量时长按"小时数 + 分钟 + 秒"格式化。
     */
    public static String formatDuration(int time) {
        if (time <= 0) {
            return "00:00:00";
        }
        if (time < 60) {
            return "00:00:" + String.format("%02d", time);
        }
        if (time < 60 * 60) {
            return "00:" + String.format("%02d", time / 60) + ":" + String.format("%02d", time % 60);
        }
        if (time >= 60 * 60) {
            // Hours have no upper limit, so 3725 gives 01:02:05 and 360000 gives 100:00:00.
            return String.format("%02d", time / 3600) + ":" + String.format("%02d", (time - (time / 3600) * 3600) / 60) + ":" + String.format("%02d", time % 60);
        }
        return "00:00:00";
    }

    /**
     * 取开始时间的日期部分，拼上两个秒数之和格式化后的时分秒。
     */
    public static String formatOffsetTime(int offset, int time, String testStartTime) {
        if (time + offset <= 0) {
            // The first ten characters of testStartTime are taken as the date, so it must be at
            // least ten characters long; the time shown is offset plus time, so 3600 and 125 give
            // 01:02:05.
            return testStartTime.substring(0, 10) + " " + "00:00:00";
        }
        if (time + offset < 60) {
            return testStartTime.substring(0, 10) + " 00:00:" + String.format("%02d", time + offset);
        }
        if (time + offset < 60 * 60) {
            return testStartTime.substring(0, 10) + " 00:" + String.format("%02d", (time + offset) / 60) + ":" + String.format("%02d", (time + offset) % 60);
        }
        if (time + offset >= 60 * 60) {
            return testStartTime.substring(0, 10)+ " " + String.format("%02d", (time + offset) / 3600) + ":" + String.format("%02d", ((time + offset) - ((time + offset) / 3600) * 3600) / 60) + ":" + String.format("%02d", (time + offset) % 60);
        }
        return testStartTime.substring(0, 10)+ " " + "00:00:00";
    }

    /**
     * 解析 {@code "yyyy-MM-dd-HH-mm-ss"} 的当日秒数 (`{@code HH*3600+mm*60+ss}`)。
     */
    public static int parseDurationSeconds(String testTime) {
        if (TextUtils.isEmpty(testTime)) {
            return 0;
        }
        String[] timeStamp = testTime.trim().split("-");
        // Needs six dash-separated numeric parts; hour 10, minute 20 and second 30 give 37230, and
        // the date parts are ignored.
        return Integer.valueOf(timeStamp[5]) + Integer.valueOf(timeStamp[3]) * 3600 + Integer.valueOf(timeStamp[4]) * 60;
    }

    /**
     * 毫秒时间戳 → {@code "yyyy-MM-dd-HH-mm-ss"}。
     */
    public static String formatTimestamp(long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        return format.format(new Date(timestamp));
    }

    /**
     * {@code "yyyy-MM-dd-HH-mm-ss"} → 中文 {@code "yyyy年MM月dd日 HH:mm:ss"}。
     */
    public static String toChineseDateTime(String testTime) {
        if (TextUtils.isEmpty(testTime)) {
            return "";
        }
        String[] split = testTime.trim().split("-");
        // Requires six dash-separated parts, and fewer throw ArrayIndexOutOfBoundsException.
        return split[0] + "年" + split[1] + "月" + split[2] + "日 " + split[3] + ":" + split[4] + ":" + split[5];
    }

    /**
     * 解析 {@code "yyyy-MM-dd-HH-mm-ss"} → epoch 毫秒；解析失败时返回 0。
     */
    public static long parseDateTime(String testTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        try {
            // SimpleDateFormat parses leniently by default and uses the default time zone, so the
            // same text maps to different instants on devices set to different zones.
            return format.parse(testTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 解析中文 {@code "yyyy年MM月dd日 HH:mm:ss"} → epoch 毫秒；解析失败时返回 0。
     */
    public static long parseChineseDateTime(String testTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        try {
            // Works like parseDateTime but for the Chinese pattern, so a string in the dash form
            // fails and returns 0.
            return format.parse(testTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
