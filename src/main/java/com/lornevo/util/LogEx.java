/*
 * A logging facade that writes each message twice: to logcat through android.util.Log, and as a
 * line appended to a daily text file in the app-private "log" directory. The first write of a new
 * day creates that day's file, deletes the other .txt files there and empties the temp directory,
 * so only the current day's log is kept. Failures inside the file write are caught and printed
 * rather than passed to the caller. showAll splits long text into 4000-character pieces, each
 * logged through d.
 */
package com.lornevo.util;

import android.content.Context;
import android.util.Log;

import com.lornevo.runtime.Runtime;
import com.orhanobut.logger.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Every call writes to logcat under an "lornevo." tag and appends the same line to a daily file.
 * The level constants equal android.util.Log's values 2 to 7.
 */
public class LogEx {
    private static final String TAG = "LogEx";
    private static final String PREFIX = "lornevo.";

    public static final int VERBOSE = 2;

    public static final int DEBUG = 3;

    public static final int INFO = 4;

    public static final int WARN = 5;

    public static final int ERROR = 6;

    public static final int ASSERT = 7;

    public static void d(String tag, String msg) {
        long time = System.currentTimeMillis();
        // The logcat text carries the time plus two spaces; the file line instead starts with the
        // prefixed tag, three spaces and the time, because the file has no separate tag column.
        Log.d(PREFIX + tag, TimeUtil.formatLogTime(time) + "  " + msg);
        appenLog(tag, PREFIX + tag + "   " + TimeUtil.formatLogTime(time) + " " + msg);
    }

    public static void i(String tag, String msg) {
        long time = System.currentTimeMillis();
        Log.i(PREFIX + tag, TimeUtil.formatLogTime(time) + "  " + msg);
        appenLog(tag, PREFIX + tag + "   " + TimeUtil.formatLogTime(time) + " " + msg);
    }

    public static void e(String tag, String msg) {
        long time = System.currentTimeMillis();
        Log.e(PREFIX + tag, TimeUtil.formatLogTime(time) + "  " + msg);
        appenLog(tag, PREFIX + tag + "   " + TimeUtil.formatLogTime(time) + " " + msg);
    }

    public static void v(String tag, String msg) {
        long time = System.currentTimeMillis();
        Log.v(PREFIX + tag, TimeUtil.formatLogTime(time) + "  " + msg);
        appenLog(tag, PREFIX + tag + "   " + TimeUtil.formatLogTime(time) + " " + msg);
    }

    public static void w(String tag, String msg) {
        long time = System.currentTimeMillis();
        Log.w(PREFIX + tag, TimeUtil.formatLogTime(time) + "  " + msg);
        appenLog(tag, PREFIX + tag + "   " + TimeUtil.formatLogTime(time) + " " + msg);
    }

    public static void wtf(String tag, String msg) {
        long time = System.currentTimeMillis();
        // Unlike the other levels, the logcat text here has no timestamp; the file line still gets
        // one.
        Log.wtf(PREFIX + tag, msg);
        appenLog(tag, PREFIX + tag + "   " + TimeUtil.formatLogTime(time) + " " + msg);
    }

    private static void appendLog(String content) {
        try {
            File dir = Runtime.getInstance().getContext().getDir("log", Context.MODE_PRIVATE);
            long now = System.currentTimeMillis();
            // The name comes from formatYMDTime, giving one file per day, and each call reopens
            // the file in append mode.
            File logFile = new File(dir, TimeUtil.formatYMDTime(now) + ".txt");
            if (!logFile.exists()) {
                try {
                    boolean success01 = logFile.createNewFile();
                    Logger.t(TAG).d("create log file success ???:" + success01);
                    // Runs only when today's file did not exist yet, so the cleanup happens once,
                    // on the first log line of each day.
                    deleteFilesInFolder(logFile.getParentFile(), logFile.getName());
                    // clearTempDirLogic logs through LogEx.d, which re-enters appendLog; by then
                    // today's file exists, so this branch is not entered again.
                    clearTempDirLogic();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new FileWriter(logFile, true));
                writer.append(content);
                writer.newLine();
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ignored) {
                        // already reported above
                    }
                }
            }
        } catch (Exception e) {
            // The outer catch also covers failures before the writer opens, such as getting the
            // directory from the Runtime context.
            e.printStackTrace();
        }
    }

    /**
     * The tag parameter is ignored, because callers already embed the tag in msg.
     */
    private static void appenLog(String tag, String msg) {
        appendLog(msg);
    }

    public static void showAll(String tag, String msgContent) {
        try {
            int maxLogSize = 4000;
            String content = msgContent.trim();
            // Example: a trimmed message of 9000 characters logs characters 0–3999, 4000–7999 and
            // 8000–8999 in three calls to d; each piece is trimmed again, so whitespace at a cut
            // point is lost.
            for (int i = 0; i < content.length(); i += maxLogSize) {
                // 剩下的文本还是大于规定长度则继续重复截取并输出
                if (content.length() > i + maxLogSize) {
                    String logContent = content.substring(i, i + maxLogSize);
                    d(tag, logContent.trim());
                } else { // 显示最后一段
                    String logContent = content.substring(i);
                    d(tag, logContent.trim());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void clearTempDirLogic() { //清空临时目录
        LogEx.d(TAG, "clearTempDirLogic: ");
        try {
            // Deletes the files under the temp path derived from the SD card path; any exception
            // is logged and swallowed.
            Utils.delAllFile(DataUtil.getTempPath(Utils.getSDAbsPath()));
        } catch (Exception e) {
            LogEx.d(TAG, "clearTempDirLogic: error == " + e.getMessage());
        }
    }

    private static void deleteFilesInFolder(File logFile, String currentFileName) {
        // Logs through android.util.Log directly, so this line reaches logcat only and not the
        // file.
        Log.d(TAG, "deleteFilesInFolder() called with: logFile = [" + logFile + "], excludedFileName = [" + currentFileName + "]");
        if (logFile == null || !logFile.exists()) {
            return;
        }
        File[] files = logFile.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }
        for (File file : files) {
            // Keeps every file that is not .txt and any file whose name ends with the current
            // name; a failed delete shows only in the logged return value.
            if (file != null && file.getName().endsWith(".txt") && !file.getName().endsWith(currentFileName)) {
                try {
                    boolean success = file.delete();
                    Logger.t(TAG).d("delete file success ???:" + success);
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

}
