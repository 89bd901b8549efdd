package com.ixrovel.android.library.util;

import android.widget.TextView;

import com.hw.cookie.common.functions.FormatSupplier;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.synchro.model.SynchroState;

/**
 * Shows a document's cloud state (local only, synced, on the server only, waiting to sync) on a
 * row's status view.
 */
public interface SynchroStatusUpdater<T extends Document2> {
    /**
     * @param state gives the state (read when shown)
     * @param bigThumbnail whether the row is a big cover (the state is drawn larger there)
     */
    void update(FormatSupplier<SynchroState> state, T document, TextView statusView, boolean bigThumbnail);
}
