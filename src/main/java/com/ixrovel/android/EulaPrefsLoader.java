package com.ixrovel.android;

import com.ixrovel.android.library.activities.SplashScreenActivity;

/**
 * Runs off the main thread and publishes prefs without synchronization, so the main thread may
 * briefly still see null.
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
    }
}
