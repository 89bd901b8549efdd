package com.hw.cookie.jdbc;

/**
 * The row mapper base under the name the comment and discussion DAOs use.
 *
 * @param <T> the type of object made from a row
 */
public abstract class RowMapper<T> extends AbstractRowMapper<T> {
}
