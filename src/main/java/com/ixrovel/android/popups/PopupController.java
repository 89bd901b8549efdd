/*
 * Chains a screen's popups through a fixed list that is checked in order. showNextPopup shows the
 * first presenter whose shouldShow is true and sets the showing flag. The shown popup calls
 * onGlobalPopupDismissed when it closes, which clears the flag and searches the list again from
 * its head. The premium offer is a separate dialog outside this chain.
 */
package com.ixrovel.android.popups;

import android.support.v7.app.AlertDialog;

import com.ixrovel.android.billing.BillingState;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.license.marketing.content.MarketingPopup;
import com.ixrovel.android.license.update.UpdateChecker;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.util.Arrays;
import java.util.List;

/**
 * Shows the popups of a screen one after the other: what's new, the update prompt, the marketing
 * campaign and the tips, each only when it is due; the next waits until the shown one is
 * dismissed. Also offers the premium version.
 */
public final class PopupController implements PopupDismissedCallback {
    public final BookariApplication app;
    private final MnoActivity activity;
    private final List<PopupPresenter> popups;
    /**
     * True from the moment a popup is shown until its dismissal callback, so no second popup opens
     * on top of it.
     */
    private boolean showing;

    public PopupController(final BookariApplication app, final MnoActivity activity) {
        this.app = app;
        this.activity = activity;
        // Arrays.asList gives a fixed-size list, and this order is the order of priority.
        this.popups = Arrays.asList(new WhatsNewPopup(app, activity), new UpdateChecker(app, activity),
                new MarketingPopup(app.getMarketingManager(), activity), new TipsManager(activity, app.getAppPreferences()));
    }

    /**
     * Shows the first popup that is due, unless one is already shown.
     */
    public void showNextPopup() {
        if (showing) {
            return;
        }
        // Stops at the first popup that is due; later ones wait for the next dismissal. If none is
        // due, showing stays false.
        for (final PopupPresenter popup : popups) {
            if (popup.shouldShow()) {
                // The flag is set before show, so a dismissal callback that fires during show
                // still finds it set and can clear it.
                showing = true;
                popup.show(this);
                return;
            }
        }
    }

    @Override
    public void onGlobalPopupDismissed() {
        showing = false;
        showNextPopup();
    }

    /**
     * Offers the premium version: bought in the app when billing is connected, otherwise on the
     * store page of the reader app (billing null).
     */
    public void showPremiumOffer(final BillingState billing, final PopupDismissedCallback listener) {
        // One listener is set on both buttons and carries this controller, the billing state and
        // the caller's callback.
        final PremiumPurchaseListener purchaseListener = new PremiumPurchaseListener(this, billing, listener);
        final AlertDialog.Builder builder = DialogBuilder.createBuilder(activity)
                .setTitle(R.string.external_services)
                .setMessage(R.string.only_available_premium)
                .setPositiveButton(R.string.go_premium_label, purchaseListener)
                .setNegativeButton(R.string.no_thanks, purchaseListener);
        DialogUtils.show(activity, builder);
    }

    /**
     * Lets presenters that were given no callback report a dismissal without a null check of their
     * own.
     */
    static void notifyDismissed(final PopupDismissedCallback callback) {
        if (callback != null) {
            callback.onGlobalPopupDismissed();
        }
    }
}
