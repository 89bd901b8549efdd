/*
 * A value holder that passes the app object and the cloud subscription around together; both
 * fields are public, final and set once by the constructor.
 */
package com.ixrovel.android.config;

import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.cloud.model.EndUserSubscription;

/**
 * What the app may use: its stored preferences ({@link #settings}) and the features of the cloud
 * subscription that brands it ({@link #branding}).
 */
public final class AppConfiguration {
    /** The app, whose {@link BookariApplication#getPreferences()} hold the settings. */
    public final BookariApplication settings;
    /** The cloud account's subscription. */
    public final EndUserSubscription branding;

    /**
     * Neither argument is checked, so either field may be null.
     */
    public AppConfiguration(BookariApplication settings, EndUserSubscription branding) {
        this.settings = settings;
        this.branding = branding;
    }
}
