package com.lornevo.storage.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lornevo.storage.DbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to one table of the app database. A subclass creates its table in init(), after naming
 * it with setTableName, and names the DAOObject class that its rows read into.
 */
public abstract class DAO {

	/**
	 * Called once per row that queryBySQL reads; returning false stops the reading.
	 */
	public interface DAOIterator {
		boolean iterator(DAOObject object) throws DAOException;
	}

	private String tableName;

	public abstract void init() throws DAOException;

	public abstract Class<? extends DAOObject> getDAOObjectClass();

	public SQLiteDatabase getDb() {
		return DbHelper.getInstance().getWritableDatabase();
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * Stores the row: callers add a session again to store its new state (SessionStorage.storeSession
	 * after a rename), so a row with the same unique id is replaced.
	 */
	public void add(DAOObject object) throws DAOException {
		try {
			getDb().replaceOrThrow(tableName, object.getNullField(), object.toContentValues());
		} catch (SQLException e) {
			throw new DAOException(DAOException.ERROR_DB_FAILED, e.getMessage());
		}
	}

	/**
	 * Inserts the row, or replaces the one with the same unique id.
	 */
	public void replace(DAOObject object) throws DAOException {
		try {
			getDb().replaceOrThrow(tableName, object.getNullField(), object.toContentValues());
		} catch (SQLException e) {
			throw new DAOException(DAOException.ERROR_DB_FAILED, e.getMessage());
		}
	}

	/**
	 * Writes the object's values into the row with its id.
	 */
	public void update(DAOObject object) throws DAOException {
		String id = checkId(object);
		try {
			getDb().update(tableName, object.toContentValues(), object.getIdField() + "=?", new String[]{id});
		} catch (SQLException e) {
			throw new DAOException(DAOException.ERROR_DB_FAILED, e.getMessage());
		}
	}

	public void delete(DAOObject object) throws DAOException {
		String id = checkId(object);
		deleteBySQL(object.getIdField() + "=?", new String[]{id});
	}

	/**
	 * Deletes the rows that the where clause (without "WHERE") selects.
	 */
	public void deleteBySQL(String whereClause, String[] whereArgs) throws DAOException {
		try {
			getDb().delete(tableName, whereClause, whereArgs);
		} catch (SQLException e) {
			throw new DAOException(DAOException.ERROR_DB_FAILED, e.getMessage());
		}
	}

	/**
	 * Reads the row with the object's id into a new object; null when there is none.
	 */
	public DAOObject query(DAOObject object) throws DAOException {
		String id = checkId(object);
		List<DAOObject> rows = queryBySQL("SELECT * FROM " + tableName + " WHERE " + object.getIdField() + "=?",
				new String[]{id}, null);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * Runs the query and reads each row into a new object of getDAOObjectClass(), handing it to
	 * the iterator (when given) until that returns false. Returns the objects read.
	 */
	public List<DAOObject> queryBySQL(String sql, String[] selectionArgs, DAOIterator iterator) throws DAOException {
		List<DAOObject> result = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = getDb().rawQuery(sql, selectionArgs);
			while (cursor.moveToNext()) {
				DAOObject object = getDAOObjectClass().newInstance();
				object.fromCursor(cursor);
				result.add(object);
				if (iterator != null && !iterator.iterator(object)) {
					break;
				}
			}
		} catch (SQLException e) {
			throw new DAOException(DAOException.ERROR_DB_FAILED, e.getMessage());
		} catch (InstantiationException | IllegalAccessException e) {
			throw new DAOException(DAOException.ERROR_DB_FAILED, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Empties the table.
	 */
	public void reset() throws DAOException {
		deleteBySQL(null, null);
	}

	private String checkId(DAOObject object) throws DAOException {
		if (object == null || object.getId() == null) {
			throw new DAOException(DAOException.ERROR_ID_IS_NULL, "id is null");
		}
		return object.getId();
	}
}
