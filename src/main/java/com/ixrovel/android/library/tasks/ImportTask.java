/*
 * Runs an action that needs storage permissions, or hands a permission list to a listener. start
 * asks PermissionRequester for the permissions with the stored listener. With the short
 * constructor, that listener runs the action only if they are granted. The book and lookup
 * arguments of the long constructor are not kept.
 */
package com.ixrovel.android.library.tasks;

import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.permissions.PermissionRequester;

import java.util.Collections;
import java.util.List;

/**
 * Runs work that reads or writes the shared storage (opening the file explorer, a book page's
 * storage or recording) once its permissions are checked: missing ones are asked for and the work
 * waits for the next try (see {@link PermissionRequester}).
 */
public final class ImportTask {
    /** Permission code of the storage access. */
    private static final int STORAGE = 2;

    /**
     * Permission codes passed as they are to PermissionRequester.
     */
    private final List<Integer> permissions;
    private final PermissionRequester.PermissionResultListener listener;
    private final MnoActivity activity;

    /** Runs the action when the storage may be written. */
    public ImportTask(Runnable action, MnoActivity activity) {
        // Asks for the single STORAGE code and wraps the action; the book and lookup arguments are
        // null.
        this(Collections.singletonList(STORAGE), null, new ActionListener(action), null, activity);
    }

    /** The book and its lookup are those the request stores into; the listener does the work. */
    public ImportTask(List<Integer> permissions, BookInfos bookInfos, PermissionRequester.PermissionResultListener listener,
                      BookInfosLookup bookInfosLookup, MnoActivity activity) {
        this.permissions = permissions;
        this.listener = listener;
        this.activity = activity;
    }

    public void start() {
        // The listener gets the result, so the work may run later than this call, or never.
        PermissionRequester.request(activity, permissions, listener);
    }

    /** Runs the action once the permissions are granted. */
    private static final class ActionListener implements PermissionRequester.PermissionResultListener {
        private final Runnable action;

        ActionListener(Runnable action) {
            this.action = action;
        }

        @Override
        public void onPermissionResult(boolean granted) {
            // A refusal does nothing; the action is not kept for a retry here.
            if (granted) {
                action.run();
            }
        }
    }
}
