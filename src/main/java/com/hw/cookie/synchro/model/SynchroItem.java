/*
 * Exposes only the local id, as an Integer that may be null.
 */
package com.hw.cookie.synchro.model;

/**
 * Anything that has a synchro row, found by its local id.
 */
public interface SynchroItem {
    Integer getId();
}
