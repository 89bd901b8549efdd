/*
 * Binds a book's details screen on top of DocumentViewBinder: file path, size and type, series,
 * page count, language, DRM permissions, cover, store link and cloud actions. Most methods write
 * straight into views handed in by the caller and persist changes through documentService or
 * bookLibrary. Cover changes follow a cycle: editCover either starts an image picker or
 * regenerates the cover on an io thread, saveCover stores it and clears Glide's caches, and the
 * cover consumers reload it through loadCover. Taps on the path, the store button and the cloud
 * popup reach this adapter's package-private methods through small listener classes.
 */
package com.ixrovel.android.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import app.popup.menu.BalloonPopupItem;
import app.popup.BalloonPopupMenu;

import com.bumptech.glide.Glide;
import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.model.Permissions;
import com.hw.cookie.document.sorting.SeriesComparator;
import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.engine.BookReader;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.BookStore;
import com.hw.cookie.synchro.model.SynchroState;
import com.ixrovel.android.cloud.share.CloudSharePopup;
import com.ixrovel.android.explorer.FilePickerActivity;
import com.ixrovel.android.explorer.FolderPickerActivity;
import com.ixrovel.android.FeatureFlags;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.activities.MnoActivityType;
import com.ixrovel.android.library.activities.WebViewActivity;
import com.ixrovel.android.library.cover.CoverExtractor;
import com.ixrovel.android.library.model.BookIntentFactory;
import com.ixrovel.android.library.services.readerengines.AndroidReaderEngineProvider;
import com.ixrovel.android.library.services.sync.AbstractSyncDelete;
import com.ixrovel.android.library.services.sync.BookSyncDelete;
import com.ixrovel.android.library.util.BookOpener;
import com.ixrovel.android.library.util.SynchroStatusUpdater;
import com.ixrovel.android.library.util.CoverImageLoader;
import com.ixrovel.android.library.util.LanguageSpinnerManager;
import com.ixrovel.android.library.util.LocaleLabelProvider;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.android.utils.FileSizeFormatter;
import com.ixrovel.android.utils.ScreenUtils;
import com.ixrovel.android.utils.StorageUtils;
import com.ixrovel.android.utils.TextFormatter;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.android.utils.image.ImagePicker;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.cloud.share.ShareStatus;
import com.ixrovel.drm.DrmManager;
import com.ixrovel.library.cache.CoverCache;
import com.ixrovel.util.FileUtils;
import com.ixrovel.util.LocaleUtils;
import com.ixrovel.util.RxUtils;

import io.reactivex.ObservableSource;

import java.io.File;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import org.apache.commons.lang.StringUtils;
import timber.log.Timber;

public final class BookInfoAdapter extends DocumentViewBinder<BookInfos> {

    /**
     * Saves the book after a new cover is stored, and is handed to CoverExtractor during
     * regeneration.
     */
    private final BookInfosLookup bookLibrary;
    /**
     * Read by openFolderPicker to decide whether the account's cloud folder is offered to the
     * picker.
     */
    final CloudService cloud;
    /**
     * Set by CoverLoadCallback on the first delivered cover, so MnoActivity.notifyCoverLoaded runs
     * once per adapter instance.
     */
    boolean coverLoaded;
    /**
     * Supplies the DRM provider that prepares a book in chooseReader.
     */
    final DrmManager drmManager;
    /**
     * Glide instance for this activity's context; here it is used to clear the memory and disk
     * caches around cover changes.
     */
    final Glide imageLoader;

    /**
     * Looks up the DRM provider for the book's DRM type and lets it prepare the book for this
     * activity, passing onSuccess on to it.
     */
    public final void chooseReader(BookInfos bookInfos, Runnable onSuccess) {
        this.drmManager.getProvider(bookInfos.getDrm()).prepareBook(bookInfos, this.activity, onSuccess);
    }

