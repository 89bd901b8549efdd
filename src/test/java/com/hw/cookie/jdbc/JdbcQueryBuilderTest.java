/*
 * Checks that the IN clause added to a query prefix numbers its placeholders on from the given
 * index, after ?1 and ?2, and closes the parenthesis.
 */
package com.hw.cookie.jdbc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JdbcQueryBuilderTest {

    @Test
    public void numbersTheInClauseFromTheGivenIndex() {
        assertEquals("UPDATE t SET a = ?1 WHERE b = ?2 AND type IN (?3, ?4, ?5)",
                JdbcQueryBuilder.inClause("UPDATE t SET a = ?1 WHERE b = ?2 AND type IN (", 3, 3));
    }
}
