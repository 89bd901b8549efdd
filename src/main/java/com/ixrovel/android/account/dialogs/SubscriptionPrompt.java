/*
 * An immutable holder passed to the subscription dialog's listeners; context is taken from the
 * activity wrapper once, at construction, so later reads don't call getContext again.
 */
package com.ixrovel.android.account.dialogs;

import android.content.Context;

import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.sync.ApiError;

/**
 * The offer of a subscription made when the cloud refuses an account without one: the screen it
 * shows on and the cloud's error.
 */
public final class SubscriptionPrompt {
    public final ActivityWrapper activityWrapper;
    public final Context context;
    public final ApiError error;

    public SubscriptionPrompt(ActivityWrapper activityWrapper, ApiError error) {
        this.activityWrapper = activityWrapper;
        this.context = activityWrapper.getContext();
        this.error = error;
    }
}
