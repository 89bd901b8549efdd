/*
 * Wraps the list's selection handler so that every selection change refreshes the dialog toolbar's
 * subtitle and the positive button's enabled state. FileImportPresenter sets toolbar, button and
 * adapter after the dialog is built, and until then updateSubtitle does nothing.
 */
package com.ixrovel.android.library.importing;

import android.support.v7.widget.Toolbar;
import android.widget.Button;

import com.hw.cookie.common.functions.FormatSupplier;
import com.ixrovel.android.explorer.model.ExplorerEntry;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.model.SelectableItem;
import com.ixrovel.android.library.ui.adapters.ItemListAdapter;
import com.ixrovel.android.library.view.SelectionHandler;
import com.ixrovel.android.library.view.SelectionHandlerWrapper;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import org.apache.commons.lang.StringUtils;

public final class SelectionToolbarController implements FormatSupplier {

    private final MnoActivity activity;

    Toolbar toolbar;

    Button button;

    ItemListAdapter adapter;

    private final FormatSupplier<SelectionHandler<SelectableItem<ExplorerEntry>>> handlerSupplier;

    private SelectionHandler<SelectableItem<ExplorerEntry>> selectionHandler;

    protected SelectionToolbarController(FormatSupplier<SelectionHandler<SelectableItem<ExplorerEntry>>> handlerSupplier, final MnoActivity activity) {
        this.handlerSupplier = handlerSupplier;
        this.activity = activity;
    }

    /**
     * Example: 3 selected items enable the button and show items_label with "3"; with none
     * selected the button is disabled and the capitalized tap-gesture hint is shown.
     */
    void updateSubtitle() {
        if (adapter != null && toolbar != null) {
            int size = ((SelectionHandler<?>) get()).getSelectedCount();
            ViewUtils.setEnabled(button, size > 0);
            if (size > 0) {
                toolbar.setSubtitle(activity.getString(R.string.items_label, "" + size));
            } else {
                toolbar.setSubtitle(StringUtils.capitalize(activity.getString(R.string.showcase_list_selection_gesture_message,
                                                           activity.getString(R.string.showcase_gesture_tap))));
            }
        }
    }

    @Override
    public final Object get() {
        if (selectionHandler == null) {
            final SelectionHandler<SelectableItem<ExplorerEntry>> handler = handlerSupplier.get();
            this.selectionHandler = new SelectionHandlerWrapper<SelectableItem<ExplorerEntry>>(handler) {
                @Override
                public void selectItem(SelectableItem<ExplorerEntry> item) {
                    super.selectItem(item);
                    updateSubtitle();
                }

                @Override
                public void selectAll() {
                    super.selectAll();
                    updateSubtitle();
                }

                @Override
                public void clearSelection() {
                    super.clearSelection();
                    updateSubtitle();
                }

                @Override
                public void refresh() {
                    super.refresh();
                    updateSubtitle();
                }
            };
        }
        return selectionHandler;
    }
}
