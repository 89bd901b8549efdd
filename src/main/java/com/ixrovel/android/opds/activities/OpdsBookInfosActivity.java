/*
 * Shows the detail screen for one OPDS entry: title, description, authors, publisher, language,
 * page count, publication date, cover, tags, and either share buttons or a price and download
 * area, followed by one gallery per gallery link. An Intent carries only the entry id, and the
 * entry itself is passed through the static map that createIntent fills. onCreate looks up the
 * entry, creates the click listeners, sets the layout and calls bindViews, which then calls
 * bindDownloadTable and populateGalleries. If the entry has an alternate OPDS entry link, a
 * FullEntryLoadTask is then started for it. Invite handlers report back through reloadFeed, which
 * closes the screen with RESULT_OK.
 */
package com.ixrovel.android.opds.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hw.jpaper.util.FormatCache;
import com.ixrovel.android.home.invite.AcceptInviteHandler;
import com.ixrovel.android.home.invite.DeclineInviteHandler;
import com.ixrovel.android.home.invite.DefaultAcceptInviteHandler;
import com.ixrovel.android.home.invite.InviteActionHandler;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.services.DownloadService;
import com.ixrovel.android.library.util.CoverImageLoader;
import com.ixrovel.android.opds.actions.BuyClickListener;
import com.ixrovel.android.opds.actions.DownloadClickListener;
import com.ixrovel.android.opds.actions.EntryTag;
import com.ixrovel.android.opds.utils.ActionButtonsBuilder;
import com.ixrovel.android.opds.utils.DefaultLabelProvider;
import com.ixrovel.android.opds.utils.GalleryViewBuilder;
import com.ixrovel.android.opds.utils.OpdsDownloader;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.bookari.Mimetypes;
import com.ixrovel.opds.model.Acquisition;
import com.ixrovel.opds.model.OpdsCatalog;
import com.ixrovel.opds.model.OpdsEntry;
import com.ixrovel.util.StringUtils;
import com.ixrovel.util.network.MnoHttpClient;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Handles clicks on the open-book view itself and acts as the FeedCallback given to all three
 * invite handlers.
 */
public class OpdsBookInfosActivity extends MnoActivity implements View.OnClickListener, InviteActionHandler.FeedCallback {

    /**
     * Static and shared by every instance: an entry stays here from createIntent until an activity
     * showing it stops for good (a screen rebuilt after a rotation still finds it). Entries with a
     * null id are never stored.
     */
    private static final Map<String, OpdsEntry> entriesById = new HashMap<>();

    /**
     * After onCreate this is never null, because a missing id or an unknown id falls back to
     * OpdsEntry.EMPTY.
     */
    private OpdsEntry entry;

    /**
     * These listeners are created in onCreate before bindViews runs, because bindViews attaches
     * them to buttons and would otherwise attach null.
     */
    private View.OnClickListener buyClickListener;
    /**
     * Accept, decline and buy-share are attached only to the matching share buttons, and only for
     * SHARED_BOOK entries.
     */
    private View.OnClickListener acceptClickListener;
    private View.OnClickListener declineClickListener;
    private View.OnClickListener buyShareClickListener;
    private DownloadService service;
    /**
     * Shared cache instance; formatDate locks on the activity while using it.
     */
    private final FormatCache dateFormatter = FormatCache.getInstance();

    ImageView coverImage;
    View contentScrollView;
    View downloadTable;
    View headerMask;

    /**
     * True when the entry is free, downloadable, or has a main link. It also decides whether the
     * download table is visible.
     */
    boolean hasDownloads;
    boolean coverExpanded = false;

