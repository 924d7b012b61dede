/*
 * Defines the local SQLite table for simple user records, with its column-name constants. init()
 * records the table name and runs the CREATE TABLE statement, and getDAOObjectClass() links the
 * table to SimpleUserDAOObject as its row type.
 */
package com.lornevo.storage.dao;

import com.lornevo.util.LogEx;

/**
 * A local SQLite DB storage for users.
 *
 */
public class SimpleUserDAO extends DAO{

	private static final String TAG="SimpleUserDAO";
	
	public static final String TABLE_ROOT="USER";
	public static final String TABLE_VERSION="V_1";
	/**
	 * Evaluates to "USER_V_1"; a new version gives a new, empty table.
	 */
	public static final String TABLE_NAME=TABLE_ROOT+"_"+TABLE_VERSION;
	
	public static final String FIELD_ID="ID";
	public static final String FIELD_ICON="ICON";
	public static final String FIELD_NAME="NAME";
	public static final String FIELD_UPDATETIME="UPDATETIME";
	public static final String FIELD_GENDER="GENDER";
	public static final String FIELD_DESCRIPTION="DESCRIPTION";
	public static final String FIELD_ACCOUNT="ACCOUNT";
	
	@Override
	public void init() throws DAOException {
		LogEx.d(TAG,"init()");
		setTableName(TABLE_NAME);
		StringBuilder table = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        table.append(TABLE_NAME);
        table.append(" (");
        table.append(FIELD_ID); table.append(" TEXT NOT NULL UNIQUE,");
        table.append(FIELD_ICON); table.append(" TEXT,");
        table.append(FIELD_NAME); table.append(" TEXT,");
        table.append(FIELD_UPDATETIME); table.append(" REAL,");
        table.append(FIELD_GENDER); table.append(" INTEGER,");
        table.append(FIELD_DESCRIPTION); table.append(" TEXT,");
        // ACCOUNT is the last column and has no trailing comma; a column added after it needs one
        // here.
        table.append(FIELD_ACCOUNT); table.append(" TEXT");
        table.append(");");
		getDb().execSQL(table.toString());
	}

	@Override
	public Class<? extends DAOObject> getDAOObjectClass() {
		return SimpleUserDAOObject.class;
	}
	
}
