/*
 * Carries a download progress as a partial-bind payload and picks it out of a payload list.
 */
package com.ixrovel.android.library.activities;

import java.util.List;

/**
 * Partial-bind payload of a document row: the download progress (0 to 100) of its file.
 */
public final class RefreshPayload {
    public final int progress;

    public RefreshPayload(int progress) {
        this.progress = progress;
    }

    /** @return the progress of the last RefreshPayload among the payloads, or null if none */
    public static Integer getProgress(List<?> payloads) {
        Integer progress = null;
        // The last RefreshPayload wins, and other payload types are skipped; [RefreshPayload(30),
        // "x", RefreshPayload(70)] gives 70, and an empty list gives null.
        for (Object payload : payloads) {
            if (payload instanceof RefreshPayload) {
                progress = ((RefreshPayload) payload).progress;
            }
        }
        return progress;
    }
}
