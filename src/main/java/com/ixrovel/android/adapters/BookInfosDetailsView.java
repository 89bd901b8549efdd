/*
 * Shows and edits one book's details screen. mapViews looks up every widget in the inflated
 * layout. bindDetails, reached through bindPresenter, then fills those widgets from the BookInfos
 * document through the BookInfoAdapter presenter and attaches click listeners that open edit
 * dialogs or call the presenter. mapViews must run first, because the widget fields are null until
 * then. The collapsed flag, flipped by toggleCollapsed, and readOnly decide in updateLayout which
 * action buttons show and how the header and scroll area are placed.
 */
package com.ixrovel.android.adapters;

import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.TextViewCompat;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.hw.cookie.document.service.DocumentCallback;
import com.hw.cookie.drm.DRM;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.synchro.model.SynchroState;
import com.ixrovel.android.library.bookinfos.BookInfosEditDialog;
import com.ixrovel.android.library.bookinfos.BookInfosHolder;
import com.ixrovel.android.library.model.RatingDrawable;
import com.ixrovel.android.library.services.BookDeleter;
import com.ixrovel.android.library.services.DocumentDeleter;
import com.ixrovel.android.library.util.ArcProgressHelper;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.drm.DrmProvider;
import com.ixrovel.util.FileChecks;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import io.reactivex.functions.Consumer;
import org.apache.commons.lang.StringUtils;

/**
 * Each overridden method that receives a DocumentViewBinder casts it to BookInfoAdapter, so any
 * other binder type fails with a ClassCastException.
 */
public final class BookInfosDetailsView extends DocumentItemHolder {
    private Button loanReturnButton;
    ImageView rating;
    public ImageView headerBackgroundImage;
    Button cloudStatusButton2;
    private Button changeCoverButton;
    TextView publisher;
    public Spinner openAsSpinner;
    public TextView storeDownloadUrl;
    private ImageButton moreButton;
    private ExpandableTextView description;
    private ImageView storeLogo;
    private TextView filepath;
    private TextView filename;
    private TextView filesize;
    private TextView price;
    TextView series;
    private TextView drmAccount;
    private TextView expirationDate;
    private TextView pages;

    public View openAsLayout;
    public View openAsSeparator;
    private View storeLogoLayout;
    private View storeLogoSeparator;
    private View storeDownloadUrlLayout;
    private View storeDownloadUrlSeparator;
    private View drmAccountArea;
    private View drmAccountSeparator;
    private View expirationDateArea;
    private View expirationDateSeparator;
    private View technicalArea;
    private View alreadyReturnedArea;
    private View buttonsSeparator;
    private View pagesLayout;
    private View pagesSeparator;
    private View seriesLayout;
    private View seriesSeparator;

    /**
     * Read from the cloud subscription on each bindDetails. The reload listener is attached to the
     * cloud status button only when this value is above zero.
     */
    private int accountUuid;
    /**
     * Starts false; toggleCollapsed flips it and updateLayout applies it. When true, the delete
     * and loan-return buttons hide, the scroll view slides down by its own height, the header mask
     * fades out and the header image switches from CENTER_CROP to FIT_CENTER.
     */
    private boolean collapsed;

    private Spinner languageSpinner;

    private View headerMaskView;
    private View nestedScrollView;

    /**
     * Holds the last state fetched by refreshCloudStatus, which the presenter uses to draw the
     * cloud button.
     */
    SynchroState synchroState;
    public View permissions;
    public TextView permissionShow;
    public TextView permissionPrint;
    public TextView permissionCopy;
    public TextView permissionPlay;

    public final DrmProvider drmService;

    CollapsingToolbarLayout collapsingToolbar;

    /**
     * Both helpers are rebuilt on every bindDetails for the current document. Click listeners read
     * them at click time, so they always use the latest bind.
     */
    BookInfosHolder bookInfosHelper;
    public BookInfosEditDialog dialogHelper;
    TextView deactivateView;

    /**
     * Builds a BookDeleter on the presenter's activity and passes the callback and completion
     * consumer through unchanged.
     */
    @Override
    protected final DocumentDeleter createDeleteTask(DocumentViewBinder presenter, Runnable callback, Consumer completedCallback) {
        return new BookDeleter(((BookInfoAdapter) presenter).activity, callback, completedCallback);
    }

    /**
     * Opening is handed to the presenter's openInLibrary for this book.
     */
    @Override
    protected final void startOpen(DocumentViewBinder presenter) {
        ((BookInfoAdapter) presenter).openInLibrary((BookInfos) this.document);
    }

    @Override
    public final void bindPresenter(DocumentViewBinder presenter) {
        // bindDetails calls super.bindPresenter itself first, so the base binding still happens
        // before the detail widgets are filled.
        bindDetails((BookInfoAdapter) presenter);
    }

