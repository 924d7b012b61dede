/*
 * Singleton SQLite open helper for the "acuchat" database at version 1, built from the runtime
 * context. Neither callback creates or migrates tables; both only log, leaving the schema as it
 * is.
 */
package com.lornevo.storage;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lornevo.runtime.Runtime;
import com.orhanobut.logger.Logger;

public class DbHelper extends SQLiteOpenHelper {
    private final static String dbName = "acuchat";
    private final static int dbVersion = 1;
    /**
     * Built eagerly when the class loads, so Runtime must already hold a context before DbHelper
     * is first touched.
     */
    private static DbHelper instance = new DbHelper();

    public static DbHelper getInstance() {
        return instance;
    }

    private DbHelper() {
        super(Runtime.getInstance().getContext(), dbName, null, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Logger.t("DB").e("DB onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Logger.t("DB").e("oldVersion:" + oldVersion + "newVersion:" + newVersion);
    }
}
