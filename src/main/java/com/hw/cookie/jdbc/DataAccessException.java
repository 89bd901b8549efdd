/*
 * Runtime exception for database failures, carrying a message and, when there is one, the
 * underlying cause.
 */
package com.hw.cookie.jdbc;

/**
 * Unchecked failure of a database access: a query or statement that could not run, or a result
 * that could not be mapped.
 */
public class DataAccessException extends RuntimeException {

    public DataAccessException(String message) {
        super(message);
    }

    public DataAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
