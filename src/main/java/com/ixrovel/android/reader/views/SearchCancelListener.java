/*
 * Forwards a cancel of the search progress dialog to the view, which clears the dialog and cancels
 * the search.
 */
package com.ixrovel.android.reader.views;

import android.content.DialogInterface;

final class SearchCancelListener implements DialogInterface.OnCancelListener {
    private final DowngradedSearchView owner;

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.onDialogDismissed();
    }

    SearchCancelListener(DowngradedSearchView owner) {
        this.owner = owner;
    }
}
