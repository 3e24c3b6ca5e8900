package com.alrenia.customer.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Times as the server writes them ("yyyy-MM-dd HH:mm:ss") and durations as {days, hours,
 * minutes, seconds}.
 */
public class DateUtil {
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** The time in milliseconds, or 0 when it cannot be read. */
    public static long getTTime(String time) {
        try {
            return new SimpleDateFormat(FORMAT, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** The time between two times, whichever is first: {days, hours, minutes, seconds}. */
    public static long[] getRemainTime(String from, String to) {
        return split(Math.abs(getTTime(to) - getTTime(from)) / 1000);
    }

    /** seconds as {days, hours, minutes, seconds}. */
    public static long[] getCardUseTime(int seconds) {
        return split(seconds);
    }

    /** Whole days from now until endtime. */
    public static long getCardTime(String endtime) {
        return (getTTime(endtime) - System.currentTimeMillis()) / (24 * 3600 * 1000L);
    }

    private static long[] split(long seconds) {
        return new long[]{seconds / 86400, seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60};
    }
}
