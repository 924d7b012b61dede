package com.lornevo.view.logger;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the disk logger writes: one file per day in the log folder, and a new numbered file
 * once the current one reaches the size limit.
 */
public class CustomDiskLogStrategy {

    public static class WriteHandler extends Handler {

        private final String folder;
        private final int maxFileSize;

        public WriteHandler(Looper looper, String folder, int maxFileSize) {
            super(looper);
            this.folder = folder;
            this.maxFileSize = maxFileSize;
        }

        @Override
        public void handleMessage(Message msg) {
            String content = (String) msg.obj;
            File file = getLogFile(folder, "log_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.append(content);
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /** The last numbered file of the day that is still under the size limit. */
        File getLogFile(String folderName, String fileName) {
            File folder = new File(folderName);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            int count = 0;
            File file = new File(folder, fileName + "_" + count + ".csv");
            while (file.exists() && file.length() >= maxFileSize) {
                count++;
                file = new File(folder, fileName + "_" + count + ".csv");
            }
            return file;
        }
    }
}
