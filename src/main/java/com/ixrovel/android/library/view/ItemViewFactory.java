/*
 * Wraps a list panel's selection handler so that every change to the selection of group members
 * runs a callback and then notifies the share popup. get builds one RefreshingHandler around the
 * handler that the panel's factory supplies, and returns that same instance on every later call,
 * so all callers share one selection. Changing calls (selectAll, selectItem, clearSelection,
 * refresh) forward to the wrapped handler first and then run the combined callback. Reading calls
 * only forward.
 */
package com.ixrovel.android.library.view;

import com.hw.cookie.common.functions.FormatSupplier;
import com.ixrovel.android.cloud.share.CloudSharePopup;
import com.ixrovel.android.library.model.SelectableItem;
import com.ixrovel.cloud.share.GroupMember;

import java.util.Collection;

/**
 * The selection of the share popup's members: the panel's selection, the whole list redrawn after
 * each change (a member's row shows whether the book is shared with him) and the popup's validate
 * button brought up to date.
 */
public final class ItemViewFactory implements FormatSupplier<SelectionHandler<SelectableItem<GroupMember>>> {
    private final Runnable onChanged;
    private final ListPanel<SelectableItem<GroupMember>> panel;
    private SelectionHandler<SelectableItem<GroupMember>> handler;

    public ItemViewFactory(CloudSharePopup popup, Runnable onChanged, ListPanel<SelectableItem<GroupMember>> panel) {
        // The caller's action runs before popup.onCopyrightChanged, so the popup sees state that
        // the caller has already updated.
        this.onChanged = () -> {
            onChanged.run();
            popup.onCopyrightChanged();
        };
        this.panel = panel;
    }

    @Override
    public SelectionHandler<SelectableItem<GroupMember>> get() {
        // Built on the first call, not in the constructor, so the panel's handler factory is read
        // only at that point.
        if (handler == null) {
            handler = new RefreshingHandler(panel.getHandlerFactory().get());
        }
        return handler;
    }

    /** The panel's selection, followed by a redraw after each change. */
    private final class RefreshingHandler implements SelectionHandler<SelectableItem<GroupMember>> {
        private final SelectionHandler<SelectableItem<GroupMember>> selection;

        RefreshingHandler(SelectionHandler<SelectableItem<GroupMember>> selection) {
            this.selection = selection;
        }

        @Override
        public void selectAll() {
            // The wrapped handler is changed first, so the callback sees the new selection.
            selection.selectAll();
            onChanged.run();
        }

        @Override
        public void selectItem(SelectableItem<GroupMember> item) {
            selection.selectItem(item);
            onChanged.run();
        }

        @Override
        public void clearSelection() {
            selection.clearSelection();
            onChanged.run();
        }

        /**
         * Reads never fire the callback.
         */
        @Override
        public Collection<SelectableItem<GroupMember>> getSelectedItems() {
            return selection.getSelectedItems();
        }

        @Override
        public int getSelectedCount() {
            return selection.getSelectedCount();
        }

        @Override
        public void refresh() {
            selection.refresh();
            onChanged.run();
        }
    }
}
