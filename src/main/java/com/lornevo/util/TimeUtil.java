package com.lornevo.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time texts of the chat lists, notes, logs and voice messages. The seconds clock text
 * (secToTime) comes from com.lornevo.TimeUtil.
 */
public class TimeUtil extends com.lornevo.TimeUtil {
    private static final long DAY = 24 * 3600 * 1000L;

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    private static boolean sameDay(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    private static boolean sameYear(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR);
    }

    /** A list time: "HH:mm" today, "MM-dd" this year, "yyyy-MM-dd" before; "" for none. */
    public static String formatTime(Long time) {
        if (time == null || time <= 0) {
            return "";
        }
        long now = System.currentTimeMillis();
        if (sameDay(time, now)) {
            return format("HH:mm", time);
        }
        return sameYear(time, now) ? format("MM-dd", time) : format("yyyy-MM-dd", time);
    }

    /** A note time: like formatTime, with the clock time on older dates too. */
    public static String formatNoteTime(Long time) {
        if (time == null || time <= 0) {
            return "";
        }
        long now = System.currentTimeMillis();
        if (sameDay(time, now)) {
            return format("HH:mm", time);
        }
        return sameYear(time, now) ? format("MM-dd HH:mm", time) : format("yyyy-MM-dd HH:mm", time);
    }

    /**
     * "HH:mm". A value under one day is a time of day (milliseconds after midnight, as
     * formatHoursAndMinutes2LongValue gives), anything else a point in time.
     */
    public static String formatSimpleTime(Long time) {
        if (time == null) {
            return "";
        }
        if (time >= 0 && time < DAY) {
            return String.format(Locale.US, "%02d:%02d", time / 3600000, time % 3600000 / 60000);
        }
        return format("HH:mm", time);
    }

    public static String formatSimpleTime(long time) {
        return formatSimpleTime(Long.valueOf(time));
    }

    public static Long formatHoursAndMinutes2LongValue(int hours, int minutes) {
        return hours * 3600000L + minutes * 60000L;
    }

    public static String formatLogTime(Long time) {
        return time == null ? "null" : format("yyyy-MM-dd HH:mm:ss.SSS", time);
    }

    public static String formatLogTime(long time) {
        return formatLogTime(Long.valueOf(time));
    }

    public static String formatLongTime(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    public static String getStringDate(Long time) {
        return time == null ? "" : format("yyyy-MM-dd HH:mm:ss", time);
    }

    public static String getStringDate(long time) {
        return getStringDate(Long.valueOf(time));
    }

    public static String formatYMDTime(Long time) {
        return time == null ? "" : format("yyyy-MM-dd", time);
    }

    public static String formatYMDTime(long time) {
        return formatYMDTime(Long.valueOf(time));
    }

    public static String formatYMDTime2(Long time) {
        return time == null ? "" : format("yyyy/MM/dd", time);
    }

    /** True when both times fall on the same calendar day. */
    public static boolean isInOneDay(Long time, long other) {
        return time != null && sameDay(time, other);
    }

    /** A voice message length in seconds as 5" or 1'05". */
    public static String getNewVoiceLengthDate(Context context, Integer seconds) {
        int s = seconds == null ? 0 : Math.max(seconds, 0);
        if (s < 60) {
            return s + "\"";
        }
        return (s / 60) + "'" + String.format(Locale.US, "%02d", s % 60) + "\"";
    }

    /** The same text for a length in milliseconds (rounded up to whole seconds). */
    public static String getNewVoiceLengthDateMill(Context context, Integer millis) {
        int ms = millis == null ? 0 : Math.max(millis, 0);
        return getNewVoiceLengthDate(context, (ms + 999) / 1000);
    }
}
