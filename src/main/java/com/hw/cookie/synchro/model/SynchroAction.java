/*
 * Converts pending actions to their stored integer and back, and groups them into an update set
 * and a delete set; getDeleteMode splits the delete actions by whether dependents go along.
 */
package com.hw.cookie.synchro.model;

import java.util.EnumSet;
import java.util.Set;

/**
 * Pending synchronisation action of an item; {@link #id} is the value kept in the action columns.
 */
public enum SynchroAction {
    NOP(0), UPDATE(1), REPLACE(2), UPLOAD(3), DOWNLOAD(4),
    DELETE_EVERYWHERE_WITH_DEPS(5), DELETE_EVERYWHERE_WITHOUT_DEPS(6),
    DELETE_FROM_CLOUD_WITH_DEPS(7), DELETE_FROM_CLOUD_WITHOUT_DEPS(8);

    public final int id;

    SynchroAction(int id) {
        this.id = id;
    }

    /** The action stored under the given id, NOP for an unknown one. */
    public static SynchroAction from(int id) {
        for (SynchroAction action : values()) {
            if (action.id == id) {
                return action;
            }
        }
        return NOP;
    }

    /**
     * Each call builds a new EnumSet, so a caller may change it without affecting other callers.
     */
    public static Set<SynchroAction> getUpdateActions() {
        return EnumSet.of(UPDATE, REPLACE);
    }

    public static Set<SynchroAction> getDeleteActions() {
        return EnumSet.of(DELETE_EVERYWHERE_WITH_DEPS, DELETE_EVERYWHERE_WITHOUT_DEPS, DELETE_FROM_CLOUD_WITH_DEPS, DELETE_FROM_CLOUD_WITHOUT_DEPS);
    }

    /** WITH_DEPS for the two delete actions that take dependent records along. */
    public static DeleteMode getDeleteMode(SynchroAction action) {
        // Only two equality tests decide, so any non-delete action such as UPDATE, and null too,
        // gives WITHOUT_DEPS.
        return action == DELETE_EVERYWHERE_WITH_DEPS || action == DELETE_FROM_CLOUD_WITH_DEPS ? DeleteMode.WITH_DEPS : DeleteMode.WITHOUT_DEPS;
    }
}
