/*
 * Licence-expired screen built as a single dialog that can only be left through its three buttons.
 */
package com.ixrovel.android.library.activities;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.ixrovel.assimil.de.en_uk.german.R;

/**
 * Shown when the trial licence has expired: a dialog that can't be dismissed offers to buy the
 * full version, to check the licence again, or to quit (see {@link ExpirationClickListener}).
 */
public class ExpirationActivity extends MnoActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One listener serves all three buttons and acts on which button was pressed; it gets the
        // screen, the application and the licence manager.
        ExpirationClickListener listener = new ExpirationClickListener(this, application, application.licenseManager);
        new AlertDialog.Builder(this)
                .setTitle(R.string.invalid_license)
                .setMessage(R.string.trial_expired_message)
                .setCancelable(false)
                .setPositiveButton(R.string.buy_label, listener)
                .setNeutralButton(R.string.refresh_label, listener)
                .setNegativeButton(R.string.quit, listener)
                .show();
    }

    @Override
    public String getPageName() {
        return "Expiration";
    }
}
