/*
 * Click listener for the wizard's Previous button; each click calls
 * CloudWizardActivity.goPrevious, which steps back one page unless the wizard is already on the
 * first.
 */
package com.ixrovel.android.cloud.activities;

import android.view.View;

final class PreviousClickListener implements View.OnClickListener {
    private final CloudWizardActivity activity;

    PreviousClickListener(CloudWizardActivity cloudWizardActivity) {
        this.activity = cloudWizardActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.goPrevious();
    }
}
