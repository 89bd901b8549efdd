package com.hw.cookie.jdbc;

import com.ixrovel.librarydata.DatabaseHandle;

import java.util.List;

/**
 * Access to the app's SQLite database for the DAOs. SQL takes its values as numbered parameters
 * (?1, ?2, ...) bound from the args in order; a failed statement or query is logged and reported,
 * not thrown.
 */
public interface DatabaseHelper extends SchemaHelper, DatabaseHandle {

    /**
     * @return a mapper that reads the single column of each row as the given type
     */
    <T> ResultMapper<T> createRowMapper(Class<T> requiredType);

    /**
     * @param table the table written, for the caller's reading only
     * @return 1 when a row was written, 0 when none was, -1 when the statement failed
     */
    int insert(String table, String sql, Object... args);

    /**
     * Like {@link #insert(String, String, Object...)}, and adds the new row's id to the key
     * holder.
     */
    int insert(String table, String sql, GeneratedKey keyHolder, Object... args);

    /**
     * @return as {@link #insert(String, String, Object...)}
     */
    int update(String table, String sql, Object... args);

    /**
     * @return as {@link #insert(String, String, Object...)}
     */
    int delete(String table, String sql, Object... args);

    <T> List<T> query(String sql, ResultMapper<T> rowMapper);

    /**
     * Adds the non-null mapped rows to the given list and returns it.
     */
    <T> List<T> query(String sql, ResultMapper<T> rowMapper, List<T> list);

    <T> List<T> query(String sql, ResultMapper<T> rowMapper, Object... args);

    /**
     * Adds the non-null mapped rows to the given list and returns it.
     */
    <T> List<T> query(String sql, ResultMapper<T> rowMapper, List<T> list, Object... args);

    /**
     * @return the single value of the first row, 0 when there is none
     */
    Integer queryForInt(String sql, Object... args);

    /**
     * @return the single value of the first row, 0 when there is none
     */
    Long queryForLong(String sql, Object... args);

    /**
     * @return the first row mapped, null when there is none or the query failed
     */
    <T> T queryForObject(String sql, ResultMapper<T> rowMapper, Object... args);

    /**
     * Runs the callback in a transaction; a call made inside another joins it, and a failure in
     * it rolls the whole transaction back.
     */
    void runInTransaction(TransactionCallback callback);
}
