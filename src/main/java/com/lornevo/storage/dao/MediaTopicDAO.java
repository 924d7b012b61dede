/*
 * Creates the table that holds media topic rows and maps those rows through TopicDAOObject. The
 * table name joins TABLE_ROOT and TABLE_VERSION, so changing TABLE_VERSION makes init create and
 * use a differently named table instead of the existing one.
 */
package com.lornevo.storage.dao;

import com.lornevo.util.LogEx;

public class MediaTopicDAO extends DAO {
    public static final String TABLE_VERSION = "V_4";
    public static final String TABLE_ROOT    = "MediaTopic";
    /**
     * "MediaTopic" + "_" + "V_4" gives "MediaTopic_V_4".
     */
    public static final String TABLE_NAME    = TABLE_ROOT + "_" + TABLE_VERSION;

    public static final String FIELD_ID = "ID";
    public static final String FIELD_CONTENT = "CONTENT";
    public static final String FIELD_TYPE = "TYPE";
    public static final String FIELD_UTIME = "UTIME";
    public static final String FIELD_SEQUENCE = "SEQ";
    public static final String FIELD_USERID = "UID";
    public static final String FIELD_SESSIONID = "SID";
    public static final String FIELD_CID = "CID";
    public static final String FIELD_TERMINAL = "TERMINAL";
    public static final String FIELD_SENDDINGSEQ = "SENDINGSEQ";
    public static final String FIELD_RECALLED = "RECALLED";
    public static final String FIELD_LATITUDE = "LA";
    public static final String FIELD_LONGITUDE = "LO";
    public static final String FIELD_PATH = "PATH";

    /**
     * Same key strings as MessageDAO.JSONKEY_PATH and MessageDAO.JSONKEY_THUMBNAILPATH.
     */
    public static final String JSONKEY_PATH = "path";
    public static final String JSONKEY_THUMBNAILPATH = "tpath";

    private static final String TAG = "MediaTopicDAO";

    @Override
    public void init() throws DAOException {
        LogEx.d( TAG, "init()");
        // The name is set first so the base class and the CREATE statement both use TABLE_NAME.
        setTableName(TABLE_NAME);
        // IF NOT EXISTS makes repeat calls harmless, but an existing table keeps its old columns.
        // ID is NOT NULL UNIQUE, and the last four columns are named by literals rather than
        // FIELD_ constants.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + FIELD_ID + " TEXT NOT NULL UNIQUE, "
                + FIELD_CONTENT + " TEXT, "
                + FIELD_TYPE + " TEXT, "
                + FIELD_UTIME + " REAL, "
                + FIELD_SEQUENCE + " REAL, "
                + FIELD_USERID + " TEXT, "
                + FIELD_SESSIONID + " TEXT, "
                + FIELD_CID + " TEXT, "
                + FIELD_TERMINAL + " TEXT, "
                + FIELD_SENDDINGSEQ + " REAL, "
                + FIELD_LATITUDE + " REAL, "
                + FIELD_LONGITUDE + " REAL, "
                + FIELD_PATH + " TEXT, "
                + FIELD_RECALLED + " INTEGER, "
                + "reply_msg TEXT, "
        		+ "at TEXT, "
        		+ "RESERVE TEXT, "
        		+ "REPLY_SEQ REAL );";
        
        LogEx.d( TAG, "init() sql= " + sql );
        getDb().execSQL( sql );
    }

    @Override
    public Class<? extends DAOObject> getDAOObjectClass() {
        // Rows of this table are mapped through TopicDAOObject.
        return TopicDAOObject.class;
    }
}
