/*
 * Refreshes the cloud subscription on whichever thread calls run. It builds a synchronizer over
 * the application's library services and creates a subscription sync seeded with the subscription
 * captured in the CloudContext. That sync runs as a single SubscriptionStep in a process runner
 * named after the update. CloudApiException failures go to an API exception handler tied to the
 * same subscription sync, and a logging listener records the process.
 */
package com.ixrovel.android.cloud.login;

import com.ixrovel.android.LocalBookManager;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.model.Book2;
import com.ixrovel.android.library.services.SyncFolderResolver;
import com.ixrovel.android.note.util.NoteFileManager;
import com.ixrovel.cloud.exceptions.CloudApiException;
import com.ixrovel.library.cache.CoverCache;
import com.ixrovel.process.LoggingProcessListener;
import com.ixrovel.process.ProcessRunner;
import com.ixrovel.sync.Synchronizer;
import com.ixrovel.sync.steps.SubscriptionStep;
import com.ixrovel.sync.steps.errors.ApiExceptionHandler;
import com.ixrovel.sync.subscription.SubscriptionSync;

public final class SubscriptionUpdateTask implements Runnable {
    private final CloudContext cloudContext;

    @Override
    public final void run() {
        CloudContext cloudContext2 = this.cloudContext;
        Synchronizer synchronizer = new Synchronizer(cloudContext2.app.libraryServices, Book2.getInstance(), SyncFolderResolver.getInstance(), CoverCache.getInstance(), NoteFileManager.getInstance(), BookariApplication.getPlatformReaderSdk(), LocalBookManager.peekInstance().bookInfos);
        ProcessRunner runner = new ProcessRunner("updateSubscription");
        SubscriptionSync subscriptionSync = synchronizer.createSubscriptionSync(true);
        // Seeded before the runner is built, so the step starts from the subscription held by the
        // CloudContext rather than from a fresh read.
        subscriptionSync.setSubscription(cloudContext2.subscription);
        runner.addErrorHandler(CloudApiException.class, new ApiExceptionHandler(subscriptionSync)).addListener(new LoggingProcessListener()).addTask(new SubscriptionStep(subscriptionSync));
        runner.run();
    }

    public SubscriptionUpdateTask(CloudContext cloudContext2) {
        this.cloudContext = cloudContext2;
    }
}
