/*
 * Formats and parses dates through shared SimpleDateFormat instances whose time zone is set from
 * the device default at class load and can be refreshed with initTimeZone. The formatting methods
 * treat a null Date as now, and parsing returns null instead of throwing on bad text.
 * getTimeString builds an unpadded stamp with no spaces or colons.
 */
package com.selvolin.cijian.live.utils;

import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {
    /** 时间格式 */
    public static final String DATETIME = "yyyy-MM-dd HH:mm:ss";
    public static final String DATETIMEHOUR = "yyyy-MM-dd HH";
    public static final String DATE = "yyyy-MM-dd";

    public static SimpleDateFormat simpleTimeFormat2Date = new SimpleDateFormat(
            DATE);

    public static SimpleDateFormat simpleTimeFormat2hour = new SimpleDateFormat(
            DATETIMEHOUR);

    public static SimpleDateFormat simpleTimeFormat2second = new SimpleDateFormat(
            DATETIME);

    public static final SimpleDateFormat simpleTimeFormatShort24 = new SimpleDateFormat(
            "HH:mm");

    /**
     * Twelve-hour clock with no AM/PM marker, so 13:05 and 01:05 both print "01:05".
     */
    public static final SimpleDateFormat simpleTimeFormatShort12 = new SimpleDateFormat(
            "hh:mm");
    public static final SimpleDateFormat simpleDateFormatMDDate = new SimpleDateFormat(
            "MM.dd");

    /**
     * Captured at class load; it only changes when initTimeZone runs again.
     */
    public static TimeZone sTimeZone = TimeZone.getDefault();

    static {
        // Must stay below the formatter fields: static initializers run in textual order, and an
        // earlier call would find the formatters still null.
        TimeUtils.initTimeZone();
    }

    public static String getCurentTimeString() {
        return getTimeString(System.currentTimeMillis());
    }

    /**
     * Fields are not zero-padded, and month is converted from 0-based: March 5 2021 at
     * 9:07:03 gives "2021-3-5_9-7-3" style output.
     */
    public static String getTimeString(long time) {
        Time now = new Time();
        now.set(time);
        StringBuilder sb = new StringBuilder();
        sb.append(now.year).append("-");
        sb.append(now.month + 1).append("-");
        sb.append(now.monthDay).append("_");
        sb.append(now.hour).append("-");
        sb.append(now.minute).append("-");
        sb.append(now.second);
        return sb.toString();
    }

    /**
     * 初始化时区信息
     */
    public static void initTimeZone() {
        // Call after the device time zone changes; only the shared formatters and getCalenderTZ
        // follow it, while formatDate1 and parseDate build new formatters on the JVM default zone.
        TimeUtils.sTimeZone = TimeZone.getDefault();
        TimeUtils.simpleTimeFormat2Date.setTimeZone(TimeUtils.sTimeZone);
        TimeUtils.simpleTimeFormat2hour.setTimeZone(TimeUtils.sTimeZone);
        TimeUtils.simpleTimeFormat2second.setTimeZone(TimeUtils.sTimeZone);
        TimeUtils.simpleTimeFormatShort24.setTimeZone(TimeUtils.sTimeZone);
        TimeUtils.simpleTimeFormatShort12.setTimeZone(TimeUtils.sTimeZone);
        TimeUtils.simpleDateFormatMDDate.setTimeZone(TimeUtils.sTimeZone);
    }

    public static Calendar getCalenderTZ() {
        return Calendar.getInstance(TimeUtils.sTimeZone);
    }

    public static String formatDate(Date d) {
        // A Date is an instant, so the zoned calendar only supplies the current time; the zone
        // applied to the output comes from the formatter.
        Date timeDate = (d == null) ? getCalenderTZ().getTime() : d;
        return simpleTimeFormat2Date.format(timeDate);
    }
    public static String formatSecond(Date d) {
        Date timeDate = (d == null) ? getCalenderTZ().getTime() : d;
        return simpleTimeFormat2second.format(timeDate);
    }
    public static String formatHour(Date d) {
        Date timeDate = (d == null) ? getCalenderTZ().getTime() : d;
        return simpleTimeFormat2hour.format(timeDate);
    }

    public static String formatDate1(Date d, String style) {
        Date timeDate = (d == null) ? getCalenderTZ().getTime() : d;
        // A fresh formatter is built per call, so any pattern works, but the shared time zone is
        // not applied.
        SimpleDateFormat format = new SimpleDateFormat(style);
        return format.format(timeDate);
    }

    /**
     * 将String日期字符串转换成date对象
     */
    public static Date parseDate(String dateStr) {
        // E.g. "2021-03-05" gives midnight of that day in the default zone.
        return TimeUtils.parseDate(dateStr, DATE);
    }

    public static Date parseTime(String dateStr) {
        return TimeUtils.parseDate(dateStr, DATETIME);
    }

    /**
     * 将指定格式的String日期字符串转换成date对象
     */
    public static Date parseDate(String dateStr, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = null;
        try {
            // parse reads only as much text as the pattern needs, so "2021-03-05 10:00" with DATE
            // still yields the date; a ParseException leaves null.
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
        }
        return date;
    }
}
