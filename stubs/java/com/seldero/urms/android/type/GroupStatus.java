package com.seldero.urms.android.type;

/**
 * Stand-in for the URMS SDK's group status filter.
 */
public enum GroupStatus {
    ALL,
    ACTIVE,
    INVITED
}
