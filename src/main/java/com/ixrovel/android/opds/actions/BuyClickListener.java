/*
 * Opens the purchase link of a clicked entry, reading the entry and its acquisition from the
 * view's EntryTag tag.
 */
package com.ixrovel.android.opds.actions;

import android.view.View;

import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.utils.ActivityUtils;
import com.ixrovel.opds.model.OpdsDocument;
import com.ixrovel.opds.model.OpdsEntry;

public final class BuyClickListener implements View.OnClickListener {

    private final MnoActivity activity;

    public OpdsDocument entry;

    public BuyClickListener(MnoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        EntryTag tag = (EntryTag) view.getTag();
        OpdsEntry buyEntry = tag.entry;

        // While the entry field is unset, the tagged entry's full data is loaded before the link
        // opens.
        if (entry == null) {
            buyEntry.loadFullEntry();
        }

        ActivityUtils.openUrl(tag.acquisition.url, activity);
    }
}
