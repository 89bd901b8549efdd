/*
 * Success step of the invitation-link chain: it casts each item to a SubscriptionResponse and
 * passes it to the handler's signIn. Any other item type throws ClassCastException.
 */
package com.ixrovel.android.appinvite;

import com.ixrovel.sync.responses.SubscriptionResponse;

import io.reactivex.functions.Consumer;

/**
 * Signs in the account an invitation link names.
 */
public final class LoyalizrLinkConsumer implements Consumer<Object> {
    private final LoyalizrLinkHandler handler;

    public LoyalizrLinkConsumer(LoyalizrLinkHandler handler) {
        this.handler = handler;
    }

    @Override
    public void accept(Object response) {
        handler.signIn((SubscriptionResponse) response);
    }
}
