/*
 * Holds one MSISDN, which is both the only column and the id, for rows of the PHONECONTACT table.
 */
package com.lornevo.storage.dao;

import android.content.ContentValues;
import android.database.Cursor;

public class ScanedMsisdnDAOObject extends DAOObject {
	private String msisdn;

	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		if(msisdn != null)
			values.put("MSISDN", msisdn);
		return values;
	}

	@Override
	public void fromCursor(Cursor cursor) {
		// Unlike setMsisdn, this doesn't call setId, so the id stays as it was.
		msisdn = cursor.getString(cursor.getColumnIndex("MSISDN"));
	}

	@Override
	public String getIdField() {
		return "MSISDN";
	}

	@Override
	public String getNullField() {
		// MSISDN serves as both the id field and the null field.
		return "MSISDN";
	}
	
	public String getMsisdn(){
		return msisdn;
	}
	
	public void setMsisdn(String msisdn){
		this.msisdn = msisdn;
		setId(msisdn);
	}
}
