/*
 * Binds book items into RecyclerView rows for both the thumbnail grid and the list or details
 * layouts, on top of the shared cloud document adapter. A full bind runs through bindBook, which
 * fills in the title, author, date label, rating, format icon, tags, collections and sharings,
 * then the cover through updateCover and loadCover, and finally the sync state through
 * updateSyncState. Partial binds with payloads only refresh the download progress or the cover.
 * Per-book synchronisation state is read from the activity's CloudStatusLoader, and holders whose
 * state is unknown are queued there. Item ids come from the book ids and are declared stable.
 */
package com.ixrovel.android.library.ui.adapters;

import android.util.TypedValue;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.document.sorting.LabeledComparator;
import com.hw.cookie.document.sorting.ModificationDateComparator;
import com.hw.cookie.document.sorting.SeriesComparator;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.synchro.model.SynchroState;
import com.ixrovel.android.adapters.BookInfoAdapter;
import com.ixrovel.android.adapters.CloudDocumentAdapter;
import com.ixrovel.android.cloud.share.CloudSharePopup;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.ActivityHelper;
import com.ixrovel.android.library.activities.LibraryActivity2;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.activities.RefreshPayload;
import com.ixrovel.android.library.model.RatingDrawable;
import com.ixrovel.android.library.model.ViewType;
import com.ixrovel.android.library.services.CloudStatusLoader;
import com.ixrovel.android.library.util.ArcProgressHelper;
import com.ixrovel.android.library.util.CoverImageLoader;
import com.ixrovel.android.library.util.SynchroHelper;
import com.ixrovel.android.utils.DisplayUtils;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.android.utils.details.DetailsOpener;
import com.ixrovel.android.view.DynamicHeightImageView;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.share.ShareStatus;
import com.ixrovel.library.cache.CoverCache;
import com.ixrovel.util.MathUtils;
import com.ixrovel.util.StringUtils;
import com.ixrovel.utils.DateFormatter;

import java.util.Date;
import java.util.List;

public class BookThumbnailAdapter extends CloudDocumentAdapter {
    /**
     * Draws the tag, collection and sharing sections of each row. It is built in the constructor
     * from the activity's library component.
     */
    BookInfoAdapter metadataBinder;
    /**
     * Supplies the row layout, the active sort comparator and the cloud login screen.
     */
    private final BookItemListener listener2;
    /**
     * When false, thumbnail views hide the title. List and details views always show it.
     * refreshFilteredItems sets this value.
     */
    private boolean showTitleForThumbnails = true;
    /**
     * Read only in onCreateViewHolder, so a change affects only holders created after it.
     */
    public boolean showCoverMask = false;

    public BookThumbnailAdapter(ItemListener<BookInfos> itemListener, LibraryActivity2 libraryActivity, MnoActivity activity, BookItemListener listener2, int layoutResId, List<BookInfos> items, ShareStatus shareStatus, com.multiselect.recycler.selection.MultiSelectionManager selectionEngine) {
        super(itemListener, libraryActivity, activity, listener2, layoutResId, items, shareStatus, new SynchroHelper<BookInfos>(), selectionEngine);
        this.metadataBinder = new BookInfoAdapter(activity, activity.getLibraryComponent().getBookInfosLookup(), shareStatus, statusUpdater, activity.getLibraryComponent().getCloudService());
        this.listener2 = listener2;
        setHasStableIds(true);
    }

    /**
     * Casts to BookInfos, so any other Document2 subtype throws ClassCastException here.
     */
    public final void onInfosUpdated(Document2 doc2) {
        openDetails((BookInfos) doc2);
    }

    public final void openDetails(BookInfos itemAt) {
        DetailsOpener.open(this.activity, itemAt);
        this.activity.setDocumentInfosDetailsOpened();
    }

    /**
     * With sharing enabled, this opens the share popup, which refreshes every row when it is
     * dismissed. Otherwise it sends the user to the cloud login.
     */
    public final void syncToCloud(BookInfos bookInfos) {
        if (isSharingEnabled()) {
            CloudSharePopup.show(this.activity, this.cloudShare, this.bookStore, bookInfos, new CloudSyncCallback());
        } else {
            this.listener2.showCloudLogin();
        }
    }

    @Override
    protected final ItemClickListener createClickListener(FilteredListAdapter.DocumentListener documentListener) {
        return new DocumentClickHandler<>(this, documentListener);
    }

    /**
     * An author that comes back as empty text is shown as the localized unknown_author string.
     * Rows without an author view are skipped.
     */
    private void setAuthor(BookInfos item, TextView textView) {
        if (textView != null) {
            textView.setVisibility(View.VISIBLE);
            String orDefault = StringUtils.orDefault(item.getMetadataValue(TypeMetadata.AUTHOR), "");
            textView.setText("".equals(orDefault) ? this.activity.getString(R.string.unknown_author) : orDefault);
        }
    }

