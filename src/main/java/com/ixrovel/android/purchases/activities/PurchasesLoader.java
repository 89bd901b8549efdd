/*
 * Loads the user's purchases and pushes each one as a PurchaseItem into an Rx emitter, while
 * holding the activity's views and adapters for the consumers that run on the main thread.
 * loadPurchases first registers BookInfosListener with the DRM manager, so book infos reported
 * there go into the same emitter. It then reads the cloud subscription, fetches the purchases JSON
 * and turns each listed book into a BookPurchaseItem or a ContentPurchaseItem. Every item passes
 * through filterAndEmit, which records filter matches in the shared books list and emits it.
 * scheduleStopRefresh ends every load, on completion as well as on error.
 */
package com.ixrovel.android.purchases.activities;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.hw.cookie.common.util.ContextHelper;
import com.hw.cookie.drm.DRM;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.manager.LibraryManager;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.services.BaseImportTask;
import com.ixrovel.android.opds.filter.PurchaseFilter;
import com.ixrovel.android.purchases.adapters.PurchasedBookAdapter;
import com.ixrovel.android.purchases.adapters.PurchasedFilterAdapter;
import com.ixrovel.android.purchases.model.Book;
import com.ixrovel.android.purchases.model.BookPurchaseItem;
import com.ixrovel.android.purchases.model.ContentPurchaseItem;
import com.ixrovel.android.purchases.model.MyPurchasesResponse;
import com.ixrovel.android.purchases.model.PurchaseItem;
import com.ixrovel.android.view.EmptyListController;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.cloud.model.BookariStorePurchases;
import com.ixrovel.cloud.model.EndUserSubscription;
import com.ixrovel.library.app.AppComponent;
import com.ixrovel.sync.SyncResult;

import java.util.List;
import io.reactivex.ObservableEmitter;
import org.apache.commons.lang.StringUtils;

final class PurchasesLoader extends BaseImportTask {

    private final CloudService cloudService;
    private final BookInfosLookup bookInfosService;
    final LibraryManager libraryService;
    final Handler handler;
    final EmptyListController emptyListArea;
    final MenuItem menuItem;
    final PurchasedFilterAdapter filterAdapter;
    final PurchasedBookAdapter booksAdapter;
    /**
     * This is the activity's list, not a copy; it also serves the duplicate check for URMS books
     * below.
     */
    private final List<PurchaseItem> books;
    SwipeRefreshLayout refreshLayout;
    /**
     * The filter selected when this refresh began; later selections in the activity reassign only
     * the activity's field, not this one.
     */
    private final PurchaseFilter filterItem;

    public PurchasesLoader(AppComponent appComponent, Handler handler, EmptyListController emptyListArea, MenuItem menuItem, PurchasedFilterAdapter filterAdapter, PurchasedBookAdapter booksAdapter, List<PurchaseItem> books, SwipeRefreshLayout refreshLayout, PurchaseFilter selectedFilter) {
        this.cloudService = appComponent.getCloudService();
        this.bookInfosService = appComponent.getBookInfosLookup();
        this.libraryService = appComponent.getLibraryManager();
        this.handler = handler;
        this.emptyListArea = emptyListArea;
        this.menuItem = menuItem;
        this.filterAdapter = filterAdapter;
        this.booksAdapter = booksAdapter;
        this.books = books;
        this.refreshLayout = refreshLayout;
        this.filterItem = selectedFilter;
    }

    final void loadPurchases(ObservableEmitter emitter) throws Exception {
        // Registered before the cloud fetch; the listener emits into the same emitter as the loop
        // below.
        BookariApplication.getInstance().getDrmManager().registerCallback(new BookInfosListener(this, emitter), new SyncResult(), true);
        CloudService cloudService = this.cloudService;
        EndUserSubscription subscription = cloudService.getSubscription();
        String myPurchases = null;
        // Without a valid subscription and valid store purchases, myPurchases stays null and the
        // stream completes with no cloud items.
        if (subscription.isValid()) {
            BookariStorePurchases bookariStorePurchases = subscription.getBookariStorePurchases();
            if (BookariStorePurchases.isValid(bookariStorePurchases)) {
                myPurchases = cloudService.resolvePurchases(bookariStorePurchases.getMyPurchases(), subscription);
            }
        }
        if (StringUtils.isNotEmpty(myPurchases)) {
            // Gson maps the JSON onto MyPurchasesResponse; a response whose book list is null adds
            // nothing.
            MyPurchasesResponse myPurchasesObject = new Gson().fromJson(myPurchases, MyPurchasesResponse.class);
            if (myPurchasesObject.getBooks() != null) {
                for (Book urmsBook : myPurchasesObject.getBooks()) {
                    BookInfos bookInfos;
                    DRM drm = urmsBook.getDrm();
                    if (drm == DRM.URMS) {
                        boolean futureFound = false;
                        // A URMS book already in books, with the same DRM and a ccid matching that
                        // item's adeptId, is skipped entirely, neither looked up nor emitted
                        // again.
                        for (PurchaseItem purchase : books) {
                            if (purchase instanceof BookPurchaseItem) {
                                BookInfos itemBookInfos = (BookInfos) purchase.getContent();
                                if (itemBookInfos.getDrm() == urmsBook.getDrm() && ContextHelper.matchesCcid(itemBookInfos.adeptId, urmsBook.getCcid())) {
                                    futureFound = true;
                                    break;
                                }
                            }
                        }
                        if (!futureFound) {
                            bookInfos = bookInfosService.lookup(urmsBook.getCcid(), urmsBook.getVendor(), urmsBook.getUsername());
                        } else {
                            continue;
                        }
                    } else if (drm == DRM.ADOBE || drm == DRM.LCP) {
                        bookInfos = bookInfosService.resolve(urmsBook.getRefInStore());
                    } else {
                        bookInfos = null;
                    }
                    PurchaseItem purchaseBook;
                    // When no BookInfos was found, which includes every other DRM, the raw cloud
                    // book is wrapped as a ContentPurchaseItem.
                    if (bookInfos != null) {
                        purchaseBook = new BookPurchaseItem(bookInfos, urmsBook.getStoreName());
                    } else {
                        purchaseBook = new ContentPurchaseItem(urmsBook);
                    }
                    filterAndEmit(purchaseBook, emitter);
                }
            }
        }

        // Completes the stream; the subscriber's completion action then schedules the spinner to
        // stop.
        emitter.onComplete();
    }

    final void onRefreshError() throws Exception {
        scheduleStopRefresh();
    }

    void filterAndEmit(PurchaseItem purchaseItem, ObservableEmitter<PurchaseItem> emitter) {
        // Items that do not match are still emitted and reach the grid; only books, which
        // filterByCriteria later reads, is limited to matches.
        if (filterItem.matches(purchaseItem)) {
            books.add(purchaseItem);
        }
        emitter.onNext(purchaseItem);
    }

    protected final void scheduleStopRefresh() {
        // Stops the spinner one second later through the activity's handler, which was created on
        // the main thread in onCreate.
        handler.postDelayed(new StopRefreshRunnable(this), 1000);
    }
}
