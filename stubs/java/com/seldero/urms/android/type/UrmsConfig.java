package com.seldero.urms.android.type;

/**
 * Stand-in for the URMS SDK's profile configuration (no settings of its own here).
 */
public final class UrmsConfig {
}
