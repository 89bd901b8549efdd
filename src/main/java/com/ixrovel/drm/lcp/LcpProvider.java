/*
 * Adds the thread on which LCP tasks run, and a second reference to the status client.
 */
package com.ixrovel.drm.lcp;

import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.util.network.MnoHttpClient;

import io.reactivex.schedulers.Schedulers;

/**
 * Runs the LCP work (licence checks, status documents) off the main thread.
 */
public abstract class LcpProvider extends LcpManager {

    /** The client of the status servers (the same as {@link #statusClient}). */
    public MnoHttpClient lcpService;

    protected LcpProvider(BookariApplication application) {
        super(application);
    }

    public void runTask(Runnable task) {
        // Fire and forget on RxJava's I/O scheduler: nothing is returned or awaited, so tasks post
        // their own results to the main thread, as LcpDrmInitializer does.
        Schedulers.io().scheduleDirect(task);
    }
}
