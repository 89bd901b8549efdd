/*
 * JavaScript bridge for a book's own storage and audio recordings. Save, delete and
 * recording-start calls each start an ImportTask with a permission list and a listener. The
 * listener does the work once the permission result arrives. Recording start and stop are linked
 * through currentNamespace and currentKey: RecordingStartListener sets them and
 * notifyRecordingsAudioStop reads and clears them. The storage manager and recording manager are
 * created once per interface and shared with those listeners.
 */
package com.ixrovel.android.reader.views.readium;

import android.webkit.JavascriptInterface;

import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.synchro.service.SynchroService;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.permissions.PermissionRequester;
import com.ixrovel.android.library.tasks.ImportTask;
import com.ixrovel.android.reader.presenters.webview.readium.ReadiumJsApi;
import com.ixrovel.android.reader.presenters.webview.readium.ReadiumStorageManager;
import com.ixrovel.android.reader.presenters.webview.readium.storage.Namespace;
import com.ixrovel.android.reader.presenters.webview.readium.storage.StorageError;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class StorageJsInterface {
    public final RecordingManager recordingManager;
    ReadiumStorageManager storageManager;
    ReadiumJsApi jsApi;
    /**
     * Set by RecordingStartListener even when permission is denied, and cleared by
     * notifyRecordingsAudioStop.
     */
    Namespace currentNamespace;
    String currentKey;
    private final MnoActivity activity;
    private BookInfos bookInfos;
    private BookInfosLookup bookInfosLookup;
    private final SynchroService synchroService;

    public StorageJsInterface(MnoActivity mnoActivity, ReadiumJsApi readiumJsApi, BookInfos bookInfos, BookInfosLookup bookInfosLookup, SynchroService synchroService) {
        this.activity = mnoActivity;
        this.jsApi = readiumJsApi;
        this.bookInfos = bookInfos;
        this.bookInfosLookup = bookInfosLookup;
        this.synchroService = synchroService;
        this.storageManager = new ReadiumStorageManager(bookInfos, synchroService);
        this.recordingManager = new RecordingManager();
    }

    @JavascriptInterface
    public final void notifyRecordingsAudioStart(String namespace, String key) {
        // Recording asks for permission codes 1 and 2; save and delete ask only for code 2.
        runImport(Arrays.asList(new Integer[]{Integer.valueOf(1), Integer.valueOf(2)}), new RecordingStartListener(this, namespace, key));
    }

    @JavascriptInterface
    public final void notifyRecordingsAudioStop() {
        // Recording is stopped before the file is looked up.
        this.recordingManager.stopRecording();
        File file = this.storageManager.getRecordingFile(this.currentNamespace, this.currentKey);
        // A null file or a file that does not exist counts as a failed recording.
        boolean failed = file == null || !file.exists();
        // The recording result is always reported; the storage result and registration happen only
        // when the file exists.
        this.jsApi.notifyRecordingResult(failed ? StorageError.RECORDING_FAILED : StorageError.NONE);
        if (!failed) {
            this.jsApi.notifyStorageResult(StorageError.NONE, this.currentNamespace, this.currentKey);
            this.storageManager.registerRecording(file);
        }
        // Cleared on every stop, so a stop without a new start looks up a null namespace and key.
        this.currentNamespace = null;
        this.currentKey = null;
    }

    @JavascriptInterface
    public final void notifyStorageSave(String namespace, String key, String value, String callback) {
        runImport(Collections.singletonList(Integer.valueOf(2)), new StorageSaveListener(this, namespace, key, value, callback));
    }

    @JavascriptInterface
    public final void notifyStorageDelete(String namespace, String key) {
        runImport(Collections.singletonList(Integer.valueOf(2)), new StorageDeleteListener(this, namespace, key));
    }

    private void runImport(List<Integer> requiredPermissions, PermissionRequester.PermissionResultListener listener) {
        // Each request starts its own ImportTask, and the outcome reaches the given listener
        // through onPermissionResult.
        new ImportTask(requiredPermissions, this.bookInfos, listener, this.bookInfosLookup, this.activity).start();
    }
}