    /**
     * The lookup key comes from holder.book, while the fallback state comes from the book
     * argument. When synchronisation is off, every book is shown as LOCAL and nothing is queued.
     */
    private void updateSyncState(BookInfos book, BookViewHolder holder) {
        CloudStatusLoader libraryServices = this.activity.getLibraryServices();
        BookInfos book1 = holder.book;

        final SynchroState state;
        if (libraryServices.synchroEnabled) {
            state = libraryServices.stateMap.get(new CloudStatusLoader.StatusKey(book1));
        } else {
            state = SynchroState.LOCAL;
        }

        // Unknown state: show the book's own state and queue the holder for a refresh
        final SynchroState result;
        if (state != null) {
            result = state;
        } else {
            result = book.getSynchroState();
            libraryServices.enqueue(holder);
        }

        bindSynchroState(() -> result, book, holder.cloudStatusView);
    }

    /**
     * Rows without a cover view are left untouched. With a card view, the row gets 1dp of padding
     * and each child gets a 1dp elevation so the card shadow has room.
     */
    private void updateCover(int position, BookInfos item, BookViewHolder holder) {
        ImageView coverView = holder.coverView;

        if (coverView == null) {
            return;
        }

        CardView cardView = holder.coverCardView;
        if (cardView != null) {
            cardView.setUseCompatPadding(true);

            int padding = DisplayUtils.dipToPx(getContext(), 1);
            ViewGroup blocItem = holder.blocItem;
            blocItem.setPadding(padding, padding, padding, padding);

            for (int i = 0; i < blocItem.getChildCount(); i++) {
                ViewCompat.setElevation(blocItem.getChildAt(i), padding);
            }
        }
        // Applies the ratio remembered from an earlier load before the image arrives, so the view
        // can size itself early.
        if (coverView instanceof DynamicHeightImageView) {
            ((DynamicHeightImageView) coverView).setRatio(item.coverRatio);
        }

        loadCover(position, item, holder, coverView);
    }

    /**
     * Once the drawable is loaded, its height/width ratio is stored on the book, so later binds
     * can size the view at once. For example, bounds of 300x450 give a ratio of 1.5.
     */
    protected void loadCover(final int position, final BookInfos item, BookViewHolder holder, final ImageView coverView) {
        CoverImageLoader.load(coverView, holder.noCoverTitleView, CoverCache.getInstance().getCoverFile(item), this.activity, drawable -> {
            Rect bounds = drawable.getBounds();
            item.coverRatio = (float) bounds.height() / bounds.width();
            if (coverView instanceof DynamicHeightImageView) {
                ((DynamicHeightImageView) coverView).setRatio(item.coverRatio);
            }

        }, true);
    }

    private static String formatDate(Context context, Date date) {
        return DateFormatter.format(context, date).toString();
    }

    @Override
    public final void setViewType(ViewType viewType) {
        super.setViewType(viewType);
        // Reads the layout only after super updates the view type, so views inflated from then on
        // use the layout that matches it.
        this.layoutResId = this.listener2.getLayoutResId();
    }

    /**
     * Stable ids depend on this. A missing book yields -1, and a book without an id falls back to
     * its identity hash, which lasts only while the same object is kept.
     */
    @Override
    public long getItemId(int position) {
        BookInfos itemAt = (BookInfos) getItemAt(position);
        if (itemAt == null) {
            Log.w("BookItemAsyncAdapter", "Null book for position " + position);
            return -1L;
        } else if (itemAt.id == null) {
            Log.w("BookItemAsyncAdapter", "Null id for " + itemAt.getFile().getAbsolutePath());
            // Falls back to the object's identity when the book has no id yet
            return System.identityHashCode(itemAt);
        } else {
            return itemAt.id;
        }
    }

    /**
     * Rebinds every row, so the new title visibility applies at once to the views already shown.
     */
    public final void refreshFilteredItems(boolean showTitle) {
        this.showTitleForThumbnails = showTitle;
        notifyDataSetChanged();
    }

