/*
 * Mutable holder with public fields; lastUpdate starts at the epoch, so any real read time is
 * later.
 */
package com.ixrovel.cloud.revision;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The revisions of the contacts' data last seen (user id to revision), and when they were read.
 */
public final class UserRevisions {
    public final Map<Integer, Integer> entries = new HashMap<>();
    public Date lastUpdate = new Date(0);
}
