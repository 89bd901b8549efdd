/*
 * Maps catalog kinds to the ints stored in the database and to names read from a feed list, each
 * with its own fallback kind.
 */
package com.ixrovel.opds.model;

/**
 * Kind of a saved catalog; the id is the value of the "category" column of the opds table.
 */
public enum OpdsType {
    CATALOG(0),
    STORE(1),
    GALLERY(2),
    HOME_GALLERY(3),
    SUGGESTED_STORE(4);

    public final int id;

    OpdsType(int id) {
        this.id = id;
    }

    /**
     * An unknown id gives CATALOG, the user's own kind.
     */
    public static OpdsType from(int id) {
        // e.g. from(2) gives GALLERY and from(7) gives CATALOG.
        for (OpdsType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return CATALOG;
    }

    /**
     * Reads the "type" of a feed-list entry, case ignored; an empty or unknown name gives STORE, since
     * the remote feed list holds stores.
     */
    public static OpdsType fromName(String name) {
        // A null name matches nothing, since equalsIgnoreCase(null) is false, and so gives STORE.
        for (OpdsType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return STORE;
    }

    public boolean in(OpdsType... types) {
        // True when this is one of the given kinds; with no arguments it is false.
        for (OpdsType type : types) {
            if (type == this) {
                return true;
            }
        }
        return false;
    }
}
