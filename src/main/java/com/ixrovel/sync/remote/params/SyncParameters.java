/*
 * An immutable bundle of the account id, the sync folder path and the cover provider, handed
 * together to the code that sends a book to the cloud.
 */
package com.ixrovel.sync.remote.params;

import com.ixrovel.library.covers.CoverProvider;

/**
 * What sending a book to the cloud needs: the account, the sync folder and the covers.
 */
public final class SyncParameters {
    public final int userId;
    public final String syncFolder;
    public final CoverProvider covers;

    public SyncParameters(int userId, String syncFolder, CoverProvider covers) {
        this.userId = userId;
        this.syncFolder = syncFolder;
        this.covers = covers;
    }
}
