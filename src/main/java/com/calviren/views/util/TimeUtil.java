/*
 * Formats a duration in seconds as mm:ss below one hour, and otherwise through the time_format
 * string resource with hour, minute and second, using 99 for all three fields once hours exceed
 * 99.
 */
package com.calviren.views.util;

import com.calviren.cloud.R;
import com.calviren.modules.util.TCContexRuntime;

public class TimeUtil {

    /**
     * 将秒转换成时间字符串
     *
     * @param duration 秒
     */
    public static String secToTime(long duration) {
        String time;
        if (duration <= 0) {
            time = "00:00";
        } else {
            // Example: 3725 s gives minute 62, so the hour branch runs: hour 1, minute 2, second
            // 3725-3600-120=5, formatted as 01, 02, 05.
            long minute = duration / 60;
            if (minute < 60) {
                long second = duration % 60;
                time = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                long hour = minute / 60;
                if (hour > 99) {
                    time = String.format(TCContexRuntime.getInstance().getContext().getString(R.string.time_format), "99", "99", "99");
                } else {
                    minute = minute % 60;
                    long second = duration - hour * 3600 - minute * 60;
                    time = String.format(TCContexRuntime.getInstance().getContext().getString(R.string.time_format), unitFormat(hour), unitFormat(minute), unitFormat(second));
                }
            }
        }
        return time;
    }

    /**
     * Pads 0 to 9 with a leading zero; negative values and values of 10 or more are printed as
     * they are.
     */
    private static String unitFormat(long i) {
        String retStr;
        if (i >= 0 && i < 10)
            retStr = "0" + i;
        else
            retStr = "" + i;
        return retStr;
    }

}
