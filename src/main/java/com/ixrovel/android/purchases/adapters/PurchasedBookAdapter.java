/*
 * Feeds a RecyclerView with purchase items. Each row shows the title, store, purchase date,
 * account, cover and cloud download state, plus a return button when the item can be returned.
 * Rows are inflated from the opds_item_book layout and filled by bindBookViewHolder. A partial
 * rebind that carries a progress payload only updates the download bar. Every add, remove or full
 * replace also updates bookHashCodes, a set of identifier hash codes kept beside the item list.
 * The cloud status is read on an I/O thread and applied on the main thread while the activity
 * lifecycle allows.
 */
package com.ixrovel.android.purchases.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.ButterKnife;

import com.hw.cookie.ebookreader.manager.LibraryManager;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.activities.RefreshPayload;
import com.ixrovel.android.library.ui.adapters.ViewHolder;
import com.ixrovel.android.library.ui.adapters.ItemListAdapter;
import com.ixrovel.android.library.util.CoverImageLoader;
import com.ixrovel.android.opds.utils.PurchaseLinksUIHelper;
import com.ixrovel.android.purchases.activities.MyPurchasesActivity;
import com.ixrovel.android.purchases.model.Book;
import com.ixrovel.android.purchases.model.BookPurchaseItem;
import com.ixrovel.android.purchases.model.ContentPurchaseItem;
import com.ixrovel.android.purchases.model.PurchaseItem;
import com.ixrovel.utils.DateFormatter;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.drm.DrmManager;
import com.ixrovel.library.cache.CoverCache;
import com.ixrovel.library.covers.CoverProvider;
import com.ixrovel.util.MathUtils;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import io.reactivex.Observable;

/**
 * Adapter for purchased items.
 */
public final class PurchasedBookAdapter extends ItemListAdapter {

    /**
     * Hash codes of the identifiers of the listed items, kept in step with the list by addItem,
     * removeItem and setItems; adding an identifier that is already present leaves the set
     * unchanged.
     */
    public final Set<Integer> bookHashCodes;
    /**
     * Package-visible so ReturnBookClickListener can look up the DRM provider for a purchase and
     * pass the activity on.
     */
    final DrmManager drmSystem;
    final MyPurchasesActivity activity;
    private final LayoutInflater inflater;
    private final int itemLayoutRes;
    private LibraryManager readerConfig;

    public PurchasedBookAdapter(final MyPurchasesActivity activity, final List<PurchaseItem> books, final int itemId) {
        super(books, null);
        this.activity = activity;
        drmSystem = activity.getLibraryComponent().getDrmManager();
        readerConfig = activity.getLibraryComponent().getLibraryManager();
        itemLayoutRes = R.layout.opds_item_book;
        inflater = LayoutInflater.from(activity);
        bookHashCodes = new HashSet<>();
    }

