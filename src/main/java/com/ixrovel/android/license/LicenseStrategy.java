package com.ixrovel.android.license;

import com.ixrovel.android.store.connector.StoreConnector;

/**
 * Decides trial, activation and edition state, and database names for the license manager.
 */
public interface LicenseStrategy {
    boolean isTrialMode();

    boolean isActivated();

    boolean needsActivation();

    boolean isPaidEdition();

    String getLicenceFileName();

    String getNotesDbName();

    String getUserAgent();

    /**
     * Prepares the strategy at start, before the library is loaded.
     */
    void initialize();

    /**
     * Copies the most recent legacy database when the current one does not exist yet
     */
    void migrateDatabase();

    boolean isListenerSet();

    boolean isActivatedNow();

    void setListener(LicenseListener listener);

    String getMigratedVersion();

    StoreConnector getStoreConnector();

    String getOpdsUrl();
}
