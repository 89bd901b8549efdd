/*
 * Backs GeneratedKey with one growing list: the database helper appends keys to it and getKey
 * reads the first.
 */
package com.hw.cookie.jdbc;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@link GeneratedKey} a DAO passes to an insert to learn the new row's id.
 */
public final class GeneratedKeyHolder implements GeneratedKey {

    private final List<Object> keyList = new ArrayList<>();

    @Override
    public Number getKey() throws DataAccessException {
        return keyList.isEmpty() ? null : (Number) keyList.get(0);
    }

    @Override
    public List<Object> getKeyList() throws DataAccessException {
        // The list itself is returned, so keys the helper adds show up in getKey.
        return keyList;
    }
}
