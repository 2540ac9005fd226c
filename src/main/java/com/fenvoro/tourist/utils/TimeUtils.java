package com.fenvoro.tourist.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    // The form the track and trip calls send and the screens show, e.g. "2015-06-01 23:59:59"
    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static long getCurrentTimeInLong() {
        return System.currentTimeMillis();
    }

    /**
     * 毫秒时间转为指定格式的字符串
     */
    public static String getTime(long timeInMillis, String format) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
        // locale is fixed and the time zone is the phone's own.
        return new SimpleDateFormat(format, Locale.CHINA).format(new Date(timeInMillis));
    }

    public static String getCurrentTimeInString() {
        return getTime(getCurrentTimeInLong(), DEFAULT_DATE_FORMAT);
    }

    /**
     * The service's "/Date(ms)/" values, with the wrapper stripped, as the default form.
     */
    public static String unixTimestampToDate(long timestamp) {
        return getTime(timestamp, DEFAULT_DATE_FORMAT);
    }
}
