/*
 * Appends numbered placeholders to an SQL prefix, so that a list of values can follow the fixed
 * parameters.
 */
package com.hw.cookie.jdbc;

/**
 * Builds SQL with a variable number of parameters.
 */
public final class JdbcQueryBuilder {

    private JdbcQueryBuilder() {
    }

    /**
     * Ends an SQL text that stops at "IN (" with the placeholders of its list and the closing
     * parenthesis: inClause("... IN (", 3, 2) gives "... IN (?2, ?3, ?4)".
     *
     * @param count      the number of values in the list
     * @param firstIndex the number of the first placeholder
     */
    public static String inClause(String sql, int count, int firstIndex) {
        StringBuilder builder = new StringBuilder(sql);
        // A count of 0 appends nothing and leaves "IN ()".
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            // Numbering starts at firstIndex, which must be one past the last fixed placeholder;
            // the synchro DAOs pass 2 and 3.
            builder.append('?').append(firstIndex + i);
        }
        return builder.append(')').toString();
    }
}
