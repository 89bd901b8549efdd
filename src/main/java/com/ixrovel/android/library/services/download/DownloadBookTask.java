/*
 * Downloads a requested book into the books directory, imports it into the library and drives the
 * dialogs around both steps. execute shows a progress dialog, runs downloadBook on an io thread
 * inside an Observable whose emitter is kept in publisher, so HTTP progress callbacks reach
 * updateProgress on the main thread, and then hands the resulting file/result pair to
 * onDownloadFinished. That either starts the import through startProgress, opens a web page or
 * shows an error. doImportInBackground refreshes an existing library entry or imports a new one,
 * fetches its cover and saves it. Dialog callbacks end the task through markFinished, which
 * delegates to options.finish.
 */
package com.ixrovel.android.library.services.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.common.base.Charsets;
import com.hw.cookie.common.files.FileNames;
import com.hw.cookie.document.metadata.DocumentFormat;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.drm.DRM;
import com.hw.cookie.drm.DRMException;
import com.hw.cookie.drm.DrmProgressListener;
import com.hw.cookie.ebookreader.engine.adobe.AdobeDRM;
import com.hw.cookie.ebookreader.engine.adobe.DRMErrorType;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.FileFormat;
import com.hw.cookie.format.FormatRegistry;
import com.hw.cookie.synchro.model.SynchroState;
import com.ixrovel.util.FileHelper;
import com.ixrovel.android.cloud.services.BackgroundSyncService;
import com.ixrovel.android.cloud.services.SyncServiceType;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.LibraryActivity;
import com.ixrovel.android.library.activities.MnoActivityType;
import com.ixrovel.android.library.activities.WebViewActivity;
import com.ixrovel.android.library.model.Book2;
import com.ixrovel.android.library.model.BookIntentFactory;
import com.ixrovel.android.library.services.BaseImportTask;
import com.ixrovel.android.library.services.BookRequest;
import com.ixrovel.android.library.services.DownloadService;
import com.ixrovel.android.library.services.ImportFailedException;
import com.ixrovel.android.library.services.UnsupportedFormatException;
import com.ixrovel.android.library.services.UrlFinder;
import com.ixrovel.android.library.services.readerengines.DrmErrorMessages;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.library.util.BookOpener;
import com.ixrovel.android.library.view.LoginDialogs;
import com.ixrovel.android.prefs.AppPreferences;
import com.ixrovel.android.prefs.activities.ManageDrmAccountsActivity;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.android.utils.DrmErrorDialogs;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.bookari.Mimetypes;
import com.ixrovel.cloud.preferences.CloudPreferences;
import com.ixrovel.library.cache.CoverCache;
import com.ixrovel.util.CrashReports;
import com.ixrovel.util.Pair2;
import com.ixrovel.util.RunnableUtils;
import com.ixrovel.util.network.DownloadResult;
import com.ixrovel.util.network.MnoHttpClient;
import com.ixrovel.util.network.SSLFactoryMode;
import com.ixrovel.utils.ResourceProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeaderValueParser;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

public class DownloadBookTask extends BaseImportTask {
    /**
     * Import progress task created by startProgress; cancel forwards to it once the download
     * itself is over.
     */
    protected ImportProgressTask progressTask;
    /**
     * Emitter captured when execute's Observable is subscribed; publishProgress calls onNext on
     * it, so progress may only be published while that subscription is running downloadBook.
     */
    ObservableEmitter<DownloadProgress> publisher;
    /**
     * Built by showProgressDialog; updateProgress may replace it with a rebuilt determinate
     * dialog, so always read the field rather than keeping a local copy.
     */
    private MaterialDialog progressDialog;

    protected final BookRequest bookRequest;
    protected final BookariApplication application;
    /**
     * Library synchronizer taken from the application; doImportInBackground uses it to register or
     * import new books.
     */
    private final DownloadService libraryStorage;
    private final CloudPreferences syncPreferences;
    private final MnoHttpClient httpClient;

    /**
     * Mirrors the AsyncTask lifecycle: PENDING at construction, RUNNING once the download
     * Observable starts, FINISHED at the end of onDownloadFinished. cancel reads it to decide
     * whether there is still a download to stop.
     */
    AsyncTask.Status status;
    /** The library's book the download is of (-1: a new book), looked up at its first progress. */
    private Integer progressBookId;
    /**
     * Caller-set options read by the import steps: reuseExisting, bookId, openAfterDownload and
     * the finish callback used by markFinished.
     */
    public final DownloadOptions options;

    /**
     * Uses a default HTTP client built with two false flags and the default SSL factory mode.
     */
    public DownloadBookTask(BookariApplication application, BookRequest bookRequest) {
        this(application, MnoHttpClient.create(false, false, SSLFactoryMode.DEFAULT), bookRequest);
    }