    /**
     * Every field is set or reset on each call because holders are recycled. A field left unset
     * would show the values of the previous book.
     */
    private void bindBook(BookViewHolder holder, int position) {
        int titleHeight;

        super.bindItem(holder, position);
        // In non-thumbnail views, the row height is set here. DETAILS uses the same dimension for
        // the cover and the whole row, picking the share size when sharing is enabled. LIST uses
        // listListItemHeight.
        if (!this.viewType.isThumbnail()) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (this.viewType == ViewType.DETAILS) {
                int height = isSharingEnabled() ? R.dimen.bookInfosDetailShareSize : R.dimen.bookInfosDetailDefaultSize;
                ViewGroup.LayoutParams layoutParams2 = holder.coverView.getLayoutParams();
                layoutParams2.height = this.activity.getResources().getDimensionPixelSize(height);
                holder.coverView.setLayoutParams(layoutParams2);
                titleHeight = height;
            } else {
                titleHeight = R.dimen.listListItemHeight;
            }
            layoutParams.height = this.activity.getResources().getDimensionPixelSize(titleHeight);
            holder.itemView.setLayoutParams(layoutParams);
        }
        BookInfos item = (BookInfos) getItemAt(position);
        holder.book = item;
        holder.viewType = this.viewType;
        ViewUtils.setTag((View) holder.blocItem, (Object) holder);
        ViewUtils.setTag((View) holder.tagsView, (Object) holder);
        ViewUtils.setTag((View) holder.shareView, (Object) holder);
        TextView textView = holder.titleView;
        TextView textView2 = holder.noCoverTitleView;
        ProgressBar progressBar = holder.downloadProgress;
        boolean displayTitle = false;
        if (textView != null) {
            boolean shown = !this.viewType.isThumbnail() || this.showTitleForThumbnails;
            ViewUtils.setShown(textView, shown);
            String u = item.getTitle();
            // In multi-select mode, the uuid is appended to the title.
            if (this.multiSelect) {
                u = u + " (uuid:" + item.getUuid() + ")";
            }
            textView.setText(u);
            // The title height and text size grow with the thumbnail size. Small and medium have
            // their own dimensions, and any other thumbnail type uses the big ones.
            if (this.viewType.isThumbnail()) {
                Resources resources = this.activity.getResources();
                ViewType viewType = this.viewType;
                ViewType viewType2 = ViewType.SMALL_THUMBNAIL;
                int height2 = resources.getDimensionPixelSize(viewType == viewType2 ? R.dimen.thumbnailSmallTitleHeight : viewType == ViewType.MEDIUM_THUMBNAIL ? R.dimen.thumbnailMediumTitleHeight : R.dimen.thumbnailBigTitleHeight);
                Resources resources2 = this.activity.getResources();
                ViewType viewType3 = this.viewType;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources2.getDimension(viewType3 == viewType2 ? R.dimen.thumbnailSmallTitleTextSize : viewType3 == ViewType.MEDIUM_THUMBNAIL ? R.dimen.thumbnailMediumTitleTextSize : R.dimen.thumbnailBigTitleTextSize));
                ViewGroup.LayoutParams layoutParams3 = textView.getLayoutParams();
                layoutParams3.height = height2;
                textView.setLayoutParams(layoutParams3);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) progressBar.getLayoutParams();
                // Lifts the download bar above the title by the title height. When the title is
                // hidden, the margin is 0.
                marginLayoutParams.bottomMargin = !shown ? 0 : height2;
                progressBar.setLayoutParams(marginLayoutParams);
            }
        }
        ViewUtils.setText((View) textView2, (CharSequence) item.getTitle());
        ViewUtils.setGone(holder.storeLogo);

        BookInfos item2 = holder.book;
        ArcProgress arcProgress = holder.arcProgress;
        // The reading arc is made invisible rather than gone, so it keeps its space in the layout.
        if (item2 == null || item2.isProgressHidden()) {
            ViewUtils.setInvisible(arcProgress);
        } else {
            ArcProgressHelper.update(item2.getReadingProgress(), item2, arcProgress);
        }
        ImageView ratingView = holder.ratingView;
        if (ratingView != null) {
            ratingView.setImageResource(RatingDrawable.drawableFor(item.getRatingValue()));
        }
        setAuthor(item, holder.authorView);
        TextView textView3 = holder.creationDate;
        // The date label follows the sort order. A series sort shows the series label, a
        // modification-date sort shows the last access date, and any other sort shows the addition
        // date. A missing or zero date leaves the label empty.
        if (textView3 != null) {
            textView3.setVisibility(View.VISIBLE);
            String string = "";
            if (this.listener2.getComparator() instanceof SeriesComparator) {
                string = SeriesComparator.seriesLabel(item);
            } else if (this.listener2.getComparator() instanceof ModificationDateComparator) {
                if (item.getLastAccessDate() != null && item.getLastAccessDate().getTime() != 0) {
                    string = this.activity.getString(R.string.last_access_date_label, formatDate(textView3.getContext(), item.getLastAccessDate()));
                }
            } else if (item.getCreationDate() != null) {
                string = this.activity.getString(R.string.addition_date_label, formatDate(textView3.getContext(), item.getCreationDate()));
            }
            textView3.setText(string);
        }
        TextView textView4 = holder.expirationDate;
        if (textView4 != null) {
            // Hidden first so a recycled holder does not keep the previous book's date. It is
            // shown again only for a non-null, nonzero expiration.
            ViewUtils.setGone(textView4);
            Date date = item.expirationDate;
            if (date != null && date.getTime() != 0) {
                textView4.setText(DateFormatter.format(date));
                ViewUtils.setVisible(textView4);
            }
        }

        this.metadataBinder.bindTags(item, holder.tagsView, false);
        this.metadataBinder.bindCollections(item, holder.collectionsView, false);
        this.metadataBinder.bindSharings(item, holder.shareView);

        // The format icon is sized by view type: big thumbnails use the Big dimensions, small
        // thumbnails and lists keep the Small ones, and every other type uses the default ones.
        // Without an icon, the view is hidden.
        ImageView imageView = holder.formatView;
        if (imageView != null) {
            Integer formatIcon = BookariApplication.getFormatIcon(item);
            if (formatIcon != null) {
                ViewGroup.LayoutParams layoutParams4 = imageView.getLayoutParams();
                Resources resources3 = imageView.getResources();
                int smallDimension = R.dimen.BookFormatWidthSmall;
                switch (viewType) {
                    case BIG_THUMBNAIL:
                        smallDimension = R.dimen.BookFormatWidthBig;
                        break;
                    case SMALL_THUMBNAIL:
                    case LIST:
                        break;
                    default:
                        smallDimension = R.dimen.BookFormatWidth;
                        break;
                }
                layoutParams4.width = (int) resources3.getDimension(smallDimension);
                Resources resources4 = imageView.getResources();
                int smallDimension2 = R.dimen.BookFormatHeightSmall;
                switch (viewType) {
                    case BIG_THUMBNAIL:
                        smallDimension2 = R.dimen.BookFormatHeightBig;
                        break;
                    case SMALL_THUMBNAIL:
                    case LIST:
                        break;
                    default:
                        smallDimension2 = R.dimen.BookFormatHeight;
                        break;
                }
                layoutParams4.height = (int) resources4.getDimension(smallDimension2);
                imageView.setLayoutParams(layoutParams4);
                imageView.setImageDrawable(AppCompatResources.getDrawable(imageView.getContext(), formatIcon));
            }
            if (formatIcon != null) {
                displayTitle = true;
            }
            ViewUtils.setShown(imageView, displayTitle);
        }
        updateCover(position, item, holder);
        updateSyncState(item, holder);
        // A full bind always hides the download bar. Only progress payloads make it visible.
        ViewUtils.setGone(holder.downloadProgress);
    }

    @Override
    public final void bindItem(ViewHolder viewHolder, int i) {
        bindBook((BookViewHolder) viewHolder, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBook((BookViewHolder) holder, position);
    }

    /**
     * A payload bind touches only what the payloads name. A progress value updates the bar, and an
     * ActivityHelper payload reloads the cover. An empty or null payload list falls through to the
     * superclass.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        BookViewHolder holder = (BookViewHolder) viewHolder;

        if (payloads != null && !payloads.isEmpty()) {
            Integer p = RefreshPayload.getProgress(payloads);
            if (p != null) {
                BookInfos bookInfos = holder.book;

                int progress = p;
                // The bar shows while the download runs; at 100 it hides and the sync state is
                // bound again, since the download has finished.
                ViewUtils.setProgress(holder.downloadProgress, MathUtils.clamp(progress, 0, 99));
                ViewUtils.setProgress(holder.downloadProgress, progress);
                ViewUtils.setVisible(holder.downloadProgress, progress < 100);

                if (progress == 100) {
                    updateSyncState(bookInfos, holder);
                }
            }

            // The first ActivityHelper payload reloads the cover and ends the bind. Any later
            // payloads in the list are ignored.
            for (Object payload : payloads) {
                if (payload instanceof ActivityHelper) {
                    updateCover(position, holder.book, holder);
                    return;
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ButterKnife fills the holder's view fields. The holder is also stored as the view's tag
        // so listeners can find it from the view.
        View view = this.inflater.inflate(this.layoutResId, parent, false);
        BookViewHolder viewHolder = new BookViewHolder(this, this.host, view);
        ButterKnife.bind(viewHolder, view);
        if (viewHolder.coverArea != null) {
            viewHolder.coverArea.setForeground(this.showCoverMask ? AppCompatResources.getDrawable(getContext(), R.drawable.cover_mask) : null);
        }
        view.setTag(viewHolder);
        return viewHolder;
    }

    /**
     * Refreshes all rows once the share popup closes, so changed sharing states show up.
     */
    private final class CloudSyncCallback implements CloudSharePopup.DismissListener {
        private CloudSyncCallback() {
        }

        @Override
        public final void onDismiss() {
            BookThumbnailAdapter.this.notifyDataSetChanged();
        }
    }

    /**
     * Adds the sort comparator that picks the date label, and the login action used when sharing
     * is off.
     */
    public interface BookItemListener extends FilteredListAdapter.DocumentListener<BookInfos> {
        LabeledComparator<BookInfos> getComparator();

        void showCloudLogin();
    }
}
