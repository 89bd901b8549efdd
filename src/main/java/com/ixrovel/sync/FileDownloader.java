/*
 * Downloads cloud-stored files such as book files, covers and sketch notes into local storage
 * during sync, and records each result on its SynchroInfo row. Two entry points feed
 * downloadStoredFileIfNeeded. downloadPendingFiles takes every row marked DOWNLOAD and runs them
 * through inTransaction. downloadFiles first compares incoming SyncItems with local rows and skips
 * those whose checksum already matches. downloadStoredFileIfNeeded decides whether the type is
 * handled and the local copy is stale, and downloadFromS3 then gets a link from the cloud API,
 * fetches the bytes over HTTP and updates book, cover or sketch records. refreshNeeded is shared
 * across these calls: each entry point clears it first, a cover update sets it, and
 * refreshLibraryIfNeeded uses it once at the end.
 */
package com.ixrovel.sync;

import android.util.Log;

import com.google.common.collect.ImmutableMap;
import com.hw.cookie.common.util.ContextHelper;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.model.DocumentType;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationItem;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.service.AnnotationManager;
import com.hw.cookie.notebook.model.ContentType;
import com.hw.cookie.synchro.model.CloudFileStatus;
import com.hw.cookie.synchro.model.CloudFileType;
import com.hw.cookie.synchro.model.SynchroAction;
import com.hw.cookie.synchro.model.SynchroInfo;
import com.hw.cookie.synchro.model.SynchroState;
import com.hw.cookie.synchro.service.SynchroService;
import com.hw.util.FileHasher;
import com.ixrovel.cloud.CloudApi;
import com.ixrovel.cloud.exceptions.CloudApiException;
import com.ixrovel.cloud.model.DownloadLink;
import com.ixrovel.cloud.services.SyncNotification;
import com.ixrovel.library.app.AppComponent;
import com.ixrovel.library.covers.CoverProvider;
import com.ixrovel.notes.storage.NoteStorage;
import com.ixrovel.sync.local.TransactionalTask;
import com.ixrovel.sync.model.SyncItem;
import com.ixrovel.util.CrashReports;
import com.ixrovel.util.FileHelper;
import com.ixrovel.util.network.MnoHttpClient;
import com.ixrovel.android.library.model.Book2;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.CancellationException;
import org.apache.commons.lang.StringUtils;

/**
 * Gets its database handle through TransactionalTask, which backs inTransaction. refreshNeeded is
 * a plain field that every call on the instance shares.
 */
public final class FileDownloader extends TransactionalTask {

    private final SyncUrls urls;
    private final AppComponent library;
    private final CoverProvider bookCatalog;

    private final BookInfosLookup bookRepository;
    private final AnnotationManager annotationRepository;


    /**
     * Set when a cover changes, so that the library is refreshed once after a batch instead of
     * once per file. It is cleared when each batch starts and again after the refresh.
     */
    private boolean refreshNeeded;
    private final SynchroService synchroManager;
    private final NoteStorage highlightStore;
    /**
     * When true, book files and covers are never fetched; the type switch in
     * downloadStoredFileIfNeeded makes both unsupported.
     */
    private final boolean singleBookApp;

    /**
     * Passes the library's database handle up to TransactionalTask, so inTransaction works on it.
     * The book, annotation and synchro services come from the same component.
     */
    public FileDownloader(AppComponent library, SyncUrls urls, CoverProvider bookCatalog, NoteStorage highlightStore, boolean singleBookApp) {
        super(library.getDatabaseHandle());
        this.urls = urls;
        this.library = library;
        this.bookCatalog = bookCatalog;
        this.highlightStore = highlightStore;
        this.singleBookApp = singleBookApp;

        bookRepository = library.getBookInfosLookup();
        annotationRepository = library.getAnnotationManager();
        synchroManager = library.getSynchroService();
    }

    /**
     * An empty DOWNLOAD list returns before refreshNeeded is touched or a transaction is opened.
     */
    public final void downloadPendingFiles(CloudApi api, SyncListener listener) {
        Collection<SynchroInfo> toDownload = synchroManager.findByAction(SynchroAction.DOWNLOAD);
        String tag = "downloadFilesIfNeeded: " + toDownload.size();
        if (toDownload.size() == 0) {
            return;
        }
        refreshNeeded = false;
        // The whole loop runs inside one inTransaction call. A CancellationException from a
        // cancelled listener leaves the loop early, and the refresh below is then not reached.
        inTransaction(() -> {
            for (SynchroInfo synchroInfo : toDownload) {
                downloadStoredFileIfNeeded(api, synchroInfo, listener);
            }
        });
        refreshLibraryIfNeeded();
    }

