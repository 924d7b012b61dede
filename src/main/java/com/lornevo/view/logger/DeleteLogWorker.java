/*
 * WorkManager job that deletes files in the app's private log directory once they are more than
 * three days old. It then reports success however many deletions failed.
 */
package com.lornevo.view.logger;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.orhanobut.logger.Logger;

import java.io.File;

public class DeleteLogWorker extends Worker {

    private static final String TAG = "DeleteLogWorker";

    public DeleteLogWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = com.lornevo.runtime.Runtime.getInstance().getContext();
        File dir = context.getDir("log", Context.MODE_PRIVATE);

        // listFiles returns null if the directory cannot be listed, and that case is treated as
        // nothing to delete.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {

                // 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, so a file last modified four days ago
                // counts as old and is removed.
                boolean isOld = (System.currentTimeMillis() - file.lastModified()) > (3 * 24 * 60 * 60 * 1000L);
                if (file.exists() && isOld) {
                    boolean delete = file.delete();
                    Logger.t(TAG).d("delete file ::" + delete);
                }
            }
        }
        // Indicate whether the work finished successfully with the Result
        return Result.success();
    }
}
