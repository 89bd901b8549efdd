/*
 * Holds the library's services for the cloud and builds the objects a sync run needs. login passes
 * straight to the cloud service. createSubscriptionSync builds a SyncConfig and wraps it in a
 * DefaultSubscriptionSync, whose sync method then runs the sync. Every config made here shares the
 * same cloud service and gets its own FileDownloader.
 */
package com.ixrovel.sync;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.library.services.readerengines.ReaderSDK;
import com.ixrovel.android.library.model.Book2;
import com.ixrovel.android.library.services.SyncFolderResolver;
import com.ixrovel.android.note.util.NoteFileManager;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.library.app.AppComponent;
import com.ixrovel.library.covers.CoverProvider;
import com.ixrovel.sync.config.SyncConfig;
import com.ixrovel.sync.responses.SubscriptionResponse;
import com.ixrovel.sync.subscription.SubscriptionSync;

/**
 * Signs the library's cloud account in and makes its sync runs. {@link #accountStore} is the
 * account's cloud service (where the subscription signed in is kept).
 */
public final class Synchronizer {
    public final AppComponent appComponent;
    public final CloudService cloudService;
    public final CloudService accountStore;
    public final Book2 library;
    public final SyncFolderResolver folders;
    public final CoverProvider covers;
    public final NoteFileManager notes;
    public final ReaderSDK readerSdk;
    /** The book of a single-book app (null otherwise). */
    public final BookInfos singleBook;
    /** Told when the account is signed in. */
    public CloudAccountListener accountListener;
    /** The run going on (null: none); cancelled through it. */
    public volatile SubscriptionSync currentSync;

    public Synchronizer(AppComponent appComponent, Book2 library, SyncFolderResolver folders, CoverProvider covers, NoteFileManager notes,
                        ReaderSDK readerSdk, BookInfos singleBook) {
        this.appComponent = appComponent;
        this.cloudService = appComponent.getCloudService();
        // accountStore is the same instance as cloudService.
        this.accountStore = cloudService;
        this.library = library;
        this.folders = folders;
        this.covers = covers;
        this.notes = notes;
        this.readerSdk = readerSdk;
        this.singleBook = singleBook;
    }

    /**
     * Signs in (see {@link CloudService#login}); nothing is stored here.
     */
    public SubscriptionResponse login(String login, String password, String idToken, String captchaId, String accountType,
                                      String firstName, String email, String birthDate, String vendor) {
        return cloudService.login(login, password, idToken, captchaId, accountType, firstName, email, birthDate, vendor);
    }

    public SyncConfig createConfig(boolean suggestedProtocolErrorIgnored) {
        SyncConfig config = new SyncConfig(appComponent, cloudService, suggestedProtocolErrorIgnored);
        // The downloader gets the covers and the note file manager, and its last argument is true
        // only when a single book was given.
        config.files = new FileDownloader(appComponent, new SyncUrls(null), covers, notes, singleBook != null);
        return config;
    }

    /**
     * Each call makes a new run object with a new config. The flag decides whether a suggested
     * protocol newer than the app's still lets the run go on.
     */
    public SubscriptionSync createSubscriptionSync(boolean suggestedProtocolErrorIgnored) {
        return new DefaultSubscriptionSync(createConfig(suggestedProtocolErrorIgnored));
    }
}
