/*
 * One-method interface; show gets the ActivityWrapper through which the notice is presented.
 */
package com.ixrovel.android.cloud.errors;

import com.ixrovel.android.library.util.ActivityWrapper;

/**
 * Tells the user the cloud's protocol is newer than the app's.
 */
public interface ApiProtocolHandler {
    void show(ActivityWrapper activityWrapper);
}