    /**
     * Unlike downloadPendingFiles, this runs outside inTransaction and checks each remote item
     * against its local row before fetching.
     */
    public final void downloadFiles(CloudApi api, Collection<SyncItem> toDownload, SyncListener listener) {
        String tag = "downloadFiles: " + toDownload.size();
        if(toDownload.size() == 0) return;

        refreshNeeded = false;
        for (SyncItem syncItem : toDownload) {
            // The local row is looked up by type, document uuid and identifier. A null result
            // always leads to a download.
            SynchroInfo localSynchro = synchroManager.find(syncItem.type, syncItem.documentUuid, syncItem.identifier);
            boolean shouldDownload = true;
            // An existing local file with the same checksum does not need to be downloaded again
            if (localSynchro != null
                    && (localSynchro.fileType != CloudFileType.COVER || synchroManager.getLocalFile(localSynchro) == null
                        || synchroManager.getLocalFile(localSynchro).exists())
                    && localSynchro.checksum != null
                    && ContextHelper.areEqual(localSynchro.checksum, syncItem.checksum)) {
                // Getting here means the checksums match. For covers the local file must also
                // exist, unless no local path can be built. A newer remote revision with the same
                // checksum still skips the download, and only the row is saved.
                if (localSynchro.revision < syncItem.revision) {
                    String dbgRevision = "shouldDownloadRemoteStoredFile: local revision: " + localSynchro.revision
                            + " < remote revision: " + syncItem.revision;
                }
                shouldDownload = false;
            }
            // The row built by updateEntry is saved on both branches: directly when the download
            // is skipped, or at the end of downloadStoredFileIfNeeded after its attempt.
            SynchroInfo remoteSynchro = syncItem.updateEntry(localSynchro);
            if (shouldDownload) {
                downloadStoredFileIfNeeded(api, remoteSynchro, listener);
            } else synchroManager.save(remoteSynchro);
        }
        refreshLibraryIfNeeded();
    }

    /**
     * Calls library.refresh at most once per batch and clears the flag, so the next batch starts
     * clean.
     */
    private void refreshLibraryIfNeeded() {
        if (refreshNeeded) {
            library.refresh();
            refreshNeeded = false;
        }
    }

    /**
     * Throws CancellationException before any work when the listener is cancelled, which stops the
     * calling loop. It then decides eligibility and staleness, downloads if needed, and saves the
     * row at the end unless an exception escapes downloadFromS3.
     */
    private void downloadStoredFileIfNeeded(CloudApi api, SynchroInfo synchroInfo, SyncListener listener) {
        if (listener.isCancelled()) {
            throw new CancellationException();
        }
        // Starts true, so unsupported types and books whose local file checks out are not fetched.
        boolean fileUpToDate = true;

        String tag = "storedFile[" + synchroInfo.documentUuid + "/" + synchroInfo.fileType + "]: " + synchroInfo.action;
        Document2 localDoc = synchroManager.getDocument(synchroInfo);

        Document2 documentInfos = synchroManager.getDocument(synchroInfo);
        boolean supportedType = false;
        if (documentInfos != null) {
            // Rules per type: a BOOK whose document state is REMOTE is skipped, and so are books
            // and covers when singleBookApp is set. Sketch files need the annotation's content
            // type to be SKETCH. Thumbnails are never fetched. Covers ignore the synchro state. A
            // null document leaves every type unsupported.
            switch (synchroInfo.fileType) {
                case BOOK:
                    supportedType = !singleBookApp && documentInfos.getSynchroState() != SynchroState.REMOTE;
                    break;
                case NOTE_SKETCH:
                case NOTE_BACKGROUND:
                    // Requires the document of a sketch-type row to be an Annotation; any other
                    // Document2 subtype makes this cast throw ClassCastException.
                    Annotation annotationInfos = (Annotation)documentInfos;
                    supportedType = (annotationInfos.getContentType() == ContentType.SKETCH) &&
                            documentInfos.getSynchroState() != SynchroState.REMOTE;
                    break;
                case NOTE_THUMBNAIL:
                    supportedType = false;
                    break;
                case COVER:
                    supportedType = !singleBookApp;
                    break;
                default:
                    supportedType = documentInfos.getSynchroState() != SynchroState.REMOTE;
                    break;
            }
        }

        if (supportedType) {
            // A book is stale when it has no BookInfos, its file is not valid, or its stored md5
            // differs from a fresh hash of the file; a null md5 skips the hash check. Every other
            // supported type is always downloaded again.
            if (synchroInfo.fileType == CloudFileType.BOOK) {
                BookInfos bookInfos = findBookInfos(synchroInfo);
                String fileHash = bookInfos != null ? bookInfos.md5 : null;
                if (bookInfos == null || !FileHelper.isValidFile(bookInfos.getFile())
                        || fileHash != null && !fileHash.equals(FileHasher.hash(bookInfos.getFile()))) {
                    fileUpToDate = false;
                }
            } else {
                fileUpToDate = false;
            }

            // documentId is set from the local document first, because downloadFromS3 and
            // findBookInfos look records up by that id.
            if (!fileUpToDate && localDoc != null) {
                listener.notifyFileAction(SyncNotification.DOWNLOADING, synchroInfo, localDoc.getTitle());

                synchroInfo.documentId = localDoc.getId();
                // The wrapper forwards the HTTP client's progress to the sync listener in
                // kilobytes.
                downloadFromS3(api, synchroInfo, new DownloadProgressListener(listener));
            }
        }
        synchroManager.save(synchroInfo);
    }

