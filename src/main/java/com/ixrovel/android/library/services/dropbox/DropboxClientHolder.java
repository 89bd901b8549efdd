/*
 * Keeps a single static Dropbox client that DropboxManager instances create once and then share.
 */
package com.ixrovel.android.library.services.dropbox;

import com.dropbox.core.v2.DbxClientV2;

public final class DropboxClientHolder {
    static DbxClientV2 client;
}
