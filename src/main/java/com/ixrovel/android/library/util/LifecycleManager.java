/*
 * Driven by the activity's lifecycle callbacks: resume and restart register every binder, stop
 * unregisters them, and destroy runs a last stop, forgets the binders and closes the dialogs still
 * showing. Dialogs are added and removed by their owners; the list only decides what destroy
 * dismisses.
 */
package com.ixrovel.android.library.util;

import android.app.Activity;
import android.app.Dialog;

import com.ixrovel.android.utils.DownloadReceiverBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows a screen's lifecycle for the things it holds: its broadcast receivers are registered
 * while it is in front and unregistered when it stops, and the dialogs it still shows are
 * dismissed with it.
 */
public final class LifecycleManager {
    private final Activity activity;
    private final List<Dialog> dialogs = new ArrayList<>();
    private final List<DownloadReceiverBinder> receiverBinders = new ArrayList<>();

    public LifecycleManager(Activity activity) {
        this.activity = activity;
    }

    public final void addDialog(Dialog dialog) {
        dialogs.add(dialog);
    }

    public final void removeDialog(Dialog dialog) {
        dialogs.remove(dialog);
    }

    /** The binder registers its receiver at once; it is unregistered at {@link #stop()}. */
    public final void addReceiverBinder(DownloadReceiverBinder binder) {
        receiverBinders.add(binder);
    }

    public final void restart() {
        // Behaves like resume: every receiver is registered again.
        resume();
    }

    public final void resume() {
        for (DownloadReceiverBinder binder : receiverBinders) {
            binder.register();
        }
    }

    public final void stop() {
        for (DownloadReceiverBinder binder : receiverBinders) {
            binder.unregister();
        }
    }

    /** Unregisters the receivers and dismisses the dialogs still shown (they would leak the window). */
    public final void destroy() {
        stop();
        receiverBinders.clear();
        // Loops over a copy, so a dismiss listener that calls removeDialog does not break the
        // iteration.
        for (Dialog dialog : new ArrayList<>(dialogs)) {
            // Dismissal is skipped once the activity is destroyed; the list is cleared in both
            // cases.
            if (dialog.isShowing() && !activity.isDestroyed()) {
                dialog.dismiss();
            }
        }
        dialogs.clear();
    }
}
