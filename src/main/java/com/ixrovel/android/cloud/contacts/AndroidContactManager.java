/*
 * Loads the account's group members from the cloud contacts endpoint and reports the result to a
 * ContactManager.Callback. loadMembers wraps findGroupMembers, through FindMembersCallable, in a
 * deferred Observable, so the HTTP call and JSON parsing run on the IO scheduler only when the
 * stream is subscribed. Results are delivered on the main thread. On success the list is stored in
 * members and the callback is notified; any error goes through MembersConsumer to finishLoading,
 * which calls onLoadFailed.
 */
package com.ixrovel.android.cloud.contacts;

import android.support.annotation.Nullable;
import android.util.Log;

import com.ixrovel.cloud.CloudApi;
import com.ixrovel.cloud.contacts.ContactManager;
import com.ixrovel.cloud.share.GroupMember;
import com.ixrovel.json.JSONException;
import com.ixrovel.json.JsonArray;
import com.ixrovel.json.JsonObject;
import com.ixrovel.sync.SyncUrls;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.List;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class AndroidContactManager extends ContactManager {
    @Override
    public final void loadMembers(final ContactManager.Callback callback, final CloudApi client) {
        // bindToLifecycle ties the stream to the caller's lifecycle, so a screen that has gone
        // away stops receiving results.
        Observable.defer(new FindMembersCallable(this, client)).compose(callback.bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<GroupMember>>() {
            @Override
            public final void accept(List<GroupMember> list) throws Exception {
                StringBuilder sb = new StringBuilder("onNext, result: ");
                sb.append(list);
                // members is written on the main thread, just before the callback is notified, so
                // the callback can read the new list.
                AndroidContactManager.this.members = list;
                AndroidContactManager.this.notifyMembersLoaded(callback);
            }
        }, new MembersConsumer(this, callback));
    }

    @Nullable
    static Observable<List<GroupMember>> findGroupMembers(CloudApi client) {
        NullPointerException nullPointerException;
        String response = client.get(SyncUrls.contactsUrl());
        StringBuilder sb = new StringBuilder("findGroupMembers, result: ");
        sb.append(response);
        // A missing response and an unparsable body both become a NullPointerException error,
        // which routes to MembersConsumer and so to onLoadFailed.
        if (response == null) {
            nullPointerException = new NullPointerException();
        } else {
            try {
                JsonArray contacts = new JsonObject(response).optArray("contacts");
                if (contacts == null) {
                    // Returning null makes Observable.defer signal an error, so a body without a
                    // "contacts" array also ends in the failure path.
                    return null;
                }
                return Observable.just(parseMembers(contacts));
            } catch (JSONException e) {
                Log.e("AndroidContactManager", "" + e.getMessage(), e);
                nullPointerException = new NullPointerException();
            }
        }
        return Observable.error(nullPointerException);
    }

    final void finishLoading(ContactManager.Callback callback) throws Exception {
        if (callback != null) {
            callback.onLoadFailed();
        }
    }
}
