/*
 * Permission callback that starts a voice recording. It writes the namespace and key to the owning
 * StorageJsInterface, gets a recording path from the storage manager when permission is granted,
 * and starts recording there. Otherwise it reports RECORDING_FAILED to JavaScript when permission
 * was granted but no path came back, or FORBIDDEN when permission was denied.
 */
package com.ixrovel.android.reader.views.readium;

import com.ixrovel.android.library.permissions.PermissionRequester;
import com.ixrovel.android.reader.presenters.webview.readium.storage.Namespace;
import com.ixrovel.android.reader.presenters.webview.readium.storage.StorageError;

final class RecordingStartListener implements PermissionRequester.PermissionResultListener {
    private final StorageJsInterface owner;
    private final String namespace;
    private final String key;

    RecordingStartListener(StorageJsInterface owner, String namespace, String key) {
        this.owner = owner;
        this.namespace = namespace;
        this.key = key;
    }

    @Override
    public final void onPermissionResult(boolean granted) {
        // The namespace and key are stored even when permission is denied, and
        // notifyRecordingsAudioStop later reads them to find the file.
        this.owner.currentNamespace = Namespace.Companion.fromString(this.namespace);
        this.owner.currentKey = this.key;
        String path = granted ? this.owner.storageManager.getRecordingPath(this.owner.currentNamespace, this.key) : null;
        if (path != null) {
            this.owner.recordingManager.startRecording(path);
        } else if (granted) {
            this.owner.jsApi.notifyRecordingResult(StorageError.RECORDING_FAILED);
        } else {
            this.owner.jsApi.notifyRecordingResult(StorageError.FORBIDDEN);
        }
    }
}
