/*
 * Single-method contract for running a DbOperation; BaseDao runs it inside a transaction.
 */
package com.hw.cookie.document.cache;

import com.hw.cookie.jdbc.DbOperation;

public interface SqlRunner {
   void execute(DbOperation statement);
}
