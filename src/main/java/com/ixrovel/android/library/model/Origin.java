/*
 * Tags a filter change with its source, user or system.
 */
package com.ixrovel.android.library.model;

/**
 * Who changed the library's filter: the user, or the app itself (e.g. showing the recently added
 * books after a download).
 */
public enum Origin {
    FROM_USER,
    FROM_SYSTEM
}
