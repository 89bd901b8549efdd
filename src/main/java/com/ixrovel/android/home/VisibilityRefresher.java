/*
 * Runnable that asks the home activity to recompute its welcome panel's visibility; instances come
 * only from create, since the constructor is private.
 */
package com.ixrovel.android.home;

/**
 * Run after a gallery is filled: the welcome panel shows while a gallery is empty.
 */
final class VisibilityRefresher implements Runnable {
    private final HomeActivity activity;

    private VisibilityRefresher(HomeActivity activity) {
        this.activity = activity;
    }

    static Runnable create(HomeActivity activity) {
        return new VisibilityRefresher(activity);
    }

    @Override
    public void run() {
        activity.setWelcomePanelVisibility();
    }
}
