/*
 * Creates the PHONECONTACT table, whose single column is a unique, non-null MSISDN, and maps its
 * rows to ScanedMsisdnDAOObject.
 */
package com.lornevo.storage.dao;

public class ScanedMsisdnsDAO extends DAO {
	public static final String TABLE_NAME = "PHONECONTACT";

	public static final String FIELD_MSISDN = "MSISDN";
	
	@Override
	public void init() throws DAOException {
		setTableName(TABLE_NAME);
		
		// IF NOT EXISTS lets init run again on an existing table without error.
		getDb().execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + FIELD_MSISDN + " TEXT NOT NULL UNIQUE);");
	}

	@Override
	public Class<? extends DAOObject> getDAOObjectClass() {
		
		return ScanedMsisdnDAOObject.class;
	}

}
