/*
 * A plain data holder with public fields and no checks; action starts as NOP, so a new entry has
 * no pending work.
 */
package com.hw.cookie.synchro.model;

/**
 * A row of the synchro table: the pending action of one local item of one type.
 */
public final class SynchroEntry {

    public Integer id;

    /** Id on the cloud side, null or 0 while the item was never synchronised. */
    public Integer uuid;

    public Integer owner;

    public int localId;

    public Integer targetLocalId;

    public SynchroType type;

    public int revision;

    public SynchroAction action = SynchroAction.NOP;
}
