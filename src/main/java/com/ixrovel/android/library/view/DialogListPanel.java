/*
 * Shows a ListPanel inside a dialog. In dialogMode this is an AlertDialog with positive and
 * neutral buttons; otherwise it is a plain Dialog with the layout as its content. buildDialog
 * inflates or sets the layout, binds views and attaches the list panel's listeners, then shows the
 * dialog. Cancelling and the neutral button both end in the callback's onClose. The positive
 * button reports the selected items and a sync flag through onSelectionChanged. Sync counts as
 * chosen when the cloud account is valid and sync is enabled, or when the sync checkbox is
 * checked.
 */
package com.ixrovel.android.library.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixrovel.android.library.model.SelectableItem;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.prefs.AppPreferences;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.cloud.preferences.CloudPreferences;
import org.apache.commons.lang.StringUtils;

public class DialogListPanel<T extends SelectableItem> extends ListPanel<T> {

    /**
     * The title's resource id and format arguments, formatted with Context.getString when the
     * dialog is built.
     */
    private int titleResId;
    private Object[] titleArgs;
    /**
     * Shown in the empty-list message view, in dialog mode only and only when not blank.
     */
    public String message;

    private Dialog dialog;
    /**
     * Chooses between the AlertDialog with buttons and a plain Dialog. It is false by default and
     * must be set before buildDialog.
     */
    public boolean dialogMode;
    private final ActivityWrapper host2;

    private final CloudService cloud;
    private final CloudPreferences cloudPreferences;

    protected DialogListPanel(ActivityWrapper host) {
        super(host);
        host2 = host;
        cloudPreferences = new CloudPreferences(AppPreferences.from(BookariApplication.getInstance().getAppPreferences()), BookariApplication.getInstance().getReaderStore());
        cloud = BookariApplication.getInstance().getCloudService();
        dialogMode = false;
    }

    public static <T extends SelectableItem> DialogListPanel<T> createDialog(ActivityWrapper host) {
        return new DialogListPanel<T>(host);
    }

    /** @return this panel as a list panel */
    public final ListPanel<T> getPanel() {
        return this;
    }

    public final DialogListPanel<T> setTitle(int resid, Object... arguments) {
        this.titleResId = resid;
        titleArgs = arguments;
        return this;
    }

    final void onDialogCancelled() {
        this.callback.onClose();
    }

    @Override
    public final <V extends View> V findView(int id) {
        // In dialog mode, the close id is looked up as the AlertDialog's negative button instead
        // of in the layout.
        if (dialogMode && id == R.id.close) {
            return (V) ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
        }

        // Before buildDialog has run, dialog is null and this throws.
        return (V) dialog.findViewById(id);
    }

    public final Dialog buildDialog() {
        if (dialogMode) {
            AlertDialog.Builder builder = DialogBuilder.create(context);
            View view = LayoutInflater.from(context).inflate(layoutResId, null);

            android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) view.findViewById(R.id.toolbar_actionbar);
            // A toolbar in the layout takes the title and loses its navigation icon. Without a
            // toolbar, the title goes to the dialog's own title bar.
            if (toolbar != null) {
                toolbar.setTitle(context.getString(titleResId, titleArgs));
                toolbar.setNavigationIcon(null);
            } else {
                builder.setTitle(context.getString(titleResId, titleArgs));
            }

            TextView emptyView = (TextView) view.findViewById(R.id.folder_list_message);

            if (emptyView != null && StringUtils.isNotBlank(message)) {
                emptyView.setText(message);
            }

            // The positive label comes from setPositiveLabel; the neutral label defaults to the
            // close string.
            builder.setPositiveButton(positiveLabelId, new DialogPositiveListener(this));
            builder.setNeutralButton(neutralLabelId, new DialogNeutralListener(this));
            builder.setOnCancelListener(new DialogDismissListener(this));
            builder.setView(view);

            AlertDialog alertDialog = builder.create();

            // The AlertDialog is shown before the views are bound below, so its inflated content
            // is already in the window when findViewById runs.
            DialogUtils.showDialog(host2, alertDialog, false);
            dialog = alertDialog;
        } else {
            Dialog dialog = new Dialog(context);
            dialog.setTitle(context.getString(titleResId, titleArgs));
            dialog.setContentView(layoutResId);
            this.dialog = dialog;
        }

        // Every panel view is looked up under dialog_container inside the dialog.
        contentView = dialog.findViewById(R.id.dialog_container);
        bindViews();

        // This replaces the cancel listener set on the builder, so in dialog mode a cancel goes to
        // onDialogCancelled.
        dialog.setOnCancelListener(new DialogCancelListener(this));

        attachListeners(views);

        Dialog currentDialog = this.dialog;

        // The plain dialog is shown only after its views are bound and its listeners are attached.
        if (!dialogMode) {
            DialogUtils.showDialog(host2, currentDialog, false);
        }
        return currentDialog;
    }

    @Override
    public final void show() {
        buildDialog();
    }

    /** Builds and shows the dialog, its select-all box up to date. */
    public final Dialog showDialog() {
        return buildDialog();
    }

    @Override
    public final View getRootView() {
        return dialog.getWindow().getDecorView();
    }

    @Override
    public final void dismiss() {
        DialogUtils.dismissDialog(host2, dialog);
    }

    final void onPositiveClicked() {
        // The sync flag is read through the isViewChecked override below.
        boolean createShelf = isViewChecked(this.views.syncView);
        this.callback.onSelectionChanged(selection.getSelectedItems(), createShelf);
    }

    @Override
    protected final boolean isViewChecked(final View syncView) {
        // A valid cloud account with sync enabled gives true whatever the checkbox says. Otherwise
        // the checkbox decides, and a missing or non-checkbox view gives false.
        return (cloud.getAccount().isValid() && cloudPreferences.isSyncEnabled()) || super.isViewChecked(syncView);
    }

    final void onNeutralClicked() {
        this.callback.onClose();
    }

    final void onDialogDismissed() {
        callback.onClose();
    }
}
