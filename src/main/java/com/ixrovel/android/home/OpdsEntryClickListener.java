/*
 * Gallery click handler that starts the catalogue book details screen, with the intent built by
 * OpdsBookInfosActivity.createIntent from the tapped entry.
 */
package com.ixrovel.android.home;

import com.ixrovel.android.opds.activities.OpdsBookInfosActivity;
import com.ixrovel.android.opds.utils.GalleryViewBuilder;
import com.ixrovel.opds.model.OpdsEntry;

/**
 * A book of a catalogue's gallery tapped: its details.
 */
final class OpdsEntryClickListener implements GalleryViewBuilder.OnEntryClickListener {
    private final HomeActivity activity;

    OpdsEntryClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(OpdsEntry entry) {
        activity.startActivity(OpdsBookInfosActivity.createIntent(activity, entry));
    }
}