    /**
     * Stores the entry under its id, so a later entry with the same id replaces the earlier one
     * for every pending Intent. With a null id the Intent gets no extra, and the screen opens on
     * OpdsEntry.EMPTY.
     */
    public static Intent createIntent(Context context, OpdsEntry entry) {
        Intent intent = new Intent(context, OpdsBookInfosActivity.class);
        if (entry.getId() != null) {
            entriesById.put(entry.getId(), entry);
            intent.putExtra("OPDS_ENTRY_ID", entry.getId());
        }
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives a null id, which HashMap accepts as a key; nothing is stored under
        // null, so the lookup returns null.
        String id = getIntent().getStringExtra("OPDS_ENTRY_ID");
        entry = entriesById.get(id);
        if (entry == null) {
            entry = OpdsEntry.EMPTY;
        }
        MnoHttpClient httpClient = MnoHttpClient.getInstance();

        // Each listener receives this activity as its context, and the three invite handlers also
        // receive it as their FeedCallback.
        OpdsDownloader opdsDownloader = new OpdsDownloader(application);
        buyClickListener = new DownloadClickListener(this, opdsDownloader);
        acceptClickListener = new AcceptInviteHandler(this, this, httpClient);
        declineClickListener = new DeclineInviteHandler(this, this, httpClient);
        buyShareClickListener = new DefaultAcceptInviteHandler(this, this, httpClient);

        service = BookariApplication.getInstance().librarySynchronizer;

        // Window features must be requested before setContentView, so these two calls cannot be
        // swapped.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bookinfos_main_opds);

        // Needs the layout that was just set, and needs the listeners created above.
        bindViews();

        // The last OPDS catalog entry link with rel "alternate" points to the full entry
        Acquisition entryLink = null;
        // The loop has no break, so when several links match, the last one wins.
        for (Acquisition acquisition : entry.getLinkSet().links) {
            boolean opdsEntry = "application/atom+xml;type=entry;profile=opds-catalog".equals(acquisition.type),
                    alternate = "alternate".equals(acquisition.rel);
            if (opdsEntry && alternate) {
                entryLink = acquisition;
            }
        }

        // Without such a link the entry is shown exactly as it was passed in.
        if (entryLink != null) {
            FullEntryLoadTask task = new FullEntryLoadTask(entryLink.href);
            task.loadEntry(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button only closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Once the screen is finishing, removes the entry by id even if another pending Intent
        // registered the same id, so reopening that Intent after this stop shows EMPTY. Removing a
        // null id is a no-op.
        if (entry != null && isFinishing()) entriesById.remove(entry.getId());
    }

    /**
     * Visibility depends only on null: an empty string keeps the view visible with empty text.
     */
    private void setTextOrHide(int viewId, String value) {
        TextView view = (TextView) findViewById(viewId);
        ViewUtils.setVisible(view, value != null);
        if (value != null) {
            view.setText(value);
        }
    }

    @Override
    public final int getToolbarId() {
        return R.id.bookinfos_toolbar;
    }

    protected final void bindViews() {
        setTextOrHide(com.google.android.gms.R.id.title_view, entry.getTitle());

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // The collapsing toolbar may be absent from the layout, so its title is set only when the
        // view exists.
        if (collapsingToolbarLayout != null) {
            collapsingToolbarLayout.setTitle(entry.getTitle());
        }

        // EXPANDABLE TEXT VIEW
        ExpandableTextView descriptionView = ((ExpandableTextView) findViewById(R.id.description));

        // SHARE/OFFER/PURCHASE BUTTONS
        Button acceptButton = (Button) findViewById(R.id.accept_share);
        Button declineButton = (Button) findViewById(R.id.decline_share);
        Button buyButton = (Button) findViewById(R.id.buy_share);

        // DOWNLOAD AREA
        View downloadTableContainer = findViewById(R.id.download_container);

        //SHARE AREA
        boolean share = (entry.getViewType() == OpdsEntry.OpdsDocumentViewType.SHARED_BOOK);
        // A shared book hides the whole download area. Other entries leave the share buttons at
        // their layout visibility.
        ViewUtils.setVisible(downloadTableContainer, !share);
        if (share) {
            bindShareButton(acceptButton, entry, entry.getAcceptLink(), acceptClickListener);
            bindShareButton(declineButton, entry, entry.getDeclineLink(), declineClickListener);
            bindShareButton(buyButton, entry, entry.getBuyLink(), buyShareClickListener);
        }

        // TEXT FIELDS
        String description = entry.getDescription();
        // The description is rendered as HTML. When it is missing, the separator is hidden along
        // with it.
        if (description != null) {
            descriptionView.setText(Html.fromHtml(description));
        } else {
            ViewUtils.setGone(descriptionView);
            ViewUtils.setGone(findViewById(R.id.description_separator));
        }
        // trimToNull turns an empty or blank join into null so the author row hides; an entry with
        // no authors joins to "" and hides the row.
        setTextOrHide(R.id.author, org.apache.commons.lang.StringUtils.trimToNull(org.apache.commons.lang.StringUtils.join(entry.getAuthors(), ", ")));
        setTextOrHide(R.id.publisher, StringUtils.orDefault(entry.publisher, ""));

        // The language code is shown as a display name in the device locale, for example "de" as
        // "German" on an English device. A null code stays null, which hides the row.
        Locale locale = entry.language != null ? new Locale(entry.language) : null;
        setTextOrHide(R.id.language_value, locale != null ? locale.getDisplayLanguage() : entry.language);
        setTextOrHide(R.id.pages, entry.getPageCount());
        // formatDate falls back to "---", so the published row is always visible.
        setTextOrHide(R.id.published_date, formatDate(entry.published));

        // HEADER IMAGE
        coverImage = ((ImageView) findViewById(R.id.header_background_image));
        coverImage.setOnClickListener(new CoverClickListener(this));
        contentScrollView = findViewById(R.id.nested_scroll_view);
        headerMask = findViewById(R.id.header_background_image_mask);

        // The loader delivers the drawable through the callback, which sets it on the same
        // ImageView.
        CoverImageLoader.load(coverImage, null, entry.getCover(), this, coverImage::setImageDrawable);

        Button tags = (Button) findViewById(R.id.tags);
        tags.setText(entry.getTags());
        // Visibility follows StringUtils.isEmpty on the tags, while the text is always set first.
        ViewUtils.setVisible(tags, !org.apache.commons.lang.StringUtils.isEmpty(entry.getTags()));

        // Runs after the text fields are bound; both methods clear their containers first, so they
        // can run again without duplicating views.
        bindDownloadTable();

        populateGalleries();
    }

    /**
     * The tag carries both the entry and the link, so one shared listener can tell which entry and
     * action a click belongs to. The button is visible exactly when a link exists, but a listener
     * is attached only if the button exists in the layout.
     */
    private static void bindShareButton(Button button, OpdsEntry entry, Acquisition acquisition, View.OnClickListener listener) {
        if (button != null && acquisition != null) {
            button.setTag(new EntryTag(entry, acquisition));
            button.setOnClickListener(listener);
        }
        ViewUtils.setVisible(button, acquisition != null);
    }

    /**
     * A blank string or a date that cannot be parsed gives "---". Otherwise the date uses the
     * MEDIUM date style of the formatter returned by the cache.
     */
    private String formatDate(String dateStr) {
        if (org.apache.commons.lang.StringUtils.isNotBlank(dateStr)) {
            Date date = com.ixrovel.android.opds.adapters.OpdsDateParser.parse(dateStr);
            if (date != null) {
                synchronized (this) {
                    return dateFormatter.getDateStyleFormat(DateFormat.MEDIUM).format(date);
                }
            }
        }
        return "---";
    }

    /**
     * Fills the price label, free label, formats line and action buttons from the entry's links.
     */
    private void bindDownloadTable() {
        ViewGroup downloadTableContainer = (ViewGroup) findViewById(R.id.download_container);
        downloadTable = findViewById(R.id.download_container_table);

        // Removes buttons left from an earlier bind before the builder adds new ones.
        downloadTableContainer.removeAllViews();
        ActionButtonsBuilder actionButtonsBuilder = new ActionButtonsBuilder(getLayoutInflater(), downloadTableContainer, this, new DefaultLabelProvider(this));
        TextView priceBtn = null;
        TextView formats = (TextView) findViewById(R.id.formats);
        TextView freeBtn = (TextView) findViewById(R.id.free);
        priceBtn = (TextView) findViewById(R.id.price);
        // Stays true unless some buy link has a price.
        boolean free = true;
        List<String> labels = new ArrayList<>();
        boolean downloadable = entry.isDownloadable();

        // Every priced link is used until one with an EPUB mimetype is reached. For links A
        // (priced PDF), B (priced EPUB) and C (priced EPUB), A sets the price, B replaces it and
        // sets canBuyEpub, and C is skipped. The result is the first priced EPUB link, or else the
        // last priced link.
        if (priceBtn != null && entry.getLinkSet().buyLinks.size() > 0) {
            boolean canBuyEpub = false;
            for (Acquisition acquisition : entry.getLinkSet().buyLinks) {
                if (acquisition.hasPrice()) {
                    if (!canBuyEpub) {
                        setTextOrHide(R.id.price, acquisition.getPrice());
                        priceBtn.setOnClickListener(new OpenLinkClickListener(this, acquisition));
                        free = false;
                        canBuyEpub = acquisition.hasMimetype(Mimetypes.EPUB.mimetype);
                    }
                }
            }
        }
        // These two are set as opposites here; the free label is decided again further down for
        // free or downloadable entries.
        ViewUtils.setVisible(priceBtn, !free);
        ViewUtils.setVisible(freeBtn, free);

        Acquisition main = entry.getMainLink();
        // An EPUB or PDF link counts only when DownloadService supports that mimetype; otherwise
        // it stays null and gets no label or free button.
        Acquisition epub = DownloadService.isSupported(Mimetypes.EPUB.mimetype) ? entry.getEpubLink() : null, pdf = DownloadService.isSupported(Mimetypes.PDF.mimetype) ? entry.getPdfLink() : null;

        if (epub != null) {
            labels.add(Mimetypes.EPUB.extension);
        }

        if (pdf != null) {
            labels.add(Mimetypes.PDF.extension);
        }

        // The formats text is set only when there is something to list; otherwise the whole
        // formats area is hidden below.
        if (labels.size() > 0) {
            formats.setText(org.apache.commons.lang.StringUtils.join(labels, ", "));
        }

        ViewUtils.setVisible(findViewById(R.id.formats_area), labels.size() > 0);

        hasDownloads = free || downloadable || main != null;
        ViewUtils.setVisible(downloadTable, hasDownloads);
        // Adds the PDF button first and the EPUB button second. The free label is then shown only
        // if the entry is free and has a supported EPUB link, and that link is what the label
        // downloads.
        if (free || downloadable) {
            actionButtonsBuilder.addButton(R.layout.opds_buy_btn_bookinfos, entry, pdf, buyClickListener);
            actionButtonsBuilder.addButton(R.layout.opds_buy_btn_bookinfos, entry, epub, buyClickListener);
            ViewUtils.setVisible(freeBtn, free && freeBtn != null && epub != null);

            if (freeBtn != null && epub != null) {
                freeBtn.setText(R.string.opds_free);
                freeBtn.setTag(new EntryTag(entry, epub));
                freeBtn.setOnClickListener(buyClickListener);
            }
        }
        // The main link gets its own button after the format buttons, whether or not the entry is
        // free.
        if (main != null) {
            actionButtonsBuilder.addButton(R.layout.opds_buy_btn_bookinfos, entry, main, buyClickListener);
        }
    }

    /**
     * For each gallery link, inflates a titled container and binds a catalog made from the link's
     * title and href. Each gallery gets its own downloader and builder, with the loading indicator
     * turned off.
     */
    private void populateGalleries() {
        ViewGroup galleries = (ViewGroup) findViewById(R.id.additional_galleries);
        // Clears galleries from an earlier bind so they are not added twice.
        galleries.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);

        OpdsEntry entry1 = this.entry;

        List<Acquisition> acquisitions = new ArrayList<>();
        for (Acquisition acquisition : entry1.getLinkSet().links) {
            if (acquisition.isGallery()) {
                acquisitions.add(acquisition);
            }
        }

        for (Acquisition acquisition : acquisitions) {
            // Inflated without a parent and then added explicitly, so the layout's own root
            // parameters are not applied against the container.
            View container = inflater.inflate(R.layout.opds_gallery_container, null);
            TextView galleryTitle = (TextView) container.findViewById(com.google.android.gms.R.id.title_view);
            galleryTitle.setText(acquisition.title);
            galleries.addView(container);

            final OpdsDownloader opdsDownloader = new OpdsDownloader(application);

            GalleryViewBuilder.Builder builder = new GalleryViewBuilder.Builder(this, opdsDownloader);
            builder.showLoading = false;
            GalleryViewBuilder galleryViewBuilder = builder.build();
            galleryViewBuilder.onCoverClickListener = new BuyClickListener(this);
            galleryViewBuilder.onActionClickListener = new DownloadClickListener(this, opdsDownloader);
            galleryViewBuilder.entryClickListener = new OpenEntryClickListener(this);

            OpdsCatalog gallery = new OpdsCatalog(acquisition.title, acquisition.href);
            galleryViewBuilder.bindGallery(gallery.getFeedHeader(), container, gallery.url);
        }
    }

    @Override
    public final String getPageName() {
        return "OpdsBookInfosActivity";
    }

    @Override
    public void onClick(View v) {
        Log.i("OpdsBookInfosActivity", "Clicked " + v.getId());
        // Only the open-book view is acted on, and it just closes the screen; every other view is
        // logged and ignored.
        if (v.getId() == R.id.bookinfos_open_book) {
            finish();
        } else {
            Log.i("OpdsBookInfosActivity", "Unhandled view " + v);
        }
    }

    /**
     * Called by the invite handlers. RESULT_OK tells the caller that its feed should be reloaded.
     */
    @Override
    public void reloadFeed() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Only replaces the field. The views and the static map are not updated here.
     */
    public void setEntry(OpdsEntry newItem) {
        entry = newItem;
    }
}
