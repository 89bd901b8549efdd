package com.ixrovel.android;

import com.ixrovel.android.library.activities.SplashScreenActivity;

/**
 * Runs off the main thread, then posts the EULA check to the main thread once prefs are loaded.
 */
final class EulaPrefsLoader implements Runnable {

    private final EulaPresenter presenter;
    private final SplashScreenActivity activity;

    EulaPrefsLoader(EulaPresenter presenter, SplashScreenActivity activity) {
        this.presenter = presenter;
        this.activity = activity;
    }

    @Override
    public final void run() {
        presenter.prefs = activity.getSharedPreferences("eula", android.content.Context.MODE_PRIVATE);
        new android.os.Handler(android.os.Looper.getMainLooper()).post(activity::checkEulaWhenInitialized);
    }
}
