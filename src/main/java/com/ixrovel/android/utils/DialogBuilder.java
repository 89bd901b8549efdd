/*
 * Builds AppCompat alert dialogs through DialogBuilder2 and shows them through DialogUtils, so
 * every show method skips a finishing activity and registers the dialog with a wrapper host. Most
 * public methods are aliases that forward to a few real ones. builder() resolves the host's
 * context and sets the title and message, each method then adds its buttons and listeners, and
 * DialogUtils.show creates and shows the dialog. Button actions are wrapped in RunClickListener,
 * so a null Runnable still gives a button that only closes the dialog. Each method returns the
 * created dialog, even when it was not shown because the activity was finishing.
 */
package com.ixrovel.android.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Builds the app's alert dialogs, and shows the common ones (message, confirmation, choice, text
 * input, check box). The host of the show methods is an activity, a context or an
 * {@link com.ixrovel.android.library.util.ActivityWrapper} (see {@link DialogUtils}).
 */
public final class DialogBuilder {

    private DialogBuilder() {
    }

    /** Answer of a dialog with a check box: which button was pressed, and the box's state. */
    public interface ListDialogCallbacks {
        /**
         * positive is true for the positive button and false for the negative one, and checked is
         * read from the box at the moment of the click.
         */
        void onClick(boolean positive, boolean checked);
    }

    /** Receives the text of a text input dialog confirmed by the user. */
    public interface InputCallback {
        void onInput(String text);
    }

    /** Runs an action when its button is pressed. */
    private static final class RunClickListener implements DialogInterface.OnClickListener {
        /**
         * May be null; the button then only closes the dialog, because AlertDialog buttons dismiss
         * on their own.
         */
        private final Runnable action;

        RunClickListener(Runnable action) {
            this.action = action;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // This null check is why callers may pass null for onOk, onConfirm or the two choice
            // actions.
            if (action != null) {
                action.run();
            }
        }
    }

    /**
     * Every builder in this class is made here; newBuilder and createBuilder only forward to this
     * method.
     */
    public static DialogBuilder2 create(Context context) {
        return new DialogBuilder2(context);
    }

    public static DialogBuilder2 newBuilder(Context context) {
        return create(context);
    }

    public static DialogBuilder2 createBuilder(Context context) {
        return create(context);
    }

    /**
     * Shared start of most show methods: the context comes from DialogUtils.contextOf, so an
     * activity, a context or an ActivityWrapper host all work.
     */
    private static DialogBuilder2 builder(Object host, CharSequence title, CharSequence message) {
        DialogBuilder2 builder = create(DialogUtils.contextOf(host));
        // A null or empty title is never set, so the dialog stays untitled instead of getting a
        // blank title.
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        // The message is always set, even when it is null.
        builder.setMessage(message);
        return builder;
    }

    private static CharSequence text(Object host, int resId) {
        // getText returns a CharSequence, so styled spans in the string resource are kept, unlike
        // getString.
        return DialogUtils.contextOf(host).getText(resId);
    }

    /**
     * Shows a message with an OK button; onDismiss (may be null) runs when the dialog closes.
     */
    public static AlertDialog showMessage(Object host, CharSequence title, CharSequence message, Runnable onDismiss) {
        DialogBuilder2 builder = builder(host, title, message);
        // A null listener makes OK close the dialog and do nothing else.
        builder.setPositiveButton(android.R.string.ok, null);
        if (onDismiss != null) {
            // A dismiss listener fires on any close (OK, back, touch outside, or a programmatic
            // dismiss), so onDismiss runs once however the dialog ends.
            builder.setOnDismissListener(dialog -> onDismiss.run());
        }
        return DialogUtils.show(host, builder);
    }

    /** Shows an HTML message (the what's new page) with an OK button. */
    public static AlertDialog showMessage(Object host, int titleId, CharSequence message) {
        // toString drops any spans of the message before parsing, so the markup must be in the
        // text itself; the title comes from a string resource.
        return showMessage(host, text(host, titleId), Html.fromHtml(message.toString()), null);
    }

