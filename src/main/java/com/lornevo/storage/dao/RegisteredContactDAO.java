/*
 * Creates the CONTACT table, keyed by a unique, non-null MSISDN, with the node as JSON text and
 * its name in its own column, and maps rows through RegisteredContactDAOObject.
 */
package com.lornevo.storage.dao;

public class RegisteredContactDAO extends DAO{
    public static final String TABLE_NAME = "CONTACT";

    public static final String FIELD_MSISDN = "MSISDN";
    public static final String FIELD_NODE = "NODE";
    public static final String FIELD_NAME = "NAME";
    @Override
    public void init() throws DAOException {
        setTableName(TABLE_NAME);

        // IF NOT EXISTS lets init run again on an existing table without error.
        getDb().execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + FIELD_MSISDN + " TEXT NOT NULL UNIQUE, "
                + FIELD_NODE + " TEXT, "
                + FIELD_NAME + " TEXT);");
    }

    @Override
    public Class<? extends DAOObject> getDAOObjectClass() {
        return RegisteredContactDAOObject.class;
    }
}
