/*
 * Abstract base service that gives subclasses the application and a single-thread executor, so
 * work passed to runAsync runs one task at a time in the order it was submitted. onDestroy calls
 * shutdown, which lets queued work finish but makes later runAsync calls throw.
 */
package com.ixrovel.android.library.services;

import android.app.Service;

import com.ixrovel.android.library.BookariApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the app's services: the application, and one worker thread on which each command's work
 * runs in turn, off the main thread.
 */
public abstract class MnoService extends Service {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    protected final BookariApplication getBookariApplication() {
        return (BookariApplication) getApplication();
    }

    /** Runs the work on the service's worker thread. */
    protected final void runAsync(Runnable work) {
        worker.execute(work);
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }
}
