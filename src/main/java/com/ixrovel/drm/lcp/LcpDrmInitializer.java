/*
 * Checks a file's LCP licence on whatever thread runs it (the provider's runTask puts it on an I/O
 * thread), then hands one of two callbacks to the main thread according to the result. The
 * activity is only written to the log.
 */
package com.ixrovel.drm.lcp;

import com.ixrovel.android.library.activities.MnoActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;

import logging.core.Logger;

/**
 * Has the LCP library check the licence of a file, then runs onInitialized (licence accepted) or
 * onError (refused; may be null) on the main thread.
 */
public final class LcpDrmInitializer implements Runnable {

    private final LcpProvider provider;

    private final File file;

    private final MnoActivity activity;

    private final Runnable onInitialized;

    private final Runnable onError;

    public LcpDrmInitializer(LcpProvider provider, File file, MnoActivity activity, Runnable onInitialized, Runnable onError) {
        this.provider = provider;
        this.file = file;
        this.activity = activity;
        this.onInitialized = onInitialized;
        this.onError = onError;
    }

    @Override
    public void run() {
        // Accepted means the LCP library opened the licence; a missing licence, an unreadable file
        // or a library failure all count as refused.
        boolean accepted = LcpLicenses.openLicense(provider.lcpEngine, file) != null;
        Logger.debug("LCP licence of " + file + (accepted ? " accepted" : " refused") + ", activity: " + activity);
        Runnable next = accepted ? onInitialized : onError;
        // A null callback, such as the onError that prepareBook passes, means nothing is scheduled
        // and the refusal is only logged.
        if (next != null) {
            AndroidSchedulers.mainThread().scheduleDirect(next);
        }
    }
}
