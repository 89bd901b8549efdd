/*
 * Handles the network side of the OPDS screens. Static helpers turn an OPDS entry or a bare URL
 * into a BookRequest with a file name. fetchResponse fetches a feed, adding account authentication
 * once a store path has been requested. downloadWithConfirm asks before downloading a URL that is
 * already in the reader store, then starts a DownloadBookTask. The account id is read once from
 * the cloud service at construction, and the public HTTP client is shared with login handling,
 * which adds credentials to it.
 */
package com.ixrovel.android.opds.utils;

import android.net.Uri;

import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.model.Book2;
import com.ixrovel.android.library.services.BookRequest;
import com.ixrovel.android.library.services.download.DownloadBookTask;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.bookari.Mimetypes;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.library.app.AppComponent;
import com.ixrovel.opds.model.Acquisition;
import com.ixrovel.opds.model.OpdsContributor;
import com.ixrovel.opds.model.OpdsEntry;
import com.ixrovel.util.network.DomResult;
import com.ixrovel.util.network.MnoHttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang.StringUtils;

public final class OpdsDownloader {

    /**
     * Substrings of URL paths that turn on authentication.
     */
    private static final String[] cacheablePaths = new String[]{"opdsFeed/home", "opdsFeed/product",
            "storeApi/downloadPurchase"};

    private final CloudService cloudService;
    private final int accountId;
    public MnoHttpClient httpClient;

    /**
     * Set once a requested path matched one of {@link #cacheablePaths};
     * from then on every request gets the account's authentication.
     */
    private boolean needAuthentication;

    public OpdsDownloader(AppComponent component) {
        this(component, MnoHttpClient.getInstance());
    }

    public OpdsDownloader(AppComponent component, MnoHttpClient httpClient) {
        this.httpClient = httpClient;
        cloudService = component.getCloudService();
        accountId = cloudService.getAccount().getAccountUuid();
    }

    public static BookRequest buildDownloadFromEntry(OpdsEntry entry, Acquisition acquisition) {
        String coverUrl;
        Acquisition coverAcq = entry.getLinks().getCover();
        // A missing cover link leaves coverUrl null.
        coverUrl = coverAcq != null ? coverAcq.url : null;
        final List<String> authors = new ArrayList<>();

        // A null author list yields an empty list of names.
        if (entry.getAuthors() != null) {
            for (OpdsContributor author : entry.getAuthors()) {
                authors.add(author.name);
            }
        }

        String link = acquisition.url;
        final String mimeType = acquisition.getMimeType();
        String ext = null;
        // The MIME type is matched without regard to case against EPUB, PDF and ACSM; any other
        // type leaves ext null.
        if (StringUtils.equalsIgnoreCase(Mimetypes.EPUB.mimetype, mimeType)) {
            ext = Mimetypes.EPUB.extension;
        } else if (StringUtils.equalsIgnoreCase(Mimetypes.PDF.mimetype, mimeType)) {
            ext = Mimetypes.PDF.extension;
        } else if (StringUtils.equalsIgnoreCase(Mimetypes.ACSM.mimetype, mimeType)) {
            ext = Mimetypes.ACSM.extension;
        }

        // The file name is worked out from the link and extension first; the entry's metadata is
        // then copied onto the resulting request.
        BookRequest request = buildDownloadFromUrl(link, ext, acquisition.getMimeType());

        request.title = entry.getTitle();
        request.authors = authors;
        request.publisher = entry.publisher;
        request.description = entry.getDescription();
        request.coverUrl = coverUrl;

        return request;
    }

    public static BookRequest buildDownloadFromUrl(final String link, final String ext, final String mimeType) {
        Uri uri = Uri.parse(link);
        String filename = uri.getLastPathSegment();
        // The last URL path segment is kept as the file name only if its lower-cased form ends
        // with the extension; otherwise a generic name under a books folder is used.
        if (filename == null || !StringUtils.endsWith(filename.toLowerCase(), ext)) {
            filename = "books" + File.separator + "book." + ext;
        }

        BookRequest request = BookRequest.create(link, mimeType);
        request.filename = filename;

        return request;
    }

    public DomResult fetchResponse(String url) {
        // Once the flag is set it is never cleared, so the path scan is skipped on later calls.
        if (!needAuthentication) {
            String path = Uri.parse(url).getPath();
            authorizationCheck:
            for (int i = 0, length = cacheablePaths.length; i < length; i++) {
                String cacheablePath = cacheablePaths[i];
                if (StringUtils.contains(path, cacheablePath)) {
                    needAuthentication = true;
                    break authorizationCheck;

                }
            }
        }
        MnoHttpClient.RequestBuilder requestBuilder = httpClient.newRequest(url);
        if (needAuthentication) {
            // The cloud service adds the account's authentication to the request builder before
            // the query reads its URL and headers.
            cloudService.authenticate(accountId, requestBuilder);
        }

        // The query uses the builder's URL and its headers, through headersOrEmpty, so a builder
        // without headers is still sent.
        return MnoHttpClient.queryDom(
                httpClient,
                requestBuilder.url,
                MnoHttpClient.RequestBuilder.headersOrEmpty(requestBuilder.headers));
    }


    public void downloadWithConfirm(BookRequest bookRequest,
                                    MnoActivity activity,
                                    BookariApplication application) {
        // A book with the same URL in the reader store triggers a confirmation, and the download
        // starts only if the user confirms.
        if (application.getReaderStore().findByUrl(bookRequest.url) != null) {
            DialogBuilder.showConfirmation(activity, R.string.opds_download_title, R.string.opds_download_existing_message, () -> {
                startDownload(bookRequest, activity, application);
            });
        } else {
            startDownload(bookRequest, activity, application);
        }
    }

    void startDownload(BookRequest bookRequest,
                       MnoActivity activity,
                       BookariApplication application) {
        File filesDir = new File(Book2.getInstance().getBooksDirectory());
        // The books directory is created first so the task has somewhere to write; mkdirs' result
        // is ignored.
        filesDir.mkdirs();
        DownloadBookTask downloadBookTask = new DownloadBookTask(application, httpClient, bookRequest);
        downloadBookTask.execute(activity);
    }
}
