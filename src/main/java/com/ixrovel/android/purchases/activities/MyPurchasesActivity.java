/*
 * Shows the user's purchased books in a grid beside a side panel of store filters. Each start or
 * pull-to-refresh creates a PurchasesLoader that shares this activity's books list, adapters,
 * handler and selected filter. Its stream loads purchases on an IO thread and hands each item to
 * AddBookConsumer on the main thread, and completion or error schedules the spinner to stop.
 * Picking a filter rebuilds the grid from the shared books list instead of loading again. The
 * filter panel's close icon and the open-navigation menu item both only close the side panel.
 */
package com.ixrovel.android.purchases.activities;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindDimen;
import butterknife.BindString;
import butterknife.BindView;

import com.google.android.gms.ads.AdView;
import com.ixrovel.android.EmptyListArea;
import com.ixrovel.android.ads.AdManager;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.opds.filter.PurchaseFilter;
import com.ixrovel.android.purchases.adapters.PurchasedBookAdapter;
import com.ixrovel.android.purchases.adapters.PurchasedFilterAdapter;
import com.ixrovel.android.purchases.model.PurchaseItem;
import com.ixrovel.android.utils.DisplayUtils;
import com.ixrovel.android.utils.DownloadReceiverBinder;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.android.utils.sidepanel.SidePanelController;
import com.ixrovel.android.view.EmptyListController;
import com.ixrovel.android.view.EmptyRecyclerView;
import com.ixrovel.android.view.LayoutManagers;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.util.ArrayList;
import java.util.List;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MyPurchasesActivity extends MnoActivity implements View.OnClickListener {
    /**
     * Shared with every PurchasesLoader, which appends the loaded items that match the filter
     * selected when that load began; filterByCriteria reads it to rebuild the grid.
     */
    private List<PurchaseItem> books;
    @BindView(R.id.collectionsPullToRefreshWrapper)
    SwipeRefreshLayout commentsViewPullToRefreshWrapper;
    private EmptyListController emptyListArea;
    private Handler handler;
    /**
     * Package-private so ActivityItemsSupplier can read it directly each time the receiver asks.
     */
    PurchasedBookAdapter booksAdapter;
    protected SidePanelController sidePanel;
    private MenuItem openNavigationMenuItem;
    private PurchasedFilterAdapter filterAdapter;
    @BindView(R.id.book_gridview)
    EmptyRecyclerView booksGridView;
    @BindView(R.id.listview)
    EmptyRecyclerView filterRecyclerView;
    @BindView(R.id.filter_panel_close)
    ImageView undeployFiltersIcon;
    /**
     * Compared by identity in filterByCriteria and handed to each new loader, which uses it to
     * decide which items enter books.
     */
    private PurchaseFilter selectedFilter;
    @BindView(R.id.my_purchases_main_panel)
    View rootView;
    @BindDimen(R.dimen.sidepanelWidth)
    int sidepanelWidth;
    @BindString(R.string.my_purchases)
    String activityTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        setContentView(R.layout.my_purchases);
        setTitle(activityTitle);
        // When the wrapper is absent, emptyListArea stays null and the grid gets neither an empty
        // view nor the grid layout here.
        if (commentsViewPullToRefreshWrapper != null) {
            commentsViewPullToRefreshWrapper.setColorSchemeResources(ViewUtils.resolveColorAttr(this, com.desk.android.sdk.R.attr.colorAccent));
            // A user swipe starts a load directly, bypassing refreshPurchasesIfNeeded, whose
            // isRefreshing check would already be true during a swipe.
            commentsViewPullToRefreshWrapper.setOnRefreshListener(this::refreshPurchases);
            emptyListArea = new EmptyListController(this, rootView, EmptyListArea.MY_PURCHASES);
            booksGridView.setEmptyView(emptyListArea.getView());
            booksGridView.setGridLayoutManager(1, R.dimen.ListGridViewColumnWidth, 1);
        }
        books = new ArrayList<>();
        // The adapter gets a list separate from books; items reach it through AddBookConsumer and
        // through filterByCriteria.
        booksAdapter = new PurchasedBookAdapter(this, new ArrayList<>(), R.layout.opds_item_book);
        booksGridView.setAdapter(booksAdapter);
        List<PurchaseFilter> filterItems = new ArrayList<>();
        // The show-all filter is both the first row of the filter list and the initial selection.
        selectedFilter = PurchaseFilter.ofAll(getString(R.string.show_all_books));
        filterItems.add(selectedFilter);
        filterAdapter = new PurchasedFilterAdapter(this, filterRecyclerView.getContext(), filterItems);
        filterRecyclerView.setLayoutManager(LayoutManagers.create(this));
        filterRecyclerView.setAdapter(filterAdapter);
        AdView adView = findTypedView(AdView.class, R.id.google_ads);
        AdManager.loadBanner(adView);
        // The receiver gets the book lookup and, through ActivityItemsSupplier, the current books
        // adapter; it is passed to runAfterDrawerClose inside a binder with the stored-file
        // progress intent filter.
        DownloadPurchaseBookBroadcastReceiver progressDownloadOrLockReceiver = new DownloadPurchaseBookBroadcastReceiver(getLibraryComponent().getBookInfosLookup(), new ActivityItemsSupplier(this));
        runAfterDrawerClose(new DownloadReceiverBinder(this, progressDownloadOrLockReceiver, new IntentFilter("INTENT_STORED_FILE_PROGRESS_NOTIFY")));
        // The toolbar navigation click reaches onClick, which finishes the activity.
        getSupportToolbar().setNavigationOnClickListener(this);
        sidePanel = new SidePanelController(this, sidepanelWidth, R.id.collections_container, R.id.drawer_layout, R.id.my_purchases_main_panel);
        if (undeployFiltersIcon != null) {
            undeployFiltersIcon.setOnClickListener(new FilterPanelCloseListener(this));
        }
    }

    /**
     * Called by the filter panel's close icon; it only closes the side panel.
     */
    final void onFilterPanelCloseClicked() {
        closeSidePanel();
    }

    @Override
    public final void onCreateActionBarMenu(Menu menu) {
        super.onCreateActionBarMenu(menu);
        ViewUtils.setItemVisible(menu.findItem(R.id.menu_search), false);
        ViewUtils.setItemVisible(menu.findItem(R.id.infos), false);
        openNavigationMenuItem = menu.findItem(R.id.open_navigation_panel);
        openNavigationMenuItem.setOnMenuItemClickListener(new OpenNavigationClickListener(this));
        // The item stays hidden but is kept so that loaders can show it once a store filter is
        // added.
        ViewUtils.setItemVisible(openNavigationMenuItem, false);
    }

    /**
     * Only closes the side panel and consumes the menu click.
     */
    final boolean onOpenNavigationClicked() {
        closeSidePanel();
        return true;
    }

    private void closeSidePanel() {
        if (sidePanel != null) {
            sidePanel.close();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return from another screen.
        refreshPurchasesIfNeeded();
    }

    public void refreshPurchasesIfNeeded() {
        // The spinner doubles as the in-progress flag: it is set when a load starts and cleared
        // one second after the stream ends, so a start within that window does not load again.
        if (!commentsViewPullToRefreshWrapper.isRefreshing()) {
            refreshPurchases();
        }
    }

    public void refreshPurchases() {
        commentsViewPullToRefreshWrapper.setRefreshing(true);

        // A fresh loader per refresh, holding references to, not copies of, the activity's books
        // list, adapters, handler and current filter.
        PurchasesLoader loader = new PurchasesLoader(getLibraryComponent(), handler, emptyListArea, openNavigationMenuItem, filterAdapter, booksAdapter, books, commentsViewPullToRefreshWrapper, selectedFilter);
        // loadPurchases runs on an IO thread and each emitted item is delivered on the main
        // thread; the stream is bound to the activity lifecycle through lifecycleSubject, and both
        // completion and error end in scheduleStopRefresh.
        Observable.create((ObservableOnSubscribe<PurchaseItem>) loader::loadPurchases)
                .compose(RxLifecycleAndroid.bindActivity(lifecycleSubject))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AddBookConsumer(loader), new RefreshErrorConsumer(loader), loader::scheduleStopRefresh);
    }

    @Override
    public void onClick(View view) {
        finish();
    }

    @Override
    public final int getOptionsMenuRes() {
        return R.menu.menu_opds;
    }

    public void filterByCriteria(PurchaseFilter filterItem) {
        // The check is by identity, so choosing the current filter again only closes the panel on
        // phones and leaves the grid as it is.
        if (selectedFilter == filterItem) {
            closeSidePanelIfNeeded();
            return;
        }
        // notifyItemChanged only schedules a rebind, so the old row is redrawn after its selected
        // flag has been cleared below.
        refreshFilterItem(selectedFilter);
        selectedFilter.selected = false;
        filterItem.selected = true;
        selectedFilter = filterItem;
        refreshFilterItem(selectedFilter);
        // Rebuilt from books rather than from the adapter, so switching filters never reloads from
        // the cloud.
        List<PurchaseItem> filteredBook = new ArrayList<>();
        for (PurchaseItem purchase : books) {
            if (filterItem.matches(purchase)) {
                filteredBook.add(purchase);
            }
        }
        booksAdapter.setItems(filteredBook);
        closeSidePanelIfNeeded();
        // The show-all filter clears the subtitle; a store filter shows its store name.
        supportToolbar.setSubtitle(!filterItem.all ? filterItem.storeName : null);
    }

    private void closeSidePanelIfNeeded() {
        // On tablets the side panel stays open after a choice.
        if (!DisplayUtils.isTablet()) {
            sidePanel.setOpen(false);
        }
    }

    private void refreshFilterItem(PurchaseFilter selectedFilter) {
        // positionOf maps the filter object back to its row so only that row is redrawn.
        int positionInAdapter = filterAdapter.positionOf(selectedFilter);
        filterAdapter.notifyItemChanged(positionInAdapter);
    }

    @Override
    public final String getPageName() {
        return "MyPurchasesActivity";
    }
}
