/*
 * Single-method row callback, so a mapper can be a lambda, as both synchro DAOs write theirs.
 */
package com.hw.cookie.jdbc;

/**
 * Turns the current row of a query result into an object. A null result is left out of lists.
 *
 * @param <T> the type of object made from a row
 */
public interface ResultMapper<T> {

    T mapRow(DbCursor cursor) throws Exception;
}
