/*
 * Sends a request to the tag's acquisition URL through the handler's client and turns the result
 * into an observable. A successful reply emits the tag's entry once; any other reply emits an
 * IOException naming the URL.
 */
package com.ixrovel.android.home.invite;

import com.ixrovel.android.opds.actions.EntryTag;
import com.ixrovel.util.network.HttpResult;

import java.io.IOException;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

/**
 * Calls the invite's link (accept or decline) on the cloud; gives the entry when the server agreed.
 */
final class HandleEntryTask implements Callable<ObservableSource<Object>> {
    private final InviteActionHandler handler;
    private final EntryTag tag;

    HandleEntryTask(InviteActionHandler handler, EntryTag tag) {
        this.handler = handler;
        this.tag = tag;
    }

    @Override
    public ObservableSource<Object> call() {
        HttpResult result = handler.client.newRequest(tag.acquisition.url).query();
        if (!result.isSuccessful()) {
            // The failure goes downstream as an error signal rather than a thrown exception.
            return Observable.error(new IOException("Invite action refused: " + tag.acquisition.url));
        }
        return Observable.just(tag.entry);
    }
}
