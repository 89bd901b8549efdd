/*
 * Click handler for invitation buttons. It reads the entry tag from the clicked view and runs the
 * entry work on an io thread. Back on the main thread, it calls the subclass's success hook, then
 * reloads the feed and starts a cloud sync. Failures go to an error consumer built with the same
 * tag, and subclasses supply only the toasts.
 */
package com.ixrovel.android.home.invite;

import android.view.View;

import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.opds.actions.EntryTag;
import com.ixrovel.opds.model.OpdsEntry;
import com.ixrovel.util.network.MnoHttpClient;

import io.reactivex.Observable;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public abstract class InviteActionHandler implements View.OnClickListener {
    private final FeedCallback feedCallback;
    protected final MnoActivity activity;

    final MnoHttpClient client;

    public interface FeedCallback {
        void reloadFeed();

        void synchronizeCloud();
    }

    InviteActionHandler(FeedCallback feedCallback, MnoActivity activity, MnoHttpClient client) {
        this.feedCallback = feedCallback;
        this.activity = activity;
        this.client = client;
    }

    @Override
    public void onClick(View view) {
        // The view's tag must be an EntryTag, or the cast throws.
        EntryTag tag = (EntryTag) view.getTag();
        // Bound to the activity's lifecycle subject so the stream ends with the activity instead
        // of delivering results afterwards.
        Observable.defer(new HandleEntryTask(this, tag)).compose(RxLifecycleAndroid.bindActivity(this.activity.lifecycleSubject))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(entry -> {
            onSuccess((OpdsEntry) entry);
            feedCallback.reloadFeed();
            feedCallback.synchronizeCloud();
        }, new InviteErrorConsumer(this, tag));
    }

    final void handleEntry(EntryTag feedContext) throws Exception {
        onError(feedContext.entry);
    }

    protected abstract void onSuccess(OpdsEntry opdsEntry);

    protected abstract void onError(OpdsEntry opdsEntry);
}
