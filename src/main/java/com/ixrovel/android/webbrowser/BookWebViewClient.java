/*
 * Intercepts link clicks in an in-app browser to start book downloads, passes links containing
 * .acsm or .lcpl to listeners, and warns on certificate errors. shouldOverrideUrlLoading matches
 * the clicked URL against the cached DownloadBook list and looks for a library book with the same
 * md5. It then starts a BookDownloadTask directly or asks for confirmation first. The downloads
 * list starts empty and is refreshed by ReloadRunnable on the io scheduler after each intercepted
 * download click.
 */
package com.ixrovel.android.webbrowser;

import android.content.Context;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.files.FileNameUtils;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.services.BookRequest;
import com.ixrovel.android.library.services.DownloadService;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.partners.DownloadBook;
import com.ixrovel.android.partners.Partner;
import com.ixrovel.android.utils.CancelClickListener;
import com.ixrovel.android.utils.ContinueClickListener;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.schedulers.Schedulers;
import org.apache.commons.lang.StringUtils;

public class BookWebViewClient extends BaseWebViewClient {

    public interface UrlRewriter {
        String rewrite(String url);
    }

    private static final class IdentityUrlRewriter implements UrlRewriter {
        @Override
        public final String rewrite(String url) {
            return url;
        }
    }

    public interface AcsmListener {
        void onAcsmClicked(String url);
    }

    public interface LcplListener {
        void onLcplClicked(String url);
    }

    /**
     * The private constructor always sets this to the identity rewriter, so rewrite returns its
     * input unchanged.
     */
    private final UrlRewriter urlRewriter;
    final BookariApplication application;
    /**
     * Current activity
     */
    protected final ActivityWrapper activity;
    /**
     * Current context, from activity instance
     */
    private final Context context;
    private final Partner partner;
    private final DownloadService libraryService;

    /**
     * List of downloads
     */
    List<DownloadBook> downloads;

    public AcsmListener acsmListener;
    public LcplListener lcplListener;

    public BookWebViewClient(ActivityWrapper activity) {
        this(activity, null, null);
    }

    public BookWebViewClient(ActivityWrapper activity, Partner partner) {
        this(activity, null, partner);
    }

    private BookWebViewClient(ActivityWrapper activity, UrlRewriter urlRewriter, Partner partner) {
        this.activity = activity;
        this.context = activity.getContext();
        this.application = BookariApplication.getInstance();
        this.partner = partner;
        this.urlRewriter = new IdentityUrlRewriter();

        downloads = new ArrayList<>();
        libraryService = application.librarySynchronizer;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Look for an already-present book matching the first download with this URL
        String md5 = null;
        for (DownloadBook book : downloads) {
            if (StringUtils.isNotBlank(book.md5) && StringUtils.equals(url, book.url)) {
                md5 = book.md5;
                break;
            }
        }
        BookInfos existingBook = null;
        if (md5 != null) {
            // This scans every book in the reader store, and the first book whose md5 equals the
            // download's md5 is taken as the duplicate.
            for (BookInfos book : application.getReaderStore().getAllBookInfos()) {
                if (StringUtils.equals(md5, book.md5)) {
                    existingBook = book;
                    break;
                }
            }
        }

        if (existingBook == null) {
            // Order matters: a URL that is a known download is downloaded even if it also contains
            // .acsm or .lcpl.
            if (isDownloadUrl(url)) {
                startDownload(url, null);
                reloadDownloads();
            } else if (acsmListener != null && url.contains(".acsm")) {
                acsmListener.onAcsmClicked(url);
            } else if (lcplListener != null && url.contains(".lcpl")) {
                lcplListener.onLcplClicked(url);
            } else {
                String rewrittenUrl = urlRewriter.rewrite(url);
                // Returning false lets the WebView load the original URL itself. With the identity
                // rewriter this branch is always taken.
                if (url.equals(rewrittenUrl)) {
                    return false;
                }
                view.loadUrl(rewrittenUrl);
            }
        } else {
            final String urlFinal = url;
            final BookInfos idem = existingBook;
            // Example: clicking a download URL whose md5 matches a library book shows a confirm
            // dialog with an empty title. Confirming starts the download with that book, which
            // BookDownloadTask deletes in onPrepare. Downloads reload at once, whether or not the
            // user confirms.
            DialogBuilder.confirm(activity, "", context.getString(R.string.duplicate_book_download_message),
                    () -> startDownload(urlFinal, idem));
            reloadDownloads();
        }
        return true;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Show a warning dialog listing the certificate problems

        StringBuilder alert = new StringBuilder();
        alert.append(view.getResources().getString(R.string.ssl_warningsHeader));
        alert.append("\n\n");

        if (error.hasError(SslError.SSL_UNTRUSTED)) {
            alert.append(" - ");
            alert.append(view.getResources().getString(R.string.ssl_untrusted));
            alert.append("\n");
        }

        if (error.hasError(SslError.SSL_IDMISMATCH)) {
            alert.append(" - ");
            alert.append(view.getResources().getString(R.string.ssl_id_mismatch));
            alert.append("\n");
        }

        if (error.hasError(SslError.SSL_EXPIRED)) {
            alert.append(" - ");
            alert.append(view.getResources().getString(R.string.ssl_expired));
            alert.append("\n");
        }

        if (error.hasError(SslError.SSL_NOTYETVALID)) {
            alert.append(" - ");
            alert.append(view.getResources().getString(R.string.ssl_not_yet_valid));
            alert.append("\n");
        }

        // Both buttons get the same SslErrorHandler. Cancel wraps it in SslCancelRunnable, which
        // calls handler.cancel(), and continue wraps it in SslProceedRunnable.
        DialogBuilder.show(activity, R.string.ssl_warningsHeader, alert.toString(), R.string.cancel_label,
                new CancelClickListener(SslCancelRunnable.create(handler)), R.string.continue_label,
                new ContinueClickListener(SslProceedRunnable.create(handler)));
    }

    /**
     * Starts downloading the book at the given URL; previousBook is the copy already in the library, if any.
     */
    private void startDownload(String downloadUrl, BookInfos previousBook) {
        final Uri downloadUri = Uri.parse(downloadUrl);
        String lastPathSegment = downloadUri.getLastPathSegment();
        // The last path segment becomes the filename only when getFormat finds a format in it.
        // Otherwise both the filename and the format passed to BookRequest stay null.
        String format = FileNameUtils.getFormat(lastPathSegment);
        String fileName = format == null ? null : lastPathSegment;
        BookRequest request = BookRequest.create(downloadUrl, format);
        request.filename = fileName;

        // previousBook goes to BookDownloadTask, whose onPrepare deletes it when it is non-null.
        final BookDownloadTask task = new BookDownloadTask(application, partner, request, previousBook, downloadUri);
        task.execute(activity);
    }

    /**
     * Does the given URL match one of the downloads?
     */
    private boolean isDownloadUrl(String url) {
        boolean isDownloadUrl = false;

        // This is an exact string comparison, so a URL that differs only in its query or fragment
        // does not match.
        for (DownloadBook book : downloads) {
            if (StringUtils.equals(url, book.url)) {
                isDownloadUrl = true;
                break;
            }
        }

        return isDownloadUrl;
    }

    /**
     * Reload downloads
     */
    public final void reloadDownloads() {
        // ReloadRunnable runs on the io scheduler, so the list is replaced asynchronously and a
        // click right afterwards may still see the previous list.
        Schedulers.io().scheduleDirect(new ReloadRunnable(this));
    }

}
