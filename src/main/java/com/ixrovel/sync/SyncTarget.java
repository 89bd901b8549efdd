/*
 * Something that sync can act on: it reports its synchro type and applies an action bounded by
 * limit.
 */
package com.ixrovel.sync;

import com.hw.cookie.synchro.model.SynchroAction;
import com.hw.cookie.synchro.model.SynchroType;

public interface SyncTarget {
    SynchroType getSynchroType();
    void applyAction(int limit, SynchroAction action);
}
