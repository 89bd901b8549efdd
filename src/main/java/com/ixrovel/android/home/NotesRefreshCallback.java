/*
 * Consumer of a finished note deletion. Whatever the request holds, it makes the notes gallery
 * reload its list through refreshList.
 */
package com.ixrovel.android.home;

import com.hw.cookie.ebookreader.model.Annotation;
import com.ixrovel.android.library.services.DeleteRequest;

import io.reactivex.functions.Consumer;

/**
 * Notes deleted from the home gallery: the gallery is loaded again.
 */
final class NotesRefreshCallback implements Consumer<DeleteRequest<Annotation>> {
    private final HomeRecentlyAddedNotesFragment fragment;

    NotesRefreshCallback(HomeRecentlyAddedNotesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(DeleteRequest<Annotation> request) {
        fragment.refreshList();
    }
}
