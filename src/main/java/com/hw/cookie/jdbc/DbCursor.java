/*
 * Reads the current row's columns by name, with one getter for each value type. Where a NULL must
 * stay null, callers test isNull first, as the synchro row mapper does for owner_uuid.
 */
package com.hw.cookie.jdbc;

import java.util.Date;

/**
 * One row of a query result, read by column name. Row mappers get it for each row in turn.
 */
public interface DbCursor {

    boolean isNull(String columnName) throws Exception;

    boolean getBoolean(String columnName) throws Exception;

    int getInt(String columnName) throws Exception;

    long getLong(String columnName) throws Exception;

    String getString(String columnName) throws Exception;

    /**
     * A null column gives null; otherwise the value is read as epoch milliseconds.
     */
    Date getDate(String columnName) throws Exception;

    byte[] getBlob(String columnName) throws Exception;

    float getFloat(String columnName) throws Exception;
}
