/*
 * Permission callback for saving a value to book storage. It saves only when permission is granted
 * and maps the outcome to NONE, SAVE_FAILED or FORBIDDEN. It always reports the result to
 * JavaScript with the parsed namespace and key.
 */
package com.ixrovel.android.reader.views.readium;

import com.ixrovel.android.library.permissions.PermissionRequester;
import com.ixrovel.android.reader.presenters.webview.readium.storage.Namespace;
import com.ixrovel.android.reader.presenters.webview.readium.storage.StorageError;

final class StorageSaveListener implements PermissionRequester.PermissionResultListener {
    private final StorageJsInterface owner;
    private final String namespace;
    private final String key;
    private final String value;
    /**
     * Receives the callback argument of notifyStorageSave and passes it to the storage manager's
     * save call.
     */
    private final String extra;

    StorageSaveListener(StorageJsInterface owner, String namespace, String key, String value, String extra) {
        this.owner = owner;
        this.namespace = namespace;
        this.key = key;
        this.value = value;
        this.extra = extra;
    }

    @Override
    public final void onPermissionResult(boolean granted) {
        Namespace namespace = Namespace.Companion.fromString(this.namespace);
        // FORBIDDEN is the default and stays when permission is denied.
        StorageError error = StorageError.FORBIDDEN;
        if (granted) {
            if (this.owner.storageManager.save(namespace, this.key, this.value, this.extra)) {
                error = StorageError.NONE;
            } else {
                error = StorageError.SAVE_FAILED;
            }
        }
        // Reported even when the namespace does not parse; the delete listener skips reporting in
        // that case.
        this.owner.jsApi.notifyStorageResult(error, namespace, this.key);
    }
}
