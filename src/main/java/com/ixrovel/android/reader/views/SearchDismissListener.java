/*
 * Forwards a dismissal of the search progress dialog to the view, which clears the dialog and
 * cancels the search.
 */
package com.ixrovel.android.reader.views;

import android.content.DialogInterface;

final class SearchDismissListener implements DialogInterface.OnDismissListener {
    private final DowngradedSearchView owner;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        owner.onDialogDismissed();
    }

    SearchDismissListener(DowngradedSearchView owner) {
        this.owner = owner;
    }
}
