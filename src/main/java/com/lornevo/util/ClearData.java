package com.lornevo.util;

import android.content.Context;

import java.io.File;

/**
 * Deletes the app's local databases (the settings "clear data" action).
 */
public class ClearData {
    private final Context context;

    public ClearData(Context context) {
        this.context = context;
    }

    public void clearDatabases() {
        for (String name : context.databaseList()) {
            context.deleteDatabase(name);
        }
        File dir = new File(context.getApplicationInfo().dataDir, "databases");
        Utils.delAllFile(dir.getAbsolutePath());
    }
}
