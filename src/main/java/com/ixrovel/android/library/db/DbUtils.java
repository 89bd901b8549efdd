/*
 * Implements the DatabaseSession interface over an Android SQLiteDatabase, logging every SQL
 * string at info level before running it. Queries come back wrapped in CursorResult, which
 * forwards each Cursor2 call to the platform Cursor. The transaction methods map onto
 * SQLiteDatabase's begin, mark-successful and end calls.
 */
package com.ixrovel.android.library.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixrovel.db.DatabaseSession;

public final class DbUtils implements DatabaseSession {
    private final SQLiteDatabase database;

    public DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public final Cursor2 prepare(String sql, String... selectionArgs) {
        Log.i("DbUtils", sql);
        // selectionArgs bind to the ? placeholders in order; the returned Cursor2 must be closed
        // by the caller.
        return new CursorResult(database.rawQuery(sql, selectionArgs));
    }

    @Override
    public final void executeUpdate(String sql) {
        // execSQL runs a single statement with no result rows.
        Log.i("DbUtils", sql);
        database.execSQL(sql);
    }

    @Override
    public final void execute(String sql, Object... args) {
        Log.i("DbUtils", sql);
        database.execSQL(sql, args);
    }

    // executes the statement, logging a warning instead of failing
    @Override
    public final void drop(String sql) {
        // Any exception is swallowed with a warning, so a missing table or column does not stop
        // the caller.
        try {
            executeUpdate(sql);
        } catch (Exception ex) {
            Log.w("DbUtils", ex.getMessage());
        }
    }

    @Override
    public final boolean exists(String table, String fieldname) {
        boolean alreadyExists = false;
        // Returns false when the table does not exist, since table_info then yields no rows.
        Cursor cursor = database.rawQuery("PRAGMA table_info(" + table + ")", new String[]{});
        if (cursor.moveToFirst()) {
            // table_info returns one row per column, its name in the "name" column
            int nameIndex = cursor.getColumnIndex("name");
            do {
                String name = cursor.getString(nameIndex);
                // The match is exact and case-sensitive.
                if (fieldname.equals(name)) {
                    alreadyExists = true;
                    break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return alreadyExists;
    }

    @Override
    public final boolean execute(String sql) {
        try {
            executeUpdate(sql);
            return true;
        } catch (SQLException e) {
            // Only SQLException is caught; the false result tells the caller the statement failed.
            Log.e("DbUtils", e.getMessage(), e);
        }
        return false;
    }

    @Override
    public final void beginTransaction() {
        database.beginTransaction();
    }

    @Override
    public final void commit() {
        // Only marks the transaction successful; nothing is written until rollback() ends it.
        database.setTransactionSuccessful();
    }

    @Override
    public final void rollback() {
        // endTransaction commits if commit() was called since beginTransaction and rolls back
        // otherwise, so it must follow every beginTransaction.
        database.endTransaction();
    }

    /**
     * Adapter that forwards each call unchanged, keeping platform Cursor types out of the
     * DatabaseSession interface.
     */
    private final class CursorResult implements Cursor2 {
        private Cursor cursor;

        public CursorResult(Cursor cursor) {
            this.cursor = cursor;
        }

        @Override
        public final boolean moveToFirst() {
            return cursor.moveToFirst();
        }

        @Override
        public final void close() {
            cursor.close();
        }

        @Override
        public final boolean moveToNext() {
            return cursor.moveToNext();
        }

        @Override
        public final byte[] getBlob(int columnIndex) {
            return cursor.getBlob(columnIndex);
        }

        @Override
        public final int getColumnIndex(String columnName) {
            return cursor.getColumnIndex(columnName);
        }

        @Override
        public final int getInt(int columnIndex) {
            return cursor.getInt(columnIndex);
        }

        @Override
        public final String getString(int columnIndex) {
            return cursor.getString(columnIndex);
        }

        @Override
        public final boolean isClosed() {
            return cursor.isClosed();
        }

        @Override
        public final int getCount() {
            return cursor.getCount();
        }
    }
}
