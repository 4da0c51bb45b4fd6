/*
 * Callback choosing one of two verdicts per SQLException; unless adjudicate is overridden, it
 * returns CONTINUE_EVICT.
 */
package com.selnebex.alonsotags.libraries.hikari;

import java.sql.SQLException;

public interface SQLExceptionOverride {
   default Override adjudicate(SQLException sqlException) {
      return Override.CONTINUE_EVICT;
   }

   enum Override {
      CONTINUE_EVICT,
      DO_NOT_EVICT
   }
}
