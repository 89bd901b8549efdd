/*
 * Binds a selectable list UI to a layout: a RecyclerView with its adapter, a select-all box, a
 * close button, an empty-state area, an optional sync panel and clickable child views. Callers set
 * adapter, layoutResId and the flags, then call show or setContent, which look views up by id and
 * attach listeners. Selection goes through a SelectionHandler created lazily over the adapter. The
 * select-all box is shown only while something is selected, and this is re-checked whenever the
 * adapter reports a change. Closing calls dismiss and then the callback's onClose; DialogListPanel
 * overrides findView, show and dismiss.
 */
package com.ixrovel.android.library.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hw.cookie.common.functions.FormatSupplier;
import com.ixrovel.android.library.model.SelectableItem;
import com.ixrovel.android.EmptyListArea;
import com.ixrovel.android.library.ui.adapters.ItemListAdapter;
import com.ixrovel.android.library.ui.adapters.NoteListAdapter;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.android.view.EmptyListController;
import com.ixrovel.android.view.EmptyRecyclerView;
import com.ixrovel.android.view.MnoLinearLayoutManager;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class ListPanel<T extends SelectableItem> {

    /**
     * Label of the close button; defaults to the close string.
     */
    protected int neutralLabelId = R.string.close_label;
    protected int positiveLabelId;
    /**
     * The layout that show() inflates; it must be set beforehand.
     */
    public int layoutResId;

    /**
     * Its children at bind time get the item click listener. The selection handler also shows this
     * container only while something is selected.
     */
    public ViewGroup childContainer;

    private EmptyListArea emptyArea;

    public CompoundButton pinView;

    /**
     * True to clear the selection once the views are attached.
     */
    public boolean updateOnAttach;

    /**
     * Passed to CollectionSelectionHandler as its multiSelect flag.
     */
    public boolean selectAllowed;

    public interface PanelCallback<T> {

        void onClose();

        void onSelectionChanged(Collection<T> checkedItems, boolean createShelf);

    }

    /**
     * Whether the sync panel is shown; it is read when the listeners are attached.
     */
    public boolean syncVisible;

    protected final Context context;
    protected PanelCallback<T> callback;

    protected static final class PanelViews {
        View rootView;
        Button closeButton;
        CheckBox selectAllBox;
        EmptyRecyclerView listView;
        View emptyView;
        TextView emptyText;
        ProgressBar loadingSpinner;
        /**
         * A snapshot of childContainer's children taken in bindViews, so children added later get
         * no listener.
         */
        List<View> childViews;
        View syncPanel;
        View syncView;
    }

    protected View contentView;
    protected PanelViews views;
    /**
     * Must be set before setContent or show, because attachListeners registers an observer on it
     * and builds the handler over it.
     */
    public ItemListAdapter<T, ?> adapter;
    public SelectionHandler<T> selection;

    public SelectionListener<T> selectionListener;
    private final ActivityWrapper host;

    protected ListPanel(ActivityWrapper host) {
        this.host = host;
        this.context = host.getContext();
        this.updateOnAttach = true;
    }

    public static <T extends SelectableItem> ListPanel<T> create(ActivityWrapper host) {
        return new ListPanel<T>(host);
    }

    public final View getSyncView() {
        return views.syncView;
    }

    public final ListPanel<T> setPositiveLabel(int labelId) {
        this.positiveLabelId = labelId;
        return this;
    }

    public final ListPanel<T> setCancelLabel(int labelId) {
        this.neutralLabelId = R.string.cancel_label;
        return this;
    }

    public final ListPanel<T> setCallback(PanelCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    public final ListPanel<T> setContent(View content, EmptyListArea emptyArea) {
        this.contentView = content;
        this.emptyArea = emptyArea;
        bindViews();
        attachListeners(views);
        return this;
    }

    public <V extends View> V findView(int id) {
        return (V) contentView.findViewById(id);
    }

    protected final void bindViews() {
        // Each bind creates a fresh PanelViews, so views from earlier content are dropped.
        views = new PanelViews();
        views.rootView = contentView;

        views.closeButton = this.findView(R.id.close);
        views.selectAllBox = this.findView(R.id.select_all);
        views.listView = this.findView(R.id.list_view);

        pinView = this.findView(android.support.design.R.id.pin);

        EmptyListController emptyListController = new EmptyListController(host, contentView, emptyArea);
        views.emptyView = emptyListController.getEmptyView();
        views.emptyText = this.findView(R.id.empty_list_message);
        views.loadingSpinner = this.findView(R.id.empty_list_spinner);

        views.syncPanel = this.findView(R.id.sync_panel);
        views.syncView = this.findView(R.id.sync);
        views.childViews = new ArrayList<>();

        // Without a child container, childViews stays empty and no item click listeners are
        // attached.
        if (childContainer != null) {
            final int childCount = childContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                views.childViews.add(childContainer.getChildAt(i));
            }
        }
    }

    /**
     * The handler is created once and cached in selection. Later calls return that same instance
     * even if the adapter has since been replaced.
     */
    public FormatSupplier<SelectionHandler<T>> getHandlerFactory() {
        return new FormatSupplier<SelectionHandler<T>>() {
            @Override
            public SelectionHandler<T> get() {
                if (selection == null) {
                    // Built with no action button, so only the select-all box and childContainer
                    // follow the selection.
                    selection = new CollectionSelectionHandler<T>(selectAllowed, adapter, views.selectAllBox, null, childContainer);
                }
                return selection;
            }
        };
    }

    protected final void attachListeners(PanelViews views) {
        selection = getHandlerFactory().get();

        // Every adapter change re-checks whether the select-all box is shown.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public final void onChanged() {
                updateSelectAll();
            }
        });

        if (views.closeButton != null) {
            views.closeButton.setOnClickListener(new ListPanelCloseListener(ListPanel.this));

            views.closeButton.setText(neutralLabelId);
        }

        // list_view is required here; it is used without a null check, unlike the close button and
        // the select-all box.
        views.listView.setAdapter(adapter);
        views.listView.setEmptyView(views.emptyView);
        views.listView.setLayoutManager(new MnoLinearLayoutManager(context));

        updateSelectAll();

        ViewUtils.setShown(views.syncPanel, syncVisible);

        if (views.selectAllBox != null) {
            views.selectAllBox.setOnClickListener(new SelectAllListener(this));
        }

        // The constructor sets this to true by default.
        if (updateOnAttach) {
            selection.clearSelection();
        }

        for (View childView : views.childViews) {
            if (childView != null) {
                childView.setOnClickListener(new ItemClickListener(ListPanel.this));
            }
        }
    }

    final void dismissPanel() {
        // dismiss runs before onClose, so the callback sees the panel already dismissed. The
        // callback must be set, and the base dismiss does nothing.
        dismiss();
        this.callback.onClose();
    }

    protected boolean isViewChecked(final View syncView) {
        return syncView != null && syncView instanceof CheckBox && ((CheckBox) syncView).isChecked();
    }

    private void updateSelectAll() {
        ViewUtils.setShown(views.selectAllBox, selection.getSelectedCount() > 0);
    }

    public interface PositionProvider<T> {
        int positionOf(Collection<T> items);
    }

    public final void setItemsAndScroll(PositionProvider<T> positionProvider, List<T> items) {
        // The old selection is cleared before the items change, while its positions still refer to
        // the old list.
        selection.clearSelection();
        adapter.setItems(items);

        if (adapter instanceof NoteListAdapter) {
            ((NoteListAdapter) adapter).setLoaded(true);
        }

        updateSelectAll();
        int indexSelected = positionProvider.positionOf(items);
        // A negative position from the provider, such as -1 for not found, becomes 0, the top of
        // the list.
        indexSelected = Math.max(0, indexSelected);
        RecyclerView.LayoutManager layoutManager = views.listView.getLayoutManager();
        // Linear layouts jump so that the row sits at the top edge with offset 0; other layout
        // managers scroll smoothly.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(indexSelected, 0);
        } else {
            views.listView.smoothScrollToPosition(indexSelected);
        }
    }

    public void show() {
        View contentView = LayoutInflater.from(context).inflate(layoutResId, null);
        setContent(contentView, emptyArea);
    }

    public View getRootView() {
        return views.rootView;
    }

    public void dismiss() {
    }

    public final View getContentView() {
        return contentView;
    }

    public final void setEmptyMessage(String emptyMessage) {
        if (views.emptyText != null) {
            views.emptyText.setText(emptyMessage);
        }
    }

    public final void showLoading(boolean visible) {
        // The spinner and the message are mutually exclusive: showLoading(true) hides the message
        // and shows the spinner.
        ViewUtils.setShown(views.emptyText, !visible);
        ViewUtils.setShown(views.loadingSpinner, visible);
    }

    public interface SelectionListener<T> {

        void onClick(View view, Set<T> selectedItems);

    }
}