    /**
     * Both BookInfos arguments, the callback and readOnly go to the base constructor. readOnly
     * later hides the open, delete and loan-return buttons and is passed to initFileInfos.
     */
    public BookInfosDetailsView(BookInfos document, BookInfos bookInfos, DrmProvider drmService, boolean readOnly, DocumentCallback<BookInfos> documentCallback) {
        super(document, bookInfos, documentCallback, readOnly);
        this.drmService = drmService;
    }

    @Override
    public final void mapViews(View convertView) {
        // The base class maps its own widgets first. Every lookup below uses an id from the app's
        // R class, and findViewById leaves a field null when the layout lacks that id. bindDetails
        // checks for null only on the cloud status button and the progress arc.
        super.mapViews(convertView);
        this.collapsingToolbar = (CollapsingToolbarLayout) convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.collapsing_toolbar);
        this.nestedScrollView = convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.nested_scroll_view);
        this.languageSpinner = (Spinner) convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.language_spinner);
        this.openAsLayout = convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.openAs_layout);
        this.openAsSeparator = convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.openAs_layout_separator);
        this.openAsSpinner = (Spinner) convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.openAs_spinner);
        this.storeLogoLayout = convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.store_logo_layout);
        this.storeLogoSeparator = convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.store_logo_layout_separator);
        this.storeLogo = (ImageView) convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.store_logo);
        this.moreButton = (ImageButton) convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.more_btn);
        this.expirationDateArea = convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.expirationDateArea);
        this.expirationDateSeparator = convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.expirationDate_layout_separator);
        this.expirationDate = (TextView) convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.expirationDate);
        this.drmAccountArea = convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.drmAccountArea);
        this.drmAccountSeparator = convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.drmAccount_layout_separator);
        this.drmAccount = (TextView) convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.drmAccount);
        this.storeDownloadUrlLayout = convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.store_download_url_layout);
        this.storeDownloadUrlSeparator = convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.store_download_url_layout_separator);
        this.storeDownloadUrl = (TextView) convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.store_download_url);
        this.description = (ExpandableTextView) convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.description);
        this.technicalArea = convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.technical_area);
        this.filepath = (TextView) convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.filepath);
        this.filename = (TextView) convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.filename);
        this.filesize = (TextView) convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.filesize);
        this.pagesLayout = convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.pages_layout);
        this.pagesSeparator = convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.nb_pages_layout_separator);
        this.pages = (TextView) convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.pages);
        this.alreadyReturnedArea = convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.alreadyReturnedArea);
        this.loanReturnButton = (Button) convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.bookinfos_loan_return);
        this.buttonsSeparator = convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.btnsSeparator);
        this.changeCoverButton = (Button) convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.change_cover_btn);
        this.permissions = convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.permissions);
        this.permissionShow = (TextView) convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.permission_show);
        this.permissionPrint = (TextView) convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.permission_print);
        this.permissionCopy = (TextView) convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.permission_copy);
        this.permissionPlay = (TextView) convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.permission_play);
        this.headerBackgroundImage = (ImageView) convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.header_background_image);
        this.headerMaskView = convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.header_background_image_mask);
        this.rating = (ImageView) convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.rating);
        this.publisher = (TextView) convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.publisher);
        this.seriesLayout = convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.series_layout);
        this.seriesSeparator = convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.series_layout_separator);
        this.series = (TextView) convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.series);
        this.cloudStatusButton2 = (Button) convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.cloud_status_bookinfos_btn);
        this.price = (TextView) convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.price);
        this.deactivateView = (TextView) convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.deactivate);
    }

    public final void bindFileInfo(BookInfoAdapter presenter) {
        // Hands the path, name and size views and readOnly to the presenter; this view holds no
        // file logic itself.
        presenter.initFileInfos((BookInfos) this.document, this.filepath, this.filename, this.filesize, this.readOnly);
    }

    public final void bindDetails(final BookInfoAdapter presenter) {
        // The base binding runs before the detail widgets below are filled.
        super.bindPresenter(presenter);
        // New helpers are made for each bind, tied to the presenter's activity and this document.
        this.bookInfosHelper = new BookInfosHolder(presenter.activity, (BookInfos) this.document);
        this.dialogHelper = new BookInfosEditDialog(presenter.activity, (BookInfos) this.document);
        BookInfoAdapter.setToolbarTitle((BookInfos) this.document, this.collapsingToolbar);
        presenter.bindTitle(this.titleView, (BookInfos) this.document);
        // When editing is allowed, clicks on title, author and publisher open edit dialogs.
        // Otherwise resetStoreLink strips the compound drawables from that view and clears the
        // title view's click listener.
        if (presenter.canEdit()) {
            this.titleView.setOnClickListener(new TitleClickListener(this, presenter));
        } else {
            resetStoreLink(this.titleView);
        }
        if (presenter.canEdit()) {
            this.authorView.setOnClickListener(new AuthorClickListener(this, presenter));
        } else {
            resetStoreLink(this.authorView);
        }
        presenter.setupLanguageSpinner((BookInfos) this.document, this.languageSpinner);
        BookInfos bookInfos = (BookInfos) this.document;
        ExpandableTextView expandableTextView = this.description;
        String descriptionText = bookInfos.summary;
        // The description shows only when the summary is non-null, so an empty summary still shows
        // an empty block. Html.fromHtml renders any markup in the summary as styled text.
        ViewUtils.setVisible(expandableTextView, descriptionText != null);
        if (descriptionText != null) {
            expandableTextView.setText(Html.fromHtml(descriptionText));
        }
        presenter.showPageCount((BookInfos) this.document, this.pages);
        presenter.bindLastAccess(this.document, this.lastAccessView);
        presenter.showFileType((BookInfos) this.document, this.publisher);
        if (presenter.canEdit()) {
            this.publisher.setOnClickListener(new PublisherClickListener(this, presenter));
        } else {
            resetStoreLink(this.publisher);
        }
        // RatingDrawable picks the drawable from the rating value; RatingUpdateRunnable repeats
        // this after the rating dialog saves.
        this.rating.setImageResource(RatingDrawable.drawableFor(((BookInfos) this.document).getRatingValue()));
        this.rating.setOnClickListener(new RatingClickListener(this, presenter));
        presenter.showSeries((BookInfos) this.document, this.series);
        // Rating and series listeners are attached whatever canEdit returns.
        this.series.setOnClickListener(new SeriesClickListener(this, presenter));

        TextView textView = this.expirationDate;
        View viewToHide = this.expirationDateArea;
        View viewToHide2 = this.expirationDateSeparator;
        // The area and its separator are toggled together from the same null test, so they always
        // agree. setDate receives the date even when it is null.
        presenter.setDate(textView, ((BookInfos) this.document).expirationDate);
        boolean hasExpirationDate = ((BookInfos) this.document).expirationDate != null;
        ViewUtils.setVisible(viewToHide, hasExpirationDate);
        ViewUtils.setVisible(viewToHide2, hasExpirationDate);
        presenter.setupWebLink((BookInfos) this.document, this.storeLogo, this.storeLogoLayout, this.storeLogoSeparator, this.moreButton);
        TextView textView2 = this.drmAccount;
        View viewToHide3 = this.drmAccountArea;
        View viewToHide4 = this.drmAccountSeparator;
        // The label is the vendor followed by the account in parentheses: vendor "V" and account
        // "42" give "V (42)". The area shows only when both values are non-null.
        String drmAccountLabel = ((BookInfos) this.document).drmVendor + " (" + ((BookInfos) this.document).drmAccount + ")";
        textView2.setText(drmAccountLabel);
        boolean hasDrmAccount = (((BookInfos) this.document).drmVendor == null || ((BookInfos) this.document).drmAccount == null) ? false : true;
        ViewUtils.setVisible(viewToHide3, hasDrmAccount);
        ViewUtils.setVisible(viewToHide4, hasDrmAccount);

        // Opening needs a remote copy or a local file, and a loan that was not returned yet
        this.openButton.setEnabled((((BookInfos) this.document).getSynchroState() == SynchroState.REMOTE || FileChecks.exists(((BookInfos) this.document).getFile())) && !((BookInfos) this.document).isLoanReturned());
        // Read on every bind, so a subscription change appears after the next bind.
        this.accountUuid = presenter.cloud.getSubscription().getAccountUuid();
        this.sharedWithView.setOnClickListener(new BookInfosDetailClickListener(this, presenter));
        this.price.setOnClickListener(new BuyClickListener(presenter));
        presenter.loadCover((BookInfos) this.document, this.headerBackgroundImage, null);

        // The arc view may be absent. For a downloaded book it is made INVISIBLE, which keeps its
        // space; otherwise it is updated from the download progress.
        if (this.arcProgress != null) {
            if (this.bookInfos.isDownloaded()) {
                this.arcProgress.setVisibility(View.INVISIBLE);
            } else {
                ArcProgressHelper.update(this.bookInfos.downloadProgress, this.bookInfos, this.arcProgress);
            }
        }
        ViewUtils.setVisible(this.openButton, !this.readOnly);
        // These sections are hidden on every bind, after any content set above.
        ViewUtils.setVisible(this.seriesLayout, false);
        ViewUtils.setVisible(this.seriesSeparator, false);
        ViewUtils.setVisible(this.pagesLayout, false);
        ViewUtils.setVisible(this.pagesSeparator, false);
        ViewUtils.setVisible(this.storeDownloadUrlLayout, false);
        ViewUtils.setVisible(this.storeDownloadUrlSeparator, false);
        ViewUtils.setVisible(this.technicalArea, false);
        ViewUtils.setVisible(this.permissions, false);
        // These two are provisional: updateLayout below overrides the loan return button and
        // separator with canReturnLoan, which also requires the view to be expanded and editable.
        ViewUtils.setVisible(this.loanReturnButton, ((BookInfos) this.document).isLoanReturnable());
        ViewUtils.setVisible(this.buttonsSeparator, ((BookInfos) this.document).isLoanReturnable());
        ViewUtils.setVisible(this.alreadyReturnedArea, ((BookInfos) this.document).isLoanReturned());
        ViewUtils.setVisible(this.price, StringUtils.isBlank(this.bookInfos.price));
        // Runs after the visibility calls above, so the collapsed and readOnly rules decide the
        // final state of the buttons it controls.
        updateLayout();
        this.loanReturnButton.setOnClickListener(new SelectClickListener(this, presenter));
        this.changeCoverButton.setOnClickListener(new BookInfosAddClickListener(this, presenter));
        this.headerBackgroundImage.setOnClickListener(new RefreshClickListener(this));
        // The cloud button may be missing from the layout. When it is present, its state is
        // refreshed on each bind.
        if (!(this.cloudStatusButton2 == null || this.cloudStatusButton2 == null)) {
            refreshCloudStatus(presenter);
            if (this.accountUuid > 0) {
                this.cloudStatusButton2.setOnClickListener(new ReloadClickListener(this, presenter));
            }
        }
    }

    final void bindLoanStatus(BookInfoAdapter presenter) {
        // The runnable receives the file info views, readOnly and the loan return button along
        // with the presenter and book.
        presenter.chooseReader((BookInfos) this.document, new RefreshInfosRunnable(presenter, (BookInfos) this.document, this.filepath, this.filename, this.filesize, this.readOnly, this.loanReturnButton));
        // For any DRM other than NONE, the loan return button is set to GONE once chooseReader
        // returns.
        if (((BookInfos) this.document).getDrm() != DRM.NONE) {
            ViewUtils.setGone(this.loanReturnButton);
        }
    }

    private void updateLayout() {
        ViewUtils.setVisible(this.changeCoverButton, false);
        // Uses the same rule as isDeleteVisible.
        ViewUtils.setVisible(this.deleteButton, !this.collapsed && !this.readOnly);
        ViewUtils.setVisible(this.loanReturnButton, canReturnLoan());
        ViewUtils.setVisible(this.buttonsSeparator, canReturnLoan());
        // Collapsing slides the scroll view down by its own height: a 900 px tall view is
        // translated by 900. Before layout, getHeight returns 0, so no slide happens.
        this.nestedScrollView.animate().translationY(this.collapsed ? this.nestedScrollView.getHeight() : 0);
        this.headerMaskView.animate().alpha(this.collapsed ? 0.0f : 1.0f);
        this.headerBackgroundImage.setScaleType(this.collapsed ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
    }

    private boolean canReturnLoan() {
        // A returnable loan counts only while the view is expanded and not read only.
        return ((BookInfos) this.document).isLoanReturnable() && !this.collapsed && !this.readOnly;
    }

    /**
     * Entry point for package code that needs a cloud state refresh outside bindDetails.
     */
    final void refreshCloud(BookInfoAdapter presenter) {
        refreshCloudStatus(presenter);
    }

    private void refreshCloudStatus(BookInfoAdapter presenter) {
        // The state is stored in synchroState before drawing, so later reads match what the button
        // shows.
        this.synchroState = presenter.getSynchroState((BookInfos) this.document);
        presenter.updateCloudButton((BookInfos) this.document, this.synchroState, this.cloudStatusButton2);
    }

    @Override
    protected final boolean isDeleteVisible() {
        // Matches the delete button rule in updateLayout.
        return !this.readOnly && !this.collapsed;
    }

    private void resetStoreLink(TextView view) {
        this.titleView.setOnClickListener(null);
        // Passing null for all four slots removes the start, top, end and bottom icons from the
        // given view.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(view, null, null, null, null);
    }

    final void toggleCollapsed() {
        // Each call flips the state, so two calls restore the original layout; updateLayout
        // animates the change.
        this.collapsed = !this.collapsed;
        updateLayout();
    }

    @Override
    protected final boolean isActionsVisible() {
        // Actions stay visible whatever collapsed or readOnly are.
        return true;
    }
}
