package com.hw.cookie.jdbc;

/**
 * Base class of the DAOs' row mappers.
 *
 * @param <T> the type of object made from a row
 */
public abstract class AbstractRowMapper<T> implements ResultMapper<T> {
}
