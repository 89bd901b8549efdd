/*
 * Hands out one fixed int through getTag; the value never changes and nothing here sets it.
 */
package com.ixrovel.util.network;

/**
 * The tag under which the app's sockets are counted in the platform's traffic statistics.
 */
final class TrafficTags {

    private static final int TAG = 0xB00C;

    static int getTag() {
        return TAG;
    }

    private TrafficTags() {
    }
}
