/*
 * Turns a DialogListPanel over selectable explorer entries into one whose handler factory is a
 * SelectionToolbarController wrapping the base factory. The controller is created lazily once and
 * then reused, so FileImportPresenter's wiring and later selection calls share the same instance.
 */
package com.ixrovel.android.library.importing;

import com.hw.cookie.common.functions.FormatSupplier;
import com.ixrovel.android.explorer.model.ExplorerEntry;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.model.SelectableItem;
import com.ixrovel.android.library.view.DialogListPanel;
import com.ixrovel.android.library.view.SelectionHandler;

/**
 * Dialog allowing the user to select which files to import
 */
public final class ImportSelectionDialog extends DialogListPanel<SelectableItem<ExplorerEntry>> {

    private final MnoActivity activity;

    private SelectionToolbarController controller;

    public ImportSelectionDialog(MnoActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public final FormatSupplier<SelectionHandler<SelectableItem<ExplorerEntry>>> getHandlerFactory() {
        if (controller == null) {
            controller = new SelectionToolbarController(super.getHandlerFactory(), activity);
        }
        return controller;
    }
}
