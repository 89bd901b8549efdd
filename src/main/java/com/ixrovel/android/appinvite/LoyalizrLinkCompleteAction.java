/*
 * Completion step of the invitation-link chain: when the stream completes, it closes the progress
 * dialog and the screen through the handler's finish.
 */
package com.ixrovel.android.appinvite;

import io.reactivex.functions.Action;

/**
 * The invitation link was used: the screen closes.
 */
public final class LoyalizrLinkCompleteAction implements Action {
    private final LoyalizrLinkHandler handler;

    public LoyalizrLinkCompleteAction(LoyalizrLinkHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.finish();
    }
}
