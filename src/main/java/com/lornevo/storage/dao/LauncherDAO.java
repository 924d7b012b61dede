/*
 * Defines the SQLite table for launcher entries, creates it when the DAO is initialised, and names
 * LauncherDAOObject as the object type it works with. The FIELD constants give the column names
 * used in the CREATE statement.
 */
package com.lornevo.storage.dao;

import com.lornevo.util.LogEx;

/**
 * IEE移动端应用门户访问器
 *
 * @功能 提供 LAUNCHER 的操作
 */
public class LauncherDAO extends DAO {
    private final static String TAG = "LauncherDAO";

    public final static String TABLE_ROOT = "LAUNCHER";
    /**
     * The table name joins root and version, giving LAUNCHER_V_2. Because init uses CREATE TABLE
     * IF NOT EXISTS, an existing table is never altered, so a column change only takes effect
     * under a new table name, such as one with a different version.
     */
    public final static String TABLE_VERSION = "V_2";
    /**
     * 表格名（代表相应数据库名）
     */
    public final static String TABLE_NAME = TABLE_ROOT + "_" + TABLE_VERSION;
    /**
     * ID
     */
    public final static String FIELD_ID = "ID";
    /**
     * TITLE
     */
    public final static String FIELD_TITLE = "TITLE";
    /**
     * ICON
     */
    public final static String FIELD_ICON = "ICON";
    /**
     * TYPE
     */
    public final static String FIELD_TYPE = "TYPE";

    /**
     * URL
     */
    public final static String FIELD_URL = "URL";

    /**
     * CREATETIME
     */
    public final static String FIELD_CREATETIME = "CREATETIME";
    /**
     * UPDATETIME
     */
    public final static String FIELD_UPDATETIME = "UPDATETIME";
    /**
     * Position, permission and event-group columns; POSITION is the only INTEGER column in the
     * table.
     */
    public final static String FIELD_POSITION = "POSITION";
    public final static String FIELD_PERMISSION = "PERM";
    public final static String FIELD_EVENTGROUPID = "EVENTGROUPID";

    /**
     * LAUNCHTIME
     */
    public final static String FIELD_LAUNCHTIME = "LAUNCHTIME";

    /**
     * TEID
     */
    public final static String FIELD_TEID = "TEID";
    /**
     * CREATOR
     */
    public final static String FIELD_CREATOR = "CREATOR";
    /**
     * 角标
     */
    public final static String FIELD_BADGE = "BADGE";




    /**
     * DAO初始化函数
     *
     * @throws DAOException
     */
    @Override
    public void init() throws DAOException {
        LogEx.d(TAG, "init()");
        // The table name is set on the base DAO before the table is created through getDb().
        setTableName(TABLE_NAME);

        // ID is TEXT NOT NULL UNIQUE, so SQLite rejects a second row with the same ID. CREATETIME,
        // UPDATETIME and LAUNCHTIME are REAL, POSITION is INTEGER, and every other column is TEXT.
        getDb().execSQL(
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                        FIELD_ID + " TEXT NOT NULL UNIQUE," +
                        FIELD_TITLE + " TEXT," +
                        FIELD_ICON + " TEXT," +
                        FIELD_TYPE + " TEXT," +
                        FIELD_URL + " TEXT," +
                        FIELD_CREATETIME + " REAL," +
                        FIELD_UPDATETIME + " REAL," +
                        FIELD_EVENTGROUPID + " TEXT," +
                        FIELD_PERMISSION + " TEXT," +
                        FIELD_TEID + " TEXT," +
                        FIELD_CREATOR + " TEXT," +
                        FIELD_LAUNCHTIME + " REAL," +
                        FIELD_BADGE + " TEXT," +
                        FIELD_POSITION + " INTEGER" +
                        ");");
    }

    /**
     * Gives the class the base DAO uses for this table's objects.
     */
    @Override
    public Class<? extends DAOObject> getDAOObjectClass() {
        return LauncherDAOObject.class;
    }


}
