/*
 * Error handler for an invite action: whatever the throwable, it passes the tag back to the
 * handler's handleEntry without looking at the error.
 */
package com.ixrovel.android.home.invite;

import com.ixrovel.android.opds.actions.EntryTag;

import io.reactivex.functions.Consumer;

/**
 * The invite action failed: the handler tells the user.
 */
final class InviteErrorConsumer implements Consumer<Throwable> {
    private final InviteActionHandler handler;
    private final EntryTag tag;

    InviteErrorConsumer(InviteActionHandler handler, EntryTag tag) {
        this.handler = handler;
        this.tag = tag;
    }

    @Override
    public void accept(Throwable error) throws Exception {
        handler.handleEntry(tag);
    }
}
