/*
 * Supplies the Observable for Observable.defer in AndroidContactManager.loadMembers. call runs
 * only when the stream is subscribed, so the contacts request happens on the subscribing
 * scheduler, which is the IO scheduler there.
 */
package com.ixrovel.android.cloud.contacts;

import com.ixrovel.cloud.CloudApi;
import com.ixrovel.cloud.share.GroupMember;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.Callable;

final class FindMembersCallable implements Callable<Observable<List<GroupMember>>> {
    private final CloudApi client;
    private final AndroidContactManager manager;

    @Override
    public final Observable<List<GroupMember>> call() {
        return AndroidContactManager.findGroupMembers(this.client);
    }

    FindMembersCallable(AndroidContactManager contactManager, CloudApi cloudApi) {
        this.manager = contactManager;
        this.client = cloudApi;
    }
}
