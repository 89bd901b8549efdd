/*
 * Holds what one sync run is built from. The three constructor values are fixed, while the file
 * downloader is assigned afterwards and may stay null.
 */
package com.ixrovel.sync.config;

import com.ixrovel.cloud.CloudService;
import com.ixrovel.library.app.AppComponent;
import com.ixrovel.sync.FileDownloader;

/**
 * What a sync run works with: the library, its cloud account, and whether the user chose to
 * ignore a suggested protocol update.
 */
public final class SyncConfig {
    public final AppComponent appComponent;
    public final CloudService cloudService;
    /**
     * Set once at construction from the user's choice; it cannot change during the run.
     */
    public final boolean suggestedProtocolErrorIgnored;
    /** Fetches the stored files the cloud names (null: none are fetched). */
    public FileDownloader files;

    public SyncConfig(AppComponent appComponent, CloudService cloudService, boolean suggestedProtocolErrorIgnored) {
        this.appComponent = appComponent;
        this.cloudService = cloudService;
        this.suggestedProtocolErrorIgnored = suggestedProtocolErrorIgnored;
    }
}
