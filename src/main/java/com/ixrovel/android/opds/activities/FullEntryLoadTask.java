/*
 * Handles a loaded full entry for the details screen. The entry is stored before bindViews so the
 * views are filled from its complete form.
 */
package com.ixrovel.android.opds.activities;

import com.ixrovel.opds.model.OpdsEntry;

/**
 * Loads the complete form of the entry shown by the details screen, then shows it there.
 */
final class FullEntryLoadTask extends OpdsEntryLoadTask<OpdsBookInfosActivity> {

    FullEntryLoadTask(String url) {
        super(url);
    }

    @Override
    protected void onEntryLoaded(OpdsEntry entry, OpdsBookInfosActivity activity) {
        activity.setEntry(entry);
        activity.bindViews();
    }
}
