/*
 * Defines the MESSAGE table and ties it to MessageDAOObject, whose toContentValues and fromCursor
 * use the same column names. PATH holds JSON text built with JSONKEY_PATH and
 * JSONKEY_THUMBNAILPATH by MessageDAOObject.fromMessage.
 */
package com.lornevo.storage.dao;

public class MessageDAO extends DAO {
    public static final String TABLE_NAME = "MESSAGE";

    public static final String FIELD_ID = "ID";
    public static final String FIELD_SESSIONID = "SID";
    public static final String FIELD_READ = "READ";
    public static final String FIELD_UTIME = "UTIME";
    public static final String FIELD_CONTENT = "CONTENT";
    public static final String FIELD_TYPE = "TYPE";
    public static final String FIELD_SPEAKER = "SPEAKER";
    public static final String FIELD_TERMINAL = "TERMINAL";
    public static final String FIELD_PATH = "PATH";
    /**
     * Keys of the JSON object kept in PATH; MessageDAOObject writes and reads them for audio,
     * file, image and video messages.
     */
    public static final String JSONKEY_PATH = "path";
    public static final String JSONKEY_THUMBNAILPATH = "tpath";

    public MessageDAO() {
    }

    @Override
    public void init() throws DAOException {
        setTableName(TABLE_NAME);
        // IF NOT EXISTS leaves an existing table, and its columns, as they are. ID is NOT NULL
        // UNIQUE, and READ holds 1 or 0.
        getDb().execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + FIELD_ID + " TEXT NOT NULL UNIQUE,"
                + FIELD_CONTENT + " TEXT,"
                + FIELD_TYPE + " TEXT,"
                + FIELD_UTIME + " REAL,"
                + FIELD_SPEAKER + " TEXT,"
                + FIELD_SESSIONID + " TEXT,"
                + FIELD_READ + " INTEGER,"
                + FIELD_TERMINAL + " TEXT,"
                + FIELD_PATH + " TEXT" + ");");
    }

    @Override
    public Class<? extends DAOObject> getDAOObjectClass() {
        return MessageDAOObject.class;
    }
}
