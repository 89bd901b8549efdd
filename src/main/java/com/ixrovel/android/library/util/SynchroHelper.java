/*
 * Reads the state once, maps it to a drawable, and shows that drawable to the left of the status
 * view's text; when there is no icon, the view is hidden instead.
 */
package com.ixrovel.android.library.util;

import android.view.View;
import android.widget.TextView;

import com.hw.cookie.common.functions.FormatSupplier;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.synchro.model.SynchroState;
import com.ixrovel.assimil.de.en_uk.german.R;

/**
 * Shows the cloud state as an icon on the status view: nothing for a local document, the sync
 * icon for a synced or waiting one, the download icon for one that is only on the server.
 */
public final class SynchroHelper<T extends Document2> implements SynchroStatusUpdater<T> {

    @Override
    public void update(FormatSupplier<SynchroState> state, T document, TextView statusView, boolean bigThumbnail) {
        if (statusView == null) {
            return;
        }
        SynchroState value = state.get();
        int icon = iconOf(value);
        // Icon 0 means no drawable: the view is hidden and its left drawable is cleared.
        statusView.setVisibility(icon == 0 ? View.GONE : View.VISIBLE);
        statusView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        // The view's tag holds the state that was last shown.
        statusView.setTag(value);
    }

    private static int iconOf(SynchroState state) {
        if (state == null || state == SynchroState.LOCAL) {
            return 0;
        }
        // Example: REMOTE or REMOTE_PENDING_SYNC gives the download icon, and any other state that
        // is not local gives the sync icon.
        return state == SynchroState.REMOTE || state == SynchroState.REMOTE_PENDING_SYNC ? R.drawable.cloud_icon_download : R.drawable.toolbar_cloud_sync;
    }
}
