/*
 * Click handler that sends the home activity to the file explorer through gotoExplorer and does
 * nothing else.
 */
package com.ixrovel.android.home;

import android.view.View;

/**
 * The welcome panel's "add manually": opens the file explorer.
 */
final class AddManuallyClickListener implements View.OnClickListener {
    private final HomeActivity activity;

    AddManuallyClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.gotoExplorer();
    }
}
