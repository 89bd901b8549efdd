package com.hw.cookie.jdbc;

/**
 * The row mapper base under the name the document loader and the OPDS DAO use.
 *
 * @param <T> the type of object made from a row
 */
public abstract class AbstractResultMapper<T> extends AbstractRowMapper<T> {
}
