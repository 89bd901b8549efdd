/*
 * Base for the DAOs here: holds the shared DatabaseHelper, runs every DbOperation through its
 * runInTransaction, and maps booleans to 1 or 0.
 */
package com.hw.cookie.document.cache;

import com.hw.cookie.jdbc.DatabaseHelper;
import com.hw.cookie.jdbc.DbOperation;

public abstract class BaseDao implements SqlRunner {

   protected final DatabaseHelper database;

   public BaseDao(DatabaseHelper database) {
      this.database = database;
   }

   @Override
   public final void execute(DbOperation statement) {
      this.database.runInTransaction(statement);
   }

   protected static int toInt(boolean flag) {
      return flag ? 1 : 0;
   }
}