    /**
     * Only stores the collaborators and logs a download event tagged with the request's mimetype;
     * nothing starts until execute or download is called.
     */
    public DownloadBookTask(BookariApplication application, MnoHttpClient httpClient, BookRequest bookRequest) {
        this.bookRequest = bookRequest;

        this.application = application;
        libraryStorage = application.librarySynchronizer;
        syncPreferences = new CloudPreferences(AppPreferences.from(application.getPreferences()), application.getReaderStore());
        this.httpClient = httpClient;

        BookariApplication.logEvent("Bookari", "Download", bookRequest.mimetype);

        status = AsyncTask.Status.PENDING;
        options = new DownloadOptions();
    }

    public final void execute(ActivityWrapper activitywrapper) {
        // The dialog is scheduled on the main thread so execute itself does not need to be called
        // from it.
        AndroidSchedulers.mainThread().scheduleDirect(() -> showProgressDialog(activitywrapper));
        // Carries downloadBook's file/result pair from the io thread to the completion callback,
        // because the Observable itself only emits progress values.
        AtomicReference atomicreference = new AtomicReference();
        Observable.create((ObservableOnSubscribe<DownloadProgress>) emitter -> {
            status = AsyncTask.Status.RUNNING;
            publisher = emitter;
            try {
                // downloadBook catches its own exceptions and returns a pair whose file is null on
                // failure, so the reference is set whenever it returns.
                atomicreference.set(downloadBook(activitywrapper));
            } finally {
                // Completing in finally makes the completion callback run onDownloadFinished for
                // failed downloads as well as successful ones.
                emitter.onComplete();
            }
        }).compose(activitywrapper.bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> updateProgress(s, activitywrapper),  new DownloadErrorConsumer(this, atomicreference,  activitywrapper), () -> onDownloadFinished((Pair2<File, DownloadResult>) atomicreference.get(), activitywrapper));
    }

    /**
     * Runs the same completion step as execute for helpers that hold the shared result reference.
     */
    final void finishDownload(AtomicReference atomicreference, ActivityWrapper activitywrapper) throws Exception {
        onDownloadFinished((Pair2<File, DownloadResult>) atomicreference.get(), activitywrapper);
    }

