/*
 * Uploads one book and its last reading position outside the full sync, then sends a FINISH
 * notification. The book record is sent first. Only if that succeeds is the position annotation
 * sent as an ANNOTATION request at the current last USN. Only if that succeeds is the batch
 * committed. A failed step is logged and the rest skipped, and a CloudApiException is logged with
 * the last USN. The cloud API connection is closed in every case.
 */
package com.ixrovel.android.cloud.services;

import android.util.Log;

import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.synchro.model.SynchroType;
import com.ixrovel.android.library.model.Book2;
import com.ixrovel.cloud.exceptions.CloudApiException;
import com.ixrovel.cloud.services.SyncNotification;
import com.ixrovel.sync.BookLastPageReadSync;
import com.ixrovel.sync.SyncUrls;
import com.ixrovel.sync.api.request.RequestFlags;
import com.ixrovel.sync.api.request.SyncRequestBuilder;
import com.ixrovel.sync.api.request.SyncRequestHandler;
import com.ixrovel.sync.model.SyncAnnotation;

final class SendBookPositionRunnable implements Runnable {
    private final BackgroundSyncService service;
    private final BookInfos bookInfos;
    private final Annotation annotation;

    @Override
    public final void run() {
        BackgroundSyncService service = this.service;
        BookInfos bookInfos = this.bookInfos;
        Annotation annotation1 = this.annotation;
        // Built on the application's own reader store, cloud service, sync queue and session.
        BookLastPageReadSync bookLastPageReadSync = new BookLastPageReadSync(service.application.getReaderStore(), service.application, service.application.getCloudService(), service.application.getSyncQueue(),
                service.application.getSyncSession());

        try {
            if (!bookLastPageReadSync.sendBook(bookInfos, new SyncRequestHandler())) {
                Log.w("BookLastPageReadSync", "Failed to sync bookInfos: " + bookInfos);
            } else {
                RequestFlags requestFlags = new RequestFlags(true);
                SyncAnnotation syncAnnotation = SyncAnnotation.from(annotation1, bookInfos.id);
                if (!bookLastPageReadSync.sendPosition(annotation1,
                        new SyncRequestBuilder(bookLastPageReadSync.syncQueue, SynchroType.ANNOTATION, requestFlags, bookLastPageReadSync.bookRepository)
                                .build(bookLastPageReadSync.cloudApi, syncAnnotation, bookLastPageReadSync.cloudService.syncState.getLastUsn(), true),
                        bookLastPageReadSync.syncSession)) {
                    Log.w("BookLastPageReadSync", "Failed to sync position: " + annotation1);
                } else {
                    // Commits through the account's annotation batch-save URL at the last USN.
                    bookLastPageReadSync.cloudApi.commit(SyncUrls.batchSaveSyncUrl(SynchroType.ANNOTATION, bookLastPageReadSync.cloudApi.accountUuid,
                            bookLastPageReadSync.cloudService.syncState.getLastUsn()));
                }
            }
        } catch (CloudApiException e) {
            Log.e("BookLastPageReadSync", "lastUsn: " + bookLastPageReadSync.cloudService.syncState.getLastUsn() + " -- " + e.getMessage());
        } finally {
            bookLastPageReadSync.cloudApi.close();
        }

        // Runs after failures logged above as well, but an exception other than CloudApiException
        // propagates after the finally block and skips it.
        service.new SyncListener(service, service.application, service.handler, false).notifyStatus(SyncNotification.FINISH);
    }

    SendBookPositionRunnable(BackgroundSyncService service, BookInfos bookInfos, Annotation annotation) {
        this.service = service;
        this.bookInfos = bookInfos;
        this.annotation = annotation;
    }
}