    /**
     * Public, so a caller can download one row with its own ResponseListener. Steps: resolve the
     * local path, move a read-only book to a writable place, get a link from the cloud API,
     * download to the target path, run the per-type updates, and mark the row PRESENT with action
     * NOP.
     */
    public final void downloadFromS3(CloudApi api, SynchroInfo synchroInfo, MnoHttpClient.ResponseListener responseListener) {
        String dbgDoc =
                "Download " + synchroInfo.fileType + " for DocumentId: " + synchroInfo.documentId + " - DocumentUuid: " +
                synchroInfo.documentUuid;

        File targetFile = synchroManager.getLocalFile(synchroInfo);
        // With no local path there is nowhere to write, so the method returns without contacting
        // the server.
        if (targetFile == null) return;

        // A book whose existing path is not writable gets a new target in the books directory.
        targetFile = prepareTargetFile(synchroInfo, targetFile);

        // fileUuid is left out of the request when it is 0. This fetch sits outside the try, so
        // its exceptions reach the caller without being logged here.
        DownloadLink downloadLink = DownloadLink.parse(
                api.fetch(
                        SyncUrls.downloadUrl(synchroInfo.documentUuid, synchroInfo.getFileUuid(), synchroInfo.fileType)
                )
        );
        boolean noneStatus = downloadLink.status == CloudFileStatus.NONE;
        // Status NONE with an empty URL means there is nothing to fetch. Returning here leaves the
        // row's status and action unchanged.
        if (noneStatus && StringUtils.isEmpty(downloadLink.url))  {
            return;
        }

        String dbgLink = "Download from amazon S3 cloudFileUrl: " + downloadLink;
        try {
            Document2 remoteDoc;
            // Only book-type rows supply an md5 to isDownloadable; every other type passes null.
            if (synchroInfo.fileType.isBookType()) {
                remoteDoc = synchroManager.getDocument(synchroInfo);
            } else {
                remoteDoc = null;
            }
            String md5Hash = null;
            if (remoteDoc != null && remoteDoc instanceof BookInfos) {
                md5Hash = ((BookInfos) remoteDoc).md5;
            }
            if (downloadLink.isDownloadable(md5Hash)) {
                boolean downloaded;
                // Without an HTTP client the download counts as failed. A failed download skips
                // the block below, and the method ends with the row unchanged.
                if (api.httpClient != null) {
                    MnoHttpClient.RequestBuilder builder = api.httpClient.newRequest(downloadLink.url);
                    builder.targetPath = targetFile.getAbsolutePath();
                    builder.listener = responseListener;
                    downloaded = builder.download().success;
                } else {
                    downloaded = false;
                }
                String dbgSuccess = "Success? " + downloaded;
                if(downloaded) {
                    Annotation annotationInfos;
                    switch (synchroInfo.fileType) {
                        // BOOK has no break. After the new size is recorded, control continues
                        // into the COVER case, so updateCover also runs for the book.
                        case BOOK:
                            BookInfos bookInfos = findBookInfos(synchroInfo);
                            if (bookInfos != null) {
                                File file = bookInfos.getFile();
                                // The size is read from the path stored on BookInfos, which
                                // prepareTargetFile may have changed; fileSize is narrowed to int.
                                bookInfos.size = file.length();
                                bookRepository.update(bookInfos);
                                synchroInfo.fileSize = (int) file.length();
                            }
                        case COVER:
                            BookInfos currentBookInfos2 = findBookInfos(synchroInfo);
                            if (currentBookInfos2 != null) {
                                bookCatalog.updateCover(currentBookInfos2);
                                // Records that library.refresh is owed; the entry points call it
                                // once after the batch.
                                refreshNeeded = true;
                            }
                            break;
                        case NOTE_SKETCH:
                        case NOTE_BACKGROUND:
                            // Only SKETCH annotations are reloaded and saved back through the note
                            // storage after their file or background arrives.
                            annotationInfos = annotationRepository.findById(synchroInfo.documentId);
                            if (annotationInfos != null && annotationInfos.getContentType() == ContentType.SKETCH) {
                                AnnotationItem groupItem =
                                        highlightStore.loadSketch(annotationInfos);
                                highlightStore.updateSketch(groupItem);
                            }
                            break;
                    }

                    // The file's own row is done before the document's other rows are looked at.
                    synchroInfo.status = CloudFileStatus.PRESENT;
                    synchroInfo.action = SynchroAction.NOP;
                    synchroManager.save(synchroInfo);
                    Document2 document2 = synchroManager.getDocument(synchroInfo);
                    if(document2 != null) {
                        boolean updated;
                        if (document2.getDocumentType() == DocumentType.BOOK) {
                            updated = bookRepository.isFullySynced((BookInfos)document2);
                        } else if (document2.getDocumentType() == DocumentType.ANNOTATION) {
                            updated = annotationRepository.isFullySynced((Annotation)document2);
                        } else updated = false;
                        // The document becomes SYNC only when its repository reports every part as
                        // synced; otherwise it keeps its current state. The state is set on the
                        // object only and is not saved here.
                        document2.setSynchroState(updated ? SynchroState.SYNC : document2.getSynchroState());
                    }
                    return;
                }
            } else if (synchroInfo.fileType == CloudFileType.BOOK) {
                // A book whose link is not downloadable is cut off from the cloud: its state
                // becomes LOCAL and its uuid is cleared. The failure is then reported with the
                // link and book details, and passed to responseListener with the code no_url.
                BookInfos currentBookInfos = findBookInfos(synchroInfo);
                if (currentBookInfos != null) {
                    currentBookInfos.setSynchroState(SynchroState.LOCAL);
                    currentBookInfos.uuid = null;

                    bookRepository.update(currentBookInfos);
                }
                Map<String, String> extras = ImmutableMap.<String, String>builder()
                        .put("cloudFileUrl", ContextHelper.toDebugString(downloadLink))
                        .put("bookInfos", ContextHelper.toDebugString(currentBookInfos))
                        .build();
                String dbgExtras = "downloadFile, extras: " + extras;

                Exception exception = new Exception("downloadFile failed, cloudFileUrl: " + downloadLink);
                CrashReports.report(exception, extras);

                responseListener.onFailure("Download failed", "URL: " + downloadLink, "no_url");
                return;
            }
        } catch (CloudApiException e) {
            // API errors are logged and rethrown to the caller. Any other exception is only
            // logged, and the row keeps the values it had at that point.
            Log.e("FileDownloader", "" + e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            Log.e("FileDownloader", "" + e.getMessage(), e);
        }
    }

    /**
     * A book whose path is not writable gets a target with the same name inside the books
     * directory, and its BookInfos is moved there and updated. File.canWrite is also false when
     * the file does not exist yet, so a first-time book download goes there too, for example
     * <booksDirectory>/book.epub. A failed move is only logged and the new path is still returned.
     * Other types keep the path they were given.
     */
    private File prepareTargetFile(SynchroInfo info, File file) {
        File targetFile;
        if (info.fileType == CloudFileType.BOOK && !file.canWrite()) {
            File booksDirectory = new File(Book2.getInstance().getBooksDirectory());
            targetFile = new File(booksDirectory, file.getName());
            BookInfos bookInfos = findBookInfos(info);
            if (bookInfos != null) {
                try {
                    bookInfos.moveTo(targetFile.getAbsolutePath(), bookCatalog);
                    bookRepository.update(bookInfos);
                } catch (IOException ioe) {
                    Log.e("FileDownloader", "" + ioe.getMessage(), ioe);
                }
            }
        } else {
            targetFile = file;
        }
        return targetFile;
    }

    /**
     * The book of the stored file, by its local id.
     */
    private BookInfos findBookInfos(SynchroInfo synchroInfo) {
        // Returns null when documentId has no book row; each caller in this class checks for null.
        return bookRepository.findById(synchroInfo.documentId);
    }

    /**
     * Adapts the HTTP client's callbacks to the sync listener. Only cancellation and progress are
     * forwarded; the completion, status, message and failure callbacks do nothing.
     */
    private final static class DownloadProgressListener implements MnoHttpClient.ResponseListener {
        private final SyncListener listener;

        private DownloadProgressListener(SyncListener l) {
            this.listener = l;
        }

        @Override
        public final void onComplete() {}

        @Override
        public final void onStatus(String data) {}

        @Override
        public final void onMessage(String message) {}

        @Override
        public final void onFailure(String key, String code, String description) {}

        @Override
        public final boolean isCancelled() {
            return this.listener.isCancelled();
        }

        @Override
        public final void onProgress(int total, int downloaded, int totalSize) {
            // Byte counts become whole kilobytes by integer division, so 1536 bytes is reported as
            // 1.
            this.listener.notifyTransferProgress(downloaded / 1024, totalSize / 1024, true);
        }
    }
}