    /**
     * Download-and-import path without the result dialogs: DownloadAndImportSource does the work
     * and fills the reference, and ImportCompletionAction passes the imported BookInfos to the
     * consumer. There is no subscribeOn, so the source runs on the subscribing thread; only
     * progress and completion move to the main thread.
     */
    public final void download(@NonNull ActivityWrapper activitywrapper, @NonNull Consumer<BookInfos> e) {
        AtomicReference atomicReference = new AtomicReference();
        Observable.create(new DownloadAndImportSource(this, activitywrapper, atomicReference))
            .compose(activitywrapper.bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(s -> updateProgress(s, activitywrapper),  ErrorConsumer.INSTANCE, new ImportCompletionAction(e, atomicReference));
    }

    public void showProgressDialog(ActivityWrapper activitywrapper) {
        Context context = activitywrapper.getContext();
        int i = -1;
        // A known content length is in bytes and is shown in kilobytes, so 2,048,000 bytes gives a
        // maximum of 2000. An unknown length (-1) falls back to 100.
        if (bookRequest.contentLength != -1) {
            i = bookRequest.contentLength / 1024;
        } else {
            i = 100;
        }
        // The dialog starts indeterminate; updateProgress switches it to determinate once a
        // positive maximum arrives. Cancelling it goes through ProgressDialogCancelListener.
        progressDialog = new MaterialDialog.Builder(context).content(context.getString(R.string.downloading_please_wait, "")).progress(true, i).cancelable(true).cancelListener(new ProgressDialogCancelListener(this)).progressNumberFormat(context.getString(R.string.progress_number_format)).progressIndeterminateStyle(true).build();
        DialogUtils.showDialog(activitywrapper, progressDialog, false);
    }

    /**
     * Handles three cases: a file URI, which is used in place; a request with a known filename,
     * which is fetched straight to its final path; and an unnamed URL, which is fetched to a
     * temporary name and renamed from the response headers. Redirects and HTML pages recurse with
     * the request URL updated. Any exception is logged and turned into a null file with a failed
     * result.
     */
    public Pair2<File, DownloadResult> downloadBook(ActivityWrapper activitywrapper) {
        try {
        	boolean isLocalFile = false;
        	String localFilePath;
        	DownloadResult downloadresult;
        	Pair2<DownloadResult, String> download;
        	
            String bookUrl = bookRequest.url;
            Uri uri = Uri.parse(bookUrl);
            // A file URI takes its filename from the last path segment, so it always goes through
            // the known-filename branch and never touches the network.
            isLocalFile = StringUtils.equals(uri.getScheme(), "file");
            if (isLocalFile) {
                bookRequest.filename = uri.getLastPathSegment();
            }

            if (bookRequest.filename != null) {
                if (isLocalFile) {
                    localFilePath = uri.getPath();
                    downloadresult = DownloadResult.success();
                } else {
                    localFilePath = resolveDestinationPath(bookRequest.filename);
                    downloadresult = fetchToFile(bookUrl, localFilePath);
                }
            } else {
                download = downloadFromUrl(bookUrl);
                downloadresult = download.first;
                localFilePath = download.second;

                // startsWith lets a status such as "302 Found" match. Each redirect hop stores the
                // Location in the request and restarts the whole method.
                String status = downloadresult.headers.get("Status");
                boolean redirect;
                if (status != null && (status.startsWith("301") || status.startsWith("302")))
                    redirect = true;
                else
                    redirect = false;

                if (redirect) {
                    String location = downloadresult.headers.get("Location");
                    bookRequest.setUrl(location);
                    return downloadBook(activitywrapper);
                }

                // Failed HTTP results are returned with a null file; onDownloadFinished then shows
                // the error dialog.
                if (!downloadresult.successful) {
                    return new Pair2(null, downloadresult);
                }

                // An HTML response means the URL pointed at a page rather than at the book file.
                boolean isHtmlPage = false;
                if (downloadresult.headers.containsKey("Content-Type") && StringUtils.startsWith(downloadresult.headers.get("Content-Type"), "text/html"))
                    isHtmlPage = true;
                if (isHtmlPage) {
                    // The server returned a web page instead of the book: look for the book link in it
                    InputStream inputstream = new FileInputStream(localFilePath);
                    String bookLink = UrlFinder.findLink(org.apache.commons.io.IOUtils.toString(inputstream, Charsets.UTF_8));
                    if (bookLink == null) {
                        // Without a link, the failure carries webPageUrl, so onDownloadFinished
                        // opens the page in the in-app web view instead of showing an error.
                        downloadresult = DownloadResult.failure();
                        downloadresult.webPageUrl = bookRequest.url;

                        return new Pair2(null, downloadresult);
                    }

                    bookRequest.setUrl(bookLink);
                    // The downloaded page is deleted before retrying with the link found in it.
                    FileUtils.deleteQuietly(new File(localFilePath));
                    return downloadBook(activitywrapper);
                }
            }

            File bookFile = new File(localFilePath);
            // A missing or empty file has length 0 and is reported as status 204 instead of being
            // imported.
            if (bookFile.length() == 0L) {
                Log.i("DownloadBookTask-downloadBook", "    Error when opening " + localFilePath + ", local file length: " + bookFile.length());
                return new Pair2(null, DownloadResult.withStatus(204));
            }
            // Only downloaded copies are moved into the books subfolder; a local source file stays
            // where it is.
            if (!isLocalFile) {
                bookFile = moveToLibrary("DownloadBookTask-downloadBook", bookFile);
            }

            return new Pair2<File, DownloadResult>(bookFile, downloadresult);
        } catch (Exception exception) {
            Log.e("DownloadBookTask-downloadBook", exception.getMessage() + "", exception);
        }
        // Reached only through the catch block above.
        return new Pair2<File, DownloadResult>(null, DownloadResult.failure());
    }

    private File moveToLibrary(String logCat, File file) {
        String fileName;

        // The name comes from FileNames.choose over the server-given downloadedFilename and the
        // request filename.
        fileName = FileNames.choose(bookRequest.downloadedFilename, bookRequest.filename);
        if (fileName != null) {
            // The file is placed in the "books" subfolder of the books directory.
            String destPath = resolveDestinationPath("books" + File.separator + fileName);
            File destFile = new File(destPath);
            Log.i(logCat, "    Trying to move '" + file.getAbsolutePath() + "' to: '" + destFile.getAbsolutePath() + "'");
            try {
				FileUtils.moveFile(file, destFile);
			} catch (IOException e) {
				e.getMessage();
			}
            return destFile;
        } else {
        	// With no name to use, the condition is sent to crash reporting and the file stays at
        	// its current path.
        	Log.w(logCat, "    downloadedFilename est null");
        	CrashReports.report(new RuntimeException("downloadedFilename est null"), Collections.emptyMap());
        	return file;
        }
    }

    /**
     * Joins the books directory and fileName with exactly one separator, then adjusts the
     * extension. "/x/Books" and "a.epub.images" give "/x/Books/a_images.epub", so the epub
     * extension stays last. The epub or pdf extension is appended when the request's mimetype asks
     * for it and the path lacks it, and the result passes through DownloadUtils.sanitizePath.
     */
    private String resolveDestinationPath(String fileName) {
        String booksDirectory = getBooksDirectory();
        if (fileName == null) {
            fileName = "default.book";
        }
    	String path = booksDirectory + (!booksDirectory.endsWith(File.separator) && !fileName.startsWith(File.separator) ? File.separator : "")
                + fileName;
    	if (path.endsWith(".epub.images")) {
    		 StringBuilder sb = new StringBuilder(path);
         	 int index = path.lastIndexOf(".epub.images");
    		path = sb.replace(index, sb.length(), "_" + "images" + ".epub").toString();
    	}
    	else if (path.endsWith(".epub.noimages")) {
    		 StringBuilder sb = new StringBuilder(path);
         	int index = path.lastIndexOf(".epub.noimages");
    		path = sb.replace(index, sb.length(), "_" + "noimages" + ".epub").toString();
    	}
    	// Both the standard epub mimetype and the shorter "application/epub" variant get the epub
    	// extension.
    	if (StringUtils.equals(DocumentFormat.EPUB_MIMETYPE, bookRequest.mimetype) || StringUtils.equals("application/epub", bookRequest.mimetype))
        {
            if (!StringUtils.endsWith(path, DocumentFormat.EPUB_EXTENSION)) {
                path = path + "." + DocumentFormat.EPUB_EXTENSION;
            }
        }
        else if (StringUtils.equals(DocumentFormat.PDF_MIMETYPE, bookRequest.mimetype))
        {
            if (!StringUtils.endsWith(path, DocumentFormat.PDF_EXTENSION)) {
                path = path + "." + DocumentFormat.PDF_EXTENSION;
            }
        }
        return DownloadUtils.sanitizePath(path);
    }

    public String getBooksDirectory() {
        return Book2.getInstance().getBooksDirectory();
    }

    /**
     * Values arrive in kilobytes from publishProgressValues. The dialog is rebuilt and shown again
     * the first time a positive maximum arrives while it is still indeterminate; later calls only
     * move the bar. bookRequest.contentLength is overwritten with that kilobyte maximum.
     */
    public void updateProgress(DownloadProgress progr, ActivityWrapper activitywrapper) {
        bookRequest.contentLength = progr.max;
        if (progressDialog != null && bookRequest.contentLength > 0) {
            if (progressDialog.isIndeterminateProgress()) {
                progressDialog.getBuilder().progressIndeterminateStyle(false);
                progressDialog = DialogUtils.rebuildProgressDialog(activitywrapper, progressDialog, true, false, bookRequest.contentLength);
                DialogUtils.showDialog(activitywrapper, progressDialog, false);
            }
            progressDialog.setProgress(progr.value);
            progressDialog.setMaxProgress(bookRequest.contentLength);
        }
    }

    /**
     * Writes bookUrl to localFilePath and reports success or failure. A file URI is copied, and
     * the source is deleted afterwards unless DocumentFormat.isSourceKept says to keep it, even
     * when the copy failed. Any other URI is fetched by the HTTP client, whose progress listener
     * feeds publishProgress. It is also used to fetch covers.
     */
    private DownloadResult fetchToFile(String bookUrl, String localFilePath) {
        Uri bookUri = Uri.parse(bookUrl);
        DownloadResult result;
        if ("file".equals(bookUri.getScheme())) {
            File file = new File(bookUri.getPath());
            try {
                FileUtils.copyFile(file, new File(localFilePath));
                result = DownloadResult.success();
            } catch (IOException e) {
                Log.i("DownloadBookTask", "Problem when copying file to destination: " + e.getMessage(), e);
                result = DownloadResult.failure();
            } finally {
                if (!DocumentFormat.isSourceKept(bookRequest.mimetype, file))
                    FileUtils.deleteQuietly(file);
            }
        } else {
            MnoHttpClient.RequestBuilder requestbuilder = httpClient.newRequest(bookUri.toString());
            requestbuilder.targetPath = localFilePath;
            requestbuilder.listener = new DownloadProgressListener(this);
            result = requestbuilder.download();
        }
        return result;
    }

    private Pair2<DownloadResult, String> downloadFromUrl(String bookUrl) {
        // Resolve URL
        Uri bookUri = Uri.parse(bookUrl);
        // The body is first saved under a fixed temporary name, because the real filename is only
        // known from the response headers.
        String downloadFilePath = resolveDestinationPath("ixrovel.download");

        // fetch
        MnoHttpClient.RequestBuilder requestbuilder = httpClient.newRequest(bookUri.toString());
        requestbuilder.targetPath = downloadFilePath;
        requestbuilder.listener = new DownloadProgressListener(this);
        DownloadResult result = requestbuilder.download();

        // Find the header stored under an empty key
        String s1 = null;
        for (Map.Entry<String, String> entry : result.headers.entrySet()) {
            if (StringUtils.equals("", entry.getKey())) {
                s1 = entry.getValue();
                break;
            }
        }


        // Get filename from result headers
        BookRequest bookrequest = bookRequest;
        BookariApplication bookari_application = application;
        if (s1 != null) {
            // Takes the filename parameter of that header; getName drops any directory part, so a
            // value like attachment; filename="dir/book.epub" yields "book.epub".
            NameValuePair namevaluepair = BasicHeaderValueParser.parseHeaderElement(s1, null).getParameterByName("filename");
            if (namevaluepair != null)
                bookrequest.filename = new File(namevaluepair.getValue()).getName();
        }

        // Get filename from URL
        if(bookrequest.filename == null) {
            bookrequest.filename = bookUri.getLastPathSegment();
            if(bookrequest.filename == null) {
                Log.e("BookRequest", "Pas de nom à donner à ce fichier... " + bookUri.toString());
            }
        }

        // Update file extension based on mime type
        if(bookrequest.mimetype != null) {
            FileFormat formatInfo = FormatRegistry.forMimetype(bookrequest.mimetype);
            if(formatInfo != null) {
                String extension = formatInfo.getExtension();
                if(!bookrequest.filename.endsWith(extension)) {
                    bookrequest.filename += extension;
                }
            }
        } else {
            DownloadService storage = bookari_application.librarySynchronizer;
            bookrequest.mimetype = FormatRegistry.mimetypeForFilename(bookrequest.filename);
        }

        // Move and rename file to books folder
        File tmpFile = new File(downloadFilePath);
        // The final file goes next to the temporary one, which is deleted whether or not the copy
        // worked. The returned path is the target's in both cases, and downloadBook reports a
        // missing target as status 204, since its length is 0.
        File targetFile = new File(tmpFile.getParentFile(), bookRequest.filename);
        try {
            FileUtils.copyFile(tmpFile, targetFile);
        } catch (IOException e) {
            Log.e("DownloadBookTask", e.getMessage() + "", e);
        } finally {
            FileUtils.deleteQuietly(tmpFile);
        }
        return new Pair2<DownloadResult, String>(result, targetFile.getAbsolutePath());
    }

    private void onDownloadFinished(Pair2<File, DownloadResult> p, ActivityWrapper activitywrapper) {
        hideProgressDialog(activitywrapper);
        Context context = activitywrapper.getContext();
        // Nothing is shown once the task was cancelled or the hosting activity is finishing, but
        // status still becomes FINISHED below.
        if (!(cancelled.get() || (context instanceof android.app.Activity) && ((Activity) context).isFinishing())) {
            if (p != null && p.first != null && p.second != null && p.second.successful) {
                startProgress(p, activitywrapper);
            } else if (p != null && p.second != null && p.second.webPageUrl != null) {
                Context context1 = activitywrapper.getContext();
                Intent intent = WebViewActivity.createIntent(context1, p.second.webPageUrl, null, false);
                intent.putExtra("INTERNAL_WEBCLIENT", true);
                context1.startActivity(intent);

                if (context1 instanceof android.app.Activity)
                    ((android.app.Activity) context1).finish();
            } else {
                showErrorDialog(activitywrapper);
            }
        }
        status = AsyncTask.Status.FINISHED;
    }

    public void hideProgressDialog(ActivityWrapper activitywrapper) {
        DialogUtils.dismissDialog(activitywrapper, progressDialog);
    }

    /**
     * Synchronous import of a successful download: returns the imported book, or null after
     * telling the user why. A DRM error that needs a store login opens DRM account management when
     * the request carries book infos; other DRM errors and import failures become toasts.
     */
    BookInfos importBook(Pair2<File, DownloadResult> p, ActivityWrapper activitywrapper) {
        Context context = activitywrapper.getContext();
        if (p.first != null && p.second.successful) {
            try {
                onPrepare(activitywrapper);
                return doImportInBackground(p, activitywrapper);
            } catch (DRMException e1) {
                Timber.e(e1);
                // we need an explicit login to the store
                if (e1.getError().displayLoginDialog() && bookRequest.bookInfos != null) {
                    context.startActivity(ManageDrmAccountsActivity.createIntentWithDrmInfo(context, bookRequest.bookInfos.getDrmInfo()));
                } else {
                    showToast(context, DrmErrorMessages.getDrmErrorText(new ResourceProvider(context),e1.getError()));
                }
            } catch (ImportFailedException ife) {
                Timber.e(ife);
                showDownloadError(context);
            }
        } else {
            showDownloadError(context);
        }
        return null;
    }

    /**
     * While the download is still live (not cancelled and not FINISHED), cancelling is delegated
     * to cancelTask and its result returned. Otherwise any running import progress task is
     * cancelled, and true is returned.
     */
    public final boolean cancel() {
    	if (!cancelled.get() && status != AsyncTask.Status.FINISHED) {
    		return cancelTask();
    	}
        if (progressTask != null) {
            progressTask.cancel();
        }
        return true;
    }

    final void startProgress(Pair2<File, DownloadResult> p, ActivityWrapper activitywrapper) {
        // The ticker fires immediately and then every 1000 ms on its own thread until the import
        // task stops it.
        progressTask = new ImportProgressTask(this, p);
        final ImportProgressTask progressTask2 = progressTask;
        progressTask2.ticker = Schedulers.newThread().schedulePeriodicallyDirect(new ImportProgressTicker(progressTask2), 0L, 1000L, TimeUnit.MILLISECONDS);
        AndroidSchedulers.mainThread().scheduleDirect(() -> progressTask2.showProgress(activitywrapper));

        // defer postpones createImport until subscription, so the import runs on the io scheduler,
        // while the result or error reaches ImportProgressTask on the main thread.
        Observable obs = Observable.defer((Callable) () -> progressTask2.createImport(activitywrapper));
        LifecycleTransformer c = activitywrapper.bindToLifecycle();
        if (c != null) {
            obs.compose(c);
        }
        obs.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(options -> progressTask2.onImported(activitywrapper, (BookInfos) options), new ImportErrorConsumer(progressTask2, activitywrapper));
    }

    /**
     * Resolves the outcome of an import, in priority order: a book means success; an import
     * failure shows a closing error dialog; a DRM error other than NONE calls onDrmError and then
     * either asks for store credentials or shows the generic DRM error dialog. The dialog passed
     * in is dismissed first in every case.
     */
    public void onDownloadError(ActivityWrapper activitywrapper, DRMException drmexception, Dialog dialog, BookInfos bookinfos, Pair2<File, DownloadResult> p, ImportFailedException importfailedexception) {
        DialogUtils.dismissDialog(activitywrapper, dialog);
        if (bookinfos != null) {
            onDownloadSuccess(activitywrapper, bookinfos);
        } else if (importfailedexception != null) {
            dismissProgressDialog(activitywrapper);
            DialogUtils.showBuilder(activitywrapper, DialogBuilder.newBuilder(activitywrapper.getContext()).setTitle(R.string.error).setMessage(importfailedexception.getMessage()).setCancelable(false).setNeutralButton(R.string.close_label, new ImportFailedDialogListener(this, activitywrapper)));
        }else if (drmexception != null && drmexception.getError() != DRMErrorType.NONE) {
            Log.i("DownloadBookTask", "DRM ERROR : " + drmexception.getError());
            onDrmError(drmexception.getError(), activitywrapper.getContext());
            if (drmexception.getError() == DRMErrorType.FULFILL_REQ_LOGIN_PASSWORD) {
            	// LCP login errors get no credentials dialog here; only the onDrmError hook runs
            	// for them.
            	if (drmexception.getDrm() != DRM.LCP) { 
	            	final File file = p.first;
	            	DRMErrorType drmerrortype = drmexception.getError();
	            	LoginDialogs.createSimpleLoginDialog(activitywrapper, DrmErrorDialogs.getTitle(application, drmerrortype), DrmErrorDialogs.getMessage(application, drmerrortype), null, activitywrapper.getContext().getString(R.string.ok_label), activitywrapper.getContext().getString(R.string.cancel_label), true, true, null, null, null, null, new LoginDialogs.LoginListenerAdapter() {
	
	            		@Override
	            		public final void onCredentialsEntered(String s, String s1) {
	                        // After the credentials are stored, the import restarts on the same
	                        // file, which is marked as a successful download.
	                        AdobeDRM.setCredentials(s, s1);
	                        startProgress(new Pair2<File, DownloadResult>(file, DownloadResult.success()), activitywrapper);
	            		}
	            		
	            		@Override
	            		public final void onCancel() {
	            			markFinished(activitywrapper.getContext());
	            		}
	            	});
            	}
            } else { 
            	// The first action opens the DRM preferences and finishes the task; the second
            	// action only finishes it.
            	DrmErrorDialogs.showDrmErrorDialog(activitywrapper, application, drmexception.getError(), () -> {
            		ManageDrmAccountsActivity.gotoDRMPref(activitywrapper.getContext());
            		markFinished(activitywrapper.getContext());
            	}, () -> markFinished(activitywrapper.getContext()));
            } 
        }  
    }

    public MaterialDialog createAddingBookDialog(Context context) {
        return DialogUtils.createProgressDialog(context, null, context.getString(R.string.adding_book), true, false);
    }

    /**
     * Hook for subclasses, called with each DRM error before the dialogs; it does nothing here.
     */
    public void onDrmError(DRMErrorType drmerrortype, Context context) {
    }

    final void onDialogDismissed(ActivityWrapper activitywrapper) {
        markFinished(activitywrapper.getContext());
    }

    /**
     * The dialog cannot be cancelled, so the task only finishes through
     * DownloadErrorDialogListener on the close button.
     */
    public void showErrorDialog(ActivityWrapper activitywrapper) {
        dismissProgressDialog(activitywrapper);
        DialogUtils.showBuilder(activitywrapper, DialogBuilder.newBuilder(activitywrapper.getContext()).setTitle(R.string.error).setMessage(R.string.downloading_error).setCancelable(false).setNeutralButton(R.string.close_label, new DownloadErrorDialogListener(this, activitywrapper)));
    }

    final void onCancelDialog(ActivityWrapper activitywrapper) {
        markFinished(activitywrapper.getContext());
    }

    private void showDownloadError(Context context) {
        showToast(context, context.getString(R.string.downloading_error));
    }
    
    /**
     * Toasts are posted to the UI thread, because callers such as importBook may run on a
     * background thread.
     */
    private static void showToast(Context context, String s) {
    	ToastRunnable toastrunnable = new ToastRunnable(context, s);
        if (context instanceof android.app.Activity) {
            ((Activity) context).runOnUiThread(toastrunnable);
        } else {
            RunnableUtils.runOnMainThread(toastrunnable);
        }
    }

    /**
     * Hook called in doImportInBackground once the format check passes, before the library lookup;
     * it does nothing here.
     */
    public void onFinish(Context context) {
    }

    /**
     * Hook called with the saved book before the bookstore URL and headers are applied; it does
     * nothing here.
     */
    public void onBookReady(BookInfos bookinfos) {
    }

    public void onImportFailed(ImportFailedException importfailedexception, Context context) {
    }

    /**
     * A background cloud sync is started when sync is enabled and the cloud account is valid. With
     * openAfterDownload, the book opens at once and the task finishes without a dialog. Otherwise
     * a success dialog offers open, close and go-to-library, all handled by one listener, while
     * separate cancel and dismiss listeners also finish the task.
     */
    public void onDownloadSuccess(ActivityWrapper activitywrapper, BookInfos bookinfos) {
        Context context = activitywrapper.getContext();
        if (syncPreferences.isSyncEnabled() && application.libraryServices.getCloudService().getAccount().isValid()) {
            BackgroundSyncService.startSync(context, Collections.singleton(SyncServiceType.BOOKARI_CLOUD));
        }
        if (options.openAfterDownload) {
        	BookOpener.open(BookIntentFactory.create(activitywrapper, bookinfos, MnoActivityType.WebStore));
            markFinished(context);
            return;
        }

        Context context1 = activitywrapper.getContext();
        DownloadSuccessDialogListener dialogClickListener = new DownloadSuccessDialogListener(this, activitywrapper, bookinfos, context1);

        AlertDialog.Builder builder = DialogBuilder.newBuilder(context1)
                .setTitle(R.string.successful_download)
                .setMessage(R.string.book_in_library)
                .setPositiveButton(R.string.open_label, dialogClickListener)
                .setNegativeButton(R.string.close_label, dialogClickListener);

        builder.setNeutralButton(R.string.go_library, dialogClickListener);
        AlertDialog downloadDialog = builder.create();
        downloadDialog.setOnCancelListener(new DownloadSuccessCancelListener(this, context1));
        downloadDialog.setOnDismissListener(new DownloadSuccessDismissListener(this, context1));
        // Keeps the dialog from closing on a stray outside touch, so the user makes a choice or
        // presses back.
        downloadDialog.setCanceledOnTouchOutside(false);
        DialogUtils.showDialog(activitywrapper, downloadDialog, false);
    }

	/**
	 * Positive opens the book, neutral brings the library activity to the front with a marker
	 * extra, and negative only falls through. Every choice ends in markFinished.
	 */
	final void handleDialogChoice(ActivityWrapper activitywrapper, BookInfos bookinfos, Context context, int i) {
    	Intent intent;

        switch (i) {
            case DialogInterface.BUTTON_POSITIVE:
            	BookOpener.open(BookIntentFactory.create(activitywrapper, bookinfos, MnoActivityType.WebStore));
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                intent = new Intent(context, LibraryActivity.class);
                intent.putExtra("FROM_DOWNLOAD_BOOK_TASK", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(intent);
                markFinished(context);
                break;
        }
        markFinished(context);
	}

    final void onDialogCancelled(Context context) {
        markFinished(context);
    }

    final void onDialogClosed(Context context) {
        markFinished(context);
    }

    /**
     * Hook run by importBook just before doImportInBackground; it does nothing here.
     */
    public void onPrepare(ActivityWrapper activitywrapper) {
    }

    private void dismissProgressDialog(ActivityWrapper activitywrapper) {
        // Dismisses only a dialog that is currently showing, so it can be called after the dialog
        // has already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            DialogUtils.dismissDialog(activitywrapper, progressDialog);
        }
    }

    /**
     * Records the server-given filename. When its extension maps to a known mimetype that differs
     * from the request's, the request's mimetype is replaced, so a later resolveDestinationPath
     * adds the matching extension.
     */
    public void setDownloadedFilename(String s) {
        BookRequest bookrequest = bookRequest;
        bookrequest.downloadedFilename = s;
        Mimetypes mimetypes = Mimetypes.fromFilename(s);
        if (mimetypes != Mimetypes.UNKNOWN && !StringUtils.equals(bookrequest.mimetype, mimetypes.mimetype)) {
            Log.w("BookRequest", "setDownloadedFilename, update mimetype from : " + bookrequest.mimetype + " to " + mimetypes.mimetype);
            bookrequest.mimetype = mimetypes.mimetype;
        }
    }

    protected final void markFinished(Context context) {
        options.finish(context);
    }

    /**
     * Imports the downloaded file into the reader store and returns the stored book. Throws
     * DRMException from the import calls, UnsupportedFormatException for formats the download
     * service does not handle, and ImportFailedException when no book is produced.
     */
    public BookInfos doImportInBackground(Pair2<File, DownloadResult> p, ActivityWrapper activitywrapper) throws DRMException {
        Map<String, String> map = p.second.headers;
        String s = bookRequest.mimetype;
        File file = p.first;

        // With reuseExisting, a file already in the library at the same path is returned without
        // importing it again.
        if (options.reuseExisting && file.exists()) {
            BookInfos book = application.getReaderStore().findByPath(file.getAbsolutePath());
            if (book != null) {
                return book;
            }
        }
        
        // Headers fill gaps in the request: Content-Type supplies a missing mimetype, and a
        // Filename header renames the file when the request had no filename. A failed rename keeps
        // the old file.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String k = entry.getKey();
            String v = entry.getValue();
            if (s == null && k.equals("Content-Type")) {
                s = v;
            } else if (bookRequest.filename == null && k.equals("Filename")) {
                File file1 = new File(file.getParentFile(), v);
                if (file.renameTo(file1)) {
                    file = file1;
                }
            }
        }
        
        // A mimetype that is neither ACSM nor a known document format is replaced by the one
        // matching the file's extension, or by null, which the support check then rejects.
        if(!Mimetypes.ACSM.mimetype.equals(s) && DocumentFormat.fromMimetype(s) == null)
        {
            DocumentFormat downloadedformat = DocumentFormat.fromFilename(file.getName());
            if(downloadedformat == null)
                s = null;
            else
                s = downloadedformat.getMimetype();
        }
        if (!DownloadService.isSupportedMimetype(s)) {
            throw new UnsupportedFormatException(s, file, application.getString(R.string.document_error_message_formatNotSupported));
        }

        onFinish(activitywrapper.getContext());

        // When options.bookId names an entry with the same mimetype, that entry is refreshed: new
        // path and size, cached cover deleted, missing flag cleared, and REMOTE moved to
        // PENDING_SYNC through the book service. The store save happens further down.
        BookInfos book = application.getReaderStore().findById(options.bookId);
        if (book != null && StringUtils.equals(book.getMimeType(), s)) {
        	book.setFilePath(file.getAbsolutePath());
            book.size = file.length();
            FileHelper.delete(CoverCache.getInstance().getCoverFile(book).getPath());
            book.fileMissing = false;
            if(book.getSynchroState() == SynchroState.REMOTE) {
                book.setSynchroState(SynchroState.PENDING_SYNC);
                application.getBookService().update(book);
            }
        } else {
            // An ACSM download is a DRM fulfilment file, and importFile is told so.
            boolean isDrmFile = StringUtils.equals(s, Mimetypes.ACSM.mimetype);

            // A request that already carries book infos registers them rather than building a book
            // from the file.
            if (bookRequest.bookInfos != null) {
                libraryStorage.registerBook(bookRequest.bookInfos, getDrmProvider());
                book = bookRequest.bookInfos;
            } else {
                book = libraryStorage.importFile(s, file, bookRequest.title, getDrmProvider(), isDrmFile, bookRequest.extras);
            }

            if (book == null) {
                throw new ImportFailedException(s, file);
            }

            // A cover download failure is only logged, so it never fails the import.
            try {
            	String url = bookRequest.coverUrl;
                if (url != null) {
                    if (fetchToFile(url, CoverCache.getInstance().getCoverFile(book).getAbsolutePath()).successful) {
                        application.getReaderStore().refreshCover(book);
                    }
                }
            } catch (Exception e) {
                Log.e("DownloadBookTask", e.getMessage() + "", e);
            }

            DownloadUtils.applyRequest(bookRequest, book);

            // Size and edit date are refreshed only if the file is still at the resolved path.
            if (file.exists()) {
                book.size = file.length();
                book.setLastEdit(new java.util.Date());
            }
            application.getReaderStore().save(book);
        }

        onBookReady(book);

        Uri uri = Uri.parse(bookRequest.url);
        // Only non-file sources are recorded as the bookstore URL, compared case-insensitively.
        if (!StringUtils.equalsIgnoreCase(uri.getScheme(), "file")) {
            book.downloadFromBookstoreUrl = bookRequest.url;
        }

        // Headers are applied after onBookReady, and the book is saved again so the library view
        // refreshes with them.
        DownloadUtils.applyHeaders(map, book);
        application.getReaderStore().save(book);
        LibraryActivity.notifyMustRefresh();

        return book;
    }

