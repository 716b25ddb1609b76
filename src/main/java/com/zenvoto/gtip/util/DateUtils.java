/*
 * Parses and formats dates in three fixed patterns, and reads or builds calendar fields. It keeps
 * one SimpleDateFormat per pattern and one Calendar per thread in ThreadLocals, since neither
 * class is thread-safe. Each Calendar method first sets the thread's shared calendar and then
 * reads from it, so every method has to set it before reading.
 */
package com.zenvoto.gtip.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * <p>
 * 日期转换工具类
 * </p>
 */
public class DateUtils {
    /**
     * 日期
     * ThreadLocal 使用此类来确保每个线程只有一个 SimpleDateFormat 实例，而不是每次请求的时候都创建
     * 后面其他时间格式也一样
     */
    private static final ThreadLocal<DateFormat> DATE_FORMAT = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            // Formats use the JVM default time zone, so the same string parses to different
            // instants on servers set to different zones.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        }
    };

    /**
     * 时间
     */
    private static final ThreadLocal<DateFormat> TIME_FORMAT = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        }
    };

    /**
     * 日期+时间
     */
    private static final ThreadLocal<DateFormat> DATETIME_FORMAT = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        }
    };

    private static ThreadLocal<Calendar> calendarThreadLocal = new ThreadLocal<Calendar>() {
        @Override
        protected Calendar initialValue() {
            return Calendar.getInstance();
        }
    };

    /**
     * 解析日期(只到日) 只包括年月日
     */
    public static Date parseDate(String value) {
        try {
            // Parsing is lenient and does not need to consume the whole string: a single-digit
            // month is accepted and trailing text such as a time is ignored. Only text that fails
            // to match from its start returns null.
            return DATE_FORMAT.get().parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 解析时间(除去日,只到时分秒)
     */
    public static Date parseTime(String value) {
        try {
            // The result carries only the time of day, placed on the epoch day in the default time
            // zone.
            return TIME_FORMAT.get().parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 解析日期时间(到秒)
     */
    public static Date parseDateTime(String value) {
        try {
            return DATETIME_FORMAT.get().parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 格式化日期为yyyy-MM-dd
     */
    public static String formatDate(Date date) {
        return DATE_FORMAT.get().format(date);
    }

    /**
     * 格式化日期为HH:mm:ss
     */
    public static String formatTime(Date date) {
        return TIME_FORMAT.get().format(date);
    }

    /**
     * 格式化日期为yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateTime(Date date) {
        return DATETIME_FORMAT.get().format(date);
    }

    /**
     * 获取完整的年份
     * @param date
     */
    public static int getFullYear(Date date) {
        Calendar calendar = calendarThreadLocal.get();
        // setTime must come before get, because the thread's calendar still holds whatever the
        // previous call left in it.
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    public static int getWeekDay(Date date) {
        Calendar calendar = calendarThreadLocal.get();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * 获取月中的天数，具体为1 - 31
     * @param date
     */
    public static int getMonthDay(Date date) {
        Calendar calendar = calendarThreadLocal.get();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static Date buildDate(int fullYear, int month, int dayOfMonth) {
        Calendar calendar = calendarThreadLocal.get();
        //月份从0开始
        calendar.set(fullYear, month, dayOfMonth, 0, 0, 0);
        // Milliseconds must be cleared because the reused calendar keeps those of its last time,
        // and without this two builds of the same moment could differ. Because the calendar is
        // lenient, month 1 with day 30 rolls past February into March.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 格式为年月日 时分秒
     * @param fullYear
     * @param month
     * @param dayOfMonth
     * @param hourOfDay
     * @param minute
     * @param second
     */
    public static Date buildDate(int fullYear, int month, int dayOfMonth, int hourOfDay, int minute, int second) {
        Calendar calendar = calendarThreadLocal.get();
        //月份从0开始
        calendar.set(fullYear, month, dayOfMonth, hourOfDay, minute, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }


    /**
     * 计算一年中的周数
     * @param date
     */
    public static int getYearWeek(Date date) {
        Calendar calendar = calendarThreadLocal.get();
        calendar.setTime(date);
        // WEEK_OF_YEAR follows the default locale's first day of week and minimal days in the
        // first week, so days near the end of a year can count as week 1.
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * 获取当前日期的月份，注意，月份从0开始
     *
     * @param date
     */
    public static int getMonth(Date date) {
        Calendar calendar = calendarThreadLocal.get();
        calendar.setTime(date);
        // January is 0, so add 1 before showing the month to a person, whereas getMonthDay starts
        // at 1.
        return calendar.get(Calendar.MONTH);
    }


}
