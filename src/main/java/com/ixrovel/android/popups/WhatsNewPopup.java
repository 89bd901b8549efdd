/*
 * Presenter for the what's-new message. shouldShow returns the application's consumeVersionUpgrade
 * result, and show displays the raw whats_new text in a message dialog. Its dismissal goes to a
 * WhatsNewDismissListener that wraps the caller's callback.
 */
package com.ixrovel.android.popups;

import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DisplayUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

public final class WhatsNewPopup implements PopupPresenter {
    private final MnoActivity activity;
    private final BookariApplication app;

    public WhatsNewPopup(BookariApplication app2, MnoActivity activity2) {
        this.app = app2;
        this.activity = activity2;
    }

    @Override // com.ixrovel.android.popups.PopupPresenter
    public final boolean shouldShow() {
        return this.app.consumeVersionUpgrade();
    }

    @Override // com.ixrovel.android.popups.PopupPresenter
    public final void show(PopupDismissedCallback dismissListener) {
        DialogBuilder.showMessage(this.activity, R.string.whats_new, DisplayUtils.readRawResource(R.raw.whats_new)).setOnDismissListener(new WhatsNewDismissListener(dismissListener));
    }
}
