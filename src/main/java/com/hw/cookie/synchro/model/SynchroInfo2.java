/*
 * Holds only the revision that SynchroInfoReader reads from a row.
 */
package com.hw.cookie.synchro.model;

/**
 * Cloud revision of a row that keeps its own revision column (metadata, OPDS catalogs).
 */
public final class SynchroInfo2 {

    public int revision;
}
