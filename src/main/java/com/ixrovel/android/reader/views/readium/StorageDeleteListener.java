/*
 * Permission callback for deleting a stored item. It deletes the item only when permission is
 * granted and maps the outcome to NONE, DELETE_FAILED or FORBIDDEN. It then posts the result to
 * JavaScript on the main thread.
 */
package com.ixrovel.android.reader.views.readium;

import com.ixrovel.android.library.permissions.PermissionRequester;
import com.ixrovel.android.reader.presenters.webview.readium.ReadiumJsApi;
import com.ixrovel.android.reader.presenters.webview.readium.storage.Namespace;
import com.ixrovel.android.reader.presenters.webview.readium.storage.StorageError;

final class StorageDeleteListener implements PermissionRequester.PermissionResultListener {
    private final StorageJsInterface owner;
    private final String namespace;
    private final String key;

    StorageDeleteListener(StorageJsInterface owner, String namespace, String key) {
        this.owner = owner;
        this.namespace = namespace;
        this.key = key;
    }

    @Override
    public final void onPermissionResult(boolean granted) {
        Namespace namespace = Namespace.Companion.fromString(this.namespace);
        // FORBIDDEN is the default and stays when permission is denied; a granted request becomes
        // NONE or DELETE_FAILED according to the delete result.
        StorageError error = StorageError.FORBIDDEN;
        if (granted) {
            if (this.owner.storageManager.delete(namespace, this.key)) {
                error = StorageError.NONE;
            } else {
                error = StorageError.DELETE_FAILED;
            }
        }
        ReadiumJsApi jsApi = this.owner.jsApi;
        // The result is posted only when the namespace string parses and the key is non-null;
        // otherwise JavaScript gets no reply.
        if (namespace != null && this.key != null) {
            jsApi.mainThread.post((Runnable) new ReadiumJsApi.ReadiumPresenterErrorTask(jsApi, error, namespace, this.key));
        }
    }
}
