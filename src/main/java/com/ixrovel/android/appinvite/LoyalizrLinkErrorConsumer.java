/*
 * Error step of the invitation-link chain: it reports the throwable to CrashReports with no extra
 * keys, then closes the progress dialog and the screen.
 */
package com.ixrovel.android.appinvite;

import com.ixrovel.util.CrashReports;

import java.util.Collections;

import io.reactivex.functions.Consumer;

/**
 * An invitation link that could not be used: reported, and the screen closes.
 */
public final class LoyalizrLinkErrorConsumer implements Consumer<Throwable> {
    private final LoyalizrLinkHandler handler;

    public LoyalizrLinkErrorConsumer(LoyalizrLinkHandler handler) {
        this.handler = handler;
    }

    @Override
    public void accept(Throwable error) {
        CrashReports.report(error, Collections.<String, String>emptyMap());
        // finish follows the report, so every failure ends with the screen closed.
        handler.finish();
    }
}
