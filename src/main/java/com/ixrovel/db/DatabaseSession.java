/*
 * Declares the database operations the rest of the code relies on: running SQL with or without
 * arguments, preparing queries whose rows are read through Cursor2, explicit transaction control,
 * dropping tables and checking that a field exists.
 */
package com.ixrovel.db;

import com.hw.cookie.jdbc.SchemaHelper;

public interface DatabaseSession extends SchemaHelper {
    public interface Cursor2 {
        public int getColumnIndex(String colName);

        public boolean isClosed();

        public int getCount();

        public boolean moveToFirst();

        public boolean moveToNext();

        public byte[] getBlob(int columnIndex);

        public int getInt(int columnIndex);

        public void close();

        String getString(int i);
    }

    public void drop(String table);

    /**
     * prepare accepts only string arguments.
     */
    public Cursor2 prepare(String sql, String... args);

    public void beginTransaction();

    public void execute(String sql, Object... args);

    public boolean exists(String table, String field);

    public void commit();

    public void executeUpdate(String sql);

    public void rollback();
}
