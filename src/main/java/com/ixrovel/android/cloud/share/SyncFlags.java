/*
 * Holds two package-private flags, enabled and pending, with no behavior of its own.
 */
package com.ixrovel.android.cloud.share;

public final class SyncFlags {
    boolean enabled;
    boolean pending;
}
