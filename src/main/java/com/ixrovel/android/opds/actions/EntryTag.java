/*
 * Pairs an OPDS entry with one of its acquisitions, set as a view tag for the click listeners.
 */
package com.ixrovel.android.opds.actions;

import com.ixrovel.opds.model.Acquisition;
import com.ixrovel.opds.model.OpdsEntry;

public final class EntryTag {

    public final OpdsEntry entry;
    public final Acquisition acquisition;

    public EntryTag(OpdsEntry entry, Acquisition acquisition) {
        this.entry = entry;
        this.acquisition = acquisition;
    }
}
