/*
 * Four presentation levels for sync errors and steps; only the constants are declared, with no
 * behaviour.
 */
package com.ixrovel.cloud.services;

/**
 * How a sync error or step is shown: NONE as a sync broadcast (the screens show its progress),
 * TOAST and ERROR as a short message while the sync goes on (a quota reached for one kind of
 * item, a failed connection), FINISH as a dialog that ends the sync.
 */
public enum DialogLifecyle {
    NONE,
    TOAST,
    ERROR,
    FINISH
}
