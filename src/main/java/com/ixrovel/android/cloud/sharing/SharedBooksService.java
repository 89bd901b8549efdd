/*
 * Refreshes the cloud list of shared books on a background thread and reports the outcome to a
 * listener on the main thread. refreshSharedBooks defers FetchSharedBooksCallable, which loads the
 * first contacts page and then the shared books. The stream is bound to the caller's lifecycle
 * through the transformer and delivers its result to RefreshSuccessConsumer or
 * RefreshFailureConsumer. The constructor passes every dependency straight to CloudShareService.
 */
package com.ixrovel.android.cloud.sharing;

import com.hw.cookie.document.cache.DocumentStore;
import com.hw.cookie.ebookreader.service.AnnotationManager;
import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.manager.LibraryManager;
import com.hw.cookie.ebookreader.model.Annotation;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.cloud.avatar.AvatarSource;
import com.ixrovel.cloud.revision.UserRevisions;
import com.ixrovel.cloud.share.CloudShareService;
import com.ixrovel.cloud.share.ShareStore;
import com.ixrovel.cloud.share.MemberStore;
import com.ixrovel.cloud.share.SharedBookList;
import com.ixrovel.library.services.readerengines.ReaderEngineProvider;
import com.ixrovel.util.StringResolver;
import com.trello.rxlifecycle2.LifecycleTransformer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Date;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public final class SharedBooksService extends CloudShareService {
    public SharedBooksService(ShareStore shareClient, MemberStore shareRepository, CloudService cloudService, BookInfosLookup bookInfosLookup, AnnotationManager annotationManager, DocumentStore<Annotation> annotationService, LibraryManager libraryManager, UserRevisions dataStore, AvatarSource avatarSource, ReaderEngineProvider readerEngineProvider, StringResolver stringResolver) {
        super(shareClient, shareRepository, cloudService, bookInfosLookup, annotationManager, annotationService, libraryManager, dataStore, avatarSource, readerEngineProvider, stringResolver);
    }

    public final void refreshSharedBooks(LifecycleTransformer<SharedBookList> transformer, CloudShareService.SharedBooksListener sharedBooksListener) {
        // Refresh at most once every 15 minutes
        if (new Date().getTime() > this.lastRefresh.getTime() + 900000L) {
            // defer runs the callable only at subscription, on the IO scheduler. The
            // LifecycleTransformer ends the stream at the bound lifecycle event, after which
            // neither consumer runs.
            Observable.defer(new FetchSharedBooksCallable(this)).compose(transformer).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RefreshSuccessConsumer(this, sharedBooksListener), new RefreshFailureConsumer(sharedBooksListener));
        }
    }

    @Override
    public final boolean isShareEnabled() {
        return false;
    }
}
