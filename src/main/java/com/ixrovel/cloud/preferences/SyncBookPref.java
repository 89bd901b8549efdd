/*
 * Parses the stored book-sync choice by exact, case-sensitive constant name.
 */
package com.ixrovel.cloud.preferences;

/**
 * Which books go to the cloud ("syncBooks" setting).
 */
public enum SyncBookPref {
    ALL,
    SELECTED_BOOKS_ONLY,
    NONE;

    /** ALL for a missing or unknown value. */
    public static SyncBookPref from(String name) {
        for (SyncBookPref pref : values()) {
            if (pref.name().equals(name)) {
                return pref;
            }
        }
        // Defaulting to ALL means sync stays on unless NONE is stored.
        return ALL;
    }
}