    /**
     * The path view's end icon and click action follow a table. A missing, archived file shows the
     * archived icon with no action. A missing file with file management on and actions not
     * disabled shows a search icon that opens the file picker; any other missing file shows an
     * alert icon. An existing file with file actions shows a move icon that opens the folder
     * picker; without them it shows no icon, but a tap still opens the folder picker. Null path or
     * size views are skipped.
     */
    public final void initFileInfos(BookInfos bookInfos, TextView filePath, TextView fileTitle, TextView fileSize, boolean disableFileActions) {
        boolean archived = bookInfos.getSynchroState().notLocal();
        boolean fileExists = FileUtils.exists(bookInfos.getFile());
        fileTitle.setText(bookInfos.filename);
        boolean hasFindAndMoveActions = FeatureFlags.isFileManagementEnabled() && !disableFileActions;
        StringBuilder sb = new StringBuilder("initFileInfos, archived: ");
        sb.append(archived);
        sb.append(", hasFindAndMoveActions: ").append(hasFindAndMoveActions);
        sb.append(", fileExists: ").append(fileExists);
        StringBuilder sb2 = new StringBuilder("initFileInfos, filePathTextView: ");
        sb2.append(filePath);
        if (filePath != null) {
            // Drops any listener from an earlier binding of a reused view, so the two branches
            // that set no listener really end with no click action.
            filePath.setOnClickListener(null);
            String path = bookInfos.getFile().getPath();
            // A null path leaves the view's previous text in place.
            if (path != null) {
                filePath.setText(path);
            }
            if (!fileExists) {
                if (archived) {
                    setEndIcon(filePath, R.drawable.file_archived_icon_round);
                } else if (hasFindAndMoveActions) {
                    setEndIcon(filePath, R.drawable.file_search_icon_round);
                    filePath.setOnClickListener(new LocateFileClickListener(this, bookInfos));
                } else {
                    setEndIcon(filePath, R.drawable.alert_icon_round);
                }
            } else if (hasFindAndMoveActions) {
                setEndIcon(filePath, R.drawable.file_move_icon_round);
                filePath.setOnClickListener(new MoveToFolderClickListener(this, bookInfos));
            } else {
                setEndIcon(filePath, -1);
                filePath.setOnClickListener(new ChooseFolderClickListener(this, bookInfos));
            }
        }
        if (fileSize != null) {
            Context context = fileSize.getContext();
            Long txt = bookInfos.getSize();
            // A stored size of 0 falls back to the file's length on disk when the file exists; for
            // example, size 0 with a 2048-byte file formats 2048, while size 0 with no file
            // formats 0.
            fileSize.setText(FileSizeFormatter.format(context,
                    txt.longValue() == 0L && FileUtils.exists(bookInfos.getFile()) ? Long.valueOf(bookInfos.getFile().length()) : txt));
        }
    }

    /**
     * moveToFolder and chooseFolder open the same folder picker; they differ only in which
     * listener calls them.
     */
    final void moveToFolder(BookInfos bookInfos) {
        openFolderPicker(bookInfos);
    }

    final void chooseFolder(BookInfos bookInfos) {
        openFolderPicker(bookInfos);
    }

    /**
     * Starts FolderPickerActivity with request code 2, which lets the activity's onActivityResult
     * tell this result apart. The picker opens in the file's parent folder, or in the default
     * storage directory when the path has no parent (a bare name such as book.epub). It always
     * gets the file name, but gets the account's cloud folder only when the cloud is connected and
     * the book is not local-only.
     */
    private void openFolderPicker(BookInfos bookInfos) {
        File file = bookInfos.getFile();
        String cloudPath = null;
        if (this.cloud.isConnected() && bookInfos.getSynchroState().notLocal()) {
            cloudPath = this.cloud.account.getFolderPath();
        }
        String parentPath = file.getParent() == null ? StorageUtils.getDefaultDirectory() : file.getParent();
        this.activity.startActivityForResult(FolderPickerActivity.createIntent(this.activity, parentPath, cloudPath, file.getName(), true), 2);
    }

    public final void showSeries(BookInfos book, TextView view) {
        view.setText(SeriesComparator.seriesLabel(book));
    }

