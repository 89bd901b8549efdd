/*
 * Shows and edits the details of one book. onCreate resolves the book from the intent data through
 * loadBook and finishes when none is found. It builds a BookInfoAdapter as the document adapter
 * and a BookInfosDetailsView as the list adapter, then binds details, file info and DRM
 * permissions. For EPUB3 books it can offer a reader engine choice, and for LCP books it checks
 * the license on a background thread. onActivityResult runs the cover change, file update, rename
 * and folder copy results inside an ObservableAction, then refreshes the affected views in
 * finishResult.
 */
package com.ixrovel.android.library.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.provider.DocumentFile;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.hw.cookie.document.metadata.MimeTypes;
import com.hw.cookie.document.model.DocumentType;
import com.hw.cookie.drm.DRM;
import com.hw.cookie.ebookreader.engine.BookReader;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.FileFormat;
import com.ixrovel.android.AppFeatures;
import com.ixrovel.android.adapters.BookInfoAdapter;
import com.ixrovel.android.adapters.BookInfosDetailsView;
import com.ixrovel.android.adapters.LcpDeregisterCallable;
import com.ixrovel.android.adapters.LcpStatusConsumer;
import com.ixrovel.android.adapters.ProgressHideConsumer;
import com.ixrovel.android.adapters.ReaderEngineSpinnerListener;
import com.ixrovel.android.library.bookinfos.FileRenameManager;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.library.util.BookFileUpdater;
import com.ixrovel.android.reader.ReaderEngines;
import com.ixrovel.android.utils.BitmapUtils;
import com.ixrovel.android.utils.CurrentReading;
import com.ixrovel.android.utils.ObservableAction;
import com.ixrovel.android.utils.UriUtils;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.share.CloudShareService;
import com.ixrovel.cloud.share.SharedBookList;
import com.ixrovel.cloud.share.SharedBook;
import com.ixrovel.drm.DrmProvider;
import com.ixrovel.drm.lcp.LcpDrmProvider;
import com.ixrovel.library.cache.CoverCache;
import com.ixrovel.library.services.readerengines.ReaderSDK;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class BookInfosActivity extends DocumentInfosActivity<BookInfos, SharedBook, BookInfoAdapter> {

    private BookInfoAdapter bookAdapter;
    private BookInfosDetailsView detailsView;
    private FileRenameManager fileRenameManager;
    /**
     * Set only when the book matches the current reading session. Whether it is null is passed to
     * the details view, and it is handed to showPermissions.
     */
    BookReader reader;

    public enum DialogType {
        RATING, TITLE, PUBLISHER, SERIE, FILENAME
    }

    @Override
    public final String getPageName() {
        return "BookInfos";
    }

    @Override
    protected final DocumentType getDocumentType() {
        return DocumentType.BOOK;
    }

    @Override
    public final int getToolbarId() {
        return R.id.bookinfos_toolbar;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.bookinfos_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Leaves at once when there is no data: there is no book to show (the base is still created,
        // as every activity's must be).
        if (getIntent().getData() == null) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
        documentStore = application.getDocumentStore();
        bookInfos = loadBook();
        // loadBook has already shown an error toast for this case.
        if (bookInfos == null) {
            finish();
            return;
        }
        document = bookInfos;
        // The DRM provider is chosen from the book's DRM type.
        DrmProvider drmProvider = getLibraryComponent().getDrmManager().getProvider(bookInfos.getDrm());
        bookAdapter = new BookInfoAdapter(this, readerSettings, cloudSession, documentLoader, cloudService);

        documentAdapter = bookAdapter;
        // The last-but-one flag tells the details view whether this book is the one open in the
        // reader.
        detailsView = new BookInfosDetailsView(document, bookInfos, drmProvider, reader != null, application.getBookStore());
        fileRenameManager = new FileRenameManager(this, detailsView, bookAdapter);

        // Views are mapped before any bind call, so the binds below have views to fill.
        detailsView.mapViews(mainContentView);
        listAdapter = detailsView;

        detailsView.bindDetails(bookAdapter);

        // The reader engine can only be chosen for EPUB3 books, and only when the feature is enabled
        BookInfos book = (BookInfos) detailsView.document;
        Spinner engineSpinner = detailsView.openAsSpinner;
        View engineTitle = detailsView.openAsSeparator;
        View engineRow = detailsView.openAsLayout;
        List<ReaderSDK> engines = ReaderSDK.asList();
        boolean isEpub3 = book.getFileFormat() == FileFormat.EPUB3;
        boolean engineChoiceEnabled = AppFeatures.current.isReaderEngineChoiceEnabled();
        boolean showEngineChoice = isEpub3 && engineChoiceEnabled;
        ViewUtils.setVisible(engineTitle, showEngineChoice);
        ViewUtils.setVisible(engineRow, showEngineChoice);
        if (showEngineChoice) {
            List<Object> engineNames = new ArrayList<>(ReaderEngines.getDisplayNames(engineTitle.getContext()));
            ArrayAdapter<Object> engineAdapter = new ArrayAdapter<>(engineTitle.getContext(), R.layout.bookinfos_simple_spinner_item, engineNames);
            engineAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            engineSpinner.setAdapter(engineAdapter);
            // Spinner positions are matched to ReaderSDK.asList() by index, so the display names
            // must follow that same order.
            engineSpinner.setSelection(engines.indexOf(book.getReaderSdk()));
            // When another engine is picked, the updated book is written to the settings and
            // marked for saving. It also replaces the document, and details and file info are
            // rebound from it.
            engineSpinner.setOnItemSelectedListener(new ReaderEngineSpinnerListener(bookAdapter, book, engines, bookInfos -> {

                readerSettings.update(bookInfos);
                mustSave();
                this.document = bookInfos;
                bookAdapter.refreshDocument(document);
                detailsView.bindDetails(documentAdapter);
                detailsView.bindFileInfo(documentAdapter);
            }));
        }

        detailsView.bindFileInfo(bookAdapter);
        bookAdapter.showPermissions(reader, detailsView.permissions, detailsView.permissionShow,
                detailsView.permissionPrint, detailsView.permissionCopy, detailsView.permissionPlay);
        if (detailsView.drmService != null && detailsView.drmService.drm == DRM.LCP) {
            // Query the LCP license in the background and show the result on the main thread
            LcpDrmProvider lcpProvider = (LcpDrmProvider) detailsView.drmService;
            // defer runs the license query only when subscribed. The lifecycle binding ends the
            // subscription with the activity, and errors go to ProgressHideConsumer.
            Observable.defer(new LcpDeregisterCallable(detailsView, this, lcpProvider))
                    .compose(RxLifecycleAndroid.bindActivity(lifecycleSubject))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new LcpStatusConsumer(detailsView, this), new ProgressHideConsumer(detailsView));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private BookInfos loadBook() {
        Uri uri = getIntent().getData();
        Log.i("BookInfosActivity", "getData... " + uri);
        // A "book" scheme carries a numeric id. Any other URI with a path is treated as a file.
        if (uri != null && getIntent().getScheme() != null && getIntent().getScheme().equals("book")) {
            String idString = uri.toString();
            try {
                int id = Integer.parseInt(idString.replace("book://", ""));
                CurrentReading cached = application.readerSession;
                // If the id matches the book in the current reading session, that in-memory book
                // and its reader are reused instead of a fresh copy from the settings.
                if (cached != null && cached.book != null && cached.book.id == id) {
                    document = cached.book;
                    reader = cached.reader;
                } else {
                    document = readerSettings.findById(id);
                }
            } catch (NumberFormatException e) {
                Log.e("BookInfosActivity", e.getMessage(), e);
                Log.w("BookInfosActivity", "Unable to open " + idString.replace("book://", ""));
                // A bad id leaves the document null, which leads to the toast below.
                document = null;
            }
        } else if (uri != null && uri.getPath() != null) {
            File file = new File(uri.getPath());
            document = application.loadBookInfos(file);
        }
        if (document == null) {
            Toast.makeText(this, R.string.opening_book_error_message, Toast.LENGTH_SHORT).show();
            finish();
        }
        return document;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.e("BookInfosActivity", "thread: " + Thread.currentThread().getName());
        // Each request code is handled in createObservable, which returns null on every path.
        // onSuccess and onError both run finishResult to refresh the views.
        new ObservableAction() {

            @Override
            @TargetApi(19)
            protected Observable<Boolean> createObservable() {
                // Only OK results are processed; any other result code skips even the base
                // handler.
                if (resultCode == Activity.RESULT_OK) {
                    switch (requestCode) {
                    case 0:
                        try {
                            Bitmap newCoverImage;
                            final ContentResolver contentResolver = getContentResolver();
                            newCoverImage = BitmapUtils.loadBitmap(contentResolver, data.getData(), 1024);
                            // A failure while loading or saving the cover is only logged, and the
                            // cover view is still reloaded in finishResult.
                            bookAdapter.saveCover(document, newCoverImage);
                        } catch (Exception e) {
                            Log.e("BookInfosActivity", "Failed to change cover: " + e.getMessage(), e);
                        }
                        return null;
                    case 1:
                        // Updates the book record from the returned data and marks it for saving.
                        BookFileUpdater.update(data, document, readerSettings, CoverCache.getInstance());
                        mustSave();
                        return null;
                    // 2 moves the file to the chosen folder under the same file name, and marks
                    // the book for saving. Nothing happens if the path is unchanged.
                    case 2: {
                        // move file
                        String destFolder = data.getStringExtra("folder");
                        File newFile = new File(destFolder, document.filename);
                        // File equality compares paths, so moving to the current folder is a
                        // no-op.
                        if (!newFile.equals(document.getFile())) {
                            // The request is stored on the manager before the rename runs.
                            fileRenameManager.pendingRequest = FileRenameManager.RenameRequest.create(document, document.getFile(), newFile);
                            fileRenameManager.renameFile(fileRenameManager.pendingRequest);
                            mustSave();
                        }
                        return null;
                    }
                    // Copies the book file into a folder picked as a document tree, then points
                    // the record at the new path.
                    case 4202: {
                        ContentResolver contentResolver = getContentResolver();
                        try {
                            Uri newFolderUri = data.getData();
                            String newFolder = UriUtils.toFilePath(newFolderUri, BookInfosActivity.this);
                            String currentFolder = document.getFile().getParentFile().getAbsolutePath();
                            Log.d("BookInfosActivity", "Original path: " + currentFolder + ", destination: " + newFolder);
                            // Nothing happens when the chosen folder is the book's current folder.
                            if (!StringUtils.equals(newFolder, currentFolder)) {
                                DocumentFile tree = DocumentFile.fromTreeUri(BookInfosActivity.this, newFolderUri);

                                grantUriPermission(getPackageName(), newFolderUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // Only the read and write grant bits from the returned intent are
                                // kept, so access to the tree lasts beyond this session.
                                contentResolver.takePersistableUriPermission(newFolderUri, data.getFlags()
                                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));

                                Uri uri = Uri.fromFile(document.getFile());
                                String bookFileName = document.getFile().getName();
                                InputStream in = contentResolver.openInputStream(uri);
                                // The MIME type comes from the lowercased file name: "Book.EPUB"
                                // gives the EPUB type, a name ending in "pdf" gives PDF, and
                                // anything else gives "UNKNOWN".
                                DocumentFile newFile = tree.createFile(bookFileName.toLowerCase().endsWith("epub")
                                        ? MimeTypes.EPUB
                                        : bookFileName.toLowerCase().endsWith("pdf")
                                        ? MimeTypes.PDF
                                        : "UNKNOWN", bookFileName);
                                Log.d("BookInfosActivity", "Copying " + document.getFile().getAbsolutePath() + " --> " + newFile.getUri());
                                ParcelFileDescriptor pfd = contentResolver.openFileDescriptor(newFile.getUri(), "w");
                                FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
                                FileChannel dest = fileOutputStream.getChannel();
                                FileChannel source = ((FileInputStream) in).getChannel();

                                // Copies from offset 0, at most Integer.MAX_VALUE bytes, in a
                                // single transferTo call.
                                source.transferTo(0, Integer.MAX_VALUE, dest);
                                source.close();
                                dest.close();
                                pfd.close();
                                fileOutputStream.close();
                                in.close();

                                // The record now points at the copy in the new folder. The source
                                // file is not removed here.
                                document.setFilePath(newFolder + File.separator + bookFileName);
                                mustSave();
                            }
                        } catch (UnsupportedEncodingException e) {
                            Log.e("BookInfosActivity", "Could not decode Uri: " + data.getData(), e);
                        } catch (IOException e) {
                            Log.e("BookInfosActivity", e.getMessage(), e);
                        }
                    }
                        break;
                    }
                    // Cases 0, 1 and 2 return early, so only 4202 and unhandled request codes
                    // reach the base handler.
                    BookInfosActivity.super.onActivityResult(requestCode, resultCode, data);
                }
                return null;
            }

            @Override
            protected void onSuccess(Object result, ActivityWrapper aw) {
                super.onSuccess((Boolean) result, aw);
                finishResult();
            }

            @Override
            protected void onError(Throwable e, ActivityWrapper aw) {
                super.onError(e, aw);
                finishResult();
            }

            // Runs on the main flow after success or error. Request code 4202 has no view refresh
            // here.
            private void finishResult() {
                if (resultCode == Activity.RESULT_OK) {
                    switch (requestCode) {
                    case 0:
                        // Reloads the header cover and cloud status after a cover change.
                        bookAdapter.loadCover((BookInfos) detailsView.document, detailsView.headerBackgroundImage, detailsView.cloudStatusView);
                        break;
                    case 1:
                    case 2:
                        // File updates and renames change the file details, so file info is
                        // rebound.
                        detailsView.bindFileInfo(bookAdapter);
                        break;
                    }
                }
            }

        }.execute(this);
    }

    @Override
    public void onRefreshSharedBooks(CloudShareService shareService, SharedBookList sharedBooks) {
    }

    @Override
    public void onRefreshSharedBooksFailed() {
    }

    @Override
    public void refreshDisplay() {
        // Rebinds the details view from the current presenter.
        listAdapter.bindPresenter(documentAdapter);
    }
}
