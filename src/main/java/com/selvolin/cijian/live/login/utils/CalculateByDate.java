package com.selvolin.cijian.live.login.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Birthdays travel as unix timestamps in seconds, kept as strings, as the server stores them.
 * These helpers turn them into the texts the screens show.
 */
public class CalculateByDate {

    private static final String[] CONSTELLATIONS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    /** First day of the next sign in each month: before it the month's first sign holds. */
    private static final int[] EDGE_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    public static String date2TimeStamp(Date date) {
        return String.valueOf(date.getTime() / 1000);
    }

    public static String timeStamp2DateStr(String timeStamp) {
        Calendar calendar = toCalendar(timeStamp);
        if (calendar == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
    }

    public static String getConstellationWithTimeStamp(String timeStamp) {
        Calendar calendar = toCalendar(timeStamp);
        if (calendar == null) {
            return "";
        }
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return day < EDGE_DAYS[month] ? CONSTELLATIONS[month] : CONSTELLATIONS[month + 1];
    }

    /** Whole years between the birthday and today. */
    public static String getAgeWithTimeStamp(String timeStamp) {
        Calendar birthday = toCalendar(timeStamp);
        if (birthday == null) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birthday.get(Calendar.MONTH)
                || now.get(Calendar.MONTH) == birthday.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birthday.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return String.valueOf(age);
    }

    /** Null for a missing or unreadable timestamp (a profile without a birthday). */
    private static Calendar toCalendar(String timeStamp) {
        long seconds;
        try {
            seconds = Long.parseLong(timeStamp.trim());
        } catch (RuntimeException e) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000);
        return calendar;
    }
}