    /**
     * Alias of showMessage, as is showAlert below.
     */
    public static AlertDialog showInfoDialog(Object host, CharSequence title, CharSequence message, Runnable onDismiss) {
        return showMessage(host, title, message, onDismiss);
    }

    public static AlertDialog showAlert(Object host, CharSequence title, CharSequence message, Runnable onDismiss) {
        return showMessage(host, title, message, onDismiss);
    }

    /** Shows an error; onOk (may be null) runs when OK is pressed. The dialog can't be cancelled. */
    public static AlertDialog showError(Object host, CharSequence title, CharSequence message, Runnable onOk) {
        DialogBuilder2 builder = builder(host, title, message);
        // With cancelling off, back and outside touches do nothing, so the user can only close it
        // with OK and onOk runs whenever the user closes it.
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new RunClickListener(onOk));
        return DialogUtils.show(host, builder);
    }

    /** Asks to confirm: OK runs onConfirm, Cancel does nothing. */
    public static AlertDialog showConfirmation(Object host, CharSequence title, CharSequence message, Runnable onConfirm) {
        DialogBuilder2 builder = builder(host, title, message);
        // onConfirm runs only on OK; Cancel, back or an outside touch close the dialog without
        // running it.
        builder.setPositiveButton(android.R.string.ok, new RunClickListener(onConfirm));
        builder.setNegativeButton(android.R.string.cancel, null);
        return DialogUtils.show(host, builder);
    }

    public static AlertDialog showConfirmation(Object host, int titleId, int messageId, Runnable onConfirm) {
        // Resource-id form: both ids are resolved with the host's context before the text form is
        // called.
        return showConfirmation(host, text(host, titleId), text(host, messageId), onConfirm);
    }

    /**
     * Alias of the resource-id showConfirmation, as are showConfirm and confirm below.
     */
    public static AlertDialog showConfirmDialog(Object host, int titleId, int messageId, Runnable onConfirm) {
        return showConfirmation(host, titleId, messageId, onConfirm);
    }

    public static AlertDialog showConfirm(Object host, int titleId, int messageId, Runnable onConfirm) {
        return showConfirmation(host, titleId, messageId, onConfirm);
    }

    public static AlertDialog confirm(Object host, CharSequence title, CharSequence message, Runnable onConfirm) {
        return showConfirmation(host, title, message, onConfirm);
    }

    /**
     * Offers two actions: the first on the negative button, the second on the positive one. A null
     * second label leaves the positive button out.
     */
    public static AlertDialog showConfirmDialog(Object host, CharSequence title, CharSequence message,
                                                Runnable firstAction, CharSequence firstLabel,
                                                Runnable secondAction, CharSequence secondLabel) {
        DialogBuilder2 builder = builder(host, title, message);
        // The first action always has a button. Example: labels "Later" and null give a single
        // negative "Later" button, and secondAction is never run.
        builder.setNegativeButton(firstLabel, new RunClickListener(firstAction));
        if (secondLabel != null) {
            builder.setPositiveButton(secondLabel, new RunClickListener(secondAction));
        }
        return DialogUtils.show(host, builder);
    }

    public static AlertDialog showChoice(Object host, CharSequence title, CharSequence message,
                                         Runnable firstAction, CharSequence firstLabel,
                                         Runnable secondAction, CharSequence secondLabel) {
        // Alias of the two-action showConfirmDialog, with the same argument order.
        return showConfirmDialog(host, title, message, firstAction, firstLabel, secondAction, secondLabel);
    }

    /** A dialog with two buttons, each with its own listener. */
    public static AlertDialog show(Object host, int titleId, CharSequence message,
                                   int negativeLabel, DialogInterface.OnClickListener negative,
                                   int positiveLabel, DialogInterface.OnClickListener positive) {
        // Title from a resource, message as given, both button labels from resources; a null
        // listener leaves a button that only closes the dialog.
        DialogBuilder2 builder = builder(host, text(host, titleId), message);
        builder.setNegativeButton(negativeLabel, negative);
        builder.setPositiveButton(positiveLabel, positive);
        return DialogUtils.show(host, builder);
    }

    /** Shows a message with an OK button that calls the listener. */
    public static AlertDialog createAlert(Object host, CharSequence title, CharSequence message,
                                          DialogInterface.OnClickListener listener) {
        DialogBuilder2 builder = builder(host, title, message);
        builder.setPositiveButton(android.R.string.ok, listener);
        return DialogUtils.show(host, builder);
    }

    /** Asks OK / Cancel; both buttons call the listener. */
    public static AlertDialog createAlertFromResources(Object host, int titleId, int messageId,
                                                       DialogInterface.OnClickListener listener) {
        DialogBuilder2 builder = builder(host, text(host, titleId), text(host, messageId));
        // One listener serves both buttons, so it must tell them apart by its which argument
        // (BUTTON_POSITIVE or BUTTON_NEGATIVE).
        builder.setPositiveButton(android.R.string.ok, listener);
        builder.setNegativeButton(android.R.string.cancel, listener);
        return DialogUtils.show(host, builder);
    }

    /**
     * Shows a message with a check box; both buttons report which was pressed and the box's state.
     */
    public static AlertDialog showCheckboxDialog(Object host, CharSequence title, CharSequence message,
                                                 CharSequence checkboxLabel, boolean checked,
                                                 int positiveLabel, int negativeLabel,
                                                 ListDialogCallbacks callbacks) {
        Context context = DialogUtils.contextOf(host);
        // The box is built on the host's context and becomes the dialog's only custom view, under
        // the message.
        CheckBox checkBox = new CheckBox(context);
        checkBox.setText(checkboxLabel);
        checkBox.setChecked(checked);
        DialogBuilder2 builder = builder(host, title, message);
        builder.setView(checkBox);
        // The state is read when a button is pressed, so the user's toggles are reported, not the
        // starting value; callbacks must not be null, and cancelling the dialog calls nothing.
        builder.setPositiveButton(positiveLabel, (dialog, which) -> callbacks.onClick(true, checkBox.isChecked()));
        builder.setNegativeButton(negativeLabel, (dialog, which) -> callbacks.onClick(false, checkBox.isChecked()));
        return DialogUtils.show(host, builder);
    }

    public static AlertDialog showConfirmDialog(Object host, CharSequence title, CharSequence message,
                                                CharSequence checkboxLabel, boolean checked,
                                                int positiveLabel, int negativeLabel,
                                                ListDialogCallbacks callbacks) {
        // Alias of showCheckboxDialog, told apart from the two-action showConfirmDialog by its
        // parameter types.
        return showCheckboxDialog(host, title, message, checkboxLabel, checked, positiveLabel, negativeLabel, callbacks);
    }

    /**
     * Asks for a text; the button labelled okLabel hands the text to the callback.
     */
    public static AlertDialog showInputDialog(Object host, int titleId, int hintId, int okLabel, String text,
                                              InputCallback callback) {
        Context context = DialogUtils.contextOf(host);
        // A single-line field with a hint and the starting text; the dialog has a title but no
        // message, so builder() is not used.
        EditText input = new EditText(context);
        input.setHint(hintId);
        input.setText(text);
        input.setSingleLine(true);
        DialogBuilder2 builder = create(context);
        builder.setTitle(titleId);
        builder.setView(input);
        // The text is read when the button is pressed, and callback must not be null; Cancel and
        // back close without calling it.
        builder.setPositiveButton(okLabel, (dialog, which) -> callback.onInput(input.getText().toString()));
        builder.setNegativeButton(android.R.string.cancel, null);
        // Created here rather than through DialogUtils.show(host, builder), because only the
        // Dialog form can ask for the soft keyboard; the dialog is returned even when the host was
        // finishing and nothing was shown.
        AlertDialog dialog = builder.create();
        DialogUtils.show(host, dialog, true);
        return dialog;
    }

    /** Opens the web page in the browser. */
    public static void openUrl(Object host, String url) {
        // Uses the host's context, so an ActivityWrapper host works too.
        ActivityUtils.openUrl(url, DialogUtils.contextOf(host));
    }
}
