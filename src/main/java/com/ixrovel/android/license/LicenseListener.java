/*
 * One check that has a listener ends in exactly one of the three calls: an update with or without
 * expiry, or onLicenseChecked.
 */
package com.ixrovel.android.license;

import java.util.Date;

/**
 * Receives the result of a licence check.
 */
public interface LicenseListener {
    void updateState(LicenseState state, String licenceData, boolean allowed);

    void updateStateWithExpiry(LicenseState state, String licenceData, Date expirationDate, boolean allowed);

    /**
     * The check ended without a new state.
     */
    void onLicenseChecked();
}
