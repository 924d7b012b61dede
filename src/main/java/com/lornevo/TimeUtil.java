/*
 * Formats a duration in seconds as a localized string whose layout depends on size (seconds only,
 * minutes and seconds, or hours, minutes and seconds), using format strings from the Runtime
 * context.
 */
package com.lornevo;

import acu.base.R;
import com.lornevo.runtime.Runtime;

/**
 * 时分秒工具类
 */
public class TimeUtil {
    public static String secToTime(long seconds) {
        // Zero and negative durations return the fixed "00:00" without using any resource.
        if (seconds <= 0) {
            return "00:00";
        } else if (seconds < 60) {
            return String.format(Runtime.getInstance().getContext().getString(R.string.second), unitFormat(seconds));
        } else {
            long minute = seconds / 60;
            if (minute < 60) {
                long second = seconds % 60;
                return String.format(Runtime.getInstance().getContext().getString(R.string.min_s), unitFormat(minute), unitFormat(second));
            } else {
                // Example: 3725 s gives minute 62, hour 1, minute 62 % 60 = 2, second 3725 - 3600
                // - 120 = 5, formatted as "01", "02", "05".
                long hour = minute / 60;
                // Durations of 100 hours or more are shown as 99 in all three fields.
                if (hour > 99) {
                    return String.format(Runtime.getInstance().getContext().getString(R.string.time_format), "99", "99", "99");
                }
                minute = minute % 60;
                long second = seconds - hour * 3600 - minute * 60;
                return String.format(Runtime.getInstance().getContext().getString(R.string.time_format), unitFormat(hour), unitFormat(minute), unitFormat(second));
            }
        }
    }

    private static String unitFormat(long i) {
        String retStr;
        // Pads 0 to 9 to two digits; larger values, such as an hour count of 42, are left as they
        // are.
        if (i >= 0 && i < 10) {
            retStr = "0" + i;
        } else {
            retStr = "" + i;
        }
        return retStr;
    }
}
