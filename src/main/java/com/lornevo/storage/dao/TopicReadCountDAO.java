/*
 * Defines the SQLite table TOPICREADCOUNT_V_1, which holds a count for each pair of topic entity
 * id and sequence. It names TopicReadCountDAOObject as the row mapper, and init sets the table
 * name and creates the table if it is absent.
 */
package com.lornevo.storage.dao;

import com.lornevo.util.LogEx;

public class TopicReadCountDAO extends DAO
{
    private static final String TAG = "TopicReadCountDAO";

    public static final String TABLE_ROOT = "TOPICREADCOUNT";
    public static final String TABLE_VERSION = "V_1";
    public static final String TABLE_NAME = TABLE_ROOT + "_" + TABLE_VERSION;

    public static final String FIELD_ID = "ID";
    public static final String FIELD_TEID = "TEID";
    public static final String FIELD_SEQ = "SEQ";
    public static final String FIELD_COUNT = "COUNT";

    @Override
    public void init() throws DAOException
    {
        LogEx.d(TAG, "init()");

        setTableName(TABLE_NAME);

        // SEQ and COUNT are declared REAL, and the row object reads them back with getLong and
        // getInt.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + FIELD_ID + " TEXT NOT NULL UNIQUE, "

            + FIELD_TEID + " TEXT, " + FIELD_SEQ + " REAL, " + FIELD_COUNT + " REAL);";

        LogEx.d(TAG, "init() sql= " + sql);

        getDb().execSQL(sql);
    }

    @Override
    public Class<? extends DAOObject> getDAOObjectClass()
    {
        return TopicReadCountDAOObject.class;
    }

}
