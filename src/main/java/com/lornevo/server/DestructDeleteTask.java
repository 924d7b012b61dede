/*
 * Deletes files on a background thread: each path in the first list given to execute goes to
 * Utils.deleteFile, and the task returns null with nothing to report.
 */
package com.lornevo.server;

import android.os.AsyncTask;

import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;

import java.util.List;

/**
 * @Title: DestructDeleteTask
 * @Package com.lornevo.server
 * @Description: 阅后即焚，删除传入列表中的文件
 */
public class DestructDeleteTask extends AsyncTask<List<String>, String, String> {
    private static final String TAG = "DestructDeleteTask";
    
    @SafeVarargs
    @Override
    protected final String doInBackground(List<String>... params) {
        // Only the first list is read and any extra lists are ignored; a null or empty list ends
        // the task at once.
        List<String> filePathList = params[0];
        if (null != filePathList && filePathList.size() > 0) {
            for (String filePath : filePathList) {
                // Each deletion has its own try, so a failing path is logged and the loop goes on
                // to the next one.
                try {
                    Utils.deleteFile(filePath);
                    LogEx.d(TAG, "Deleted file filePath= " + filePath);
                } catch (Exception e) {
                    LogEx.d(TAG, "Some error happened in delete filePath = " + filePath);
                }
            }
        }
        return null;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }
}
