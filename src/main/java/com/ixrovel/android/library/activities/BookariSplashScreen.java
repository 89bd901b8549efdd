/*
 * Hands off from the splash screen to the tab the user last had open, then closes the splash.
 */
package com.ixrovel.android.library.activities;

/**
 * Splash screen of the library app: after the EULA, opens the last tab the user was on.
 */
public class BookariSplashScreen extends SplashScreenActivity {

    @Override
    public final String getPageName() {
        return "BookariSplashScreen";
    }

    @Override
    public final void gotoNext() {
        openLastTab();
        // Finishing after openLastTab takes the splash screen off the back stack, so Back does not
        // return to it.
        finish();
    }
}
