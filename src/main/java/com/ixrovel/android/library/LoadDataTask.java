/*
 * Extends the data loading task so that both outcomes, success and error, first run the caller's
 * completion task. It then asks the application to check its sync services and starts
 * LoadDataService with action START. Only after that does the base class handle the result.
 */
package com.ixrovel.android.library;

import android.content.Intent;

import com.ixrovel.android.library.services.DataLoadingTask;
import com.ixrovel.android.library.services.LoadDataService;
import com.ixrovel.util.RunnableUtils;

final class LoadDataTask extends DataLoadingTask {
    private final BookariApplication app;
    private final Runnable onComplete;

    public LoadDataTask(BookariApplication app, PostInitTasksManager taskManager, DataLoadingTask.Callback postInitTasksManager, Runnable onComplete) {
        super(app, taskManager, postInitTasksManager);
        this.app = app;
        this.onComplete = onComplete;
    }

    @Override protected final void onError(Throwable throwable) {
        startLoadDataService();
        super.onError(throwable);
    }

    @Override protected final void onSuccess() {
        startLoadDataService();
        super.onSuccess();
    }

    private void startLoadDataService() {
        // onComplete runs before the service starts. When PostInitTasksManager.start() builds this
        // task, onComplete is the licence check.
        RunnableUtils.run(onComplete);
        app.checkSyncServices();
        Intent intent = new Intent(app, LoadDataService.class);
        intent.setAction("START");
        app.startService(intent);
    }
}