    public void publishProgressValues(int i, int j) {
        // Byte counts are converted to kilobytes with integer division, so 1536 bytes gives 1 and
        // anything under 1024 gives 0.
        publishProgress(new DownloadProgress(i / 1024, j / 1024));
    }

    protected final void publishProgress(DownloadProgress service) {
        publisher.onNext(service);
        // A book the library has already (downloaded again) shows the progress on its row.
        if (progressBookId == null) {
            // The URL lookup runs once per task; -1 caches "not in the library" so later updates
            // skip the query.
            BookInfos book = application.getReaderStore().findByUrl(bookRequest.url);
            progressBookId = book == null ? -1 : book.id;
        }
        // The row broadcast carries a percentage, so value 250 of max 1000 sends 25. It is sent
        // only for a known book and a positive maximum, which also avoids dividing by zero.
        if (progressBookId != -1 && service.max > 0) {
            application.sendBroadcast(new Intent("INTENT_STORED_FILE_PROGRESS_NOTIFY").putExtra("BOOK_ID", progressBookId.intValue())
                    .putExtra("PROGRESS", service.value * 100 / service.max));
        }
    }

    /**
     * By default no DRM progress listener is passed to registerBook or importFile; subclasses may
     * return one.
     */
    protected DrmProgressListener getDrmProvider() {
        return null;
    }
}
