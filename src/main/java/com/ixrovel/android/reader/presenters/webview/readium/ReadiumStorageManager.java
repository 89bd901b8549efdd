/*
 * Maps the page scripts' storage onto files. Each namespace is a folder under storage/<book id>/
 * beside the book file, and each key is a UTF-8 file named after the key. Every lookup by key goes
 * through keyFile, which resolves the path and refuses keys that lead out of the namespace folder.
 * save and delete report only true or false. Recordings get a path first, then are registered with
 * SynchroService for upload.
 */
package com.ixrovel.android.reader.presenters.webview.readium;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.synchro.model.CloudFileStatus;
import com.hw.cookie.synchro.model.CloudFileType;
import com.hw.cookie.synchro.model.SynchroAction;
import com.hw.cookie.synchro.model.SynchroInfo;
import com.hw.cookie.synchro.model.SynchroState;
import com.hw.cookie.synchro.service.SynchroService;
import com.ixrovel.android.reader.presenters.webview.readium.storage.Namespace;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import logging.core.Logger;

/**
 * The storage of a book's page scripts, in a folder beside the book ("storage/&lt;book id&gt;/"):
 * one file per key in each namespace's folder. The local storage is given to the scripts as a JSON
 * object, the other namespaces as the list of their keys; recordings are queued for the cloud.
 */
public final class ReadiumStorageManager {

    private final BookInfos bookInfos;
    private final SynchroService synchroService;

    public ReadiumStorageManager(BookInfos bookInfos, SynchroService synchroService) {
        this.bookInfos = bookInfos;
        this.synchroService = synchroService;
    }

    private File folder(Namespace namespace) {
        File book = bookInfos.getFile();
        // The book id names the folder, so books in the same directory keep separate storage; for
        // example, book 7's audio lives in storage/7/audio.
        return new File(book.getParentFile(), "storage/" + bookInfos.getId() + "/" + namespace.getKey());
    }

    /** The key's file in the namespace's folder, or null when the key leads outside that folder. */
    private File keyFile(Namespace namespace, String key) {
        File folder = folder(namespace);
        File file = new File(folder, key);
        try {
            // Canonical paths are compared with a separator appended. A key like ../x resolves
            // outside and fails, and a sibling folder such as localStorage2 cannot pass for
            // localStorage. An empty key resolves to the folder itself and also gives null.
            if (file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            Logger.error("Cannot resolve " + namespace + "/" + key, e);
        }
        return null;
    }

    /**
     * Stores the value under the key (the callback is the script's, not stored); false on failure
     * or for a namespace the app doesn't know (null).
     */
    public boolean save(Namespace namespace, String key, String value, String callback) {
        if (namespace == null) {
            return false;
        }
        File file = keyFile(namespace, key);
        if (file == null) {
            return false;
        }
        try {
            // writeStringToFile creates missing parent folders, so the first save in a namespace
            // makes its folder; an existing value is overwritten.
            FileUtils.writeStringToFile(file, value, StandardCharsets.UTF_8);
            return true;
        } catch (IOException e) {
            Logger.error("Cannot store " + namespace + "/" + key, e);
            return false;
        }
    }

    /** Deletes the key's value; false when there was none or the namespace is unknown (null). */
    public boolean delete(Namespace namespace, String key) {
        if (namespace == null) {
            return false;
        }
        File file = keyFile(namespace, key);
        // A missing file, a failed delete and a key outside the folder all give false.
        return file != null && file.delete();
    }

    public File getRecordingFile(Namespace namespace, String key) {
        return keyFile(namespace, key);
    }

    /** Where a recording is written (its folder is made), or null when the key leads outside it. */
    public String getRecordingPath(Namespace namespace, String key) {
        File file = getRecordingFile(namespace, key);
        if (file == null) {
            return null;
        }
        // The folder must exist before a recorder writes to the path; mkdirs does nothing when it
        // already exists.
        file.getParentFile().mkdirs();
        return file.getAbsolutePath();
    }

    /** Queues a new recording for upload with the book's stored files. */
    public void registerRecording(File file) {
        // Each call queues one upload record, keyed by the book's uuid, with the book id and the
        // file name. The size is read now, so the file must be fully written before this call.
        SynchroInfo info = new SynchroInfo(bookInfos.getUuid(), CloudFileType.LOCAL_STORAGE, SynchroAction.UPLOAD,
                SynchroState.SYNC, CloudFileStatus.UPLOADING);
        info.documentId = bookInfos.getId();
        info.identifier = file.getName();
        info.fileSize = file.length();
        synchroService.save(info);
    }

    /** The local storage: {key: value}. */
    public JSONObject getLocalStorage() {
        JSONObject storage = new JSONObject();
        File[] files = folder(Namespace.LOCAL_STORAGE).listFiles();
        // listFiles gives null when the folder does not exist yet, which results in an empty
        // object. A file that fails to read is logged and left out, and the rest still load.
        if (files != null) {
            for (File file : files) {
                try {
                    storage.put(file.getName(), FileUtils.readFileToString(file, StandardCharsets.UTF_8));
                } catch (IOException | JSONException e) {
                    Logger.error("Cannot read " + file, e);
                }
            }
        }
        return storage;
    }

    /** The keys stored in a namespace. */
    public JSONArray getStorage(Namespace namespace) {
        JSONArray keys = new JSONArray();
        String[] names = folder(namespace).list();
        if (names != null) {
            for (String name : names) {
                keys.put(name);
            }
        }
        return keys;
    }

    /** The local storage as a JSON text escaped to sit inside a double-quoted script string. */
    public String readLocalStorage() {
        // Backslashes are doubled before quotes are escaped; the other order would double the
        // backslash added to each quote. For example, {"a":"x"} becomes {\"a\":\"x\"}.
        return getLocalStorage().toString().replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
