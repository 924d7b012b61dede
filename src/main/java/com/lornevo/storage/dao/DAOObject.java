package com.lornevo.storage.dao;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One row of a DAO's table: converts to ContentValues for writing and fills itself from a cursor
 * row. The id is the value of the column getIdField names, which add, query, update and delete
 * match on.
 */
public abstract class DAOObject {

	protected String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public abstract ContentValues toContentValues();

	public abstract void fromCursor(Cursor cursor);

	/**
	 * The column that holds the id.
	 */
	public abstract String getIdField();

	/**
	 * The column SQLite may set to NULL when an insert has no values (nullColumnHack).
	 */
	public abstract String getNullField();
}
