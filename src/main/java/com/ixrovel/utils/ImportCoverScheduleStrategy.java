/*
 * Three choices for creating covers: always, on demand or never.
 */
package com.ixrovel.utils;

/**
 * When the covers of imported books are made (the "saveCovers" preference).
 */
public enum ImportCoverScheduleStrategy {
    ALWAYS, ON_DEMAND, NEVER
}
