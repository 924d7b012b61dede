/*
 * Checked exception for DAO failures, carrying a numeric code in the 30000 range and a message.
 */
package com.lornevo.storage.dao;

import org.exception.MException;

public class DAOException extends MException {
    private static final long serialVersionUID = 1809293673334408815L;
    /**
     * Codes are offsets from this base: ERROR_DB_FAILED is 30000 and ERROR_ID_IS_NULL is 30001.
     */
    private static final int DATACODE_BASE = 30000;

    /**
     * 操作数据库失败
     */
    public static final int ERROR_DB_FAILED = DATACODE_BASE + 0;
    /**
     * ID 为空
     */
    public static final int ERROR_ID_IS_NULL = DATACODE_BASE + 1;


    public DAOException(int code, String msg) {
        super(code, msg);
    }

}
