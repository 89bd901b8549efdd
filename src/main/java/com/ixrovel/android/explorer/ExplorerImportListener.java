/*
 * Passed to ImportDialogCallbacks by the explorer fragments; it toasts on success only and says
 * nothing on failure.
 */
package com.ixrovel.android.explorer;

import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.importing.ImportListener;
import com.ixrovel.assimil.de.en_uk.german.R;

/**
 * Tells the user an import from an explorer is done.
 */
final class ExplorerImportListener implements ImportListener {
    private final MnoActivity activity;

    ExplorerImportListener(MnoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImportFinished(boolean success) {
        if (success) {
            activity.showToast(R.string.import_book_finished_title);
        }
    }

    /**
     * Requests to sync after an import are dropped here.
     */
    @Override
    public void notifyDoSync() {
    }
}
