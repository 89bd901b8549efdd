package com.ixrovel.android.cloud.sharing;

import com.ixrovel.cloud.share.GroupMember;
import com.ixrovel.util.BookInfosObservables;
import com.ixrovel.util.Pair2;

import java.util.List;
import java.util.concurrent.Callable;

final class FetchSharedBooksCallable implements Callable {
    private final SharedBooksService service;

    FetchSharedBooksCallable(SharedBooksService sharedBooksService) {
        this.service = sharedBooksService;
    }

    @Override
    public final Object call() {
        // The contacts first (kept when the cloud gave the whole list), so the shares name known members.
        Pair2<List<GroupMember>, Boolean> contacts = this.service.getContactsPage(0);
        if (contacts.second) {
            this.service.setContacts(contacts.first);
        }
        // Wraps the fetch so a missing result gives an empty stream instead of an emitted null.
        return BookInfosObservables.justOrEmpty(this.service.fetchSharedBooks());
    }
}
