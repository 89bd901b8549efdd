/*
 * One-method interface: callers start a run through sync alone and get no result back.
 */
package com.ixrovel.android.cloud;

/**
 * Something that starts a cloud sync.
 */
public interface CloudSyncer {
    void sync();
}
