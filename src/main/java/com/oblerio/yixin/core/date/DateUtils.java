/*
 * Converts between epoch milliseconds, Date objects and date text in four patterns: "yyyy-MM-dd",
 * "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm:ss" and "yyyyMMddHHmmss". It also builds Chinese
 * relative-day labels, lists months, weeks and days, and formats durations. No field holds state;
 * each call creates its own SimpleDateFormat, Calendar or Time in the default time zone, so calls
 * can come in any order. Some helpers build on others: getDatesOfMonth uses getDaysInMonth and
 * parseDate, formatRelativeToToday uses getToday and parseDayMillis, and the duration formatters
 * use padTwoDigits. On bad text, parsers differ: some return null, some return 0 and one throws.
 */
package com.oblerio.yixin.core.date;

import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateUtils {

    /**
     * Returns null for null input or when parsing fails, logging the message. The pattern stops at
     * the day and the default parser is lenient, so trailing time text is ignored and an
     * out-of-range day such as 02-30 rolls into the next month.
     */
    public static Date parseDate(String str) {
        if (str == null) return null;

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        Date date = null;
        try {
            date = format.parse(str);
        } catch (ParseException e) {
            Log.e("DateUtils", "parseDateString " + e.getMessage());
        }
        return date;
    }


    public static String formatDate(Date date) {
        if (date == null) return null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }


    /**
     * The argument must be decimal epoch milliseconds; Long.parseLong throws NumberFormatException
     * on null or non-numeric text, since there is no guard.
     */
    public static String formatMinuteString(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Timestamp timestamp = new Timestamp(Long.parseLong(time));
        return format.format(timestamp);
    }

    public static String formatDateTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Timestamp timestamp = new Timestamp(time);
        return format.format(timestamp);
    }

    public static String formatDateTime(Date date) {
        if (date == null) return null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    /**
     * Produces the 14-digit form that parseCompactDateTimeMillis reads back.
     */
    public static String formatCompactDateTime(Date date) {
        if (date == null) return null;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        return format.format(date);
    }

    /**
     * 解析日期字符串，解析到YYYY-MM-DD即可
     *
     * @throws ParseException
     */

    public static Date parseDateOrThrow(String str) throws ParseException {
        // Same day-level parse as parseDate, but a failure propagates as ParseException instead of
        // becoming null; null input still returns null.
        if (str == null) return null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.parse(str);
    }

    /**
     * Compares calendar year and day-of-year in local time. Within the same year, a day offset of
     * 0, 1 or 2 gives 今天, 昨天 or 前天 plus HH:mm; any other day, future days included, gives "MM-dd
     * HH:mm". A different year gives "yyyy-MM-dd", so a timestamp from the last day of the
     * previous year shows a full date rather than 昨天.
     */
    public static String formatRelativeDate(long timeStamp) {
        Time t = new Time();
        t.set(timeStamp);
        Time now = new Time();
        now.setToNow();

        if (t.year == now.year)    // 同一年
        {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

            if (t.yearDay == now.yearDay) {
                return "今天 " + formatter.format(new Date(timeStamp));
            } else if (now.yearDay - t.yearDay == 1) {
                return "昨天 " + formatter.format(new Date(timeStamp));
            } else if (now.yearDay - t.yearDay == 2)
            {
                return "前天 " + formatter.format(new Date(timeStamp));
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
                return sdf.format(new Date(timeStamp));
            }
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            return sdf.format(new Date(timeStamp));
        }
    }

    /**
     * Buckets the local hour into half-open ranges: [0,5) 凌晨, [5,9) 早上, [9,11) 上午, [11,13) 中午,
     * [13,19) 下午 and [19,24) 晚上. For example, 14:30 gives 下午. The empty string is returned only if
     * the hour falls outside 0..23.
     */
    public static String getDayPeriod(long timeStamp) {
        Time t = new Time();
        t.set(timeStamp);

        String dayPeriod = "";
        if (t.hour >= 0 && t.hour < 5) {
            dayPeriod = "凌晨";
        } else if (t.hour >= 5 && t.hour < 9) {
            dayPeriod = "早上";
        } else if (t.hour >= 9 && t.hour < 11) {
            dayPeriod = "上午";
        } else if (t.hour >= 11 && t.hour < 13) {
            dayPeriod = "中午";
        } else if (t.hour >= 13 && t.hour < 19) {
            dayPeriod = "下午";
        } else if (t.hour >= 19 && t.hour < 24) {
            dayPeriod = "晚上";
        }

        return dayPeriod;
    }

    /**
     * Uses the same branching as formatRelativeDate, but the period label from getDayPeriod sits
     * directly before the time with no space. Today gives a bare "14:30", the day before gives "昨天
     * 下午14:30", and an older day this year gives "03-05 下午14:30" (the pattern's trailing space
     * separates the parts).
     */
    public static String formatDateWithPeriod(long timeStamp) {
        Time t = new Time();
        t.set(timeStamp);
        Time now = new Time();
        now.setToNow();

        if (t.year == now.year) {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

            if (t.yearDay == now.yearDay) {
                return formatter.format(new Date(timeStamp));
            } else if (now.yearDay - t.yearDay == 1) {
                return "昨天 " + getDayPeriod(timeStamp) + formatter.format(new Date(timeStamp));
            } else if (now.yearDay - t.yearDay == 2)
            {
                return "前天 " + getDayPeriod(timeStamp) + formatter.format(new Date(timeStamp));
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd ");
                return sdf.format(new Date(timeStamp)) + getDayPeriod(timeStamp) + new SimpleDateFormat("HH:mm").format(new Date(timeStamp));
            }
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
            return sdf.format(new Date(timeStamp)) + getDayPeriod(timeStamp) + new SimpleDateFormat("HH:mm").format(new Date(timeStamp));
        }
    }

    /**
     * @param yyyy int year
     * @param mm   int month
     * @Description: 获取某一年某月的天数
     * @return: int
     */
    public static int getDaysInMonth(int yyyy, int mm) {
        // mm is 1-based and is converted to Calendar's 0-based month. DATE is set to 1 before any
        // field is computed, so a current day of 31 cannot push a 30-day month into the next one.
        // Rolling DATE by -1 then wraps inside the month to its last day without changing the
        // month; a leap-year February gives 29.
        Calendar rightNow = Calendar.getInstance();
        rightNow.set(Calendar.YEAR, yyyy);
        rightNow.set(Calendar.MONTH, mm - 1);
        rightNow.set(Calendar.DATE, 1);
        rightNow.roll(Calendar.DATE, -1);
        return rightNow.get(Calendar.DATE);
    }

    /**
     * 返回某月的所有日期
     */
    public static Date[] getDatesOfMonth(String year, String month) {
        // Only a 4-digit year and a 2-digit month, both all digits, are accepted; anything else
        // returns null.
        if (TextUtils.isEmpty(year)
                || TextUtils.isEmpty(month)
                || year.length() != 4
                || month.length() != 2
                || !TextUtils.isDigitsOnly(year)
                || !TextUtils.isDigitsOnly(month)
                ) {
            return null;
        }

        int m;
        // Turns "03" into 3 for getDaysInMonth, while the original two-digit text is kept for
        // building the date strings.
        if (month.startsWith("0")) {
            m = Integer.parseInt(month.substring(1, 2));
        } else {
            m = Integer.parseInt(month);
        }
        int days = getDaysInMonth(Integer.parseInt(year), m);
        Date[] dates = new Date[days];
        for (int i = 0; i < days; i++) {
            // Builds strings like "yyyy-03-1" with an unpadded day, which the lenient day parse
            // accepts. Each element is local midnight of that day.
            String dateStr = year + "-" + month + "-" + (i + 1);
            dates[i] = DateUtils.parseDate(dateStr);
        }
        return dates;
    }

    /**
     * Formats the millis as yyyy-MM-dd and keeps the first seven characters, the "yyyy-MM" part;
     * this relies on a 4-digit year.
     */
    public static String formatYearMonth(long timeStamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String md = format.format(timeStamp);
        return md.substring(0, 7);
    }

    /**
     * Requires at least a full yyyy-MM-dd length of 10 characters, otherwise returns null; the
     * first seven characters are returned unchecked.
     */
    public static String extractYearMonth(String date) {
        if (TextUtils.isEmpty(date) || date.length() < 10) {
            return null;
        }
        return date.substring(0, 7);
    }

    public static String getToday() {
        return formatDay(System.currentTimeMillis());
    }

    /**
     * DateFormat.format(Object) accepts the boxed long as epoch milliseconds.
     */
    public static String formatDay(long timeStamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String md = format.format(timeStamp);
        return md;
    }

    //1:dateStr1<dateStr2
    //-1:dateStr2<=dateStr1
    //0:either string could not be parsed
    public static int compareDateStrings(String dateStr1, String dateStr2) {
        // The parse keeps only the day, so two strings on the same day with different times
        // compare as equal and give -1.
        Date date1 = parseDate(dateStr1);
        Date date2 = parseDate(dateStr2);
        if (date1 == null || date2 == null) {
            return 0;
        } else {
            if (date1.before(date2)) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * "2016年3月" becomes "2016-3-", splits to ["2016","3"] and returns "2016-03". Dash input such
     * as "2016-3-5" returns "2016-03", dropping the day. Input with fewer than two parts returns
     * null, and null input throws NullPointerException.
     */
    public static String normalizeYearMonth(String yearMonth) {
        yearMonth = yearMonth.replace("年", "-").replace("月", "");
        String[] strs = yearMonth.split("-");
        if (strs.length >= 2) {
            String month = strs[1];
            if (month != null && month.length() < 2) {
                month = "0" + month;
            }
            strs[1] = month;
            return strs[0] + "-" + strs[1];
        }
        return null;
    }

    /**
     * 加减年月日
     */
    public static String shiftDate(String date, int dayOffset, int monthOffset) {
        // Needs exactly three dash-separated numeric parts; non-numeric parts make Integer.valueOf
        // throw. The day offset is applied before the month offset, and the order matters. In a
        // leap year, "Y-1-30" shifted by +1 day and +1 month reaches Jan 31 and then clamps to
        // "Y-2-29", while the reverse order would reach Mar 1. The result is unpadded.
        if (TextUtils.isEmpty(date) || date.split("-").length != 3) {
            return null;
        }

        String[] s = date.split("-");
        int year = Integer.valueOf(s[0]);
        int month = Integer.valueOf(s[1]); // 注意,Calendar对象默认一月为0
        int day = Integer.valueOf(s[2]);

        Calendar cal = Calendar.getInstance();
        cal.set(year, month - 1, day); // 一月从0开始

        if (dayOffset != 0) {
            cal.add(Calendar.DAY_OF_MONTH, dayOffset);
        }
        if (monthOffset != 0) {
            cal.add(Calendar.MONTH, monthOffset);
        }
        day = cal.get(Calendar.DAY_OF_MONTH);
        month = cal.get(Calendar.MONTH);
        year = cal.get(Calendar.YEAR);
        return year + "-" + (month + 1) + "-" + day;
    }

    /**
     * 1:date1>date2
     * -1:date1<date2
     * 0:date1==date2
     */
    public static int compareDays(String date1, String date2) {
        // Malformed input (empty, or not three dash parts) returns 0, the same as equal dates.
        if (TextUtils.isEmpty(date1) || date1.split("-").length != 3
                || TextUtils.isEmpty(date2) || date2.split("-").length != 3) {
            return 0;
        }
        String[] s = date1.split("-");
        int year = Integer.valueOf(s[0]);
        int month = Integer.valueOf(s[1]); // 注意,Calendar对象默认一月为0
        int day = Integer.valueOf(s[2]);

        Calendar calendar1 = Calendar.getInstance();
        // clear() zeroes the time-of-day and millisecond fields that getInstance filled from the
        // clock. Without it, two instances created a moment apart could compare unequal for the
        // same date.
        calendar1.clear();
        calendar1.set(year, month - 1, day);

        String[] dd = date2.split("-");
        year = Integer.valueOf(dd[0]);
        month = Integer.valueOf(dd[1]); // 注意,Calendar对象默认一月为0
        day = Integer.valueOf(dd[2]);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.clear();
        calendar2.set(year, month - 1, day);

        return calendar1.compareTo(calendar2);
    }

    /**
     * Lists "Y年M月" labels (month unpadded) from the start month through the current month
     * inclusive. For a start two years back at month 11 and a current month of 2, it gives months
     * 11 and 12, all twelve months of the middle year, then months 1 and 2 of this year. A start
     * year after the current year yields an empty list.
     */
    public static List<String> listMonths(int startYear, int startMonth) {
        ArrayList<String> monthList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH) + 1;

        if (startYear < nowYear) {
            for (int i = startMonth; i <= 12; i++) {
                monthList.add(String.format("%d年%d月", startYear, i));
            }
        } else if (startYear == nowYear) {
            for (int i = startMonth; i <= nowMonth; i++) {
                monthList.add(String.format("%d年%d月", startYear, i));
            }
        }

        //大于开始年份，小于当前年份
        for (int year = startYear + 1; year < nowYear; year++) {
            for (int month = 1; month <= 12; month++) {
                monthList.add(String.format("%d年%d月", year, month));
            }
        }

        //startYear<nowYear
        if (startYear < nowYear) {
            for (int i = 1; i <= nowMonth; i++) {
                monthList.add(String.format("%d年%d月", nowYear, i));
            }
        }

        return monthList;
    }

    /**
     * 列出月份2016.03-2016.11
     */
    public static List<String> listMonthsBetween(String fromMidMonth, String toMidMonth) {
        List<String> resultList = new ArrayList<>();
        if (!TextUtils.isEmpty(fromMidMonth) && !TextUtils.isEmpty(toMidMonth)) {
            int startYear = Integer.parseInt(fromMidMonth.split("\\.")[0]);
            int startMonth = Integer.parseInt(fromMidMonth.split("\\.")[1]);

            int endYear = Integer.parseInt(toMidMonth.split("\\.")[0]);
            int endMonth = Integer.parseInt(toMidMonth.split("\\.")[1]);

            if(startYear == endYear) {      //在同一年
                for (int i = startMonth; i <= endMonth; i++) {
                    resultList.add(String.format("%d年%d月", startYear, i));
                }
            } else {
                for (int i = startMonth; i <= 12; i++) {
                    resultList.add(String.format("%d年%d月", startYear, i));
                }
                for(int year=startYear+1;year<endYear;year++) {
                    for(int i=1;i<=12;i++) {
                        resultList.add(String.format("%d年%d月", year, i));
                    }
                }
                for (int i = 1; i <= endMonth; i++) {
                    resultList.add(String.format("%d年%d月", endYear, i));
                }
            }

        }
        return resultList;
    }

    /**
     * 格式化
     */
    public static String stripLeadingZeros(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        String[] s = str.split("-");
        if (s == null) {
            return str;
        }
        String result = "";
        for (int i = 0; i < s.length; i++) {
            String ss = s[i];
            if (ss.startsWith("0")) {
                result = result + ss.substring(1) + "-";
            } else {
                result = result + ss + "-";
            }
        }
        // Drops the dash appended after the last part.
        result = result.substring(0, result.length() - 1);
        return result;
    }

    /**
     * Returns whole minutes since the epoch for a local "yyyy-MM-dd HH:mm" string, or 0 when
     * parsing fails.
     */
    public static int parseMinutes(String dateStr) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        try {
            date = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        int min = (int) (date.getTime() / (1000 * 60));
        return min;
    }

    /**
     * Only 0..9 gain a leading zero, so 7 gives "07". Negatives and values of 10 or more are
     * returned as plain text, for example -3 gives "-3" and 123 gives "123".
     */
    public static String padTwoDigits(int i) {
        if (i <= 9 && i >= 0) {
            return "0" + i;
        } else {
            return String.valueOf(i);
        }
    }

    /**
     * Empty input gives null, unparseable text gives "0", and numeric text is normalised, so
     * "0012" gives "12".
     */
    public static String toSafeIntString(String idStr) {
        if (TextUtils.isEmpty(idStr)) {
            return null;
        }
        int id = 0;
        try {
            id = Integer.parseInt(idStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception ee) {
            //ignore
        }
        return id + "";
    }

    public static String getWeekStart(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs Sunday=1..Saturday=7; subtracting 1 and mapping Sunday's 0 to 7 gives
        // Monday=1..Sunday=7, so weeks start on Monday.
        int current_week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (current_week == 0) {
            current_week = 7;
        }
        // For a Wednesday, current_week is 3 and the offset is -2; for a Sunday, it is -6.
        int monday = -(current_week) + 1;
        calendar.add(Calendar.DAY_OF_MONTH, monday);
        return formatDate(calendar.getTime());
    }

    public static String getWeekEnd(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int current_week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (current_week == 0) {
            current_week = 7;
        }
        // The offset 7 - current_week moves forward to Sunday; on a Sunday it is 0.
        int sunday = -(current_week) + 7;
        calendar.add(Calendar.DAY_OF_MONTH, sunday);
        return formatDate(calendar.getTime());
    }

    public static List<String> getWeekDates(Date date) {
        List<String> result = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();

        for (int i = 0; i < 7; i++) {
            // The calendar is reset to the input date on every pass because add() mutates it;
            // Monday plus i days yields seven strings, Monday to Sunday.
            calendar.clear();
            calendar.setTime(date);
            int current_week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            if (current_week == 0) {
                current_week = 7;
            }
            int setDay = i + 1;
            int movedBy = -current_week + setDay;
            calendar.add(Calendar.DAY_OF_MONTH, movedBy);

            result.add(formatDate(calendar.getTime()));
        }
        return result;
    }

    public static Date getYesterday() {
        Calendar calendar = Calendar.getInstance();
        // Keeps the current time of day, one day back.
        calendar.add(Calendar.DATE, -1);
        return calendar.getTime();
    }


    /**
     * Returns the local days strictly between start and end, excluding both ends. It returns null
     * when end is before start or the gap is 24 hours or less. For example, Monday 10:00 to
     * Thursday 09:00 gives Tuesday and Wednesday. The loop steps 24 hours from start and stops
     * when the formatted day matches the end's day.
     */
    public static List<String> listDaysBetween(Date start, Date end) {
        if (end.before(start)) {
            return null;
        }
        long diff = end.getTime() - start.getTime();
        if (diff <= 24 * 3600 * 1000L) {
            return null;
        }

        List<String> result = new ArrayList<>();
        int i = 1;
        while (true) {
            long timeMills = start.getTime() + i * 24 * 3600 * 1000L;
            String dstr = formatDay(timeMills);
            if (dstr.equals(formatDay(end.getTime()))) {
                break;
            } else {
                result.add(dstr);
            }
            i++;
        }
        return result;
    }

    public static String formatRelativeToToday(long timeStamp) {
        Time t = new Time();
        t.set(timeStamp);
        Time now = new Time();
        now.setToNow();

        // Any time on today's local date, including later today, gives 今天 before any arithmetic.
        if (t.year == now.year && t.yearDay == now.yearDay) {
            return "今天";
        }

        String todayStr = getToday();
        long today = parseDayMillis(todayStr);
        // The difference is measured from today's midnight. A timestamp 14 h before midnight rounds
        // up to 1 day and "昨天". Tomorrow at 10:00 is 34 h ahead, which gives 1 day and "明天".
        long diff = timeStamp - today;
        if (diff < 0) {
            // Past values use a ceiling of whole days before today's midnight: 1 ms before
            // midnight gives 1 (昨天) and 25 h before gives 2 ("2天前").
            int days = (int) ((today - timeStamp - 1) / (24 * 3600 * 1000)) + 1;
            String str = days <= 1 ? "昨天" : days + "天前";
            return str;
        } else if (diff > 0) {
            // Future values use a floor; tomorrow at 00:00 is exactly 24 h ahead and gives 1 (明天),
            // and the day after at 10:00 is 58 h ahead and gives "2天后".
            int days = (int) ((diff) / (24 * 3600 * 1000));
            String str = days <= 1 ? "明天" : days + "天后";
            return str;
        } else {
            return "";
        }
    }

    /**
     * Returns local midnight of the given day in millis, or 0 on a parse failure, which callers
     * cannot tell apart from the epoch itself.
     */
    public static long parseDayMillis(String started) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        long time = 0;
        try {
            time = format.parse(started).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Returns 0 on a parse failure, like parseDayMillis.
     */
    public static long parseDateTimeMillis(String startDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long time = 0;
        try {
            time = format.parse(startDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Reads the 14-digit form written by formatCompactDateTime; returns 0 on a parse failure.
     */
    public static long parseCompactDateTimeMillis(String expire) {
        SimpleDateFormat myFmt2 = new SimpleDateFormat("yyyyMMddHHmmss");
        long time = 0;
        try {
            time = myFmt2.parse(expire).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 获取year年后的日期
     */
    public static String getDateAfterYears(int year) {
        SimpleDateFormat myFmt2 = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Calendar.add clamps the day of month, so from a Feb 29 a one-year shift lands on Feb 28;
        // a negative argument goes back.
        calendar.add(Calendar.YEAR, year);
        Date date = calendar.getTime();

        return myFmt2.format(date);
    }

    public static int getCurrentYear() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR);
    }

    /**
     * 获取days天前的时间
     */
    public static String getDateDaysAgo(String currentDate,int days) {
        if(TextUtils.isEmpty(currentDate)) {
            return null;
        }
        String[] s = currentDate.split("-");
        if(s.length!=3) {
            return null;
        }

        // The calendar keeps the current time of day, but only the date is formatted.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR,Integer.valueOf(s[0]));
        c.set(Calendar.MONTH,Integer.valueOf(s[1])-1);
        c.set(Calendar.DAY_OF_MONTH,Integer.valueOf(s[2]));
        // Once DAY_OF_YEAR is the most recently set field, the lenient calendar resolves the date
        // from it and the year, so underflow crosses the year boundary. Day 3 minus 5 becomes day
        // -2, which lands in late December of the previous year. A negative days value moves
        // forward instead.
        c.set(Calendar.DAY_OF_YEAR,c.get(Calendar.DAY_OF_YEAR)-days);
        Date d = c.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String daysAgo = format.format(d);
        return daysAgo;
    }

    /**
     * Milliseconds become HH:mm:ss. For example, 3,725,000 ms is 3725 s, then 62 min 5 s, then 1 h
     * 2 min, giving "01:02:05". Hours of 100 or more print with three digits because padTwoDigits
     * leaves them unpadded.
     */
    public static String formatDuration(Long duration) {
        int sec = duration.intValue() / 1000;
        int min = 0;
        int hour = 0;
        if (sec > 60) {
            min = sec / 60;
            sec %= 60;
        }

        if (min > 60) {
            hour = min / 60;
            min %= 60;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(DateUtils.padTwoDigits(hour));
        sb.append(":");
        sb.append(DateUtils.padTwoDigits(min));
        sb.append(":");
        sb.append(DateUtils.padTwoDigits(sec));
        return sb.toString();
    }

    /**
     * Uses >= thresholds and shows the hour only when it is nonzero: 59 gives "00:59", 125 gives
     * "02:05" and 3600 gives "01:00:00".
     */
    public static String formatDurationSeconds(int seconds){
        int sec=seconds;
        int min = 0;
        int hour = 0;
        if(sec >= 60){
            min = sec/60;
            sec %= 60;
        }
        if(min >= 60){
            hour = min/60;
            min %= 60;
        }

        StringBuilder sb = new StringBuilder();
        if(hour>0){
            sb.append(DateUtils.padTwoDigits(hour))
                    .append(":")
                    .append(DateUtils.padTwoDigits(min))
                    .append(":")
                    .append(DateUtils.padTwoDigits(sec));
        } else {
            sb.append(DateUtils.padTwoDigits(min))
                    .append(":")
                    .append(DateUtils.padTwoDigits(sec));
        }
        return sb.toString();
    }

    /**
     * Leftover seconds are dropped. For example, 4000 s is 66 min 40 s, which becomes 1 h 6 min
     * and prints "1h6min"; 45 s prints "0min".
     */
    public static String formatDurationMinutes(int seconds){
        int sec=seconds;
        int min = 0;
        int hour = 0;
        if(sec > 60){
            min = sec/60;
            sec %= 60;
        }
        if(min > 60){
            hour = min/60;
            min %= 60;
        }

        StringBuilder sb = new StringBuilder();
        if(hour>0){
            sb.append(hour)
                    .append("h")
                    .append(min)
                    .append("min");
        } else {
            sb.append(min)
                    .append("min");
        }
        return sb.toString();
    }

    /**
     * There is no hour unit, so minutes grow past 59: 3,725,000 ms gives "62:05".
     */
    public static String formatMinutesSeconds(Long duration) {
        int sec = duration.intValue() / 1000;
        int min = 0;
        if (sec > 60) {
            min = sec / 60;
            sec %= 60;
        }


        StringBuilder sb = new StringBuilder();
        sb.append(DateUtils.padTwoDigits(min));
        sb.append(":");
        sb.append(DateUtils.padTwoDigits(sec));
        return sb.toString();
    }

}
