/*
 * Middle step of the invitation-link chain: it wraps the answer string from resolveLink in a
 * SubscriptionResponse built with the handler's application, and emits it as a one-item stream.
 */
package com.ixrovel.android.appinvite;

import com.ixrovel.sync.responses.SubscriptionResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Reads the cloud's answer to an invitation link as a subscription.
 */
public final class LoyalizrLinkMapper implements Function<Object, ObservableSource<SubscriptionResponse>> {
    private final LoyalizrLinkHandler handler;

    public LoyalizrLinkMapper(LoyalizrLinkHandler handler) {
        this.handler = handler;
    }

    @Override
    public ObservableSource<SubscriptionResponse> apply(Object answer) {
        // The cast requires each incoming item to be the String answer.
        return Observable.just(new SubscriptionResponse((String) answer, handler.app));
    }
}
