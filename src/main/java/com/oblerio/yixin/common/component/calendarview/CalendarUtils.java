/*
 * Builds a Calendar for the first day of the given month, then reads either the number of days in
 * that month or the weekday of that first day.
 */
package com.oblerio.yixin.common.component.calendarview;

import java.util.Calendar;

/**
 * 月历计算，month 从 0 开始（与 Calendar.MONTH 相同）
 */
public class CalendarUtils {

    public static int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time left by getInstance, so only the set year, month and day
        // count. Example: month 1 of a leap year gives 29 days.
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 当月第一天是星期几，1 为星期日（与 Calendar.DAY_OF_WEEK 相同）
     */
    public static int getFirstWeekday(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
}