    public final void showFileType(BookInfos book, TextView view) {
        // Books without a format icon pass -1, which clears the end icon.
        Integer formatIcon = BookariApplication.getFormatIcon(book);
        setEndIcon(view, formatIcon != null ? formatIcon : -1);
    }

    public final void showPageCount(BookInfos book, TextView view) {
        // Negative page counts are clamped, so an unknown count of -1 shows as 0.
        view.setText(TextFormatter.formatCount(this.activity, Integer.valueOf(Math.max(0, book.nbPages))));
    }

    /**
     * Fills in a missing language before the spinner is built, taking it from
     * LocaleUtils.getLocale for the book and saving it, so the spinner opens on a real value.
     * Later picks are saved by LanguageSelectedListener, and the spinner is enabled only when
     * canEdit allows.
     */
    public final void setupLanguageSpinner(BookInfos bookInfos, Spinner spinner) {
        // isEmpty treats a null language and "" alike.
        if (StringUtils.isEmpty(bookInfos.getLanguage())) {
            bookInfos.setMetadata(TypeMetadata.LANGUAGE, Collections.singletonList(Metadata2.create(TypeMetadata.LANGUAGE, LocaleUtils.getLocale(bookInfos).toString())));
            this.documentService.update(bookInfos);
        }
        LanguageSpinnerManager.setup(spinner, bookInfos, new LanguageSelectedListener(this), LocaleLabelProvider.INSTANCE,
                LanguageSpinnerManager.Type.LANGUAGE, Locale.getAvailableLocales());
        spinner.setEnabled(canEdit());
    }

