/*
 * Values derived from the delete actions by SynchroAction.getDeleteMode.
 */
package com.hw.cookie.synchro.model;

/**
 * Whether the records that depend on a deleted item go with it.
 */
public enum DeleteMode {
    WITH_DEPS, WITHOUT_DEPS
}
