/*
 * Holds a permission request for a book page action: it keeps the permission codes, the listener
 * and the activity, and start hands them to PermissionRequester.
 */
package com.ixrovel.android.reader.views.readium;

import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.permissions.PermissionRequester;

import java.util.List;

/**
 * Runs a storage or recording request of the book's page once its permissions are checked (see
 * {@link PermissionRequester}).
 */
final class ImportTask {
    private final List<Integer> permissions;
    private final PermissionRequester.PermissionResultListener listener;
    private final MnoActivity activity;

    /** The book and its lookup are those the request stores into; the listener does the work. */
    ImportTask(List<Integer> permissions, BookInfos bookInfos, PermissionRequester.PermissionResultListener listener,
               BookInfosLookup bookInfosLookup, MnoActivity activity) {
        this.permissions = permissions;
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * Nothing is asked until start is called. The listener gets the result and does the work; this
     * task keeps no state of its own past this call.
     */
    void start() {
        PermissionRequester.request(activity, permissions, listener);
    }
}
