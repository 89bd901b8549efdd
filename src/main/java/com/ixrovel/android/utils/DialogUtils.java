/*
 * Shows and dismisses every dialog through one place. contextOf and activityOf resolve the host.
 * show checks that the activity is not finishing, shows the dialog and then registers it with an
 * ActivityWrapper host. dismiss unregisters it before closing and tolerates a window that is
 * already gone. Progress dialogs are material dialogs built here; switching one between spinner
 * and bar replaces the instance, so callers must keep the dialog returned by rebuildProgressDialog
 * or updateProgress.
 */
package com.ixrovel.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrovel.android.library.util.ActivityWrapper;

import logging.core.Logger;

/**
 * Shows and dismisses dialogs safely: nothing is shown over a finishing activity, and a dialog
 * whose window is already gone is dismissed without error. A host that is an
 * {@link ActivityWrapper} keeps the dialogs shown through it, to dismiss them when it goes away.
 * <p>
 * The host given to these methods is an activity, another context, an {@link ActivityWrapper}, or
 * null (no activity to check).
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /** The context of a host: itself, or the wrapper's context. */
    public static Context contextOf(Object host) {
        // Context is tested first; any other host, including null, gives null.
        if (host instanceof Context) {
            return (Context) host;
        }
        if (host instanceof ActivityWrapper) {
            return ((ActivityWrapper) host).getContext();
        }
        return null;
    }

    /** The activity behind a host, or null if it has none. */
    static Activity activityOf(Object host) {
        Context context = contextOf(host);
        // Walks down the wrapper chain. An Activity is itself a ContextWrapper, so it is tested
        // inside the loop before unwrapping. Example: a ContextThemeWrapper around an activity
        // unwraps once and returns the activity, while an application context unwraps to a base
        // that is no wrapper and gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static boolean isFinishing(Object host) {
        Activity activity = activityOf(host);
        // With no activity behind the host there is nothing to be finishing, so dialogs for a null
        // host or an application context are always shown.
        return activity != null && activity.isFinishing();
    }

    /**
     * Shows the dialog unless the host activity is finishing.
     *
     * @param showKeyboard true to open the soft keyboard with the dialog (for dialogs with a field)
     */
    public static void show(Object host, Dialog dialog, boolean showKeyboard) {
        // A skipped dialog is neither shown nor registered with the wrapper.
        if (dialog == null || isFinishing(host)) {
            return;
        }
        // The window can be null, and the input mode is set before show so the keyboard opens
        // together with the window.
        if (showKeyboard && dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        dialog.show();
        // Registration only follows a real show, so the wrapper never holds a dialog that was
        // skipped.
        if (host instanceof ActivityWrapper) {
            ((ActivityWrapper) host).addDialog(dialog);
        }
    }

    public static void showDialog(Object host, Dialog dialog, boolean showKeyboard) {
        show(host, dialog, showKeyboard);
    }

    /** Creates the builder's dialog and shows it unless the host activity is finishing. */
    public static AlertDialog show(Object host, AlertDialog.Builder builder) {
        // The dialog is created and returned even when the host is finishing and it is not shown.
        AlertDialog dialog = builder.create();
        show(host, dialog, false);
        return dialog;
    }

    public static AlertDialog showDialog(Object host, AlertDialog.Builder builder) {
        return show(host, builder);
    }

    public static AlertDialog showBuilder(Object host, AlertDialog.Builder builder) {
        return show(host, builder);
    }

    /** Dismisses the dialog if it is showing; a window already detached is ignored. */
    public static void dismiss(Object host, DialogInterface dialog) {
        // Removed from the wrapper first, even when it is not showing or dismissing fails, so a
        // dialog passed here never stays in the wrapper.
        if (host instanceof ActivityWrapper && dialog instanceof Dialog) {
            ((ActivityWrapper) host).removeDialog((Dialog) dialog);
        }
        // A DialogInterface that is not a Dialog has no isShowing, so it is always dismissed.
        if (dialog == null || (dialog instanceof Dialog && !((Dialog) dialog).isShowing())) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            Logger.warn("dialog window already gone: " + e.getMessage());
        }
    }

    public static void dismissDialog(Object host, DialogInterface dialog) {
        dismiss(host, dialog);
    }

    public static void dismiss(PopupWindow popupWindow) {
        // Same rules as for dialogs, without any wrapper bookkeeping.
        if (popupWindow == null || !popupWindow.isShowing()) {
            return;
        }
        try {
            popupWindow.dismiss();
        } catch (IllegalArgumentException e) {
            Logger.warn("popup window already gone: " + e.getMessage());
        }
    }

    public static void dismissPopup(PopupWindow popupWindow) {
        dismiss(popupWindow);
    }

    /** A material dialog builder on the host's context. */
    public static MaterialDialog.Builder builder(Object host) {
        // The builder only picks up the host's context; the finishing check and registration
        // happen only when its dialog goes through show.
        return new MaterialDialog.Builder(contextOf(host));
    }

    public static MaterialDialog.Builder dialogBuilder(Object host) {
        return builder(host);
    }

    public static MaterialDialog.Builder createDialogBuilder(Object host) {
        return builder(host);
    }

    public static MaterialDialog.Builder createBuilder(Object host) {
        return builder(host);
    }

    /**
     * Despite its name, this overload returns the plain builder without any progress settings.
     */
    public static MaterialDialog.Builder createProgressDialog(Object host) {
        return builder(host);
    }

    /**
     * A builder for a progress dialog: the given title (none when null) and message, an
     * indeterminate spinner or a bar, cancelable or not.
     */
    public static MaterialDialog.Builder progressDialog(Object host, CharSequence title, CharSequence message,
                                                        boolean indeterminate, boolean cancelable) {
        // The bar starts with a maximum of 0; only rebuildProgressDialog sets another maximum.
        MaterialDialog.Builder builder = builder(host).content(message).progress(indeterminate, 0).cancelable(cancelable);
        // A null title leaves the dialog untitled.
        if (title != null) {
            builder.title(title);
        }
        return builder;
    }

    public static MaterialDialog.Builder progressDialogBuilder(Object host, CharSequence title, CharSequence message,
                                                               boolean indeterminate, boolean cancelable) {
        return progressDialog(host, title, message, indeterminate, cancelable);
    }

    public static MaterialDialog.Builder buildProgressDialog(Object host, CharSequence title, CharSequence message,
                                                             boolean indeterminate, boolean cancelable) {
        return progressDialog(host, title, message, indeterminate, cancelable);
    }

    /** The progress dialog built, not shown. */
    public static MaterialDialog createProgressDialog(Object host, CharSequence title, CharSequence message,
                                                      boolean indeterminate, boolean cancelable) {
        // Built but neither shown nor registered with a wrapper host.
        return progressDialog(host, title, message, indeterminate, cancelable).build();
    }

    /** The progress dialog built and shown. */
    public static MaterialDialog showProgressDialog(Object host, CharSequence title, CharSequence message,
                                                    boolean indeterminate, boolean cancelable) {
        MaterialDialog dialog = createProgressDialog(host, title, message, indeterminate, cancelable);
        // Shown through show, so a finishing host shows nothing, but the built dialog is still
        // returned.
        show(host, dialog, false);
        return dialog;
    }

    /**
     * A progress dialog only switches between spinner and bar by being built again: when the mode
     * changes, the old dialog is dismissed and a new one is built from its builder (not shown).
     */
    public static MaterialDialog rebuildProgressDialog(Object host, MaterialDialog dialog, boolean wasIndeterminate,
                                                       boolean indeterminate, int max) {
        // With an unchanged mode the same instance comes back and max is ignored, so a new maximum
        // alone does not rebuild.
        if (wasIndeterminate == indeterminate) {
            return dialog;
        }
        // The old dialog is closed and removed from the wrapper before its replacement exists.
        dismiss(host, dialog);
        // Reusing the old builder carries the title, message and cancel setting over; the returned
        // dialog is not shown here.
        return dialog.getBuilder().progress(indeterminate, max).build();
    }

    /** As {@link #rebuildProgressDialog}, and a rebuilt dialog is shown. */
    public static MaterialDialog updateProgress(Object host, MaterialDialog dialog, boolean wasIndeterminate,
                                                boolean indeterminate, int max) {
        MaterialDialog updated = rebuildProgressDialog(host, dialog, wasIndeterminate, indeterminate, max);
        // Identity tells whether a rebuild happened. Example: wasIndeterminate true, indeterminate
        // false, max 100 dismisses the spinner, then builds and shows a bar with maximum 100; true
        // and true return the same dialog and show nothing again.
        if (updated != dialog) {
            show(host, updated, false);
        }
        return updated;
    }
}
