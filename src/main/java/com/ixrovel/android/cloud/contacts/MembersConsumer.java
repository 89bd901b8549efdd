/*
 * Error handler for the contacts load. Whatever Throwable arrives is ignored, and the manager's
 * finishLoading tells the callback that loading failed.
 */
package com.ixrovel.android.cloud.contacts;

import com.ixrovel.cloud.contacts.ContactManager;

import io.reactivex.functions.Consumer;

final class MembersConsumer implements Consumer<Throwable> {
    private final ContactManager.Callback callback;
    private final AndroidContactManager manager;

    @Override
    public final void accept(Throwable th) throws Exception {
        this.manager.finishLoading(this.callback);
    }

    MembersConsumer(AndroidContactManager contactManager, ContactManager.Callback callback) {
        this.manager = contactManager;
        this.callback = callback;
    }
}
