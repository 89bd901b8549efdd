/*
 * Keeps what the LCP status servers say about each book. readStatus fetches a file's status
 * document through loadStatusDocument, which follows the licence's rel "status" link, turns it
 * into an LcpStatus and caches it by the file's absolute path; getCachedStatus reads that cache
 * back for a book. Registration is judged from the document's events against this device's id. A
 * subclass's initialize must set statusClient before any status is fetched.
 */
package com.ixrovel.drm.lcp;

import android.provider.Settings;

import com.hw.cookie.drm.DRM;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.drm.DrmProvider;
import com.ixrovel.util.network.MnoHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.readium.sdk.lcp.Service;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import logging.core.Logger;

/**
 * The LCP library's service and the client of the licences' status servers, with the statuses
 * read so far.
 */
public abstract class LcpManager extends DrmProvider {

    /** The LCP library, which opens (checks) the licences. */
    public final Service lcpEngine = new Service();

    /** The client of the status servers; made by {@link #initialize}, once the HTTP defaults are set. */
    public MnoHttpClient statusClient;

    /**
     * Both methods that touch this map lock on it, so reads and writes from different threads see
     * whole entries.
     */
    private final Map<String, LcpStatus> statuses = new HashMap<>();

    protected LcpManager(BookariApplication application) {
        super(application, DRM.LCP);
    }

    /** The status read last for the book's file, or null. */
    public LcpStatus getCachedStatus(BookInfos bookInfos) {
        synchronized (statuses) {
            // The lookup key must match the one readStatus uses, the absolute path of the same
            // file, or the cache misses.
            return statuses.get(bookInfos.getFile().getAbsolutePath());
        }
    }

    /**
     * Fetches the status document of the file's licence and keeps what it says; null when the
     * licence names no status server or it can't be reached.
     */
    public LcpStatus readStatus(File file) {
        LcpStatusDocument document = loadStatusDocument(file);
        if (document == null) {
            return null;
        }
        // The link kept is the document's rel "license" link; any earlier status for the file is
        // replaced.
        LcpStatus status = new LcpStatus(document.getStatus(), document.getLink("license"), isRegistered(document));
        synchronized (statuses) {
            statuses.put(file.getAbsolutePath(), status);
        }
        return status;
    }

    /** Registered: the last register/deregister event of the document is this device's register. */
    private boolean isRegistered(LcpStatusDocument document) {
        JSONArray events = document.json.optJSONArray("events");
        boolean registered = false;
        // Events are read in order and each matching one overrides the one before. So register
        // then return for this device gives false, and register, deregister, register gives true.
        // Events of other devices or of other types are ignored, and no events array means not
        // registered.
        for (int i = 0; events != null && i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            if (event != null && getDeviceId().equals(event.optString("id"))) {
                String type = event.optString("type");
                if ("register".equals(type)) {
                    registered = true;
                } else if ("deregister".equals(type) || "return".equals(type)) {
                    registered = false;
                }
            }
        }
        return registered;
    }

    /**
     * The status document that the licence of the file links to (rel "status"), or null.
     */
    public LcpStatusDocument loadStatusDocument(File file) {
        String json = LcpLicenses.readLicenseJson(file);
        if (json == null) {
            return null;
        }
        try {
            // A licence without a status link, or a fetch that returns nothing, gives null; bad
            // JSON or a failed request is logged and also gives null.
            String statusUrl = new LcpStatusDocument(new JSONObject(json)).getLink("status");
            String content = statusUrl != null ? statusClient.newRequest(statusUrl).fetchContent() : null;
            return content != null ? new LcpStatusDocument(new JSONObject(content)) : null;
        } catch (Exception e) {
            Logger.warn("loadStatusDocument " + file + ": " + e.getMessage());
            return null;
        }
    }

    /** The id this device registers under. */
    public String getDeviceId() {
        String id = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Never null: a missing ANDROID_ID becomes an empty string.
        return id != null ? id : "";
    }
}
