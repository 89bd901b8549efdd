package org.readium.sdk.android.launcher.model;

/**
 * Stand-in for the Readium SDK launcher (not served by any registry; the callers use its short
 * names): the JavaScript side of the reader.
 */
public final class d_2 {

    private d_2() {
    }

    /** Runs a script ("javascript:..." URL) in the reader's web view. */
    public interface a_2 {
        void a(String js);
    }
}
