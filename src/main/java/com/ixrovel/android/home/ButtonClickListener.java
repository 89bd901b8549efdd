/*
 * Click handler that forwards every tap on its view to the home activity's cloud setup screen.
 */
package com.ixrovel.android.home;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {
    private final HomeActivity activity;

    ButtonClickListener(HomeActivity activite) {
        activity = activite;
    }

    @Override
    public final void onClick(View view) {
        activity.openCloudSetup();
    }
}
