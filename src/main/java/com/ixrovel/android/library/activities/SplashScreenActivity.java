/*
 * Splash screen base that sets the splash layout and publishes its EulaPresenter in EulaHolder,
 * where other code reads the EULA state. The EULA check is deferred until the app's data is
 * loaded, and subclasses choose the next screen through gotoNext.
 */
package com.ixrovel.android.library.activities;

import android.os.Bundle;

import com.ixrovel.EulaHolder;
import com.ixrovel.android.EulaPresenter;
import com.ixrovel.assimil.de.en_uk.german.R;

/**
 * First screen: once the application is initialized and its licence checked, asks for the licence
 * agreement (EULA), then goes on to the next screen ({@link #gotoNext()}).
 */
public abstract class SplashScreenActivity extends MnoActivity {

    EulaPresenter eulaPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_book_splash_screen);
        eulaPresenter = new EulaPresenter(this);
        // Set on every create, so EulaHolder always points at the newest splash screen's
        // presenter.
        EulaHolder.eulaStatus = eulaPresenter;
    }

    /**
     * Asks for the EULA once its preferences are loaded (called by the presenter's loader) and after
     * the data loading and its licence check; an app whose licence is blocked (and has no OEM key)
     * stays on the licence dialog, which ends the app.
     */
    public final void checkEulaWhenInitialized() {
        runAfterApplicationInitialized(() -> {
            // The EULA dialog is asked for only when hasOemLicenseKey() is true; otherwise this
            // task does nothing.
            if (application.hasOemLicenseKey()) {
                eulaPresenter.checkEula();
            }
        });
    }

    /**
     * Goes on to the screen after the splash screen (the EULA is accepted).
     */
    public abstract void gotoNext();
}
