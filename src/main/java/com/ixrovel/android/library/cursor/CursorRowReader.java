/*
 * Adapts an Android Cursor to the DbCursor interface so values can be read by column name. The
 * constructor builds a name-to-index map once from the cursor's columns. Each typed getter looks
 * up the name and reads that column in the cursor's current row; moving the cursor is left to the
 * caller.
 */
package com.ixrovel.android.library.cursor;

import android.database.Cursor;

import com.hw.cookie.jdbc.DbCursor;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class CursorRowReader implements DbCursor {
    final Cursor cursor;
    private final Map<String, Integer> columnIndexes;

    public CursorRowReader(Cursor cursor) {
        this.cursor = cursor;

        // map column names to their indexes
        this.columnIndexes = new HashMap<String, Integer>();
        // If two columns share a name, the later index wins: for columns [id, name, id], id maps
        // to 2.
        for (int i = 0; i < cursor.getColumnNames().length; i++) {
            String columnName = cursor.getColumnName(i);
            this.columnIndexes.put(columnName, i);
        }
    }

    @Override
    public boolean isNull(String columnName) throws Exception {
        Integer columnIndex = columnIndex(columnName);
        return cursor.isNull(columnIndex);
    }

    @Override
    public boolean getBoolean(String columnName) throws Exception {
        Integer columnIndex = columnIndex(columnName);
        int result = cursor.getInt(columnIndex);
        // Only the stored value 1 reads as true; 0, 2 and -1 all read as false.
        return result == 1;
    }

    @Override
    public int getInt(String columnName) throws Exception {
        Integer columnIndex = columnIndex(columnName);
        return cursor.getInt(columnIndex);
    }

    @Override
    public long getLong(String columnName) throws Exception {
        Integer columnIndex = columnIndex(columnName);
        return cursor.getLong(columnIndex);
    }

    @Override
    public String getString(String columnName) throws Exception {
        Integer columnIndex = columnIndex(columnName);
        return cursor.getString(columnIndex);
    }

    /**
     * Dates are stored as milliseconds since the epoch, so 1000 yields one second after the epoch.
     * A null column gives a null Date rather than a Date at time 0.
     */
    public Date getDate(int columnIndex) throws Exception {
        Date result = null;
        if (!cursor.isNull(columnIndex)) {
            long time = cursor.getLong(columnIndex);
            result = new Date(time);
        }
        return result;
    }

    @Override
    public Date getDate(String columnName) throws Exception {
        Integer columnIndex = columnIndex(columnName);
        return getDate(columnIndex);
    }

    @Override
    public byte[] getBlob(String columnName) throws Exception {
        Integer columnIndex = columnIndex(columnName);
        return cursor.getBlob(columnIndex);
    }

    @Override
    public float getFloat(String columnName) throws Exception {
        Integer columnIndex = columnIndex(columnName);
        return cursor.getFloat(columnIndex);
    }

    /**
     * An unknown name gets null from the map, and unboxing that null to int throws
     * NullPointerException instead of returning an index.
     */
    private int columnIndex(String columnName) throws Exception {
        Integer columnIndex = columnIndexes.get(columnName);
        return columnIndex;
    }
}
