/*
 * Runs SQL against the database of an SQLiteOpenHelper for the DatabaseHelper and
 * TransactionManager interfaces. Failures are turned into logged, crash-reported
 * DataAccessException records instead of being thrown. Writes go through executeWithRetry, which
 * compiles a statement, binds arguments with bindArgs and repeats failed attempts. Reads pass
 * arguments to rawQuery as strings built by toSqlString, and feed each row to a ResultMapper
 * through a CursorRowReader. Every method that touches the database holds this object's monitor,
 * so calls from different threads run one at a time. The inTransaction and rollbackRequired fields
 * carry state between calls so that nested runInTransaction calls share the outermost transaction.
 */
package com.ixrovel.android.library.cursor;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.StatFs;

import com.hw.cookie.common.util.ContextHelper;
import com.hw.cookie.jdbc.DataAccessException;
import com.hw.cookie.jdbc.DatabaseHelper;
import com.hw.cookie.jdbc.GeneratedKey;
import com.hw.cookie.jdbc.ResultMapper;
import com.hw.cookie.jdbc.TransactionCallback;
import com.ixrovel.library.data.AppComponent;
import com.ixrovel.util.CrashReports;
import logging.core.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class SQLiteJdbcTemplate implements DatabaseHelper, AppComponent.TransactionManager {
    private final SQLiteOpenHelper openHelper;
    /**
     * True while the outermost runInTransaction call is inside its transaction; nested calls check
     * it to run their callback without starting another transaction.
     */
    private boolean inTransaction;
    /**
     * Set when a nested callback throws, so the outermost call skips setTransactionSuccessful and
     * the transaction is rolled back when it ends.
     */
    private boolean rollbackRequired;

    public SQLiteJdbcTemplate(SQLiteOpenHelper openHelper) {
        this.openHelper = openHelper;
    }

    /**
     * The returned mapper reads the single column of each row as requiredType;
     * SingleColumnRowMapper handles the conversions.
     */
    @Override
    public <T> ResultMapper<T> createRowMapper(final Class<T> requiredType) {
        return new SingleColumnRowMapper<>(requiredType);
    }

    /**
     * Locks the same monitor as the synchronized methods, so it cannot interleave with them. An
     * SQLException from opening or running the statement is logged through logError and not
     * rethrown.
     */
    @Override
    public boolean execute(final String sql) {
        synchronized (this) {
            try {
                final SQLiteDatabase db = openHelper.getWritableDatabase();
                db.execSQL(sql);
            } catch (SQLException e) {
                Logger.warn(e);
                logError(e, sql);
            }
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized int insert(final String table, final String sql, final Object... args) {
        return executeUpdate(table, sql, args);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized int insert(final String table, final String sql,
                                   final GeneratedKey keyHolder, final Object... args) {
        // The caller's key holder is passed on, so a successful insert appends its new row id to
        // keyHolder.getKeyList().
        return executeWithRetry(sql, keyHolder, args);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized int update(final String table, final String sql, final Object... args) {
        return executeUpdate(table, sql, args);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized int delete(final String table, final String sql, final Object... args) {
        return executeUpdate(table, sql, args);
    }

    private int executeUpdate(final String table, final String sql, final Object... args) {
        // Insert without keys, update and delete all come here. A DummyKeyHolder is passed so
        // executeAttempt can report success while skipping key collection, whose getKeyList would
        // throw.
        return executeWithRetry(sql, new DummyKeyHolder(), args);
    }

    /**
     * Converts each argument with toSqlString and joins them with ", ", e.g. (5, true) gives "5,
     * 1"; the result goes only into log messages.
     */
    private String formatArgs(Object... params) {
        StringBuilder result = new StringBuilder();
        for (Object param : params) {
            if (result.length() > 0) {
                result.append(", ");
            }
            result.append(toSqlString(param));
        }

        return result.toString();
    }

    /**
     * Repeats executeAttempt while it returns -1, which means an exception was caught, for at most
     * three attempts. A result of 0 or 1 ends the loop at once.
     */
    private synchronized int executeWithRetry(final String sql, final GeneratedKey keyHolder,
                                              final Object... args) {
        long before = System.currentTimeMillis();
        int result = -1;
        int retry = 0;
        final int maxRetry = 2;

        // Trace: attempt retry 0 throws and gives -1, retry becomes 1; attempt 1 throws again,
        // retry 2; attempt 2 throws, logs the error and gives -1; retry 3 exceeds maxRetry and -1
        // is returned.
        while (result == -1 && retry <= maxRetry) {
            result = executeAttempt(retry, maxRetry, sql, keyHolder, args);
            retry++;
        }

        long after = System.currentTimeMillis();

        return result;
    }

    /**
     * Returns 1 when executeInsert gives a row id other than -1 and a key holder was passed.
     * Returns 0 when it gives -1 or no key holder was passed, and -1 when any exception is thrown.
     * Errors are logged only when retry equals maxRetry, so earlier failed attempts are retried
     * without a report.
     */
    private synchronized int executeAttempt(final int retry, final int maxRetry, final String sql,
                                            final GeneratedKey keyHolder, final Object... args) {
        SQLiteStatement stmt = null;

        try {
            SQLiteDatabase db = openHelper.getWritableDatabase();

            // The SQL is logged only when the current thread is named "main".
            if ("main".equals(Thread.currentThread().getName())) {
                Logger.debug("executeUpdate[" + Thread.currentThread().getName() + "]: " + sql);
            }
            stmt = db.compileStatement(sql);
            // Arguments must be bound after compiling and before executing; bindArgs clears any
            // earlier bindings first.
            bindArgs(stmt, sql, args);
            final long insertId = stmt.executeInsert();

            if (insertId != -1) {
                if (keyHolder != null) {
                    // DummyKeyHolder.getKeyList throws UnsupportedOperationException, so it must
                    // be skipped. Otherwise the exception would be caught below and turn a
                    // completed write into a -1 result that gets retried.
                    if (!(keyHolder instanceof DummyKeyHolder)) {
                        keyHolder.getKeyList().add(insertId);
                    }
                    return 1;
                }
            }
        } catch (Exception e) {
            if (retry == maxRetry) {
                logError(e, sql, args);
            }

            return -1;
        } finally {
            // Runs on every path, including the early returns in the try and catch blocks.
            if (stmt != null) {
                stmt.close();
            }
        }

        return 0;
    }

    /**
     * Builds a message from optional disk details, the SQL and the formatted arguments. It then
     * wraps e in a DataAccessException, logs it and sends it to CrashReports. Some callers pass a
     * step name such as "getReadableDatabase" in place of sql.
     */
    private void logError(Exception e, String sql, Object... args) {
        String message = "";

        // For a full database, the message adds the file size, the configured maximum size and the
        // path. On API 18 and later it also adds the available and total bytes of the filesystem;
        // earlier versions show N/A, because StatFs.getAvailableBytes and getTotalBytes need API
        // 18.
        if (e instanceof SQLiteFullException) {
            message += "" + " - ";
            SQLiteDatabase openHelper = this.openHelper.getReadableDatabase();
            String path = openHelper.getPath();
            long len = new File(path).length();
            long maximumSize = openHelper.getMaximumSize();

            StatFs status = new StatFs(path);
            long freeSpace = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                freeSpace = status.getAvailableBytes();
            }

            message += "db file size:" + len + ", db maximumSize: " + maximumSize + ", location: " + path + ", available space on filesystem (in bytes): " + (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? "N/A" : freeSpace + "") + ", (total space: " + (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? "N/A" : status.getTotalBytes() + "") + ")";
        }
        if (sql != null) {
            message += " - query = (" + sql + ")";
        }
        if (args != null) {
            message += " -  " + formatArgs(args);
        }

        DataAccessException finalException = new DataAccessException(message, e);

        Logger.error(message, finalException);
        CrashReports.report(finalException, Collections.emptyMap());
    }

    /**
     * Binds args in order to 1-based positions, choosing the bind call by runtime type. null binds
     * as NULL, byte[] as a blob, Date as epoch milliseconds, Double as a double and other Number
     * as a long. String binds as text, Boolean as 1 or 0, Enum by name(), and anything else by
     * toString() with a warning.
     */
    private static void bindArgs(SQLiteStatement stmt, String origSql, Object[] args) {
        stmt.clearBindings();

        if (args != null && args.length > 0) {
            int i = 1;

            for (Object o : args) {
                if (o == null) {
                    stmt.bindNull(i);
                } else if (o instanceof byte[]) {
                    stmt.bindBlob(i, (byte[]) o);
                } else if (o instanceof Date) {
                    long dl = ((Date) o).getTime();
                    stmt.bindLong(i, dl);
                } else if (o instanceof Double) {
                    final double d = (Double) o;
                    stmt.bindDouble(i, d);
                } else if (o instanceof Number) {
                    final long l = ((Number) o).longValue();
                    stmt.bindLong(i, l);
                } else {
                    String str;

                    if (o instanceof String) {
                        str = (String) o;
                        stmt.bindString(i, str);
                    } else if (o instanceof Boolean) {
                        boolean flag = (Boolean) o;
                        stmt.bindLong(i, flag ? 1 : 0);
                    } else {
                        if (o instanceof Enum) {
                            str = ((Enum) o).name();
                        } else {
                            Logger.warn("*** WARNING !!!: PARAM(" + o + ") OF TYPE: " + o.getClass() + ", sql: " + origSql);
                            str = o.toString();
                        }
                        stmt.bindString(i, str);
                    }
                }

                i++;
            }
        }
    }

    /**
     * Uses a new ArrayList and no arguments.
     */
    @Override
    public synchronized <T> List<T> query(String sql, ResultMapper<T> rowMapper) {
        return query(sql, rowMapper, new ArrayList<>());
    }

    @Override
    public synchronized <T> List<T> query(String sql, ResultMapper<T> rowMapper, List<T> list) {
        return query(sql, rowMapper, list, new Object[0]);
    }

    @Override
    public synchronized <T> List<T> query(String sql, ResultMapper<T> rowMapper, Object... args) {
        return query(sql, rowMapper, new ArrayList<>(), args);
    }

    /**
     * Appends each non-null mapped row to the given list and returns that same list. If
     * getReadableDatabase throws SQLiteException, or anything in the reading loop throws, the
     * error is logged and the list is returned with whatever rows were added so far.
     */
    @Override
    public synchronized <T> List<T> query(String sql, ResultMapper<T> rowMapper, List<T> list, Object... args) {
        SQLiteDatabase db;

        try {
            db = openHelper.getReadableDatabase();
        } catch (SQLiteException e) {
            logError(e, "getReadableDatabase");

            return list;
        }

        long before = System.currentTimeMillis();
        Cursor cursor = null;

        try {
            if ("main".equals(Thread.currentThread().getName())) {
                Logger.debug("query[" + Thread.currentThread().getName() + "]: " + sql);
            }
            cursor = db.rawQuery(sql, stringifyArgs(args));
            // One reader wraps the cursor for all rows; the mapper always sees the row the cursor
            // is positioned on.
            final CursorRowReader reader = new CursorRowReader(cursor);

            // moveToFirst returns false for an empty result, which leaves the list unchanged.
            if (cursor.moveToFirst()) {
                do {
                    T value = rowMapper.mapRow(reader);

                    if (value != null) {
                        list.add(value);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            logError(e, sql, args);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        long after = System.currentTimeMillis();

        return list;
    }

    /**
     * rawQuery takes only String arguments, so each one goes through toSqlString; an empty args
     * array gives an empty String array.
     */
    private String[] stringifyArgs(final Object[] args) {
        String[] result = new String[args.length];
        int index = 0;

        for (Object o : args) {
            result[index++] = toSqlString(o);
        }
        return result;
    }

    /**
     * Encodes Date as epoch milliseconds, Boolean as "1" or "0" and Enum by name(), as bindArgs
     * does. A query argument therefore matches a value written through insert or update; e.g. true
     * becomes "1".
     */
    private static String toSqlString(Object o) {
        if (o == null) {
            return "null";
        }
        if (o instanceof Date) {
            return Long.toString(((Date) o).getTime());
        }
        if (o instanceof Boolean) {
            return (Boolean) o ? "1" : "0";
        }
        if (o instanceof Enum) {
            return ((Enum) o).name();
        }
        return o.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized Integer queryForInt(final String sql, Object... args) {
        // Reads the single column of the first row as an Integer, and passes 0 as the default to
        // ContextHelper.valueOrDefault for when queryForObject returns null.
        return ContextHelper.valueOrDefault(queryForObject(sql, new SingleColumnRowMapper<>(Integer.class), args), 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized Long queryForLong(final String sql, Object... args) {
        // Same as queryForInt, with Long and a default of 0L.
        return ContextHelper.valueOrDefault(queryForObject(sql, new SingleColumnRowMapper<>(Long.class), args), 0L);
    }

    /**
     * Maps only the first row; extra rows produce a warning and are ignored. Returns null when
     * there is no row, when the mapper returns null, or when an exception inside the try is
     * logged. An exception from getReadableDatabase is not caught here and reaches the caller.
     */
    @Override
    public synchronized <T> T queryForObject(final String sql, final ResultMapper<T> rowMapper, Object... args) {
        Cursor cursor = null;
        SQLiteDatabase db = openHelper.getReadableDatabase();
        long before = System.currentTimeMillis();
        T result = null;

        try {
            if ("main".equals(Thread.currentThread().getName())) {
                Logger.debug("queryForObject[" + Thread.currentThread().getName() + "]: " + sql);
            }
            cursor = db.rawQuery(sql, stringifyArgs(args));

            if (cursor.getCount() > 1) {
                Logger.warn("TOO MANY RESULTS (" + cursor.getCount() + ") for queryForObject(" + sql + " with " + formatArgs(args) + ")");
            }

            final CursorRowReader reader = new CursorRowReader(cursor);

            if (cursor.moveToFirst()) {
                result = rowMapper.mapRow(reader);
            }
        } catch (Exception e) {
            logError(e, sql, args);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        long after = System.currentTimeMillis();

        return result;
    }

    /**
     * Only the outermost call opens a transaction. While inTransaction is set, a nested call on
     * the same thread re-enters the monitor and just runs its callback; if the callback throws, it
     * sets rollbackRequired so the whole transaction is undone. If the database cannot be opened
     * or is read-only, this is logged and reported and the callback is not run.
     */
    @Override
    public synchronized void runInTransaction(TransactionCallback callback) {
        if (inTransaction) {
            try {
                callback.execute();
            } catch (Exception e) {
                Logger.warn(e);
                rollbackRequired = true;
            }
        } else {
            SQLiteDatabase db;

            try {
                db = openHelper.getWritableDatabase();
            } catch (SQLException e) {
                logError(e, "getWritableDatabase");

                return;
            }

            if (db.isReadOnly()) {
                Exception exception = new Exception("Database is read only!");
                logError(exception, null);
                Logger.error("Database is read only!", exception);
                CrashReports.report(exception, Collections.emptyMap());
            } else {
                inTransaction = true;

                try {
                    db.beginTransaction();
                    // Reset after beginTransaction, so a flag left by an earlier transaction
                    // cannot veto this one.
                    rollbackRequired = false;
                    callback.execute();

                    if (!rollbackRequired) {
                        db.setTransactionSuccessful();
                    }
                } catch (Exception e) {
                    // An exception from the callback skips setTransactionSuccessful, so the
                    // endTransaction call in closeTransaction rolls the transaction back.
                    Logger.warn("exception: " + e.getMessage(), e);
                    logError(e, null);
                } finally {
                    // The finally block clears inTransaction even after a failure, so the next
                    // call starts a fresh transaction.
                    closeTransaction(db);
                    inTransaction = false;
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized <T> T runInTransaction(final AppComponent.TransactionWork<T> work) {
        // Clears work.result first, so a value from an earlier run is not returned when this run
        // sets none. The work then runs as a plain TransactionCallback, nested or outermost.
        work.result = null;
        runInTransaction((TransactionCallback) work);

        return work.result;
    }

    /**
     * Key holder passed for plain updates; generated keys are not collected.
     */
    private static final class DummyKeyHolder implements GeneratedKey {
        @Override
        public Number getKey() throws DataAccessException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public List<Object> getKeyList() throws DataAccessException {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /**
     * Ends the transaction only if the database is still in one and this thread holds its lock. An
     * SQLiteException is logged rather than thrown, so the finally block in runInTransaction still
     * clears inTransaction.
     */
    private synchronized void closeTransaction(SQLiteDatabase db) {
        try {
            if (db.inTransaction() && db.isDbLockedByCurrentThread()) {
                db.endTransaction();
            }
        } catch (SQLiteException e) {
            Logger.error("Failed to close transaction: " + e.getMessage(), e);
        }
    }
}
