package com.hw.cookie.jdbc;

/**
 * Runs the schema statements (CREATE TABLE, CREATE INDEX, ...) of the DAOs.
 */
public interface SchemaHelper {

    /**
     * Runs one SQL statement that takes no parameters.
     *
     * @return true once the statement was handed to the database
     */
    boolean execute(String sql);
}
