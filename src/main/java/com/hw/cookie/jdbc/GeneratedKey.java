package com.hw.cookie.jdbc;

import java.util.List;

/**
 * Receives the row ids that an insert generates.
 */
public interface GeneratedKey {

    /**
     * @return the first generated key, or null when the insert gave none
     */
    Number getKey() throws DataAccessException;

    /**
     * @return the list the database helper adds each generated key to
     */
    List<Object> getKeyList() throws DataAccessException;
}