    /**
     * Loads the cached cover into the view. If a sync state view is given, the book's synchro
     * state is then computed on an io thread and bound on the main thread, through a subscription
     * that ends with the activity's lifecycle.
     */
    public final void loadCover(BookInfos book, ImageView coverView, TextView syncStateView) {
        CoverImageLoader.load(coverView, null, CoverCache.getInstance().getCover(book), this.activity, new CoverLoadCallback(this, coverView), true);
        if (syncStateView != null) {
            Observable.defer((Callable) ((Callable<ObservableSource>) () -> Observable.just(getSynchroState(book))))
                    .compose(RxLifecycleAndroid.bindActivity(this.activity.lifecycleSubject)).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<SynchroState>) state -> {
                bindSynchroState(book, state, syncStateView);
            });
        }
    }

    @Override
    protected final boolean isEditAllowed() {
        return false;
    }

    /**
     * Hides the whole permissions layout when there is no reader or it reports no permissions.
     * Otherwise the four views get the status icons for display, print, copy and play, in that
     * order.
     */
    public final void showPermissions(BookReader reader, View permissionsLayout, TextView view, TextView view2, TextView view3, TextView view4) {
        if (reader == null) {
            ViewUtils.setGone(permissionsLayout);
            return;
        }
        Permissions permissions = reader.getPermissions();
        if (permissions == null) {
            ViewUtils.setGone(permissionsLayout);
            return;
        }
        setEndIcon(view, permissions.getStatusIcon(Permissions.Type.DISPLAY));
        setEndIcon(view2, permissions.getStatusIcon(Permissions.Type.PRINT));
        setEndIcon(view3, permissions.getStatusIcon(Permissions.Type.COPY));
        setEndIcon(view4, permissions.getStatusIcon(Permissions.Type.PLAY));
    }

    /** Shows the drawable at the end of the text; -1 removes any compound drawable. */
    private static void setEndIcon(TextView view, int iconId) {
        if (iconId == -1) {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            return;
        }
        // A null view is ignored when setting a real icon.
        if (view != null) {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    AppCompatResources.getDrawable(view.getContext(), iconId), null);
        }
    }

    public final void syncCloudInfos(BookInfos bookInfos, TextView textView) {
        // Shows the cloud share popup for the book; its callback rebinds the status text view
        // through bindStatus, with false as the last argument.
        CloudSharePopup.show(this.activity, this.cloudShare, this.bookStore, bookInfos, () -> bindStatus(bookInfos, textView, false));
    }

    public final void openInLibrary(BookInfos bookInfos) {
        // Opens the book with the Library activity type and passes a FinishActivityRunnable bound
        // to this activity into the intent.
        BookOpener.open(BookIntentFactory.create(this.activity, bookInfos, MnoActivityType.Library, null, FinishActivityRunnable.create(this.activity), true));
    }

    /**
     * Success and failure of cover regeneration both end in finishCoverUpdate, so either way the
     * view reloads whatever cover the cache now holds.
     */
    final void onCoverSuccess(Dialog dialog, BookInfos book, ImageView cover, TextView syncStateView) throws Exception {
        finishCoverUpdate(dialog, book, cover, syncStateView);
    }

    final void onCoverFailure(Dialog dialog, BookInfos book, ImageView cover, TextView syncStateView) throws Exception {
        finishCoverUpdate(dialog, book, cover, syncStateView);
    }

    /**
     * The memory cache is cleared before the reload so the view does not get an in-memory copy of
     * the old cover; the progress dialog is dismissed in between.
     */
    private void finishCoverUpdate(Dialog dialog, BookInfos book, ImageView cover, TextView syncStateView) {
        this.imageLoader.clearMemory();
        DialogUtils.dismiss(this.activity, dialog);
        loadCover(book, cover, syncStateView);
    }

    /**
     * Does nothing for a null bitmap. Otherwise the order matters: the bitmap is written to the
     * cover cache and the book is saved before recycle frees its pixels. The disk cache is cleared
     * on the calling thread, which Glide requires to be a background thread. The memory cache is
     * cleared through ClearCacheRunnable on the UI thread, which Glide requires for that call.
     */
    public final void saveCover(BookInfos bookInfos, Bitmap bitmap) {
        if (bitmap != null) {
            CoverCache.getInstance().saveCover(bookInfos, bitmap);
            this.bookLibrary.save(bookInfos);
            bitmap.recycle();
            this.imageLoader.clearDiskCache();
            this.activity.runOnUiThread(new ClearCacheRunnable(this));
        }
    }

    /**
     * The popup offers only the actions that change the current state: sync unless SYNC or
     * PENDING_SYNC, delete unless LOCAL, and archive unless REMOTE or REMOTE_PENDING_SYNC. For
     * example, LOCAL offers sync and archive, SYNC offers delete and archive, and REMOTE offers
     * sync and delete. Each action first redraws the button for its target state, then calls the
     * controller. A null button does nothing.
     */
    public final void setupCloudButtons(Button button, BookInfos bookInfos, SynchroState synchroState, Runnable afterUiAction) {
        if (button != null) {
            BalloonPopupMenu toolbar = new BalloonPopupMenu(button);
            // One controller, built for this single book, is shared by all three actions and
            // receives afterUiAction.
            AbstractSyncDelete syncDeleteController = new BookSyncDelete(Collections.singleton(bookInfos),
                    this.activity.getLibraryComponent(), this.activity, afterUiAction);
            BalloonPopupItem syncAction = createAction(toolbar, R.string.cloud_synchronize, R.drawable.toolbar_cloud_sync, () -> {
                updateCloudButton(bookInfos, SynchroState.PENDING_SYNC, button);
                syncDeleteController.runDelete();
            });
            BalloonPopupItem deleteAction = createAction(toolbar, R.string.cloud_delete, R.drawable.toolbar_cloud_delete, () -> {
                updateCloudButton(bookInfos, SynchroState.LOCAL, button);
                syncDeleteController.showDeleteDialog();
            });
            BalloonPopupItem archiveAction = createAction(toolbar, R.string.cloud_archive, R.drawable.toolbar_cloud_archive, () -> {
                updateCloudButton(bookInfos, SynchroState.REMOTE_PENDING_SYNC, button);
                syncDeleteController.deleteAll();
            });
            if (!(synchroState == SynchroState.SYNC || synchroState == SynchroState.PENDING_SYNC)) {
                toolbar.addItem(syncAction);
            }
            if (synchroState != SynchroState.LOCAL) {
                toolbar.addItem(deleteAction);
            }
            if (!(synchroState == SynchroState.REMOTE || synchroState == SynchroState.REMOTE_PENDING_SYNC)) {
                toolbar.addItem(archiveAction);
            }
            toolbar.show();
        }
    }

    public final void updateCloudButton(BookInfos bookInfos, SynchroState synchroState, Button button) {
        // Wraps the given state in a supplier and lets statusUpdater redraw the button for it,
        // with false as the last flag.
        this.statusUpdater.update(new SynchroStateSupplier2(synchroState), bookInfos, button, false);
    }

    /**
     * Builds a popup item with the localized title and icon; its listener dismisses the popup
     * before running the action.
     */
    private static BalloonPopupItem createAction(BalloonPopupMenu toolbar, int titleId, int iconId, Runnable action) {
        String string = toolbar.context.getString(titleId);
        Drawable drawable = AppCompatResources.getDrawable(toolbar.context, iconId);
        BalloonPopupItem popupItem = new BalloonPopupItem(string, drawable, false, new ToolbarActionClickListener(toolbar, action));
        return popupItem;
    }

    /**
     * Offers two ways to change the cover. Choosing an image starts the picker with request code
     * 0. Regenerating rebuilds the cover from the book itself behind a progress dialog; its label
     * is null when the book file doesn't exist.
     */
    public final void editCover(BookInfos bookInfos, ImageView coverView, TextView syncStateView) {
        String str;
        if (FileUtils.exists(bookInfos.getFile())) {
            str = this.activity.getString(R.string.regenerate);
        } else {
            str = null;
        }
        DialogBuilder.showChoice(this.activity, this.activity.getString(R.string.edit_cover_title),
                this.activity.getString(R.string.edit_cover_message),
                () -> this.activity.startActivityForResult(ImagePicker.createPickIntent(), 0),
                this.activity.getString(R.string.choose), () -> {
            Dialog dialog = DialogUtils.progressDialog(this.activity, null, this.activity.getString(R.string.please_wait), true, true)
                    .build();
            // Shown through the main-thread scheduler because dialogs must be shown on the UI
            // thread.
            AndroidSchedulers.mainThread().scheduleDirect(() -> DialogUtils.show(this.activity, dialog, false));
            // Deferred so the reader work runs on the io scheduler when subscribed: the book is
            // opened partially, the cover is extracted into the cache and then saved through
            // saveCover. An emitted bitmap goes to CoverSuccessConsumer and an error to
            // CoverFailureConsumer, and both reload the cover. The completion action also
            // dismisses the dialog, so it closes even when no value arrives. The stream is bound
            // to the activity's lifecycle.
            Observable.defer((Callable) ((Callable<ObservableSource>) () -> {
                BookReader reader = AndroidReaderEngineProvider.getInstance().createReader(bookInfos);
                // atLeast(PARTIAL) accepts any open result at PARTIAL or above; anything lower
                // skips extraction and leaves bitmap null.
                boolean atLeast = reader.open(bookInfos.getFile().getPath(), BookReader.OpenMode.PARTIAL).atLeast(BookReader.OpenMode.PARTIAL);
                Bitmap bitmap = null;
                if (atLeast) {
                    CoverExtractor.extract(bookInfos, reader, this.bookLibrary);
                    bitmap = CoverCache.getInstance().loadBitmap(bookInfos);
                    if (bitmap != null) {
                        // saveCover recycles this bitmap, so the value emitted below serves only
                        // as a signal; CoverSuccessConsumer does not read it.
                        saveCover(bookInfos, bitmap);
                    }
                }
                return RxUtils.justOrEmpty(bitmap);
            })).compose(RxLifecycleAndroid.bindActivity(this.activity.lifecycleSubject)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CoverSuccessConsumer(this, dialog, bookInfos, coverView, syncStateView),
                            new CoverFailureConsumer(this, dialog, bookInfos, coverView, syncStateView),
                            () -> DialogUtils.dismiss(this.activity, dialog));
        }, str);
    }

    /**
     * Shows the store logo and wires the store menu only when the book's store id is neither null
     * nor 0, the store is found and its logo URL is non-empty. Both meta title views are visible
     * exactly in that case.
     */
    public final void setupWebLink(BookInfos bookInfos, ImageView coverImageView, View compatMetaTitle, View regularMetaTitle, ImageButton menuImageButton) {
        BookStore bookStore2;
        String coverUrl;
        boolean coverAvailable;
        if (bookInfos.storeId == null || bookInfos.storeId.intValue() == 0) {
            coverUrl = null;
            coverAvailable = false;
            bookStore2 = null;
        } else {
            bookStore2 = this.bookStore.findBookStore(bookInfos.storeId);
            if (bookStore2 != null) {
                coverUrl = bookStore2.logoUrl;
                coverAvailable = StringUtils.isNotEmpty(coverUrl);
            } else {
                coverUrl = null;
                coverAvailable = false;
            }
        }
        if (coverAvailable) {
            Context context = coverImageView.getContext();
            // Failures while starting the Glide load are logged through Timber, so the menu
            // listener below is still set.
            try {
                Glide.with(context).load(Uri.parse(coverUrl)).fitCenter().dontAnimate().dontTransform().into(coverImageView);
            } catch (Exception e) {
                Timber.e(e);
            }
            menuImageButton.setOnClickListener(new ShowMenuClickListener(this, context, menuImageButton, bookStore2));
        }
        ViewUtils.setVisibleOrGone(compatMetaTitle, coverAvailable);
        ViewUtils.setVisibleOrGone(regularMetaTitle, coverAvailable);
    }

    /**
     * Plain cast; a document that is not a BookInfos throws ClassCastException.
     */
    protected final BookInfos asBookInfos(Document2 document) {
        return (BookInfos) document;
    }

    /**
     * A null toolbar is skipped; the title is read regardless.
     */
    public static void setToolbarTitle(BookInfos bookInfos, CollapsingToolbarLayout collapsingToolbar) {
        String title = bookInfos.getTitle();
        if (collapsingToolbar != null) {
            collapsingToolbar.setTitle(title);
        }
    }

    @Override
    protected BookInfos getBookInfos(BookInfos document) {
        return document;
    }

    /**
     * Passes the library component's book service to the superclass, and takes the DRM manager
     * from the same component and the Glide instance for the activity.
     */
    public BookInfoAdapter(MnoActivity activity, BookInfosLookup bookLibrary2, ShareStatus shareStatus, SynchroStatusUpdater<BookInfos> collectionLoader, CloudService cloud2) {
        super(activity, activity.getLibraryComponent().getBookService(), shareStatus, collectionLoader);
        this.bookLibrary = bookLibrary2;
        this.cloud = cloud2;
        this.drmManager = activity.getLibraryComponent().getDrmManager();
        this.imageLoader = Glide.get((Context) activity);
    }

    /**
     * Opens the store entry's URL in WebViewActivity, titled with its name, with its description
     * added as the DESCRIPTION extra; returning true tells the menu the click was handled.
     */
    final boolean openWebView(Context context, BookStore book) {
        Intent intent = WebViewActivity.createIntent(context, book.url, book.name, false);
        intent.putExtra("DESCRIPTION", book.description);
        this.activity.startActivity(intent);
        return true;
    }

    /**
     * Shows the store entry's description in a message dialog titled with its name; true marks the
     * menu click as handled.
     */
    final boolean showDescription(BookStore book) {
        DialogBuilder.showMessage(this.activity, book.name, book.description, null);
        return true;
    }

    /**
     * Opens the file picker with request code 1, starting in the file's parent directory and
     * filtered to the book's format (its extension without the dot, as the picker compares them).
     */
    final void openFilePicker(BookInfos bookInfos) {
        File file = bookInfos.getFile();
        // For an extension of ".pdf" the filter is "pdf"; an extension without a leading dot
        // passes through unchanged.
        this.activity.startActivityForResult(FilePickerActivity.createIntent(this.activity, file.getParent(), null, StringUtils.removeStart(bookInfos.getFileFormat().getExtension(), "."), file.getName()), 1);
    }
}
