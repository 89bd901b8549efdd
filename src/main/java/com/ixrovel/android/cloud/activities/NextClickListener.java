/*
 * Click listener for the wizard's Next button; each click calls CloudWizardActivity.goNext, which
 * advances one page unless the wizard is already on the last.
 */
package com.ixrovel.android.cloud.activities;

import android.view.View;

final class NextClickListener implements View.OnClickListener {
    private final CloudWizardActivity activity;

    NextClickListener(CloudWizardActivity cloudWizardActivity) {
        this.activity = cloudWizardActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.goNext();
    }
}