    private void loadCloudStatus(PurchasedBookViewHolder viewHolder) {
        // defer makes isDownloaded run at subscription time on the I/O scheduler instead of on the
        // binding thread; the lifecycle binding ends the stream with the activity, and
        // CloudStatusConsumer then shows the download icon only when the book is not downloaded.
        Observable.defer(() -> Observable.just(viewHolder.book.isDownloaded()))
                .compose(RxLifecycleAndroid.bindActivity(activity.lifecycleSubject))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CloudStatusConsumer(this, viewHolder));
    }

    /** Add a book to the list
     * @param book the book to add*/
    public final void addBook(PurchaseItem book) {
        registerBook(book);
    }

    @Override
    public final void addItem(Object purchasedItem) {
        addBook((PurchaseItem) purchasedItem);
    }

    @Override
    public final void removeItem(Object purchasedItem) {
        PurchaseItem book = (PurchaseItem) purchasedItem;
        super.removeItem(book);
        // The hash code is dropped after the parent removes the item, mirroring the order used in
        // registerBook.
        bookHashCodes.remove(book.getIdentifier().hashCode());
    }

    private void registerBook(PurchaseItem book) {
        // Single path for adding items, so the list and bookHashCodes always change together.
        super.addItem(book);
        bookHashCodes.add(book.getIdentifier().hashCode());
    }

    @Override
    public final void setItems(List objects) {
        super.setItems(objects);
        // The set is cleared and rebuilt from the new list, so codes of items that are no longer
        // present do not remain.
        bookHashCodes.clear();
        for (PurchaseItem book : (List<PurchaseItem>) objects) {
            bookHashCodes.add(book.getIdentifier().hashCode());
        }
    }

    private void bindBookViewHolder(PurchasedBookViewHolder viewHolder, int position) {
        // The position is stored on the holder before the parent's binding runs.
        viewHolder.setPosition(position);
        super.bindItem(viewHolder, position);
        final PurchaseItem book = (PurchaseItem) getItem(position);
        viewHolder.setBook(book);
        viewHolder.hideTagsView();
        viewHolder.setTitleText(book.getTitle());

        // A missing purchase date is shown as an empty string instead of being formatted.
        String myDate = book.getPurchaseDate() == null ? "" : DateFormatter.format(book.getPurchaseDate());

        viewHolder.setStoreTextAndLogo(book.getStoreName(), myDate);
        viewHolder.setAccountText(book.getAccountName());

        // Book purchases take their cover from the shared cover cache using the content's
        // BookInfos, and content purchases load it from the Book's cover URL; any other subtype
        // loads no cover here.
        if (book instanceof BookPurchaseItem) {
            CoverProvider cp = CoverCache.getInstance();
            CoverImageLoader.load(viewHolder.getCoverView(), viewHolder.noCoverTitleView, cp.getCover((BookInfos) book.getContent()), activity);
        } else if (book instanceof ContentPurchaseItem) {
            CoverImageLoader.load(viewHolder.getCoverView(), viewHolder.noCoverTitleView,
                    ((Book) book.getContent()).getCoverUrl(), activity);
        }

        // Runs on every bind, so a recycled row reloads the cloud status for the book it now
        // holds.
        loadCloudStatus(viewHolder);

        // Buttons
        boolean hasButtons = book.canBeReturned();
        // Visibility follows canBeReturned on every bind, so a recycled row that showed a return
        // button hides it for an item that cannot be returned.
        ViewUtils.setVisible(viewHolder.buttonsArea, hasButtons);
        if (hasButtons) {
            // Recycled rows keep their earlier buttons, so the area is emptied before one return
            // button is added; without this, each rebind would add another button.
            viewHolder.buttonsArea.removeAllViews();
            PurchaseLinksUIHelper helper = new PurchaseLinksUIHelper(LayoutInflater.from(activity), viewHolder.buttonsArea);
            PurchaseLinksUIHelper.ActionType actionType = PurchaseLinksUIHelper.ActionType.RETURN;
            View.OnClickListener returnBookClickListener = new ReturnBookClickListener(this, book);
            new StringBuilder("setTextAndTagAndListener, type: ").append(actionType);
            helper.inflater.inflate(R.layout.opds_list_buy_download_btn, helper.container);
            // Inflating with the container as root attaches the new button as its last child,
            // which is where it is read from; after the clear it is the only child.
            Button button = (Button) helper.container.getChildAt(helper.container.getChildCount() - 1);
            button.setText(actionType.stringRes);
            button.setBackgroundColor(actionType.backgroundAttr);
            button.setOnClickListener(returnBookClickListener);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindBookViewHolder((PurchasedBookViewHolder) viewHolder, position);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        PurchasedBookViewHolder viewHolder = (PurchasedBookViewHolder) holder;
        viewHolder.setPosition(position);
        // A non-empty payload is a partial update that touches only the download progress; if it
        // carries no progress value, only the position is updated.
        if ((payloads != null) && !payloads.isEmpty()) {
            Integer progress = RefreshPayload.getProgress(payloads);
            if (progress != null) {
                // The clamped value is written first and the raw value straight after. The bar
                // shows while the download runs; at 100 it hides and the cloud status is reloaded.
                ViewUtils.setProgress(viewHolder.downloadProgress, MathUtils.clamp(progress, 0, 99));
                ViewUtils.setProgress(viewHolder.downloadProgress, progress);
                ViewUtils.setVisible(viewHolder.downloadProgress, progress < 100);
                if (progress == 100) {
                    loadCloudStatus(viewHolder);
                }
            }
        } else {
            // A null or empty payload list falls back to the parent's handling, which performs a
            // full bind.
            super.onBindViewHolder(viewHolder, position, payloads);
        }
    }

    @Override
    public final void bindItem(ViewHolder viewHolder, int position) {
        bindBookViewHolder((PurchasedBookViewHolder) viewHolder, position);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = inflater.inflate(itemLayoutRes, parent, false);
        PurchasedBookViewHolder viewHolder = new PurchasedBookViewHolder(this, v, activity);
        // ButterKnife fills the holder's view fields from the row; the tag lets code that holds
        // only the view get its holder back.
        ButterKnife.bind(viewHolder, v);
        v.setTag(viewHolder);
        return viewHolder;
    }
}
