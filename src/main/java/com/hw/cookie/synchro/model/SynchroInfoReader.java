/*
 * Static helpers over the current cursor row; read wraps readRevision's value in a new
 * SynchroInfo2, and exceptions from the cursor propagate to the caller.
 */
package com.hw.cookie.synchro.model;

import com.hw.cookie.jdbc.DbCursor;

/**
 * Reads the revision column of the current row.
 */
public final class SynchroInfoReader {

    public static SynchroInfo2 read(DbCursor cursor) throws Exception {
        SynchroInfo2 info = new SynchroInfo2();
        info.revision = readRevision(cursor);
        return info;
    }

    public static int readRevision(DbCursor cursor) throws Exception {
        return cursor.getInt("revision");
    }
}
